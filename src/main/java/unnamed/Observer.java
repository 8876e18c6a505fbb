package unnamed;

/**
 * Observer of an Observable: called by Observable.notifyObservers with the changed
 * object and the argument it was notified with.
 */
public interface Observer {

  /**
   * NaviUi ignores both arguments and redraws from its engine.
   */
  public void handle(Observable observable, Object arg);
}
