/*
 * Plays queued voice prompts on its own thread. write fills a 12-byte buffer with prompt numbers,
 * sometimes with a prefix byte, and wakes the thread. run realizes a player for each number and
 * starts it once the previous player has closed, so one prompt is prepared while another plays.
 * playerUpdate closes a finished player and, on its CLOSED event, wakes run; a 10-second timeout
 * resets everything if a prompt does not end.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class VoicePromptPlayer implements 
  unnamed.ByteSink, Runnable, PlayerListener, TimeoutListener {
  
  /**
   * Guards player and playing; run waits on it while a prompt sounds.
   */
  private static final Object LOCK = new Object();
  
  private Thread thread = new Thread(this);
  
  /**
   * readIndex is the next buffer slot to play, and dataLength the number of filled slots.
   */
  private volatile int dataLength = 0, readIndex;
  
  private Player player = null, pendingPlayer;
  
  private byte[] buffer = new byte[12];
  
  /**
   * End time of the last prompt; write uses it to decide on the prefix.
   */
  private volatile long lastEndTime = 0;
  
  private volatile boolean muted = false, stopRequested = false, playing;
  
  private PromptSource promptSource = null;
  
  private volatile int volume = 60, timeoutId = Integer.MIN_VALUE;
  
  public VoicePromptPlayer(PromptSource promptSource) {
    if (promptSource == null)
      throw new NullPointerException("stream generator must not be null");
    this.promptSource = promptSource;
  }
  
  public void playerUpdate(Player p, String event, Object eventData) {
    // Only end, close and error events of the current player count.
    if (p != player || event != PlayerListener.END_OF_MEDIA && 
        event != PlayerListener.CLOSED && event != PlayerListener.ERROR)
      return;
    // End or error closes the player, which then delivers CLOSED; that second event clears playing
    // and wakes run.
    if (event != PlayerListener.CLOSED) {
      player.close();
      lastEndTime = System.currentTimeMillis();
    } else {
      TimeoutScheduler.cancel(timeoutId);
      timeoutId = Integer.MIN_VALUE;
      playing = false;
      synchronized (LOCK) {
        LOCK.notifyAll();
      }
    }
  }
  
  public void write(byte[] src, int len) {
    if (volume == 0 || muted) {
      return;
    }
    byte mode = SettingsStore.getInstance().getSecondarySound();
    // A new write replaces any unplayed prompts. len may be at most 12, or 11 when a prefix byte
    // is added.
    synchronized (buffer) {
      if (mode == 0) {
        dataLength = len;
        System.arraycopy(src, 0, buffer, 0, len);
      } else if (mode == 2) {
        dataLength = len + 1;
        buffer[0] = '/';
        System.arraycopy(src, 0, buffer, 1, len);
      } else if (mode == 1) {
        // In mode 1 the prefix is added only if more than a second has passed since the last
        // prompt ended.
        if (System.currentTimeMillis() - lastEndTime <= 1000) {
          dataLength = len;
          System.arraycopy(src, 0, buffer, 0, len);
        } else {
          dataLength = len + 1;
          buffer[0] = '0';
          System.arraycopy(src, 0, buffer, 1, len);
        }
      }
      readIndex = 0;
      buffer.notifyAll();
    }
  }
  
  public void run() {
    if (Thread.currentThread() != thread)
      return;
    try {
      do {
        synchronized(buffer) {
          // With nothing queued, tones are enabled and the thread sleeps until write or dispose
          // wakes it.
          if (readIndex >= dataLength) {
            Tones.enable();
            try {
              buffer.wait();
            } catch (InterruptedException e) { }
            if (stopRequested)
              return;
            continue;
          } else {
            pendingPlayer = createPlayer(readIndex);
            // A prompt with no stream or a failed player clears the whole queue.
            if (pendingPlayer == null) {
              reset();
              continue;
            } else {
              pendingPlayer.addPlayerListener(this);
              ++readIndex;
              Tones.disable();
              BacklightController.getInstance().acquireBacklight();
            }
          }
        }
        // Waits on LOCK while the current player sounds, then swaps in the prepared player.
        do {
          if (player != null && playing) {
            try {
              synchronized (LOCK) {
                if (playing)
                  LOCK.wait();
              }
            } catch (InterruptedException e) { }
            if (stopRequested)
              return;
            continue;
          }
          if (pendingPlayer == null) 
            break;
          player = pendingPlayer;
          pendingPlayer = null;
          try {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
          } catch (Exception ex1) {
            reset();
            break;
          }
          try {
            synchronized (LOCK) {
              playing = true;
              player.start();
            }
          } catch (Exception ex2) {
            reset();
            break;
          }
          // CLOSED cancels this timeout; if it fires first, onTimeout resets and wakes run.
          timeoutId = TimeoutScheduler.schedule(
              10000, this, "VP Player");
          // go back and prepare the next prompt while this one plays
          break;
        } while (true);
      } while (true);
    } catch (Throwable t) {
      AppConfig.defaultConfig.log("VoicePromptPlayerImpl: Uncaught Trowable: " + t);
      t.printStackTrace();
    }
  }
  
  public void setMuted(boolean flag) {
    muted = flag;
  }

  public void setVolume(int value) {
    volume = value;
  }
  
  /**
   * run checks the flag only after it wakes from one of its waits, which these notifies trigger.
   */
  public void dispose() {
    stopRequested = true;
    synchronized (LOCK) {
      LOCK.notifyAll();
    }
    synchronized (buffer) {
      buffer.notifyAll();
    }
  }
  
  /**
   * Call once only; a Thread can be started just once.
   */
  public void start() {
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();
  }
  
  private final Player createPlayer(int index) {
    Player p = null;
    try {
      InputStream in = promptSource.openStream(buffer[index]);
      if (in != null) {
        p = Manager.createPlayer(in, promptSource.getContentType());
        p.realize();
      }
    } catch (Exception e) {
      AppConfig.defaultConfig.logAppend("VoicePromptPlayerImpl: ");
      AppConfig.defaultConfig.logAppend(e).
      	  append(" while trying to create player for prompt ");
      AppConfig.defaultConfig.logLong(buffer[index]);
      AppConfig.defaultConfig.endLog();
      if (p != null) {
        p.close();
        p = null;
      }
    }
    return p;
  }
  
  /**
   * Empties the queue and closes both players; the worker calls it on failures and onTimeout calls
   * it when a prompt runs too long.
   */
  private void reset() {
    synchronized (buffer) {
      dataLength = readIndex = 0;
    }
    if (pendingPlayer != null) {
      pendingPlayer.close();
      pendingPlayer = null;
    }
    synchronized (LOCK) {
      if (player != null) {
        player.close();
        playing = false;
        player = null;
      }
    }
  }
  
  public void onTimeout(int tid) {
    if (timeoutId != tid)
      return;
    timeoutId = Integer.MIN_VALUE;
    reset();
    synchronized (LOCK) {
      LOCK.notifyAll();
    }
  }
}
