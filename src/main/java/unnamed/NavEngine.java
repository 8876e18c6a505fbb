/*
 * Declares the navigation engine's operations: queries of route, guidance and error state, request
 * building through buildMessage, route selection and guidance visibility controls, and readInto
 * for pulling raw data.
 */
package unnamed;

/**
 * Interface to the navigation engine. Listeners to instances implementing this interface can use
 * the provided get methods to read the current state, and read in data using readInto.
 */
public interface NavEngine {
	
	public void reset();
	/**
	 * Callers test single bits of this value: 4 and 0x10 in CommandScreen, 0x40 in
	 * DataViewController.
	 */
	public int getFlags();
	public int getState();
	public int getResultKind();
	public void setRouteOptions(int routeMode, int routeFlags);
	
	public byte[] buildMessage(int requestType, String requestName, CoverageArea start, CoverageArea destination, short value, String label, int rows, int index, int pages);
	public void flush();
	
	public int getRouteIndex();
	public int getSelectedPage();
	public int getRemovedPage();
	public int getServerError();
	public int getParseError();
	public int getRecordFlags();
	public CoverageArea[] getDestinations();
	public boolean isPositionValid();
	public int getVisibleMask();
	public int getIndex();
	/**
	 * CommandScreen treats 0 and 5 as inactive, 1 to 4, 6 and 8 to 10 as active, and throws an
	 * Error for any other value.
	 */
	public int getStatus();
	public int getHeading();
	public int getTargetBearing();
	public int getStepDistance();
	public int getRemainingDistance();
	public String getName();
	public String getDescription();
	public int getTurnIcon();
	public int getTurnAngle();
	public int getTurnMode();
	public int getGuidanceCode();
	public int getRemainingMinutes();
	public boolean isEnabled();
	public String getStringAt(int item);
	/**
	 * CommandScreen may pass a routeIndex of -1 here and treats a null result as no target.
	 */
	public CoverageArea getDataAt(int item);
	public int getRouteDistance();
	public int getRouteMinutes();
	public boolean hasBits(int capabilities);
	public void discardRoute(int requestId);
	public void selectRoute(int requestId);
	public void hideGuidance();
	public void showGuidance();
	public void abort();
	
	/**
	 * DataViewController passes a 10-byte buffer and writes exactly the returned count to its
	 * player.
	 */
	public int readInto(byte[] buffer);

}
