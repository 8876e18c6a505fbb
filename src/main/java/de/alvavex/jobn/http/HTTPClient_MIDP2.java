/*
 * Performs HTTP requests on a worker thread, one at a time. submit stores a request in the pending
 * slot and wakes the thread. run takes it under the monitor, then opens the connection, sends
 * headers and any body, and reads the reply into a Bitmap with no lock held. Exceptions are mapped
 * to status codes, and the result is delivered to the callback under the lock. setCallback must be
 * called before start. The stopped flag is checked at several points so that stop can end the loop
 * and drop an unfinished result.
 */
package de.alvavex.jobn.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.Bitmap;
import unnamed.CommManager;
import unnamed.ExecutionFramework;
import unnamed.HttpClient;
import unnamed.Logger;
import unnamed.ServiceLocator;
import unnamed.ServiceRequest;

/**
 * Runs one HTTP exchange at a time on its own thread: submit hands in a request, run
 * performs it and reports the result to the CommManager set by setCallback, then waits for the
 * next one.
 */
public class HTTPClient_MIDP2 implements HttpClient {
	/**
	 * Set by start and used only in log messages.
	 */
	private Thread thread = null;
	/**
	 * Volatile because run reads it outside the monitor, at checkpoints during an exchange.
	 */
	private volatile boolean stopped = false;
	private CommManager callback;

	public ServiceRequest request = null;
	/**
	 * Handoff slot between submit and run, read and written only while holding this object's
	 * monitor.
	 */
	private ServiceRequest pending = null;
	private Bitmap response;
	/**
	 * Per-exchange resources, each set to null after closing so that a later iteration never
	 * closes it again.
	 */
	private HttpConnection connection = null;
	private OutputStream outputStream = null;
	private DataInputStream inputStream = null;
   
	public void setCallback(CommManager c) {
		callback = c;
	}

	public synchronized void start() {
		// run calls the callback without a null check, so a missing callback is rejected here
		// before the thread starts.
		if (callback == null) throw new NullPointerException("callback target is null!");
		thread = new Thread(this);
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}
	
	public synchronized void stop() {
		stopped = true;
		// Wakes run out of wait so it sees the flag and returns.
		notifyAll();
	}

	public synchronized void submit(ServiceRequest r) {
		// Replaces any request not yet picked up, so only the most recent pending one is
		// performed; the request being performed is not touched.
		pending = r;
		notifyAll();
	}
	
