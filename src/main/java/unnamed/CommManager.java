package unnamed;

import java.util.Vector;

/**
 * Request queue between the request manager and the HTTP client. Requests are sent one at a time,
 * in order, from this manager's own thread; the sink builds each body before it is sent and gets
 * every result. A request that fails on the transport is retried while retries are enabled, one
 * that runs longer than its time-out ends with kind 6, a cancelled one with kind 5.
 */
public class CommManager implements Runnable {

	private EventSink sink;
	private HttpClient client;
	private Thread thread;
	private volatile boolean stopped = false;
	private boolean retryEnabled = true;

	/**
	 * Requests waiting to be sent, oldest first; a retried request goes back to the front.
	 */
	private Vector queue = new Vector(5, 5);
	/**
	 * Results waiting for the sink; they are delivered before any further request is sent.
	 */
	private Vector results = new Vector(2, 2);
	/**
	 * The request in the client, or null while none is in flight.
	 */
	private ServiceRequest current = null;
	/**
	 * The request put back for a retry; it keeps its attempt count.
	 */
	private ServiceRequest retried = null;
	private long deadline;
	/**
	 * A retry is not sent before this time.
	 */
	private long notBefore;
	private int attempt;

	public CommManager(EventSink sink) {
		this.sink = sink;
	}

	public void start() {
		startClient();
		thread = new Thread(this);
		thread.start();
	}

	private void startClient() {
		client = HttpClientFactory.create();
		client.setCallback(this);
		client.start();
	}

	public synchronized void enqueue(ServiceRequest r) {
		queue.addElement(r);
		notifyAll();
	}

	public synchronized void setRetryEnabled(boolean enabled) {
		retryEnabled = enabled;
	}

	/**
	 * Drops the queued requests with this id; a request already being sent is abandoned and the
	 * client replaced, so that the next request need not wait for it.
	 */
	public void cancelRequest(int id) {
		// Results of cancelled requests go through the result queue, so the sink gets them on this
		// manager's thread.
		synchronized (this) {
			for (int i = queue.size() - 1; i >= 0; i--) {
				ServiceRequest r = (ServiceRequest) queue.elementAt(i);
				if (r.requestId == id) {
					queue.removeElementAt(i);
					results.addElement(result(r, 5));
				}
			}
			if (current == null || current.requestId != id) {
				notifyAll();
				return;
			}
			results.addElement(result(current, 5));
			current = null;
			notifyAll();
		}
		// Runs outside the lock. A late result of the old client is dropped, since it no longer
		// comes from client.
		restartClient();
	}

	public void shutdown() {
		synchronized (this) {
			stopped = true;
			queue.removeAllElements();
			current = null;
			notifyAll();
		}
		// Stopped outside the lock, so a client calling back does not wait on this manager.
		client.stop();
	}

	/**
	 * Called by the client on its thread, under its own lock: the result is only handed over.
	 */
	public void onTransportResult(HttpClient t, Bitmap res) {
		synchronized (this) {
			// Results of an old client, a cancelled request or another request are dropped.
			if (t != client || current == null || current.requestId != res.requestId) {
				return;
			}
			// The first failure waits retryDelays[0], the next retryDelays[1]; when the table is
			// used up the result goes to the sink.
			if (retryEnabled && attempt < HttpConstants.retryDelays.length && isRetryable(res.statusCode)) {
				notBefore = System.currentTimeMillis() + HttpConstants.retryDelays[attempt++];
				retried = current;
				// At the front, so it is sent before the requests queued after it.
				queue.insertElementAt(current, 0);
			} else {
				results.addElement(res);
			}
			current = null;
			notifyAll();
		}
	}

	private static boolean isRetryable(int statusCode) {
		// Codes 1 to 3 are retried, other codes under 100 are not; HTTP codes in statusCodes are
		// final, any other is retried.
		if (statusCode >= 1 && statusCode <= 3) {
			return true;
		}
		if (statusCode < 100) {
			return false;
		}
		for (int i = 0; i < HttpConstants.statusCodes.length; i++) {
			if (HttpConstants.statusCodes[i] == statusCode) {
				return false;
			}
		}
		return true;
	}

	private static Bitmap result(ServiceRequest r, int kind) {
		Bitmap res = new Bitmap(r.requestId, r.requestType);
		res.statusCode = kind;
		return res;
	}

	private void restartClient() {
		HttpClient old = client;
		startClient();
		old.stop();
	}

	public void run() {
		try {
			while (true) {
				Bitmap res = null;
				ServiceRequest next = null;
				boolean timedOut = false;
				synchronized (this) {
					// Results are handed on before the next request is sent.
					while (!stopped && results.isEmpty()) {
						long now = System.currentTimeMillis();
						if (current != null && now >= deadline) {
							timedOut = true;
							break;
						}
						if (current == null && !queue.isEmpty() && now >= notBefore) {
							next = (ServiceRequest) queue.elementAt(0);
							queue.removeElementAt(0);
							// A new request starts at attempt 0; a retried one keeps its count.
							if (next != retried) {
								attempt = 0;
							}
							retried = null;
							break;
						}
						// wait(0) waits until notified, for when nothing is in flight or queued.
						long wait = 0L;
						if (current != null) {
							wait = deadline - now;
						} else if (!queue.isEmpty()) {
							wait = notBefore - now;
						}
						try {
							wait(wait);
						} catch (InterruptedException ex) { }
					}
					// Pending results are not delivered after shutdown.
					if (stopped) return;
					if (!results.isEmpty()) {
						res = (Bitmap) results.elementAt(0);
						results.removeElementAt(0);
					} else if (timedOut) {
						res = result(current, 6);
						current = null;
					}
				}
				if (timedOut) {
					// The timed-out client may still hold the request, so a new client takes the
					// next one.
					restartClient();
				}
				if (res != null) {
					// dispatch and send run outside the lock, so enqueue and cancelRequest are not
					// blocked meanwhile.
					sink.dispatch(res);
				} else if (next != null) {
					send(next);
				}
			}
		} catch (Throwable t) {
			AppConfig.defaultConfig.log("CommManager: uncaught Throwable: " + t);
			t.printStackTrace();
		}
	}

	/**
	 * Has the sink build the body (the first time), then hands the request to the client with a
	 * time-out: the longer one for a route request, the shorter one for an acknowledgement.
	 */
	private void send(ServiceRequest r) {
		synchronized (this) {
			current = r;
			// Index 0 for request type -1, index 1 for all others.
			deadline = System.currentTimeMillis() + HttpConstants.timeouts[r.requestType == -1 ? 0 : 1];
		}
		// A retry reuses the body built for the first attempt.
		boolean built = attempt > 0 || sink.accepts(r);
		synchronized (this) {
			// a cancel or shutdown while the body was built has already cleared current
			if (current != r) return;
			// A body that cannot be built ends the request with kind 6.
			if (!built) {
				current = null;
				results.addElement(result(r, 6));
				return;
			}
		}
		client.submit(r);
	}
}
