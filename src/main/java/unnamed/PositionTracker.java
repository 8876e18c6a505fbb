/*
 * Turns raw fixes from a MotionTracker into held or corrected positions for the display and the
 * gesture guidance, and takes position offsets from RouteBlock notifications. handle is the single
 * entry point. A MotionTracker notification snapshots the fix into currentFix, subtracts the
 * running offsets accumX and accumY, lets updateState hold position and heading at low speed,
 * feeds lastFix to the GestureListener and then sends the result to the display. RouteBlock
 * notifications only adjust the offsets used by the next fix. The stable position and held heading
 * persist across fixes, so each call depends on the earlier ones.
 */
package unnamed;

public class PositionTracker implements Observer
{
  private MotionTracker           output;
  /**
   * Reused buffer that every MotionTracker notification overwrites through snapshot.
   */
  private Sample            currentFix;
  /**
   * Position, time, heading and speed of the latest valid fix as recorded before updateState holds
   * them; created on the first valid fix.
   */
  private Sample                 lastFix;
  private Sample            pendingFix;
  private Sample             previousFix;
  private boolean         hasSmoothedHeading;
  /**
   * True until a valid fix follows an invalid one; that first fix is only recorded.
   */
  private boolean             firstUpdate;
  /**
   * Heading of the last fix at speed 14 or above, or -1 when none is held.
   */
  private int                   lastHeading;
  private short                        mode;
  private boolean                   fixValid;
  private long                       time;
  /**
   * Fix longitude and latitude minus the running offsets; updateState may replace them with the
   * stable position.
   */
  private long               smoothedX;
  private long               smoothedY;
  /**
   * Last position accepted at speed 14 or above; (0,0) also means that no stable position is set.
   */
  private long                 stableX;
  private long                 stableY;
  /**
   * Running offsets built from RouteBlock notifications and subtracted from each fix.
   */
  private long                    accumX;
  private long                    accumY;
  private int                     speed;
  private int                     heading;
  private GestureListener         guidance;

  public PositionTracker(MotionTracker display)
  {
    this.output = display;
    this.output.setActive(true);
    this.currentFix = new Sample();
    this.currentFix.setIndex(-1);
    this.lastFix = null;
    this.previousFix = null;
    this.hasSmoothedHeading = false;
    this.lastHeading = -1;
    this.firstUpdate = true;
    this.pendingFix = null;
    this.mode = 0;
    this.guidance = new GestureDetector();
  }

  public void handle(Observable observable, Object arg)
  {
    if (observable instanceof MotionTracker)
    {
      ((MotionTracker) observable).snapshot(this.currentFix);

      this.fixValid = this.currentFix.isFixValid();
      this.time = this.currentFix.getTime();
      this.smoothedX = this.currentFix.getLongitude() - this.accumX;
      this.smoothedY = this.currentFix.getLatitude() - this.accumY;
      this.speed = this.currentFix.getSpeed();
      this.heading = this.currentFix.getCourse();

      // updateState may rewrite heading, position, speed and fixValid, so the display is only
      // fed after it runs.
      updateState();

      if (this.mode == 2)
      {
        // In mode 2 the guidance is reset with lastFix rather than updated; lastFix is still null
        // before the first valid fix.
        this.guidance.reset(this.lastFix);
      }
      else
      {
        this.guidance.update(this.lastFix);
      }

      // An invalid fix skips the position update and only closes the sample on the display.
      if (this.currentFix.isValid())
      {
        this.output.setMode(this.currentFix.getIndex());
        this.output.update(this.smoothedX, this.smoothedY, this.time, this.heading, this.speed,
            this.fixValid);
      }
      else
      {
        this.output.finishSample();
      }
    }
    else if (observable instanceof RouteBlock)
    {
      // A null argument clears both offsets.
      if (arg == null)
      {
        this.accumX = 0;
        this.accumY = 0;
      }
      else
      {
        // Each notification decays the offsets by 1/32 and adds 1/16 of the block's fix offset;
        // for example accumX 3200 with offset 160 becomes 3200 - 100 + 10 = 3110.
        this.accumX -= (this.accumX >> 5);
        this.accumY -= (this.accumY >> 5);
        this.accumX += ((RouteBlock) observable).getFixOffsetX() >> 4;
        this.accumY += ((RouteBlock) observable).getFixOffsetY() >> 4;

        // An offset that grows above toFixed(50) is reset to 0.
        if (this.accumX > FixedTrig.toFixed(50))
        {
          this.accumX = 0;
        }

        if (this.accumY > FixedTrig.toFixed(50))
        {
          this.accumY = 0;
        }
      }
    }
  }

