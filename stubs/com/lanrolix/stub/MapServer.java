// Stand-in for the map services, which can't be had here: (1) the map web services behind
// com.lanrolix.Daum.Search.Searcher, an HTTP server (the JDK's com.sun.net.httpserver) that searches the place
// list stubs/map/places.tsv by the words asked, nearest first, and answers routes with the great-circle distance
// and a duration at a fixed speed; (2) the map server's binary socket protocol that com.lanrolix.NetWorkerEasy
// speaks (handshake, and the 230/1050 distance request answered by 150/1050).
// Alone: java -cp <classes> com.lanrolix.stub.MapServer [httpPort [socketPort]]; the app finds it through the
// system properties map.server=http://127.0.0.1:<httpPort>/v1/ and map.socket=127.0.0.1:<socketPort>
package com.lanrolix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapServer {

    static final int PAGE = 15;
    static final double SPEED = 30 / 3.6;           // metres per second (30 km/h) for route durations
    static final double EARTH = 6371008.8;          // mean earth radius, metres

    // Socket protocol: an 8-byte header (int total length with the header, short type, short subtype;
    // big-endian), then the body. Text is EUC-KR, fields end with ESC (0x1b).
    static final int HANDSHAKE = 100, DIST_REQ = 230, DIST_ANS = 150, DIST_SUB = 1050;
    static final Charset EUC_KR = Charset.forName("EUC-KR");

    static class Place {
        String name, address;
        double lat, lon, distance;
        boolean byAddress;
    }

    private static HttpServer server;
    private static ServerSocket socketServer;
    private static List<Place> places;      // stubs/map/places.tsv, read on the first start

    public static synchronized int start(int port) throws IOException {
        stopHttp();
        if (places == null) places = load();
        server = BoardServer.listen(port, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        return server.getAddress().getPort();
    }

    /** The binary map protocol on its own port (0 = any free one); returns the port. */
    public static synchronized int startSocket(int port) throws IOException {
        stopSocket();
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        socketServer = ss;
        daemon(new Runnable() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        daemon(new Runnable() {
                            public void run() {
                                talk(s);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        return ss.getLocalPort();
    }

    public static synchronized void stop() {
        stopHttp();
        stopSocket();
    }

    private static void stopHttp() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void stopSocket() {
        try {
            if (socketServer != null) socketServer.close();
        } catch (IOException e) {
            // already closed
        }
        socketServer = null;
    }

    public static void main(String[] args) throws IOException {
        int http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        int socket = startSocket(args.length > 1 ? Integer.parseInt(args[1]) : 47001);
        System.out.println("map.server=http://127.0.0.1:" + http + "/v1/");
        System.out.println("map.socket=127.0.0.1:" + socket);
    }

    // ------------------------------------------------------------ web services

    private static void serve(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        BoardServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/v1/search/keyword")) {
                BoardServer.send(ex, 200, search(q));
            } else if (path.equals("/v1/route")) {
                double d = distance(num(q, "start_lat", null), num(q, "start_lon", null), num(q, "end_lat", null), num(q, "end_lon", null));
                BoardServer.send(ex, 200, BoardServer.obj("distance", Math.round(d), "duration", Math.round(d / SPEED)));
            } else {
                BoardServer.send(ex, 404, BoardServer.obj("message", "no such service"));
            }
        } catch (IllegalArgumentException e) {
            BoardServer.send(ex, 400, BoardServer.obj("message", e.getMessage()));
        }
    }

    /**
     * An address of the list asked as a whole is located (one answer). Otherwise every word must be in the name or
     * the address; a hit on the name alone is a place, else an address.
     */
    private static Object search(Map<String, List<String>> q) {
        double lat = num(q, "lat", 0.0), lon = num(q, "lon", 0.0), radius = num(q, "radius", 0.0);
        int page = Math.max(1, (int) num(q, "page", 1.0));
        String query = q.containsKey("query") ? q.get("query").get(0).toLowerCase(Locale.ROOT).trim() : "";
        String[] words = query.isEmpty() ? new String[0] : query.split("\\s+");
        boolean located = lat != 0 || lon != 0;
        List<Place> found = new ArrayList<>();
        // A query that is itself an address of the list is located: the one answer is where that address lies.
        for (Place p : places) {
            if (words.length > 0 && String.join(" ", words).equals(p.address.toLowerCase(Locale.ROOT).replaceAll("\\s+", " "))) {
                double d = located ? distance(lat, lon, p.lat, p.lon) : 0;
                return BoardServer.obj("meta", BoardServer.obj("total_count", 1, "is_end", true), "documents",
                        Collections.singletonList(BoardServer.obj("title", p.address, "address", p.address, "lat", p.lat,
                                "lon", p.lon, "distance", Math.round(d), "is_address", true, "is_location", true)));
            }
        }
        for (Place p : places) {
            if (!contains(p.name + " " + p.address, words)) continue;
            Place hit = new Place();
            hit.name = p.name;
            hit.address = p.address;
            hit.lat = p.lat;
            hit.lon = p.lon;
            hit.byAddress = !contains(p.name, words);
            hit.distance = located ? distance(lat, lon, p.lat, p.lon) : 0;
            if (!located || radius <= 0 || hit.distance <= radius) found.add(hit);
        }
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        List<Object> docs = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
            Place p = found.get(i);
            docs.add(BoardServer.obj("title", p.name, "address", p.address, "lat", p.lat, "lon", p.lon,
                    "distance", Math.round(p.distance), "is_address", p.byAddress));
        }
        return BoardServer.obj("meta", BoardServer.obj("total_count", found.size(), "is_end", page * PAGE >= found.size()),
                "documents", docs);
    }

    private static boolean contains(String text, String[] words) {
        text = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (!text.contains(w)) return false;
        return true;
    }

    private static double num(Map<String, List<String>> q, String name, Double def) {
        List<String> v = q.get(name);
        if (v == null || v.get(0).trim().isEmpty()) {
            if (def == null) throw new IllegalArgumentException(name + " required");
            return def;
        }
        try {
            return Double.parseDouble(v.get(0).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number");
        }
    }

    private static List<Place> load() throws IOException {
        List<Place> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MapServer.class.getResourceAsStream("/map/places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 4) continue;
                Place p = new Place();
                p.name = f[0];
                p.address = f[1];
                p.lat = Double.parseDouble(f[2]);
                p.lon = Double.parseDouble(f[3]);
                list.add(p);
            }
        }
        return list;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ------------------------------------------------------------ binary socket protocol

    /**
     * Answers one client until it closes: HANDSHAKE with "1"; 230/1050 "startX ESC startY ESC destX ESC destY ESC"
     * (TM metres) with 150/1050 "1 ESC startLat,Lon ESC destLat,Lon ESC metres ESC" ("0 ESC" for a bad request).
     */
    private static void talk(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int len = in.readInt(), type = in.readUnsignedShort(), sub = in.readUnsignedShort();
                byte[] body = new byte[Math.max(0, len - 8)];
                in.readFully(body);
                String answer;
                if (type == HANDSHAKE) {
                    answer = "1";
                } else if (type == DIST_REQ && sub == DIST_SUB) {
                    type = DIST_ANS;
                    answer = range(new String(body, EUC_KR));
                } else {
                    break;
                }
                byte[] data = answer.getBytes(EUC_KR);
                out.writeInt(8 + data.length);
                out.writeShort(type);
                out.writeShort(sub);
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static String range(String req) {
        String esc = String.valueOf((char) 0x1b);
        String[] f = req.split(esc);
        try {
            double[] a = tmToLatLon(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()));
            double[] b = tmToLatLon(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
            return "1" + esc + a[0] + "," + a[1] + esc + b[0] + "," + b[1] + esc
                    + Math.round(distance(a[0], a[1], b[0], b[1])) + esc;
        } catch (RuntimeException e) {
            return "0" + esc;
        }
    }

    /**
     * The app's TM coordinates (Bessel, origin 38N 127.0029E, false easting 200000, false northing 500000,
     * scale 1; see Utility.LLToTM) back to degrees, by the spherical inverse of the projection.
     */
    static double[] tmToLatLon(double x, double y) {
        double r = 6377397.155, lat0 = Math.toRadians(38), lon0 = 127.00289027777778;
        double e = (x - 200000) / r, d = (y - 500000) / r + lat0;
        return new double[]{Math.toDegrees(Math.asin(Math.sin(d) / Math.cosh(e))),
                lon0 + Math.toDegrees(Math.atan2(Math.sinh(e), Math.cos(d)))};
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
