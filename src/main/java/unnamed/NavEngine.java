package unnamed;

/**
 * Interface to the navigation engine. Listeners to instances implementing this interface can use
 * the provided get methods to read the current state, and read in data using readInto.
 */
public interface NavEngine {
	
	public void reset();
	public int getFlags();
	public int getBitCount();
	public int getPosition();
	public void setRange(int feedId, int recordId);
	
	public byte[] buildMessage(int handlerId, String lang, CoverageArea addressBounds, CoverageArea locationBounds, short dialectId, String module, int channelId, int messageId, int streamType);
	public void flush();
	
	public int getSequence();
	public int getCapacity();
	public int getWidth();
	public int getVersion();
	public int getOffset();
	public int getLength();
	public CoverageArea[] getDataArray();
	public boolean isComplete();
	public int getChecksum();
	public int getIndex();
	/**
	 * CommandScreen accepts only 0..6 and 8..10 here; any other value raises an Error there.
	 */
	public int getStatus();
	public int getUsed();
	public int getHeight();
	public int getSlot();
	public int getFrame();
	public String getName();
	public String getDescription();
	public int getCount();
	public int getZone();
	public int getLevel();
	public int getGroup();
	public int getOrder();
	public boolean isEnabled();
	/**
	 * CommandScreen calls getDataAt with -1 and with the index from getIndex, and treats null as
	 * no range.
	 */
	public String getStringAt(int item);
	public CoverageArea getDataAt(int item);
	public int getTotal();
	public int getKind();
	public boolean hasBits(int capabilities);
	public void setMode(int mode);
	public void setPriority(int packetType);
	public void rewind();
	public void commit();
	public void abort();
	
	/**
	 * DataViewController writes out exactly as many bytes as this returns.
	 */
	public int readInto(byte[] buffer);

}
