package unnamed;

/**
 * HTTP client run by the CommManager: one request at a time on its own thread, each result
 * delivered to the CommManager given by setCallback.
 */
public interface HttpClient extends Runnable {

	public void setCallback(CommManager c);

	public void start();

	public void stop();

	/**
	 * Called by the CommManager with one request at a time, after setCallback and start.
	 */
	public void submit(ServiceRequest r);
}
