package unnamed;

/**
 * Receives requests and results.
 */
public interface EventSink {
	/**
	 * Tell whether the given request is accepted.
	 * @param aDst the request
	 * @return true if the request is accepted
	 */
	boolean accepts(ServiceRequest aDst);
	
	/**
	 * Process the given result.
	 * @param aRes the result
	 */
	void dispatch(Bitmap aRes);
}
