/*
 * Observer that forwards updates to a RouteListener. A MotionTracker change is dispatched to the
 * listener, and a ServiceResponse with result 1 is passed on as a data chunk with its header
 * values. Each forwarded update ends with finishUpdate.
 */
package unnamed;

import java.util.Hashtable;

public class ResultHandler implements Observer {
  
  private RouteListener target;
  
  public ResultHandler(RouteListener target) {
    this.target = target;
  }
  
  public void clear() {
    target = null;
  }
  
  public void handle(Observable o, Object arg) {
    if (o instanceof MotionTracker) {
      MotionTracker tracker = (MotionTracker)o;
      target.dispatchTo(tracker);
      target.finishUpdate();
    } else if (o instanceof ServiceResponse) {
      ServiceResponse response = (ServiceResponse)o;
      // Responses with a result other than 1 are ignored.
      if (response.getResult() == 1) {
        byte[] data = response.getBody();
        int streamLength = response.getBodyLength();
        int requestId = response.getRequestId();
        short adpVersion = (short)response.getAdpVersion();
        short messageType = (short)response.getMessageType();
        short requestType = (short)response.getRequestType();
        short nextBlock = 1;
        Hashtable htab = response.getHeaders();
        // nextBlock defaults to 1; a numeric nextBlock# header is negated, e.g. "3" gives -3, and
        // an unparsable one leaves it at 1.
        if (htab != null && htab.containsKey("nextBlock#")) {
          String n = (String)htab.get("nextBlock#");
          try {
            nextBlock = (short)-Integer.parseInt(n);
          } catch (NumberFormatException nfe) { }
        }
        target.handleChunk(requestId, requestType, 
            data, streamLength, adpVersion, messageType, 
            nextBlock, 1);
        target.finishUpdate();
      }
    }
  }
}
