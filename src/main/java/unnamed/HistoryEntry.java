package unnamed;

/**
 * A plain record of one detected event, filled in by GestureDetector.makeEvent.
 */
public class HistoryEntry {
  
  public int width;
  
  public long startValue, endValue;
  
  public int duration;
  
  public short angle;
  
  public byte kind, peak, trough;
  
  public short gap, pad;
  
  public byte flagA, flagB, flagC;
}
