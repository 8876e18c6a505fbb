/*
 * Plain field record for one movement event, filled by GestureDetector.makeEvent.
 */
package unnamed;

public class HistoryEntry {
  
  public int speed;
  
  public long longitude, latitude;
  
  public int distance;
  
  public short heading;
  
  public byte kind, peak, trough;
  
  public short gap, pad;
  
  public byte flagA, flagB, flagC;
}
