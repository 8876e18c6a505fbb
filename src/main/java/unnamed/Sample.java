/*
 * Mutable position fix holding time, coordinates, course and speed, with a validity flag that set
 * raises and clear lowers.
 */
package unnamed;

public class Sample {
  
  private boolean valid = false, fixValid = false, active;
  
  private long time, longitude, latitude;
  
  /**
   * index starts at -1 until setIndex stores a mode.
   */
  private int speed, course, index = -1;
  
  /**
   * Only the flag drops; the stored values stay readable.
   */
  public void clear() {
    valid = false;
  }
  
  public void set(long longitude, long latitude, long time,
      int course, int speed, boolean fixValid) {
    this.fixValid = fixValid;
    this.time = time;
    this.longitude = longitude;
    this.latitude = latitude;
    this.speed = speed;
    this.course = course;
    valid = true;
  }
  
  public void setActive(boolean value) {
    active = value;
  }
  
  public long getTime() {
    return time;
  }

  public int getCourse() {
    return course;
  }

  public long getLatitude() {
    return latitude;
  }

  public long getLongitude() {
    return longitude;
  }

  public int getSpeed() {
    return speed;
  }
  
  public boolean isFixValid() {
    return fixValid;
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
   * Returns true when this sample's time is later than s.
   */
  public boolean isNewerThan(Sample s) {
    // Strictly later: equal times give false.
    if (time > s.time)
      return true;
    else
      return false;
  }
}
