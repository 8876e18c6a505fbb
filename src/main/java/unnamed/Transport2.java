package unnamed;

/**
 * HTTP client run by the CommManager: one request at a time on its own thread, each result
 * delivered to the CommManager given by handleRoute.
 */
public interface Transport2 extends Runnable {

	public void handleRoute(CommManager c);

	public void start();

	public void stop();

	public void handleNotice(ServiceRequest r);
}
