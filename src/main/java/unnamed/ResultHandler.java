package unnamed;

import java.util.Hashtable;

/**
 * Forwards motion and single-part service responses to the route listener.
 */
public class ResultHandler implements ResultHandler2 {
  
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
      // Responses with a length other than 1 are ignored.
      if (response.getLength() == 1) {
        byte[] data = response.getBody();
        int streamLength = response.getOffset();
        int messageType = response.getStatus();
        short handle = (short)response.getAdpVersion();
        short requestNumber = (short)response.getMessageType();
        short totalBlocks = (short)response.getRequestCode();
        short nextBlock = 1;
        Hashtable htab = response.getHeaders();
        if (htab != null && htab.containsKey("nextBlock#")) {
          String n = (String)htab.get("nextBlock#");
          try {
            // The header value is negated, so "3" gives -3. An unparsable value keeps the default
            // of 1.
            nextBlock = (short)-Integer.parseInt(n);
          } catch (NumberFormatException nfe) { }
        }
        target.handleChunk(messageType, totalBlocks, 
            data, streamLength, handle, requestNumber, 
            nextBlock, 1);
        target.finishUpdate();
      }
    }
  }
}
