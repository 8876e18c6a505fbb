package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.alvavex.jobn.http.HTTPClient_MIDP2;
import routeserver.RouteServer;

/**
 * Destination requests through the client's own chain (RequestManager, RouteRequestManager,
 * CommManager, HTTPClient_MIDP2, ServiceResponse, ResultHandler, RouteListener) against the route
 * server stand-in on loopback; traffic.example resolves to 127.0.0.1 through stubs/routeserver/hosts.
 */
public class RouteRequestTest {

	static {
		// The hosts file property only counts if it is set before the first host name lookup, so
		// it goes in a static block. A value given on the command line is kept.
		if (System.getProperty("jdk.net.hosts.file") == null) {
			System.setProperty("jdk.net.hosts.file", "stubs/routeserver/hosts");
		}
	}

	// GPS position south-west of Munich's centre
	static final double LAT = 48.10, LON = 11.50;

	static RouteServer server;
	static RequestManager requests;

	@BeforeClass
	public static void startUp() throws Exception {
		// The RMS host is installed before any of the client objects below are built.
		RmsHost.install();
		server = startServer();
		// the wiring ExecutionFramework.initialize() makes at start
		requests = new RequestManager();
		// This cast holds only while the nav engine also implements RouteListener.
		RouteListener route = (RouteListener) AppContext.getNavEngine();
		PositionTracker tracker = new PositionTracker(MotionTracker.getInstance());
		AppContext.getRawFixTracker().addObserver(tracker);
		AppContext.setPositionTracker(tracker);
		route.setBlockListener(tracker);
		AppContext.getNetworkService().startWorker();
		ResultHandler results = new ResultHandler(route);
		AppContext.getServiceResponse().addObserver(results);
		MotionTracker.getInstance().addObserver(results);
		// requests wait for three valid fixes
		for (int i = 0; i < 3; i++) {
			AppContext.getRawFixTracker().update(fixed(LON), fixed(LAT), 0, 0, 20, true);
		}
	}

	@AfterClass
	public static void shutDown() {
		((Disposable) AppContext.getNetworkService()).dispose();
		server.stop();
	}

	static RouteServer startServer() throws Exception {
		// Port 8070 must match the port in the acknowledgement URLs of
		// requestHandedInDuringTheCallbackIsPerformed.
		RouteServer s = new RouteServer(new File("stubs/routeserver/places.txt"), new File("stubs/routeserver/server-key.pem"));
		s.start(8070);
		return s;
	}

	static long fixed(double degrees) {
		// Example: 48.10 degrees times 131072 is 6304563.2, which rounds to 6304563 before
		// FixedTrig.toFixed.
		return FixedTrig.toFixed((int) Math.round(degrees * 131072));
	}

	static CoverageArea address(String postcode, String city, String street) {
		CoverageArea a = new CoverageArea();
		a.setCountryCode("D");
		a.setPostalCode(postcode);
		a.setCity(city);
		a.setStreet(street);
		a.setHouseNumber("5");
		return a;
	}