  /**
   * Below speed 14 the last stable position and heading are held instead of the measured
   * ones.
   */
  private void updateState()
  {
    // An invalid fix sets firstUpdate, so the next valid fix is only recorded and not held.
    if (!this.currentFix.isValid())
    {
      this.hasSmoothedHeading = false;
      this.firstUpdate = true;
      return;
    }

    if (this.lastFix == null)
    {
      this.lastFix = new Sample();
    }

    // lastFix gets the offset-corrected values before any hold below, so the guidance sees the
    // measured movement.
    this.lastFix.set(this.smoothedX, this.smoothedY, this.time, this.heading, this.speed, this.fixValid);

    if (this.firstUpdate)
    {
      this.hasSmoothedHeading = false;
      this.firstUpdate = false;
      return;
    }

    // A missing heading is derived against pendingFix in mode 1 and against previousFix otherwise.
    if (this.mode == 1)
    {
      computeHeading(this.pendingFix);
    }
    else
    {
      computeHeading(this.previousFix);
    }

    if ((this.stableY == 0) && (this.stableX == 0) && (this.speed < 14))
    {
      // no stable position yet: take the current one
      this.lastHeading = -1;
      this.hasSmoothedHeading = false;
      this.stableX = this.smoothedX;
      this.stableY = this.smoothedY;
    }

    // For example speed 10 with lastHeading 90 gives heading 90 and position stableX/stableY; a
    // speed of -1 also counts as slow.
    if (this.speed < 14)
    {
      if (this.hasSmoothedHeading)
      {
        this.heading = this.lastHeading;
      }
      else
      {
        this.heading = -1;
      }
      this.smoothedX = this.stableX;
      this.smoothedY = this.stableY;

      // A held (0,0) position is treated as unset, so the fix is reported as invalid.
      if ((this.stableY == 0) && (this.stableX == 0))
      {
        this.fixValid = false;
      }
    }
    else
    {
      // At speed 14 and above the fix becomes the new stable position and heading.
      this.lastHeading = this.heading;
      this.hasSmoothedHeading = true;
      this.stableX = this.smoothedX;
      this.stableY = this.smoothedY;
    }

    // Without a heading or speed, no mode is computed for this fix.
    if ((this.heading == -1) || (this.speed == -1))
    {
      return;
    }

    // status returns 0, so the checks below run with mode 0.
    this.mode = status();

    if (this.mode == 1)
    {
      return;
    }

    if (this.previousFix == null)
    {
      clearPending();
      return;
    }

    if (((this.mode != 0) && (this.mode != 3)) || hasPendingRoute())
    {
      return;
    }

    if (this.previousFix == null)
    {
      return;
    }

    // Reached only in mode 0 or 3 with a previousFix and no pending route; the speed passed to the
    // display is then 0.
    this.speed = 0;
  }

  /**
   * Fills in heading only when it is -1: 0 with no reference sample, the reference course when the
   * position has not moved, otherwise the bearing from the reference to the current position.
   */
  private void computeHeading(Sample sample)
  {
    if (this.heading == -1)
    {
      if (sample == null)
      {
        this.heading = 0;
        return;
      }
      long dy = this.smoothedY - sample.getLatitude();
      long dx = this.smoothedX - sample.getLongitude();
      if ((dy == 0) && (dx == 0))
      {
        this.heading = sample.getCourse();
        return;
      }
      int hdg = FixedTrig.bearing(FixedTrig.toInt(sample.getLongitude()), FixedTrig.toInt(sample.getLatitude()),
          FixedTrig.toInt(this.smoothedX), FixedTrig.toInt(this.smoothedY));
      // Negative bearings are wrapped into 0..359; for example -90 becomes 270.
      if (hdg < 0)
      {
        hdg += 360;
      }
      this.heading = hdg;
    }
  }

  private short status()
  {
    return 0;
  }

  private void clearPending()
  {
  }

  private boolean hasPendingRoute()
  {
    return false;
  }

  /**
   * Returns the detector's events, or a single entry built from lastFix when there are none; null
   * when neither exists.
   */
  public HistoryEntry[] getRoutes()
  {
    HistoryEntry[] routes = this.guidance.getEvents();

    if ((routes == null) && (this.lastFix != null))
    {
      HistoryEntry entry = new HistoryEntry();
      // Integer arithmetic gives 36 percent of the speed; for example 14 gives 504 / 100 = 5.
      entry.speed = this.lastFix.getSpeed() * 36;
      entry.speed /= 100;
      entry.longitude = this.lastFix.getLongitude();
      entry.latitude = this.lastFix.getLatitude();

      entry.distance = 0;
      entry.heading = (short) this.lastFix.getCourse();
      entry.peak = 10;
      entry.trough = 10;
      entry.gap = 2;
      entry.pad = 0;
      entry.flagA = 3;
      entry.flagB = 3;
      entry.flagC = 3;
      routes = new HistoryEntry[] { entry };
    }

    return routes;
  }

  /**
   * handle must not run after release, since currentFix is null then; the guidance listener is
   * detached before the detector is dropped.
   */
  public void release()
  {
    this.currentFix = null;
    this.lastFix = null;
    this.previousFix = null;
    this.pendingFix = null;
    if (this.guidance != null)
    {
      this.guidance.setListener(null);
      this.guidance = null;
    }
  }
}
