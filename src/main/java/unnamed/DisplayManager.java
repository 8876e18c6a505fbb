package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Abstraction of a cell phone's display.
 * 
 * Shows one box at a time, which can be modal. While a modal box is shown,
 * the box it covers is remembered and shown again when the modal box is unset.
 */
public final class DisplayManager implements PointerListener
{
	/**
	 * Created on first call to getInstance(); there is only ever one manager and one canvas.
	 */
	private static DisplayManager instance = null;
	
	/**
	 * Box covered by the current modal box; reset to null when that modal box is unset or a
	 * non-modal box replaces the screen.
	 */
	private Component previousBox = null;
	
	/**
	 * the currently active TBox, i.e. the element to which any keyboard
	 * navigation is directed.
	 */
	private Component activeBox = null;
	/**
	 * Set by show() so the next paint clears the whole back buffer before the active box draws
	 * into it.
	 */
	private volatile boolean repaintPending = false;
	private ClipGraphics backBuffer = null;
	
	/** synchronize any data structure changes */
	private final Object lock = new Object();
	
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Created once in the constructor; every screen of the application is painted on this one
	 * canvas.
	 */
	private final DisplayCanvas canvas;	

	/**
	 * Return a reference to the single instance of this class.
	 * @return Singleton instance.
	 */
	public static synchronized DisplayManager getInstance() {
		if (instance == null) {
			instance = new DisplayManager();
		}
		
		return instance;
	}
	
    private DisplayManager() {
        this.canvas = new DisplayCanvas();

        // Fixed 240x320 screen size; the back buffer and the clamping in paintAll both use these
        // values, not the canvas size.
        screenWidth = 240;
        screenHeight = 320;
        backBuffer = new ClipGraphics(screenWidth,screenHeight);
    }

    /**
     * Adds a listener for navigation events to the support list.
     *
     * @param listener Listener to be added.
     */
    public void addListener(NavigationListener listener) {
    	// The listener list removes duplicates, so adding the same listener twice has no effect.
    	canvas.getListeners().addListener(listener);
    }
    
    /**
     * Set the canvas as the default/current display.
     * @param d Default display.
     * @throws NullPointerException If d is null.
     */
    public void show(Display d) {
    	if (d==null) throw new NullPointerException("display must not be null");
    	// Marked pending before the repaint request so the first paint clears the full screen.
    	d.setCurrent(canvas);
    	repaintPending = true;
    	canvas.repaint();
    }
    
    public int getScreenHeight() {
    	return screenHeight;
    }
    
    /**
     * Current component which handles keyboard and pointer input.
     * @return Current active box, or null if the canvas is not shown.
     */
    public Component getActiveBox() {
        // Returns null whenever the canvas is hidden, even though activeBox is still kept.
        return canvas.isShown() ? activeBox : null;
    }
    
    public int getScreenWidth() {
    	return screenWidth;
    }

    /**
     * Requests a repaint on the canvas to be executed as soon as
     * possible. 
     */
    public void repaint() {
        canvas.repaint();
    }
    
    /**
     * Default behavior, focusing the component to be selected.
     * 
     * @param c Component
     * @param event Event
     * @param keyCode Key code
     */
	public void onUnhandledEvent(Component c, int event, int keyCode) {
		// Only moves focus; the event and key code are not used.
		c.setFocused(true);
	}
    
    /**
     * Shows or hides a box. Only one modal box can be shown at a time;
     * the box it covers becomes visible again when the modal box is unset.
     * Non-modal boxes can only be set, not unset.
     */
    public void setModal(Component box, boolean modal) {
        synchronized(lock) {
            // Modal boxes stack one level deep: showing one stores the covered box in previousBox.
            if (box instanceof ModalBox) {
                if (modal) {
                    // set a single ModalBox visible
                    if (activeBox instanceof ModalBox) {
                        // no more than one modal box allowed at a time,
                        // current is ModalBox
                        throw new IllegalStateException("only one modal box at a time is allowed!");
                    } else if (activeBox != box) {
                        // remove current screen, activate modal screen
                        if (activeBox!=null) {
                            // The old box receives event 8192 before the switch and the new box
                            // receives 4096 after it, so each box gets hide then show in that
                            // order.
                            dispatchKey(8192,0);
                        }
                        previousBox = activeBox;
                        activeBox = box;
                        dispatchKey(4096,0);
                    }
                } else {
                    // unset the visible modal box
                    // remove modal screen, activate the saved (current saved)
                    if (box == activeBox) {
                        // only activeBox might be unset
                        dispatchKey(8192,0);
                        // Restores the covered box, which may be null if the modal box was shown
                        // on an empty display.
                        activeBox = previousBox;
                        if (activeBox!=null)
                            dispatchKey(4096,0);
                        previousBox = null;
                    } else {
                        // Unsetting any box other than the active one fails, including a modal box
                        // that was never shown.
                        throw new IllegalStateException("Cannot unset modal box: box is not visible!"); 
                    }
                }
            } else { // non-modal box
                if (modal) {
                    // replace the visible box
                    if (activeBox!=null) {
                        dispatchKey(8192,0);
                    }
                    activeBox = box;
                    if (activeBox!=null)
                        dispatchKey(4096,0);
                    
                    // A non-modal box replaces any modal stack, so no earlier box is restored
                    // afterwards.
                    previousBox = null;
                } else {
                    throw new IllegalStateException("Cannot unset non-modal box!");
                }
            }
        }

        // Called outside the lock so the repaint request is made after the state change is
        // complete.
        canvas.repaint();
    }
    
