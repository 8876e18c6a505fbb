/*
 * Notifies registered observers, but only after setChanged(). The observer list is copied under
 * the lock and the observers are called outside it. Observers added later are called later.
 * Promoted observers are called before all others.
 */
package unnamed;

import java.util.Vector;

public class Observable {

  private boolean changed = false;

  private Vector observers = new Vector(5, 5);

  public synchronized void addObserver(Observer anObserver) {

    if (anObserver == null)
      throw new NullPointerException();
    // Duplicates are ignored; new observers go to index 0, which the reverse loop below reaches
    // last.
    if (!observers.contains(anObserver))
      observers.insertElementAt(anObserver, 0);
  }

  public synchronized void promoteObserver(Observer anObserver) {

    if (anObserver == null)
      throw new NullPointerException();
    // Moving the observer to the end makes the reverse loop call it first.
    observers.removeElement(anObserver);
    observers.addElement(anObserver);
  }

  public synchronized void removeObserver(Observer anObserver) {

    observers.removeElement(anObserver);
  }

  public void notifyObservers() {

    notifyObservers(null);
  }

  public void notifyObservers(Object anObject) {

    Object[] arrLocal;
    synchronized (this) {
      // Without a pending change, nothing is sent; the flag is cleared before delivery, so one
      // setChanged() yields one round.
      if (!changed)
        return;
      arrLocal = new Object[observers.size()];
      observers.copyInto(arrLocal);
      clearChanged();
    }

    // A throwing observer stops the round; observers not yet reached are not called. Checked
    // exceptions are rethrown as Error.
    for (int i = arrLocal.length - 1; i >= 0; --i) {
      Observer tmp = (Observer) arrLocal[i];
      try {
        tmp.handle(this, anObject);
      } catch (Throwable throwable) {
        AppConfig.defaultConfig.log("Observable: "
            + "Throwable detected (and re-thrown): " + throwable);
        if (throwable instanceof Error)
          throw (Error) throwable;
        if (throwable instanceof RuntimeException)
          throw (RuntimeException) throwable;
        // reached if some checked exception has been thrown.
        AppConfig.defaultConfig.log("Observable: "
            + "Throwable mapped to Error before being re-thrown!!");
        throw new Error(   "mapped from: "
            + throwable.getMessage());
      }
    }
  }

  public synchronized void clearObservers() {

    observers.removeAllElements();
  }

  public synchronized void setChanged() {

    changed = true;
  }

  public synchronized void clearChanged() {

    changed = false;
  }

  public synchronized boolean hasChanged() {

    return changed;
  }
}
