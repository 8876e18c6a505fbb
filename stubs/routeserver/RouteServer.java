/*
 * Stand-in for the NaviGate route server (not part of the client). A real route server (map data,
 * geocoding, traffic) can't be had here; this one serves the URL the client names,
 * http://traffic.example:8070/jcomng_TMDE/service.xml, on 127.0.0.1:8070 (the name is pointed at
 * this machine by stubs/routeserver/hosts, passed as -Djdk.net.hosts.file). It unwraps the RC4
 * session key with the private half of the client's RSA key (server-key.pem), decrypts and decodes
 * the request with the client's own BitReader/Codec/CoverageArea, looks the destination up in a
 * small place list (places.txt), a special destination without city and postcode within 50 km of
 * the request's position, and answers with the client's BitWriter/Codec: a route of two straight
 * legs (first north/south to the destination's latitude, then east/west, with the turn between
 * them) as one RoutePart page, each leg a polyline of points 150 m apart at most as a real route
 * server sends road geometry, a destination list, "Ziel unbekannt", or a server error
 * (StatusPacket) for a request it cannot read. It logs each request on standard output.
 *
 * Start (from the project directory, after mvn compile):
 *   java -cp target/classes routeserver.RouteServer [places file] [key file] [port]
 * and give the JVM that runs the client -Djdk.net.hosts.file=stubs/routeserver/hosts.
 */
package routeserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import unnamed.BitReader;
import unnamed.BitWriter;
import unnamed.Codec;
import unnamed.CoverageArea;
import unnamed.FixedTrig;

public class RouteServer {

	public static final String PATH = "/jcomng_TMDE/service.xml";
	public static final String ACK_PATH = "/jcomng_TMDE/ack/";

	// FlaggedRecord flags the client reacts to
	static final int POSITION_UNKNOWN = 0x80000000;
	static final int DESTINATION_LIST = 0x800000;
	static final int DESTINATION_UNKNOWN = 0x2000000;

	// coordinates travel as signed degrees * 2^17
	static final double UNITS_PER_DEGREE = 131072.0;
	static final double METERS_PER_DEGREE = 111195.0;
	// assumed travel speed on the legs, m/s (50 km/h)
	static final double SPEED = 50 / 3.6;
	// longest road segment of a route, in metres: the client finds the road nearest to the car in
	// a grid over the page that grows finer with the number of points, and squares distances in
	// int, so on a route of some 600 km longer segments put points over 39 km away next to the car
	static final double MAX_SEGMENT = 150;
	// search radius for special destinations without city and postcode, in metres
	static final double POI_RADIUS = 50000;

	private final List<Place> places;
	private final PrivateKey key;
	private HttpServer server;
	private int nextRouteId = 1;

	/** One entry of the place list. */
	static class Place {
		String kind, country, postcode, city, street, name;
		int category = -1;
		double lat, lon;
	}

	public RouteServer(File placeFile, File keyFile) throws Exception {
		places = readPlaces(placeFile);
		String pem = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII);
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	public static void main(String[] args) throws Exception {
		File placeFile = new File(args.length > 0 ? args[0] : "stubs/routeserver/places.txt");
		File keyFile = new File(args.length > 1 ? args[1] : "stubs/routeserver/server-key.pem");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8070;
		new RouteServer(placeFile, keyFile).start(port);
		System.out.println("route server stand-in listening on 127.0.0.1:" + port + PATH);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handleRequest);
		server.createContext(ACK_PATH, this::handleAck);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static List<Place> readPlaces(File f) throws IOException {
		List<Place> list = new ArrayList<>();
		String city = null, country = null;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\|");
			Place pl = new Place();
			pl.kind = p[0];
			switch (p[0]) {
			case "CITY":
				pl.country = country = p[1];
				pl.postcode = p[2];
				pl.city = city = p[3];
				pl.lat = Double.parseDouble(p[4]);
				pl.lon = Double.parseDouble(p[5]);
				break;
			case "STREET":
				pl.postcode = p[1];
				pl.street = p[2];
				pl.lat = Double.parseDouble(p[3]);
				pl.lon = Double.parseDouble(p[4]);
				break;
			case "POI":
				pl.postcode = p[1];
				pl.category = Integer.parseInt(p[2]);
				pl.name = p[3];
				pl.street = p[4];
				pl.lat = Double.parseDouble(p[5]);
				pl.lon = Double.parseDouble(p[6]);
				break;
			default:
				throw new IOException("bad place line: " + line);
			}
			if (pl.city == null) {
				// streets and POIs belong to the city with their postcode
				for (Place c : list) {
					if ("CITY".equals(c.kind) && c.postcode.equals(pl.postcode)) {
						pl.city = c.city;
						pl.country = c.country;
					}
				}
			}
			list.add(pl);
		}
		return list;
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	private void handleAck(HttpExchange ex) throws IOException {
		System.out.println("route server: acknowledgement " + ex.getRequestURI() + " ("
				+ ex.getRequestHeaders().getFirst("GATS-MessageType") + ")");
		ex.sendResponseHeaders(204, -1);
		ex.close();
	}