    /**
     * Forwards an event of this display, combined with the modifiers of
     * the key, to the active box.
     * @param eventType Event type.
     * @param keyCode Key code, 0 for show/hide events.
     */
    public void dispatchKey(int eventType, int keyCode) {
        // Quick exit without locking; the check is repeated inside the lock because another thread
        // may clear activeBox in between.
        if (activeBox == null) return;
        
        // The event sent to the box is the event type ORed with the key's modifier bits, e.g.
        // keyPressed(-5) gives 1 | 0x808 = 0x809.
        int event = eventType | keyModifiers(keyCode);
        synchronized(lock) {
            if (activeBox!=null) {
                try {
                    activeBox.processInput(this,event,keyCode);
                } catch (Exception e) {
                    AppConfig.defaultConfig.log("TDisplay: uncaught Exception while processing event: "+e+" in TBox: "+activeBox);
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * All painting goes through the back buffer under the lock, so box changes in setModal cannot
     * happen halfway through a frame.
     */
    public void paintAll(Graphics g) {
        synchronized(lock) {
            // reset any translation left over
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            
            // With no active box the screen is cleared every time, leaving only the background
            // colour.
            if (repaintPending || activeBox == null) {
                // display is invalidated during startup or other strongly varying events
                backBuffer.setColor(ThemeColors.getMainBgColor());
                backBuffer.fillRect(0,0,screenWidth,screenHeight);
                repaintPending = false;
            }
            
            if (activeBox!=null) {
                // clamp the box to the screen
                int width = Math.min(activeBox.getWidth(),screenWidth);
                int height = Math.min(activeBox.getHeight(),screenHeight);
                // The clamped size is written back into the box, so a box larger than 240x320 is
                // shrunk before it paints.
                activeBox.setSize(width, height);
                activeBox.paint(backBuffer);
            }
            
            backBuffer.paintTo(g);
            // The buffer is reset after copying so the next frame starts fresh.
            backBuffer.reset();
        }
    }
    
    /**
     * determine the key modifiers for the given key
     * @param key keyEvent
     */
    private int keyModifiers(int key) {
        int mod = 0;
        switch (key) {
        case -7: 
        	mod |= 0x48; break;
        case -6: 
        	mod |= 0x28; break;
        case -5: 
        	mod |= 0x808; break;
        case -4: 
        	mod |= 0x110; break;
        case -3: 
        	mod |= 0x90; break;
        case -2: 
        	mod |= 0x410; break;
        case -1: 
        	mod |= 0x210; break;
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
        	mod |= 0x4000; break;
        }
        return mod;
    }

    /**
     * Full screen canvas forwarding its events to the listeners and
     * to the active box.
     */
    private final class DisplayCanvas extends Canvas {
        /**
         * Created with its owner manager; the second argument is not used by the constructor.
         */
        private final ListenerList listeners = new ListenerList(DisplayManager.this, null);

        DisplayCanvas() {
            // Full-screen mode matches the fixed 240x320 size assumed by the manager.
            setFullScreenMode(true);
        }
        
        public synchronized void hideNotify() {
            // The active box hears about the hide before the listeners, while on show the
            // listeners are notified first.
            dispatchKey(8192,0);
            listeners.notifyHide();
        }
        
        public synchronized void keyPressed(int keyCode) {
        	listeners.notifyKeyPressed(keyCode);
            dispatchKey(1,keyCode);
        }
        
        public synchronized void keyReleased(int keyCode) {
            listeners.notifyKeyReleased(keyCode);
            dispatchKey(2,keyCode);
        }
        
        public synchronized void keyRepeated(int keyCode) {
        	listeners.notifyKeyRepeated(keyCode);
            dispatchKey(4,keyCode);
        }
        
        /**
         * Listeners are notified before the frame is painted.
         */
        public synchronized void paint(Graphics g) {
        	listeners.notifyPaint();
            paintAll(g);
        }
        
        public synchronized void showNotify() {
            listeners.notifyShow();
            dispatchKey(4096,0);
        }

		public ListenerList getListeners() {
			return listeners;
		}
    }
}
