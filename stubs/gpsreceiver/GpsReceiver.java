/*
 * Stand-in for a Bluetooth GPS receiver (a device, not part of the client). It runs on BlueCove's
 * emulated Bluetooth stack (bluecove-emu, -Dbluecove.stack=emulator) next to BlueCove's RMI device
 * server (com.intel.bluetooth.rmi.Server, a separate process), takes the emulated device address
 * 0B1000000001 (the friendly name for that address comes from the device server's
 * stubs/gpsreceiver/emulator.properties), offers a serial port service (UUID 0x1101) and sends
 * every connected client one checksummed $GPRMC sentence a second with the current UTC date and
 * time. The position moves from waypoint to waypoint at the given speed and stays at the last
 * one. A waypoint written lat,lon,V makes the leg towards it a gap in reception: status V and no
 * position. It logs each client on standard output.
 *
 * Start (after the device server):
 *   java -Dbluecove.stack=emulator -cp target/classes:<bluecove.jar>:<bluecove-emu.jar>
 *        gpsreceiver.GpsReceiver [-name serviceName] [-speed km/h] lat,lon[,V] ...
 *   latitudes and longitudes in decimal degrees, negative for south and west.
 */
package gpsreceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class GpsReceiver {

    private static final double EARTH_RADIUS = 6371000.0;

    private final double[] lat;
    private final double[] lon;
    private final boolean[] gap;
    private final double speed; // m/s
    private final long startTime = System.currentTimeMillis();

    GpsReceiver(List<double[]> points, List<Boolean> gaps, double speedKmh) {
        int n = points.size();
        lat = new double[n];
        lon = new double[n];
        gap = new boolean[n];
        for (int i = 0; i < n; i++) {
            lat[i] = points.get(i)[0];
            lon[i] = points.get(i)[1];
            gap[i] = gaps.get(i);
        }
        speed = speedKmh / 3.6;
    }

    public static void main(String[] args) throws IOException {
        String name = "NMEA GPS";
        double speedKmh = 50;
        List<double[]> points = new ArrayList<>();
        List<Boolean> gaps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-name")) {
                name = args[++i];
            } else if (args[i].equals("-speed")) {
                speedKmh = Double.parseDouble(args[++i]);
            } else {
                String[] p = args[i].split(",");
                points.add(new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) });
                gaps.add(p.length > 2 && p[2].equalsIgnoreCase("V"));
            }
        }
        if (points.isEmpty()) {
            System.err.println("usage: GpsReceiver [-name serviceName] [-speed km/h] lat,lon[,V] ...");
            System.exit(2);
        }
        if (System.getProperty("bluecove.deviceAddress") == null) {
            System.setProperty("bluecove.deviceAddress", "0B1000000001");
        }
        GpsReceiver receiver = new GpsReceiver(points, gaps, speedKmh);
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
                + new UUID(0x1101) + ";name=" + name + ";authenticate=false;encrypt=false");
        System.out.println("GPS receiver " + local.getBluetoothAddress() + " offers \"" + name + "\" at "
                + local.getRecord(notifier).getConnectionURL(0, false));
        while (true) {
            StreamConnection connection = notifier.acceptAndOpen();
            new Thread(() -> receiver.serve(connection)).start();
        }
    }

    private void serve(StreamConnection connection) {
        System.out.println("client connected");
        try (OutputStream out = connection.openOutputStream()) {
            while (true) {
                // Only RMC sentences are sent, so the satellite count, altitude and dilution of
                // precision that NMEA carries in GGA and GSA never reach a client.
                out.write(sentence(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            System.out.println("client gone: " + e.getMessage());
        } finally {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The RMC sentence for the position reached at the given time. */
    String sentence(long now) {
        double travelled = speed * (now - startTime) / 1000.0;
        int leg = 1;
        double la = lat[0], lo = lon[0], course = 0, knots = 0;
        while (leg < lat.length) {
            double length = distance(lat[leg - 1], lon[leg - 1], lat[leg], lon[leg]);
            course = bearing(lat[leg - 1], lon[leg - 1], lat[leg], lon[leg]);
            if (travelled < length) {
                double f = travelled / length;
                la = lat[leg - 1] + f * (lat[leg] - lat[leg - 1]);
                lo = lon[leg - 1] + f * (lon[leg] - lon[leg - 1]);
                knots = speed * 3600 / 1852;
                break;
            }
            travelled -= length;
            la = lat[leg];
            lo = lon[leg];
            leg++;
        }
        boolean noFix = leg < lat.length && gap[leg];
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        StringBuilder b = new StringBuilder("GPRMC,");
        b.append(String.format(Locale.ROOT, "%02d%02d%02d.%02d,", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) / 10));
        if (noFix) {
            b.append("V,,,,,,,");
        } else {
            b.append("A,").append(angle(la, 2)).append(la < 0 ? ",S," : ",N,");
            b.append(angle(lo, 3)).append(lo < 0 ? ",W," : ",E,");
            b.append(String.format(Locale.ROOT, "%.1f,%.1f,", knots, course));
        }
        // The sentence ends with the empty magnetic variation and its direction; the mode
        // indicator that NMEA 0183 2.3 adds to RMC is not sent.
        b.append(String.format(Locale.ROOT, "%02d%02d%02d,,", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR) % 100));
        int sum = 0;
        for (int i = 0; i < b.length(); i++) {
            sum ^= b.charAt(i);
        }
        return "$" + b + String.format("*%02X\r\n", sum);
    }

    /** Degrees as (d)ddmm.mmmm. */
    private static String angle(double degrees, int width) {
        long tenThousandths = Math.round(Math.abs(degrees) * 600000);
        return String.format(Locale.ROOT, "%0" + width + "d%02d.%04d", tenThousandths / 600000,
                tenThousandths / 10000 % 60, tenThousandths % 10000);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
