package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import routeserver.RouteServer;

/**
 * The program as a whole, started through NaviGate.startApp in MicroEmulator (headless) and
 * driven by key presses: the route server stand-in on loopback, and a GPS receiver on BlueCove's
 * emulated stack that sends one RMC sentence a second while it has reception.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NaviGateTest {

	static {
		// Set before any name lookup, because the JDK reads the hosts file when name resolution is
		// first used and ignores a later change.
		System.setProperty("jdk.net.hosts.file", "stubs/routeserver/hosts");
	}

	/**
	 * Written by the test thread and read by every sender thread. Setting it false makes each
	 * sender stop writing and close its connection.
	 */
	static volatile boolean reception = true;
	static volatile String gpsUrl;
	static RouteServer server;

	@BeforeClass
	public static void startUp() throws Exception {
		server = new RouteServer(new File("stubs/routeserver/places.txt"), new File("stubs/routeserver/server-key.pem"));
		server.start(8070);
		// the receiver gets a Bluetooth stack of its own, the program the default one
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Threads started later, including the emulator's, use this thread's stack.
		// runNewEmulatorStack then gives the receiver a different stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				serveGps();
			}
		});
		// The program can only be pointed at the receiver once its connection URL is known.
		waitFor("GPS receiver up", 10, new Condition() {
			public boolean holds() { return gpsUrl != null; }
		});
		// startApp runs on this thread; a start that never returns fails the tests instead of hanging
		runDaemon(new Runnable() {
			public void run() {
				// Using the system class loader means the program's singletons (DisplayManager,
				// Registry, stores) are the same classes the tests read.
				Headless.main(new String[] { "--usesystemclassloader", "de.alvavex.jobn.navigate.NaviGate" });
			}
		});
		waitFor("MIDlet started", 20, new Condition() {
			public boolean holds() { return KeyValueCache.get("Midlet") != null; }
		});
	}

	@AfterClass
	public static void shutDown() {
		server.stop();
		EmulatorTestsHelper.stopInProcessServer();
	}

	static Thread runDaemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void serveGps() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
					+ new UUID(0x1101) + ";name=GPS");
			// Test b stores this URL under registry key 0 for the program to connect to.
			gpsUrl = local.getRecord(notifier).getConnectionURL(0, false);
			while (true) {
				// Each accepted connection gets its own sender, so the program can connect again
				// after the fix has been lost.
				final StreamConnection c = notifier.acceptAndOpen();
				runDaemon(new Runnable() {
					public void run() {
						try {
							OutputStream out = c.openOutputStream();
							while (reception) {
								out.write(rmc(48.10, 11.50).getBytes("US-ASCII"));
								out.flush();
								Thread.sleep(1000);
							}
							// The connection closes only when reception ends. The accept loop
							// above keeps taking new connections.
							c.close();
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (IOException e) {
			// the stack went down at the end of the tests
		}
	}

	static String rmc(double lat, double lon) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// For 48.10, 11.50 this gives "GPRMC,hhmmss.00,A,4806.0000,N,01130.0000,E,...". N, E and
		// the lone "0" before the longitude assume positive values with two-digit degrees.
		String s = "GPRMC," + two(c.get(Calendar.HOUR_OF_DAY)) + two(c.get(Calendar.MINUTE)) + two(c.get(Calendar.SECOND))
				+ ".00,A," + (int) lat + minutes(lat) + ",N,0" + (int) lon + minutes(lon) + ",E,0.0,0.0,"
				+ two(c.get(Calendar.DAY_OF_MONTH)) + two(c.get(Calendar.MONTH) + 1) + two(c.get(Calendar.YEAR) % 100) + ",,";
		int sum = 0;
		for (int i = 0; i < s.length(); i++) {
			// NMEA checksum: the XOR of every character between "$" and "*".
			sum ^= s.charAt(i);
		}
		// OR-ing in 0x100 keeps leading zeros, e.g. 0x0A gives "10a", then "0a", then "0A".
		return "$" + s + "*" + Integer.toHexString(0x100 | sum).substring(1).toUpperCase() + "\r\n";
	}

	static String two(int n) {
		// Pads 0..9 to two digits; it expects 0 <= n < 100.
		return n < 10 ? "0" + n : "" + n;
	}

	static String minutes(double degrees) {
		// Fraction of a degree in ten-thousandths of a minute (x 60 x 10000). 0.10 degrees gives
		// 60000.
		long m = Math.round((degrees - (int) degrees) * 600000);
		// Adding 10000 and dropping the first digit pads to four places, e.g. 5 becomes "10005",
		// then "0005".
		return two((int) (m / 10000)) + "." + (m % 10000 + 10000 + "").substring(1);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, int seconds, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.holds()) {
			// The deadline is checked only after the condition fails, so a condition that already
			// holds passes at once.
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	static String title() {
		Component box = DisplayManager.getInstance().getActiveBox();
		return box instanceof BaseScreen ? ((BaseScreen) box).getSoftKeys().getTitleText() : String.valueOf(box);
	}

	static void waitForScreen(final String title, int seconds) throws InterruptedException {
		waitFor("screen " + title, seconds, new Condition() {
			public boolean holds() { return title.equals(title()); }
		});
	}

	static void press(int key) throws InterruptedException {
		// Press and release, then a pause so the MIDlet handles the key before the next step.
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyReleased(key);
		Thread.sleep(200);
	}

	/** Moves the main menu's selection to the entry and picks it. */
	static void choose(int entry) throws InterruptedException {
		ImageList menu = (ImageList) DisplayManager.getInstance().getActiveBox();
		while (menu.getSelectedIndex() != entry) {
			// The loop relies on -2 moving the selection forward and -1 back. An entry the menu
			// cannot reach keeps it running for good.
			press(menu.getSelectedIndex() < entry ? -2 : -1);
		}
		press(-5);
	}

	@Test
	public void a_startShowsTheMainMenu() throws Exception {
		waitForScreen("NaviGate", 20);
	}

	/**
	 * Methods run in name order on one shared MIDlet. Each test must leave the main menu showing
	 * for the next one.
	 */
	@Test
	public void b_gpsInfoWaitsForAStableFixFromA1HzReceiver() throws Exception {
		waitForScreen("NaviGate", 20);
		Registry.getInstance().putString(0, gpsUrl);
		choose(7);
		// The wait is long because the screen shows only once the fix from the 1 Hz receiver is
		// stable.
		waitForScreen("GPS-Info", 30);
		press(-6);
		waitForScreen("NaviGate", 10);
	}

	@Test
	public void c_homeIsConfirmedAndGuided() throws Exception {
		waitForScreen("NaviGate", 20);
		CoverageArea home = new CoverageArea();
		home.setCountryCode("D");
		home.setPostalCode("80331");
		home.setCity("M\u00fcnchen");
		home.setStreet("Kaufingerstra\u00dfe");
		RecentPlaceStore.getInstance().setHome(home);
		guideHome();
		// Being guided home puts the home address first among the recent places.
		assertEquals("Kaufingerstra\u00dfe", RecentPlaceStore.getInstance().getPlaces()[0].getStreet());
		// the left soft key is the guidance screen's "Men\u00fc"
		press(-6);
		waitForScreen("NaviGate", 10);
	}

	static void guideHome() throws InterruptedException {
		choose(2);
		waitForScreen("Ziel best\u00e4tigen", 40);
		press(-7);
		waitFor("guidance", 20, new Condition() {
			public boolean holds() { return DisplayManager.getInstance().getActiveBox() instanceof ProxyScreen; }
		});
	}

	@Test
	public void d_lostFixEndsGuidance() throws Exception {
		// Guides to the home stored by test c, starting from the main menu c left behind.
		guideHome();
		reception = false;
		// With reception off, the senders close their connections and the program loses its fix.
		waitForScreen("Fehler!", 60);
		press(-6);
		waitForScreen("NaviGate", 20);
		reception = true;
	}

	@Test
	public void e_routeFortsetzenAsksAgainForTheDestinationKeptInRecord3() throws Exception {
		waitForScreen("NaviGate", 20);
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			choose(5);
			waitForScreen("Route fortsetzen", 10);
			press(-7);
			waitForScreen("Ziel best\u00e4tigen", 40);
			// the route server stand-in logs each request on one line
			assertTrue(Pattern.compile("request type 2 \\(.*destination Kaufingerstra\u00dfe, 80331 ").matcher(log.toString()).find());
		} finally {
			// Restored in finally, so later output is not swallowed when the assertion fails.
			System.setOut(out);
		}
		press(-6);
		waitForScreen("NaviGate", 10);
	}

	@Test
	public void f_automaticBacklightGoesOutAndKeysRelightIt() throws Exception {
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			SettingsStore settings = SettingsStore.getInstance();
			settings.setPrimaryLighting((byte) 2);
			// The changed setting takes effect only once observers are notified.
			settings.notifyObservers();
			waitFor("light out after 10 s", 15, new Condition() {
				public boolean holds() { return log.toString().endsWith("setLights(0, 0)\n"); }
			});
			press(-2);
			// Checked right after press's 200 ms pause, so relighting must happen within that
			// time.
			assertTrue(log.toString().endsWith("setLights(0, 100)\n"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void g_exitSaysGoodbyeAndEndsTheMidlet() throws Exception {
		waitForScreen("NaviGate", 20);
		// Kept so the end of the MIDlet shows as a different current MIDlet.
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		press(-6);
		waitFor("farewell", 10, new Condition() {
			public boolean holds() { return DisplayManager.getInstance().getActiveBox() instanceof WelcomeScreen; }
		});
		waitFor("MIDlet destroyed", 20, new Condition() {
			public boolean holds() { return MIDletBridge.getCurrentMIDlet() != midlet; }
		});
	}
}