	public void run() {
		try {
		do {
         synchronized (this) {
            // The loop re-checks after every wakeup, because notifyAll from stop or an ignored
            // interruption can wake it with no request.
            while (pending == null && !stopped) {
               try {
                  wait();
               } catch (InterruptedException ex) { }
            }
            // A stop takes precedence over a request that is still pending.
            if (stopped) return;
            request = pending;
            pending = null;
         }
         // Carries the request's id and type, so the callback can match the result to its request.
         response = new Bitmap(request.requestId, request.requestType);
			Exception exception = null;
			try {

				// When the network is unavailable no connection is opened and the result is reported
				// with status 7 and no data.
				if (!ServiceLocator.networkAvailability.isChecked()) {
					response.statusCode = 7;
					response.data = null;
					response.length = 0;
				} else {
					// Open the connection
					connection = (HttpConnection) Connector.open(request.url, Connector.READ_WRITE, true);
					// If stop came during the open, the connection is closed and run exits without
					// calling back.
					if (stopped) {
						connection.close();
						connection = null;
						return;
					}
			
					// Set the request headers
					if (request.headerNames != null) {
						// headerValues is indexed in parallel, so it must be at least as long as
						// headerNames.
						for (int i=0; i<request.headerNames.length; i++) {
							connection.setRequestProperty(request.headerNames[i], request.headerValues[i]);
						}
					}
			
					// Set the request method and headers
					if (request.body == null) {
						connection.setRequestMethod(HttpConnection.GET);
					} else {
						connection.setRequestMethod(HttpConnection.POST);
						// The body is fully written before readResponse asks for the response
						// code.
						connection.setRequestProperty("Content-Length", Integer.toString(request.body.length));
						outputStream = connection.openOutputStream();
						outputStream.write(request.body);
					}
					readResponse();
				}

			} catch (InterruptedIOException ex) {
				// The two subclasses of IOException are caught before IOException, so each gets
				// its own code.
				response.statusCode = 1;
				exception = ex;
			} catch (ConnectionNotFoundException ex) {
				response.statusCode = 2;
				exception = ex;
			} catch (IOException ex) {
				// A permission failure reported as an IOException is treated the same as
				// SecurityException: status 4 and application exit.
				if ("Permission denied".equals(ex.getMessage())) {
					response.statusCode = 4;
					exception = ex;
					ExecutionFramework.getInstance().exitWithError("Netzwerk erforderlich! NaviGate wird beendet.");
				} else {
					response.statusCode = 3;
				}
				exception = ex;
			} catch (SecurityException ex) {
				response.statusCode = 4;
				exception = ex;
				ExecutionFramework.getInstance().exitWithError("Netzwerk erforderlich! NaviGate wird beendet.");
			} finally {
				// Closing in finally releases the streams on every path, and a failure while
				// closing only resets the field.
				if (exception != null) {
					Logger.instance.log("HTTPClient " + thread + " run(): Exception: " + exception);
				}
				// close the open connection.
				try {
					if (outputStream != null) {
						outputStream.close();
						outputStream = null;
					}
				} catch (IOException ex) { outputStream = null; }
				try {
   				if (connection != null) {
   					connection.close();
   					connection = null;
   				}
				} catch (IOException ex) { connection = null; };
			}
			// A stop during the exchange drops the result without calling back.
			if (stopped) return;

			synchronized (this) {
				// request and response are cleared under the lock; a submit arriving during
				// the callback is kept in pending and performed next.
				callback.onTransportResult(this, response);
				request = null;
				response = null;
			}
		} while (true);
	  } catch (Throwable t) {
		// Anything uncaught ends the loop, so later submits are never performed.
		Logger.instance.log("HTTPClient: " + thread + " uncaught Trowable: " + t);
		t.printStackTrace();
	  }
	}
	
	// Read the response from server
	private void readResponse() {
		if (stopped) return;
		int numRead;
		try {
			response.statusCode = connection.getResponseCode();
			// Gives the status class, e.g. 404 gives 4, so no body is read for 4xx and 5xx
			// responses.
			int rc = response.statusCode / 100;
			if ((rc == 4) || (rc ==5)) {
				response.data = null;
				response.length = 0;
			} else {
				// Read the headers
				if (request.responseHeaderNames != null) {
					// Only the header names listed in the request are collected, and absent ones
					// are skipped. An empty table becomes null.
					response.headers = new Hashtable();
					for (int i=0; i<request.responseHeaderNames.length; i++) {
						String value = connection.getHeaderField(request.responseHeaderNames[i]);
						if (value != null) {
							response.headers.put(request.responseHeaderNames[i], value);
						}
					}
					if (response.headers.size() == 0) response.headers = null; 
				}
		
				if (response.statusCode == HttpConnection.HTTP_NO_CONTENT) {
					response.data = null;
					response.length = 0;
				} else {
					// The buffer grows by 1024 bytes each time it fills. For a 2500-byte body it
					// goes 1024 to 2048 to 3072, ending with length 2500 while data stays 3072
					// long.
					int tableSize = 1024;
					response.data = new byte[tableSize];
					response.length = 0;
					int bytesRead = 0;
					inputStream = connection.openDataInputStream();
					do {
						// The remaining space is never zero because the buffer grows as soon as it
						// is full, so the loop ends only when read returns -1.
						numRead = inputStream.read(response.data, bytesRead, response.data.length - bytesRead);
						if (numRead > 0) {
							response.length = (bytesRead += numRead);
							if (bytesRead == response.data.length) {
								byte[] tmp = new byte[bytesRead + tableSize];
								System.arraycopy(response.data, 0, tmp, 0, response.data.length);
								response.data = tmp;
							}
						}
					} while (numRead >= 0);
				}
			}
		} catch (IOException ex) {
			// A read error discards any partial body.
			Logger.instance.log("HTTPClient " + thread + " readData Exception: " + ex);
			response.statusCode = 3;
			response.data = null;
			response.length = 0;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException ex) {
				// A failure while closing also marks the exchange as failed, even when the body
				// was read fully.
				response.statusCode = 3;
				response.data = null;
				response.length = 0;
				inputStream = null;
			};
		}
	}
}
