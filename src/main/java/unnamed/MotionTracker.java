/*
 * Shared holder of the latest position sample that notifies its observers when the sample changes.
 * update overwrites the sample and finishSample marks it invalid, each under the sample's lock,
 * and observers are notified after that lock is released. snapshot copies the sample out under the
 * same lock.
 */
package unnamed;

public class MotionTracker extends Observable {
  
  private static MotionTracker instance = new MotionTracker();
  
  private Sample state = new Sample();
  
  public static MotionTracker getInstance() {
    return instance;
  }
  
  public void setMode(int mode) {
    // The mode is stored as the sample's index.
    state.setIndex(mode);
  }
  
  public void update(long longitude, long latitude, long time, int course,
      int speed, boolean fixValid) {
    synchronized (state) {
      state.set(longitude, latitude, time, course, speed, fixValid);
      setChanged();
    }
    notifyObservers(null);
  }
  
  public void finishSample() {
    // Only a valid sample is cleared, so repeated calls notify just once.
    if (state.isValid()) {
      synchronized (state) {
        state.clear();
        setChanged();
      }
      notifyObservers();
    }
  }
  
  public void stop() {
    clearObservers();
  }
  
  public void setActive(boolean active) {
    state.setActive(active);
  }
  
  /**
   * Copies the state into sample, if given. Returns true only for a valid sample whose fix is
   * valid.
   */
  public boolean snapshot(Sample sample) {
    boolean ret = false;
    synchronized (state) {
      ret = state.isValid() && state.isFixValid();
      if (sample != null) {
        sample.set(state.getLongitude(), state.getLatitude(), 
            state.getTime(), state.getCourse(), state.getSpeed(), 
            state.isFixValid());
        if (!state.isValid())
          sample.clear();
      }
    }
    return ret;
  }
}
