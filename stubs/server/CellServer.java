/*
 * Stand-in for the cell API server, which is not reachable from here: a JDK HttpServer on this machine
 * that answers the app's JSON posts from a small cell data file (CSV: radio,mcc,net,area,cell,lon,lat,
 * range,created,updated), in the format app/cell/CellResponse parses:
 *   POST /api/v1/cells        {"bbox":{"left","bottom","right","top","zoom"}}: the cells in the box
 *                             (type 1) from zoom 12 on, below it the cell counts of an 8 x 8 grid over
 *                             the box (type 0);
 *   POST /api/v1/locate_cell  {"query":{"mcc","mnc","lac","cid"}}: the matching cell, or none (type 1).
 * Both need the X-Application and X-Package headers. Answers are {"status":200,"data":{...}}; a
 * rejected request is {"status":code,"data":{"error":{"code":code,"message":...}}}.
 * Not part of the app build (the pom's compiler plugin excludes server/**). Run with Java 17:
 *   java stubs/server/CellServer.java [port, default 18432] [data file, default stubs/server/cells.csv]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellServer {
    private static final int DETAILS_FROM_ZOOM = 12;
    private static final int GRID = 8;

    record Cell(String radio, int mcc, int net, long area, long cell, double lon, double lat, long range, long created, long updated) {
        String toJson() {
            return String.format(Locale.US, "{\"radio\":\"%s\",\"mcc\":%d,\"net\":%d,\"area\":%d,\"cell\":%d,\"lon\":%.5f,"
                    + "\"lat\":%.5f,\"range\":%d,\"created\":%d,\"updated\":%d}", radio, mcc, net, area, cell, lon, lat, range, created, updated);
        }
    }

    /** Thrown for a request the API rejects, with the status it answers. */
    static final class Rejected extends Exception {
        final int status;

        Rejected(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18432;
        List<Cell> cells = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/cells.csv"))) {
            String[] f = line.split(",");
            if (f.length < 10 || f[0].equals("radio")) continue;
            cells.add(new Cell(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4]),
                    Double.parseDouble(f[5]), Double.parseDouble(f[6]), Long.parseLong(f[7]), Long.parseLong(f[8]), Long.parseLong(f[9])));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String data;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!exchange.getRequestMethod().equals("POST")) throw new Rejected(405, "Use POST");
                if (exchange.getRequestHeaders().getFirst("X-Application") == null || exchange.getRequestHeaders().getFirst("X-Package") == null) {
                    throw new Rejected(401, "Missing X-Application or X-Package header");
                }
                if (path.equals("/api/v1/cells")) data = cellsInBox(cells, body);
                else if (path.equals("/api/v1/locate_cell")) data = locate(cells, body);
                else throw new Rejected(404, "Unknown request");
            } catch (Rejected e) {
                status = e.status;
                data = "{\"error\":{\"code\":" + status + ",\"message\":\"" + e.getMessage() + "\"}}";
            }
            send(exchange, "{\"status\":" + status + ",\"data\":" + data + "}");
            System.out.println(status + " " + path);
        });
        server.start();
        System.out.println("Cell server on http://127.0.0.1:" + port + "/api/v1/ with " + cells.size() + " cells");
    }

    private static String cellsInBox(List<Cell> cells, String body) throws Rejected {
        double left = number(body, "left"), bottom = number(body, "bottom"), right = number(body, "right"), top = number(body, "top");
        int zoom = (int) number(body, "zoom");
        List<Cell> inBox = new ArrayList<>();
        for (Cell c : cells) {
            if (c.lon >= left && c.lon <= right && c.lat >= bottom && c.lat <= top) inBox.add(c);
        }
        StringJoiner values = new StringJoiner(",", "[", "]");
        if (zoom >= DETAILS_FROM_ZOOM) {
            for (Cell c : inBox) values.add(c.toJson());
            return "{\"type\":1,\"values\":" + values + "}";
        }
        // grid square -> {lat sum, lon sum, count}
        Map<Integer, double[]> squares = new LinkedHashMap<>();
        for (Cell c : inBox) {
            int col = (int) Math.min(GRID - 1, (c.lon - left) / (right - left) * GRID);
            int row = (int) Math.min(GRID - 1, (c.lat - bottom) / (top - bottom) * GRID);
            double[] square = squares.computeIfAbsent(row * GRID + col, k -> new double[3]);
            square[0] += c.lat;
            square[1] += c.lon;
            square[2]++;
        }
        for (double[] s : squares.values()) {
            values.add(String.format(Locale.US, "{\"center_lat\":%.5f,\"center_lon\":%.5f,\"count\":%d}", s[0] / s[2], s[1] / s[2], (long) s[2]));
        }
        return "{\"type\":0,\"values\":" + values + "}";
    }

    private static String locate(List<Cell> cells, String body) throws Rejected {
        long mcc = (long) number(body, "mcc"), mnc = (long) number(body, "mnc"), lac = (long) number(body, "lac"), cid = (long) number(body, "cid");
        if (mcc < 1 || mcc > 999) throw new Rejected(400, "Invalid MCC");
        StringJoiner values = new StringJoiner(",", "[", "]");
        for (Cell c : cells) {
            if (c.mcc == mcc && c.net == mnc && c.area == lac && c.cell == cid) values.add(c.toJson());
        }
        return "{\"type\":1,\"values\":" + values + "}";
    }

    /** The number under the key in a flat JSON body. */
    private static double number(String body, String key) throws Rejected {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)").matcher(body);
        if (!m.find()) throw new Rejected(400, "Missing " + key);
        return Double.parseDouble(m.group(1));
    }

    private static void send(HttpExchange exchange, String answer) throws IOException {
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
