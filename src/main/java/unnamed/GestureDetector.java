/*
 * Turns a stream of position samples into movement events and passes each one to its observers.
 * update drops fixes that are invalid or slower than 11, and also the first fast fix after them.
 * It adds up the distance from the previous accepted sample and uses a phase (2, 1 or 3 once
 * started) with heading checks to decide when to emit. Emitted events are stored newest first, and
 * getEvents returns a snapshot headed by the latest position.
 */
package unnamed;

import java.util.Vector;

public class GestureDetector extends Observable implements GestureListener {
  
  /**
   * Zero until the first accepted sample, then 2, 1 or 3 as set by the switch in update.
   */
  private byte phase = 0;
  
  private Vector history = new Vector(5, 5);
  
  /**
   * anchor is the last accepted sample and the start of each distance step; candidate holds the
   * latest slow sample.
   */
  private Sample anchor = null, candidate;
  
  private HistoryEntry pendingEvent = null;
  
  private long distanceSum, distanceSinceTurn, lengthSum;
  
  private int lastAngle = Integer.MIN_VALUE;
  
  /**
   * Headings stored by how many distance steps back they were taken, newest at index 0; MIN_VALUE
   * marks an empty slot.
   */
  private int[] angleHistory = new int[30];
  
  private int maxSwing = 0, minSwing = 0, sensitivity;
  
  private long threshold;
  
  private int mode, defaultSensitivity = 1000;
  
  private boolean skipNext;
  
  public GestureDetector() {
    sensitivity = 1000;
    threshold = sensitivity * 549755813888L;
    mode = 1;
    skipNext = false;
    candidate = new Sample();
  }
  
  public void reset(Sample s) {
    // Slow fixes are only recorded in candidate, with speed 0, and the next fast fix is skipped. A
    // reset therefore happens only on a fast fix that does not directly follow a slow one, and it
    // ends by notifying observers with null.
    if (!s.isFixValid())
      return;
    else if (s.getSpeed() < 11) {
      skipNext = true;
      candidate.set(s.getLongitude(), s.getLatitude(), s.getTime(), 
          s.getCourse(), 0, s.isFixValid());
      return;
    } else if (skipNext) {
      skipNext = false;
      return;
    }
    phase = 2;
    if (s.isFixValid()) {
      if (anchor == null)
        anchor = new Sample();
      anchor.set(s.getLongitude(), s.getLatitude(), s.getTime(), 
    		  s.getCourse(), s.getSpeed(), s.isFixValid());
    } else {
      anchor = null;
    }
    pendingEvent = null;
    distanceSum = distanceSinceTurn = lengthSum = 0;
    lastAngle = Integer.MIN_VALUE;
    history.removeAllElements();
    for (int i = 0; i < 30; i++)
      angleHistory[i] = Integer.MIN_VALUE;
    maxSwing = 0;
    minSwing = 0;
    setChanged();
    notifyObservers(null);
  }
  
