/*
 * Holds the parameters of one route request. Only the transaction id and label can change after
 * construction.
 */
package unnamed;

public final class RouteRequest {

    private int      tid;
    private int      requestType;
    private int      detail;
    private int      blockIndex;
    private String   label;
    private boolean  interactive;

    public String toString() {
        // Produces text such as "interactive Req (tid=5)" or "auto Req (tid=5)".
        StringBuffer sb = new StringBuffer(23);

        sb.append(interactive ? "interactive Req " : "auto Req ");
        sb.append("(tid=");
        sb.append(tid);
        sb.append(')');

        return sb.toString();
    }

    public RouteRequest(int aTid, int aRequestType, String aLabel, int someDetails, 
        int aBlockIndex, boolean isInteractive) {
        tid = aTid;
        requestType = aRequestType;
        label = aLabel;
        detail = someDetails;
        blockIndex = aBlockIndex;
        interactive = isInteractive;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public int getDetail() {
        return detail;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getTid() {
        return tid;
    }

    public String getLabel() {
        return label;
    }
    
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Lets a request be reissued under a new transaction id, keeping its other fields.
     */
    public void setTid(int newTid) {
        tid = newTid;
    }
    
    public void clearLabel() {
        label = null;
    }

}
