package unnamed;

/**
 * Adds start and mute callbacks to Observer.
 */
public interface ControlListener extends Observer {
  
  public void onStart();
   
  public void setMuted(boolean muted);
}