  public void update(Sample s) {
    if (!s.isFixValid())
      return;
    else if (s.getSpeed() < 11) {
      skipNext = true;
      candidate.set(s.getLongitude(), s.getLatitude(), s.getTime(), 
          s.getCourse(), s.getSpeed(), s.isFixValid());
      return;
    } else if (skipNext) {
      skipNext = false;
      return;
    } else if (anchor == null) {
      anchor = new Sample();
      anchor.set(s.getLongitude(), s.getLatitude(), s.getTime(), 
          s.getCourse(), s.getSpeed(), s.isFixValid());
      phase = 2;
      return;
    }
    long arcLength = FixedTrig.greatCircleDistance(anchor.getLongitude(), 
        anchor.getLatitude(), s.getLongitude(), s.getLatitude());
    // distanceSum is cleared when an event is emitted, distanceSinceTurn on entering or leaving
    // phase 3, and lengthSum when phase 1 falls back.
    distanceSum += arcLength;
    distanceSinceTurn += arcLength;
    lengthSum += arcLength;
    int headingMax = 0, currentHeading = s.getCourse();
    int steps = FixedTrig.toSteps(arcLength);
    if (steps > 0) {
      // Shifts each stored heading steps slots older and drops any pushed past slot 29, while
      // headingMax keeps its largest angular gap to the current heading; e.g. 350 and 10 differ by
      // 20, not 340.
      for (int step = 29 - steps; step >= 0; -- step) {
        int prevHeading = angleHistory[step];
        if (prevHeading != Integer.MIN_VALUE) {
          int diff = prevHeading - currentHeading;
          if ((diff = Math.abs(diff)) > 180)
            diff = 360 - diff;
          headingMax = Math.max(diff, headingMax);
        }
        angleHistory[step + steps] = prevHeading;
        angleHistory[step] = Integer.MIN_VALUE;
      }
      angleHistory[0] = currentHeading;
      // The swing fields keep the largest rise and the largest fall of the heading against
      // lastAngle, taken without the 360 wrap.
      if (lastAngle != Integer.MIN_VALUE) {
        int diff = currentHeading - lastAngle;
        if (diff > 0)
          maxSwing = Math.max(maxSwing, diff);
        else
          minSwing = Math.max(minSwing, -diff);
      }
    }
    // A turn is a distanceSum past threshold or a heading more than 45 degrees from lastAngle, but
    // it counts only past a minimum distance and outside phase 3.
    boolean angleChange = distanceSum > threshold;
    if (lastAngle != Integer.MIN_VALUE) {
      int diff = Math.abs(lastAngle - currentHeading);
      if (diff > 180)
        diff = 360 - diff;
      angleChange |= diff > 45;
    }
    angleChange &= distanceSum > 54975581388800L & phase != 3;
    boolean canMove = headingMax <= 10 && lengthSum > 16492674416640L;
    switch (phase) {
      case 1:
        // Losing steady travel drops phase 1 back to 2, or to 3 on a turn past the larger
        // distance. Past that distance an event at anchor is kept as pendingEvent instead of being
        // emitted.
        if (!canMove) {
          if (angleChange) {
            if (distanceSum > 164926744166400L) {
              pendingEvent = makeEvent(anchor, (byte)3);
              lastAngle = currentHeading;
              minSwing = maxSwing = 0;
              lengthSum = 0;
              phase = 3;
              break;
            }
          } else if (distanceSum > 164926744166400L) {
            pendingEvent = makeEvent(anchor, (byte)0);
            lastAngle = currentHeading;
            minSwing = maxSwing = 0;
          }
          lengthSum = 0;
          phase = 2;
          break;
        }
        if (angleChange) {
          // A turn during steady travel emits at the new sample: kind 4 when at least half the
          // threshold was covered, otherwise kind 6.
          HistoryEntry event =  
              makeEvent(s, distanceSum >= threshold / 2
                 ? (byte)4 : (byte)6);
          lastAngle = currentHeading;
          distanceSum = 0;
          minSwing = maxSwing = 0;
          emit(event);
        }
        break;
      case 2:
        if (canMove) {
          phase = 1;
          pendingEvent = null;
          // Entering steady travel emits kind 1 only if nothing has been emitted since the last
          // reset.
          if (history.size() == 0) {
            HistoryEntry event = makeEvent(s, (byte)1);
            distanceSum = 0;
            lastAngle = currentHeading;
            minSwing = maxSwing = 0;
            emit(event);
            break;
          }
        }
        if (!angleChange)
          break;
        distanceSinceTurn = 0;
        phase = 3;
        break;
      case 3: {
        int nextPhase = 2;
        if (canMove) {
          nextPhase = 1;
        } else {
          // Without steady travel, phase 3 waits for enough distance since the turn. It then emits
          // any pendingEvent as kind 5 before the kind 3 event at the current sample.
          if (distanceSinceTurn <= 82463372083200L)
            break;
        }
        if (!canMove && pendingEvent != null) {
          pendingEvent.kind = 5;
          emit(pendingEvent);
        }
        pendingEvent = null;
        HistoryEntry event = makeEvent(s, (byte)3);
        distanceSum = 0;
        distanceSinceTurn = 0;
        lastAngle = currentHeading;
        phase = (byte)nextPhase;
        minSwing = maxSwing = 0;
        emit(event);
      }
      break;
    }
    while (history.size() > 4)
      history.removeElement(history.lastElement());
    anchor.set(s.getLongitude(), s.getLatitude(), s.getTime(), 
    		s.getCourse(), s.getSpeed(), s.isFixValid());
  }
  
  private void emit(HistoryEntry t) {
    if (t == null)
      return;
    else if (mode == 2) {
      // In mode 2 each kind 4 event doubles sensitivity up to 5000, and any other kind restores
      // defaultSensitivity; threshold follows it. E.g. 1000 becomes 2000, then 4000, then 5000.
      if (t.kind == 4) {
        if ((sensitivity *= 2) > 5000)
          sensitivity = 5000;
        threshold = sensitivity * 549755813888L;
      }
      else
      {
        sensitivity = defaultSensitivity;
        threshold = sensitivity * 549755813888L;
      }
    }
    history.insertElementAt(t, 0);
    setChanged();
    notifyObservers(t);
  }
  
  public HistoryEntry[] getEvents() {
    if (phase == 0 || anchor == null)
      return null;
    Vector list = new Vector(5, 5);
    // The first entry, kind 99, is built from whichever is newer, the latest slow sample or the
    // anchor.
    if (candidate.isNewerThan(anchor))
      list.addElement(makeEvent(candidate, (byte)99));
    else
      list.addElement(makeEvent(anchor, (byte)99));
    int slots = 1;
    if (pendingEvent != null) {
      slots ++;
      list.addElement(pendingEvent);
    }
    
    // At most four entries in all; e.g. with a pendingEvent, only the two newest history events
    // fit.
    for (int index = 0; index < history.size() && slots < 4; index ++, slots ++)
      list.addElement(history.elementAt(index));
    
    HistoryEntry[] snapshot = new HistoryEntry[list.size()];
    list.copyInto(snapshot);
    list.removeAllElements();
    list = null;
    return snapshot;
  }
  
  public void setListener(Observer listener) {
    if (listener == null)
      clearObservers();
    else
      addObserver(listener);
  }
  
  private HistoryEntry makeEvent(Sample s, byte kind) {
    HistoryEntry t = new HistoryEntry();
    t.longitude = s.getLongitude();
    t.latitude = s.getLatitude();
    t.heading = (short)s.getCourse();
    // speed × 9 / 25 gives km/h, e.g. a speed of 25 gives 9.
    t.speed = s.getSpeed() * 9 / 25;
    t.kind = kind;
    t.distance = FixedTrig.toSteps(distanceSum);
    t.peak = (byte)Math.min(maxSwing, 127);
    t.trough = (byte)Math.min(minSwing, 127);
    t.pad = 0;
    t.gap = 2;
    t.flagC = 3;
    t.flagA = 3;
    t.flagB = 3;
    return t;
  }
}