	/**
	 * Polls every 50 ms for at most 10 s. The deadline is only checked while the condition fails,
	 * so a condition that already holds never fails, even late.
	 */
	static void waitFor(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	interface Condition {
		boolean holds();
	}

	@Test
	public void routeToAKnownStreetIsDecoded() throws Exception {
		final NavEngine navi = AppContext.getNavEngine();
		requests.update(2, address("80331", "München", "Kaufingerstraße"), true);
		// two legs: north to the destination's latitude, then east
		double lat = 48.13890, lon = 11.57200;
		// Example: 0.0389 times 111195 is about 4325 m north, and 0.072 times 111195 times cos
		// 48.14 degrees is about 5342 m east, so about 9668 m in all. The 2% window is about 193 m
		// either way.
		final double meters = (lat - LAT) * 111195.0 + (lon - LON) * 111195.0 * Math.cos(Math.toRadians(lat));
		waitFor("route distance decoded", new Condition() {
			public boolean holds() { return Math.abs(navi.getRouteDistance() - meters) < meters * 0.02; }
		});
		// At 50 km/h (13.89 m/s), 9668 m takes about 696 s, or 11.6 min, which rounds up to 12.
		// Either neighbouring minute also passes.
		assertEquals((int) Math.ceil(meters / (50 / 3.6) / 60), navi.getRouteMinutes(), 1);
	}

	@Test
	public void sonderzieleGiveTheRouteToTheOneMatchAndTheListOfSeveral() throws Exception {
		final NavEngine navi = AppContext.getNavEngine();
		// as the Sonderziele form builds it: category 39 (Museum), the name typed, PLZ 10117
		CoverageArea museum = address("10117", "", "");
		// A name that matches one museum gives a route named after it. The empty name below
		// matches both museums and gives a destination list instead.
		museum.setLevel((short) 1, (short) 39, "Pergamon");
		requests.update(0, museum, true);
		waitFor("route to the one museum named Pergamon", new Condition() {
			public boolean holds() { return "Pergamon".equals(navi.getStringAt(-1)); }
		});
		museum.setLevel((short) 1, (short) 39, "");
		requests.update(0, museum, true);
		waitFor("both museums of 10117", new Condition() {
			public boolean holds() { return navi.getDestinations() != null && navi.getDestinations().length == 2; }
		});
		// Index 1 ties this assert to the order in which the server returns the two museums.
		assertEquals("Altes Museum", navi.getDestinations()[1].getName());
	}

	@Test
	public void zielassistentGivesTheServersDestinationList() throws Exception {
		final NavEngine navi = AppContext.getNavEngine();
		requests.update(10, null, true);
		// every special destination the server knows, in its order
		waitFor("destination list", new Condition() {
			// The count of 7 and the first name both follow the server's places file; editing that
			// file changes both asserts.
			public boolean holds() { return navi.getDestinations() != null && navi.getDestinations().length == 7; }
		});
		assertEquals("M\u00fcnchen Hauptbahnhof", navi.getDestinations()[0].getName());
	}

	@Test
	public void unknownStreetAnswersZielUnbekannt() throws Exception {
		final NavEngine navi = AppContext.getNavEngine();
		requests.update(0, address("80331", "München", "Nirgendwostraße"), true);
		waitFor("Ziel unbekannt flag", new Condition() {
			// This compares for equality, not a bit test, so any other flag set alongside it keeps
			// the wait going until the timeout.
			public boolean holds() { return navi.getRecordFlags() == 0x2000000; }
		});
	}

	@Test
	public void repeatedUpdateKeepsTheNewRequestsId() throws Exception {
		final int first = requests.update(0, address("80331", "München", "Kaufingerstraße"), true);
		waitFor("route answered", new Condition() {
			public boolean holds() { return !requests.isPending(first); }
		});
		final int update = requests.requestUpdate();
		waitFor("update answered", new Condition() {
			public boolean holds() { return !requests.isPending(update); }
		});
		Thread.sleep(200);
		// as MainMenu repeats a request that failed
		final int again = requests.retry(update);
		// A retry must hand out a fresh id rather than the one it repeats; -1 counts as no retry.
		assertTrue(again != -1 && again != update);
		waitFor("repeated update answered", new Condition() {
			public boolean holds() { return !requests.isPending(again); }
		});
	}

	@Test
	public void requestNotTouchedForTenMinutesIsNotFound() throws Exception {
		int id = AppContext.nextRequestId();
		PooledRequest.obtainSimple(null, new RouteRequest(id, 10, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, false));
		ExpiringItem item = ExpiringItem.findById(id);
		assertNotNull(item);
		Field touched = ExpiringItem.class.getDeclaredField("lastTouched");
		touched.setAccessible(true);
		// 600001 ms is one past ten minutes, so the item is already too old at the next lookup,
		// and the test need not wait.
		touched.setLong(item, System.currentTimeMillis() - 600001L);
		assertNull(ExpiringItem.findById(id));
	}

	/** An acknowledgement handed to the HTTP client from inside its result callback is sent too. */
	@Test
	public void requestHandedInDuringTheCallbackIsPerformed() throws Exception {
		final Vector results = new Vector();
		final ServiceRequest second = new ServiceRequest(2);
		second.url = "http://traffic.example:8070/jcomng_TMDE/ack/2";
		ServiceRequest first = new ServiceRequest(1);
		first.url = "http://traffic.example:8070/jcomng_TMDE/ack/1";
		HTTPClient_MIDP2 client = new HTTPClient_MIDP2();
		client.setCallback(new CommManager(null) {
			public void onTransportResult(HttpClient t, Bitmap res) {
				results.addElement(res);
				// The nested submit is the point here: the client must perform work handed to it
				// while it is still delivering a result.
				if (res.requestId == 1) t.submit(second);
			}
		});
		client.start();
		try {
			client.submit(first);
			waitFor("both acknowledgements answered", new Condition() {
				public boolean holds() { return results.size() == 2; }
			});
			// A second result with 204 only exists if the request submitted inside the callback
			// was actually sent.
			assertEquals(204, ((Bitmap) results.elementAt(1)).statusCode);
		} finally {
			client.stop();
		}
	}

	@Test
	public void refusedConnectionIsReportedAsCommunicationFailure() throws Exception {
		// With the server stopped the connection is refused. The finally block restarts it on the
		// same port, because the other tests of the class run in no fixed order.
		server.stop();
		try {
			final int id = requests.update(0, address("80331", "München", "Marienplatz"), true);
			// MainMenu shows "Kommunikation mit der Zentrale gestört. (getLastHttpStatus())" for modes 2 to 4
			waitFor("failed request reported", new Condition() {
				public boolean holds() { return requests.takeFailedId() == id; }
			});
			// Status 4 marks the refused connection. -1 as the HTTP status means no HTTP answer
			// arrived.
			assertEquals(4, requests.getLastStatus());
			assertEquals(-1, requests.getLastHttpStatus());
		} finally {
			server = startServer();
		}
	}
}
