package unnamed;

/**
 * A mutable motion fix. clear() only marks it invalid and leaves the fields unchanged.
 */
public class Sample {
  
  private boolean valid = false, flag = false, active;
  
  private long time, value, secondValue;
  
  private int count, angle, index = -1;
  
  public void clear() {
    valid = false;
  }
  
  public void set(long value, long secondValue, long time,
      int angle, int count, boolean flag) {
    this.flag = flag;
    this.time = time;
    this.value = value;
    this.secondValue = secondValue;
    this.count = count;
    this.angle = angle;
    valid = true;
  }
  
  public void setActive(boolean value) {
    active = value;
  }
  
  public long getTime() {
    return time;
  }

  public int getAngle() {
    return angle;
  }

  public long getSecondValue() {
    return secondValue;
  }

  public long getValue() {
    return value;
  }

  public int getCount() {
    return count;
  }
  
  public boolean getFlag() {
    return flag;
  }
  
  public boolean isValid() {
    return valid;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void setIndex(int i) {
    index = i;
  }
  
  /**
   * Despite the name, this returns true when this sample's time is later than s.
   */
  public boolean isOlderThan(Sample s) {
    if (time > s.time)
      return true;
    else
      return false;
  }
}