	private void handleRequest(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		byte[] rc4Key = null;
		Answer answer;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			rc4Key = rsa.doFinal(body, 0, 128);
			byte[] plain = rc4(rc4Key, body, 128, body.length - 128);
			answer = answer(plain, ex.getRequestHeaders().getFirst("GATS-RequestReason"));
		} catch (Exception e) {
			System.out.println("route server: unreadable request: " + e);
			answer = statusPacket(1, "request not readable");
		}
		byte[] out = answer.body;
		ex.getResponseHeaders().add("GATS-ADPVersion", "37");
		ex.getResponseHeaders().add("GATS-MessageType", answer.messageType);
		if (answer.partUrl != null) {
			ex.getResponseHeaders().add("GATS-Route-Part-URL", answer.partUrl);
		}
		if (rc4Key != null) {
			try {
				out = rc4(rc4Key, out, 0, out.length);
				ex.getResponseHeaders().add("SESSION-KEY", "RC4");
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static byte[] rc4(byte[] key, byte[] data, int off, int len) throws Exception {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return c.doFinal(data, off, len);
	}

	// ---- requests -----------------------------------------------------------------------------

	public static class Answer {
		public String messageType;
		public byte[] body;
		public String partUrl;
	}

	/** A decoded route request: its type, GPS position (raw units, or null), start and destination. */
	static class RouteQuery {
		int type;
		int[] position;
		CoverageArea start;
		CoverageArea destination;
	}

	/**
	 * The decrypted body is "@TMDE@51@37@RouteRequestMessage@\r\n" + device id + "\r\n\r\n" followed
	 * by the request's bits.
	 */
	Answer answer(byte[] plain, String reason) throws Exception {
		int bits = -1;
		for (int i = 0; i + 3 < plain.length; i++) {
			if (plain[i] == '\r' && plain[i + 1] == '\n' && plain[i + 2] == '\r' && plain[i + 3] == '\n') {
				bits = i + 4;
				break;
			}
		}
		String head = new String(plain, 0, Math.max(bits, 0), StandardCharsets.ISO_8859_1);
		if (bits < 0 || !head.startsWith("@TMDE@")) {
			throw new IOException("no request header");
		}
		byte[] data = new byte[plain.length - bits];
		System.arraycopy(plain, bits, data, 0, data.length);
		RouteQuery q = decode(data);
		System.out.println("route server: request type " + q.type + " (reason " + reason + ", device "
				+ head.substring(head.indexOf("\r\n") + 2).trim() + "), destination "
				+ describe(q.destination) + ", position "
				+ (q.position == null ? "none" : q.position[1] / UNITS_PER_DEGREE + "," + q.position[0] / UNITS_PER_DEGREE));

		if (q.type == 15) {
			// the stand-in sends every route as one page, so there is no next one
			return statusPacket(1, "no further route part");
		}
		if (q.type == 10) {
			List<Place> all = new ArrayList<>();
			for (Place p : places) {
				if ("POI".equals(p.kind)) all.add(p);
			}
			return all.isEmpty() ? flagged(DESTINATION_UNKNOWN, null) : flagged(DESTINATION_LIST, all);
		}
		int[] from = q.position;
		if (from == null && q.start != null && q.start.getAreaType() != -1) {
			from = new int[] { FixedTrig.toInt(q.start.getLongitude()), FixedTrig.toInt(q.start.getLatitude()) };
		}
		List<Place> found = lookup(q.destination, from);
		int[] target = null;
		if (q.destination != null && q.destination.getAreaType() != -1) {
			target = new int[] { FixedTrig.toInt(q.destination.getLongitude()), FixedTrig.toInt(q.destination.getLatitude()) };
		} else if (found.size() == 1) {
			Place p = found.get(0);
			target = new int[] { units(p.lon), units(p.lat) };
		} else if (found.size() > 1) {
			return flagged(DESTINATION_LIST, found);
		}
		if (target == null) {
			return flagged(DESTINATION_UNKNOWN, null);
		}
		if (from == null) {
			return flagged(POSITION_UNKNOWN, null);
		}
		return route(from, target, q.destination);
	}

	/** Reads the request's bits in the order PacketBuilder.encode writes them. */
	static RouteQuery decode(byte[] data) throws Exception {
		BitReader r = new BitReader(data, "RouteRequest");
		RouteQuery q = new RouteQuery();
		if (r.readBits(7) != 5) throw new IOException("protocol version");
		r.skipBits(1);
		if (r.readBits(8) != 33) throw new IOException("message type");
		Codec.skipTimestamp(r);
		r.skipBits(2);
		Codec.readText(r);
		r.skipBits(2);
		switch ((int) r.readBits(2)) {
		case 2:
			q.start = CoverageArea.fromStream(r);
			break;
		case 1:
			int n = (int) r.readBits(4) + 1;
			r.skipBits(10);
			for (int i = 0; i < n; i++) {
				r.skipBits(6);
				int x = (int) r.readSignedBits(26);
				int y = (int) r.readSignedBits(26);
				if (i == 0) q.position = new int[] { x, y };
				r.skipBits(12 + 8 + 9 + 9 + 9 + 4 + 4 + 4);
			}
			r.skipBits(1);
			break;
		}
		r.skipBits(4 + 8);
		if (r.readBits(3) == 1) {
			q.destination = CoverageArea.fromStream(r);
		}
		q.type = (int) r.readBits(4);
		return q;
	}

	static String describe(CoverageArea a) {
		if (a == null) return "none";
		StringBuilder sb = new StringBuilder();
		if (a.getLevel() != 0) sb.append("category ").append(a.getCategory()).append(" '").append(a.getName()).append("' ");
		sb.append(a.getStreet());
		if (a.getHouseNumber() != null) sb.append(' ').append(a.getHouseNumber());
		sb.append(", ").append(a.getPostalCode()).append(' ').append(a.getCity()).append(" (").append(a.getCountryCode()).append(')');
		if (a.getAreaType() != -1) sb.append(" at ").append(FixedTrig.toInt(a.getLatitude()) / UNITS_PER_DEGREE).append(',').append(FixedTrig.toInt(a.getLongitude()) / UNITS_PER_DEGREE);
		return sb.toString();
	}

	/**
	 * Places that fit the destination: the city by postcode or name; in it the street, or for a
	 * named place (level 1) the POIs of its category whose name contains the given text. A named
	 * place without city and postcode is searched within 50 km of the position, nearest first.
	 */
	List<Place> lookup(CoverageArea d, final int[] position) {
		List<Place> result = new ArrayList<>();
		if (d == null) return result;
		String city = lower(d.getCity()), postcode = lower(d.getPostalCode()), street = lower(d.getStreet());
		String name = lower(d.getName());
		boolean around = d.getLevel() != 0 && postcode.length() == 0 && city.length() == 0;
		for (Place p : places) {
			boolean inCity = (postcode.length() > 0 && postcode.equals(lower(p.postcode)))
					|| (postcode.length() == 0 && city.length() > 0 && city.equals(lower(p.city)))
					|| (around && position != null && metres(position, p) <= POI_RADIUS);
			if (!inCity) continue;
			if (d.getLevel() != 0) {
				if ("POI".equals(p.kind) && p.category == d.getCategory() && lower(p.name).contains(name)) result.add(p);
			} else if (street.length() == 0) {
				if ("CITY".equals(p.kind)) result.add(p);
			} else if ("STREET".equals(p.kind) && street.equals(lower(p.street))) {
				result.add(p);
			}
		}
		if (around) {
			result.sort(Comparator.comparingDouble(p -> metres(position, p)));
		}
		return result;
	}

	/** Distance in metres from a position {longitude, latitude} in raw units to a place. */
	static double metres(int[] position, Place p) {
		double north = (p.lat - position[1] / UNITS_PER_DEGREE) * METERS_PER_DEGREE;
		double east = (p.lon - position[0] / UNITS_PER_DEGREE) * METERS_PER_DEGREE * Math.cos(Math.toRadians(p.lat));
		return Math.sqrt(north * north + east * east);
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.GERMAN);
	}

	static int units(double degrees) {
		return (int) Math.round(degrees * UNITS_PER_DEGREE);
	}

	// ---- answers ------------------------------------------------------------------------------

	static Answer answer(String type, BitWriter w) {
		Answer a = new Answer();
		a.messageType = type;
		a.body = w.toByteArray();
		w.close();
		return a;
	}

	/** Server error message: a StatusPacket with the error code and a text. */
	static Answer statusPacket(int code, String text) {
		BitWriter w = new BitWriter("StatusPacket");
		w.writeBits(7, 2);
		w.writeBits(1, 0);
		w.writeBits(8, 3);
		Codec.writeTimestamp(w, System.currentTimeMillis());
		w.writeBits(8, code);
		Codec.writeString(w, text);
		return answer("StatusMessage", w);
	}

	/** A FlaggedRecord: the flags, and for a destination list the places as CoverageAreas. */
	static Answer flagged(int flags, List<Place> list) {
		System.out.println("route server: answer flags 0x" + Integer.toHexString(flags) + (list == null ? "" : ", " + list.size() + " destinations"));
		BitWriter w = new BitWriter("FlaggedRecord");
		w.writeBits(7, 5);
		w.writeBits(1, 0);
		w.writeBits(8, 19);
		w.writeLongBits(32, flags & 0xFFFFFFFFL);
		w.writeBoolean(false);
		if ((flags & DESTINATION_LIST) != 0) {
			int n = Math.min(list.size(), 31);
			w.writeBits(5, n);
			for (int i = 0; i < n; i++) {
				writeArea(w, list.get(i));
			}
		}
		return answer("RouteResponseMessage", w);
	}

	/** Writes a place in the layout of CoverageArea.writeTo, with its coordinates. */
	static void writeArea(BitWriter w, Place p) {
		boolean poi = "POI".equals(p.kind);
		writeArea(w, new int[] { units(p.lon), units(p.lat) }, poi ? 1 : 0, p.category, p.name, p.street, p.city, p.postcode, p.country);
	}

	static void writeArea(BitWriter w, int[] at, int level, int category, String name, String street, String city,
			String postcode, String country) {
		w.writeBoolean(true);
		w.writeBits(2, 2);
		w.writeBits(4, 0);
		w.writeBits(26, at[0]);
		w.writeBits(26, at[1]);
		w.writeBits(2, level);
		if (level != 0) {
			w.writeBits(8, category);
			Codec.writeString(w, name);
		}
		w.writeBits(2, street == null || street.length() == 0 ? 0 : 2);
		if (street != null && street.length() > 0) Codec.writeString(w, street);
		Codec.writeOptional(w, city);
		Codec.writeOptional(w, postcode);
		Codec.writeOptional(w, country);
		Codec.writeString(w, null);
		w.writeBoolean(false);
		w.writeBoolean(false);
	}

	/**
	 * A route of two straight legs, from the position north or south to the destination's
	 * latitude, then east or west to the destination, with the turn between them: one RoutePart
	 * message of one page. Coordinates are {longitude, latitude} in raw units.
	 */
	public synchronized Answer route(int[] from, int[] to, CoverageArea destination) {
		int routeId = nextRouteId++;
		double lat = to[1] / UNITS_PER_DEGREE;
		double leg1 = Math.abs(to[1] - from[1]) / UNITS_PER_DEGREE * METERS_PER_DEGREE;
		double leg2 = Math.abs(to[0] - from[0]) / UNITS_PER_DEGREE * METERS_PER_DEGREE * Math.cos(Math.toRadians(lat));
		// a leg of no length is left out, and with it the turn
		int[][] nodes = { from, { from[0], to[1] }, to };
		double[] lengths = { leg1, leg2 };
		if (from[1] == to[1] || from[0] == to[0]) {
			nodes = new int[][] { from, to };
			lengths = new double[] { leg1 + leg2 };
		}
		double distance = leg1 + leg2;
		double seconds = distance / SPEED;
		System.out.println("route server: route " + routeId + ", " + Math.round(distance) + " m, " + Math.round(seconds) + " s");

		BitWriter w = new BitWriter("RoutePart");
		w.writeBits(7, 5);
		w.writeBits(1, 0);
		w.writeBits(8, 36);
		// header: the record header (pages follow), route id, duration and distance
		w.writeBoolean(true);
		writeRecordHeader(w);
		w.writeLongBits(32, routeId);
		w.writeBits(10, timeCode(seconds));
		w.writeBits(10, distanceCode(distance));
		// label: the route's text. The client takes a route only once it has one, so it is never
		// empty: the destination's street, else its name, postcode or city, else the distance.
		String label = null;
		if (destination != null) {
			for (String s : new String[] { destination.getStreet(), destination.getName(),
					destination.getPostalCode(), destination.getCity() }) {
				if (label == null && s != null && !s.isEmpty()) label = s;
			}
		}
		w.writeBits(1, 0);
		Codec.writeString(w, label != null ? label : Math.round(distance) + " m");
		// data blocks: the start area, mode 1, the destination area
		w.writeBits(3, 0);
		w.writeBoolean(true);
		writeArea(w, from, 0, 0, null, null, null, null, null);
		w.writeBits(3, 1);
		w.writeBoolean(destination != null);
		if (destination != null) {
			String street = destination.getStreet();
			if (street != null && destination.getHouseNumber() != null) street += "#" + destination.getHouseNumber();
			writeArea(w, to, destination.getLevel(), destination.getCategory(), destination.getName(), street,
					destination.getCity(), destination.getPostalCode(), destination.getCountryCode());
		}
		w.writeBoolean(false);
		w.writeBoolean(false);
		// pages
		w.writeBoolean(false);
		w.writeBits(8, 1);
		BitWriter page = new BitWriter("TileMap");
		writePage(page, nodes, lengths);
		byte[] pageBytes = page.toByteArray();
		page.close();
		w.writeLongBits(32, pageBytes.length * 8L);
		w.writeBytes(pageBytes);
		// padding
		w.writeBytes(new byte[16]);

		Answer a = answer("RoutePart", w);
		a.partUrl = "http://traffic.example:8070" + ACK_PATH + routeId;
		return a;
	}

	/** The 276 bits of the header record that each page refers to. */
	static void writeRecordHeader(BitWriter w) {
		for (int i = 0; i < 276; i += 23) {
			w.writeBits(Math.min(23, 276 - i), 0);
		}
	}

	/**
	 * One TileMap page: each leg between the corner nodes as a polyline of equal road segments no
	 * longer than MAX_SEGMENT, straight on from one to the next; the last segment of a leg ends in
	 * a turn into the next leg, the last one of the route at the destination.
	 */
	static void writePage(BitWriter w, int[][] corners, double[] lengths) {
		int[] pieces = new int[lengths.length];
		int segments = 0;
		double toGoal = 0;
		for (int i = 0; i < lengths.length; i++) {
			pieces[i] = Math.max(1, (int) Math.ceil(lengths[i] / MAX_SEGMENT));
			segments += pieces[i];
			toGoal += lengths[i];
		}
		w.writeBits(8, 0);
		w.writeBits(8, 0);
		w.writeBits(20, segments);
		w.writeBits(20, 0);
		int[][] nodes = new int[segments + 1][];
		int k = 0;
		for (int i = 0; i < lengths.length; i++) {
			boolean lastLeg = i + 1 == lengths.length;
			int[] a = corners[i], b = corners[i + 1];
			int heading = heading(a, b);
			int turn = lastLeg ? -1 : ((heading(b, corners[i + 2]) - heading + 360) % 360 / 45 + 4) % 8;
			double piece = lengths[i] / pieces[i];
			for (int j = 0; j < pieces[i]; j++, k++) {
				nodes[k] = new int[] { (int) (a[0] + (long) (b[0] - a[0]) * j / pieces[i]),
						(int) (a[1] + (long) (b[1] - a[1]) * j / pieces[i]) };
				boolean legEnd = j + 1 == pieces[i];
				writeSegment(w, k, lastLeg && legEnd ? 0xFFFFF : k + 1, heading, legEnd ? turn : -1,
						(pieces[i] - j) * piece, toGoal);
				toGoal -= piece;
			}
		}
		nodes[k] = corners[lengths.length];
		w.writeBits(16, nodes.length);
		w.writeBits(16, 0);
		for (int[] n : nodes) {
			w.writeBits(2, 3);
			w.writeBits(26, n[0]);
			w.writeBits(26, n[1]);
		}
		w.writeBits(20, 0); // polylines
		w.writeBits(10, 0); // extras
		w.writeBits(8, 0); // lists
		w.writeBits(10, 0); // ranges
		w.writeBits(10, 0); // tables
	}

	/** Compass heading of a north/south or east/west leg: 0, 90, 180 or 270. */
	static int heading(int[] a, int[] b) {
		return b[1] != a[1] ? (b[1] > a[1] ? 0 : 180) : (b[0] >= a[0] ? 90 : 270);
	}

	/**
	 * A road segment from node i to node i+1 in the layout SatelliteRecord reads. A segment that
	 * ends in a turn carries the angle table of the junction (the heading it is entered with, the
	 * way in and the exit {@code turn}, the table index whose angle is heading + 180 + turn * 45)
	 * and mode bit 2; the last one (next 0xFFFFF) carries mode bit 0x4000, one straight on neither. Its
	 * distance code is the distance from its start to the next turn or the destination, and the
	 * last two codes are the time, then the distance, from the segment's start to the destination.
	 */
	static void writeSegment(BitWriter w, int i, int next, int heading, int turn, double meters, double toGoal) {
		w.writeBits(20, next);
		w.writeBoolean(false);
		w.writeBits(16, i);
		w.writeBits(16, i + 1);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBoolean(false);
		if (turn < 0) {
			w.writeBits(4, 0); // no angle table
		} else {
			w.writeBits(4, 1);
			w.writeBits(8, 0x80 | 0x80 >> turn);
			w.writeBits(3, (4 - heading / 45) & 7);
			w.writeBits(3, turn);
			w.writeBits(5, 0); // no corrections to the angles
			w.writeBits(5, 0);
		}
		w.writeBoolean(false);
		w.writeBits(10, distanceCode(meters));
		Codec.writeString(w, null);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBits(3, 0);
		w.writeBits(2, 2);
		w.writeBits(16, turn >= 0 ? 2 : next == 0xFFFFF ? 0x4000 : 0);
		w.writeBoolean(false);
		w.writeBits(10, timeCode(toGoal / SPEED));
		w.writeBits(10, distanceCode(toGoal));
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBoolean(false);
		w.writeBits(3, 0);
	}

	/** Seconds as the 10-bit code the client decodes as (1.01^n - 1) * 100. */
	static int timeCode(double seconds) {
		return Math.min(1023, (int) Math.round(Math.log(1 + seconds / 100) / Math.log(1.01)));
	}

	/** Meters as the 10-bit code the client decodes as (1.0125^n - 1) * 40. */
	static int distanceCode(double meters) {
		return Math.min(1023, (int) Math.round(Math.log(1 + meters / 40) / Math.log(1.0125)));
	}
}
