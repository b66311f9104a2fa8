// Stand-in for the app's three address servers (the road-address server on its main and sub host,
// the land-lot server and the related-land server), which can't be had here. It serves them on the
// hosts and ports of src/main/res/values/servers.xml, all on this machine, and computes every answer
// from the request and the small data file stubs/data/juso.json.
//
// Protocol, as the app's clients use it: one JSON request per connection, the reply written whole
// and the connection closed.
//   main port:   suggest, search, english (JusoSearchResponse), ping (text ok), log
//   land port:   suggest, search (LandResult), geo (GeoShape of a PNU), log; errorcode 600 for a
//                client key below the minimum app version
//   rjibun port: rland (LandResponse: the lots related to an address's juso_no)
//
// Start alone: mvn -q compile exec:java [-Dexec.args=<minimum app version>]
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the address and land arrays from the data file and the settings from servers.xml, then
 * opens one listener per host. A listener is tagged land or rjibun when its port equals landPort
 * or rjibunPort and main otherwise, so the main and sub hosts answer alike. Each accepted
 * connection gets its own daemon thread: readRequest takes one JSON object by brace depth, and
 * reply accepts log on any listener, then routes by kind and service, answering errorcode 400 for
 * any other pair. Workers share logs, a synchronized list, and minVersion, which is volatile and
 * read on every land search; serve and close are synchronized around the listeners map.
 */
public final class AddressStandIn {
    static final Pattern AROUND = Pattern.compile("(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?),(\\d+)");

    private final Gson gson = new Gson();
    private final JsonArray addresses;
    private final JsonArray lands;
    private final Map<String, ServerSocket> listeners = new HashMap<>();
    /** The values of servers.xml: hostmain, hostsub, port, hostland, landPort, hostrjibun, rjibunPort. */
    public final Map<String, String> settings = new HashMap<>();
    /** The log lines received, oldest first. */
    public final List<String> logs = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** Land searches from an app whose version is below this answer errorcode 600; 0: none. */
    public volatile int minVersion;

    private AddressStandIn(int minVersion) throws Exception {
        this.minVersion = minVersion;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/data/juso.json"), StandardCharsets.UTF_8)) {
            JsonObject data = gson.fromJson(in, JsonObject.class);
            addresses = data.getAsJsonArray("addresses");
            lands = data.getAsJsonArray("lands");
        }
        NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/servers.xml")).getDocumentElement().getChildNodes();
        for (int i = 0; i < values.getLength(); i++) {
            if (values.item(i) instanceof Element) {
                Element value = (Element) values.item(i);
                settings.put(value.getAttribute("name"), value.getTextContent().trim());
            }
        }
    }

    /** Starts the servers on every host and port of servers.xml. */
    public static AddressStandIn start(int minVersion) throws Exception {
        AddressStandIn server = new AddressStandIn(minVersion);
        Map<String, String> s = server.settings;
        server.serve(s.get("hostmain"), Integer.parseInt(s.get("port")));
        server.serve(s.get("hostsub"), Integer.parseInt(s.get("port")));
        server.serve(s.get("hostland"), Integer.parseInt(s.get("landPort")));
        server.serve(s.get("hostrjibun"), Integer.parseInt(s.get("rjibunPort")));
        return server;
    }

    public static void main(String[] args) throws Exception {
        AddressStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("address stand-in servers listening: " + new java.util.TreeMap<>(server.settings));
        Thread.currentThread().join();
    }

    /** Opens one listener; the port tells which server it is. */
    public synchronized void serve(String host, int port) throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        listeners.put(host + ":" + port, socket);
        final String kind = String.valueOf(port).equals(settings.get("landPort")) ? "land"
                : String.valueOf(port).equals(settings.get("rjibunPort")) ? "rjibun" : "main";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                answer(client, kind);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        }, "stand-in " + kind + " " + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes one listener, as if that host went down. */
    public synchronized void close(String host, int port) throws IOException {
        ServerSocket socket = listeners.remove(host + ":" + port);
        if (socket != null) {
            socket.close();
        }
    }

    private void answer(Socket client, String kind) {
        try (Socket socket = client) {
            JsonObject request = gson.fromJson(readRequest(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)), JsonObject.class);
            String reply = reply(kind, request);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            System.out.println("stand-in " + kind + ": " + e);
        }
    }

    // The client doesn't close its side, so the request ends where its outermost braces close.
    private static String readRequest(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int c; (c = in.read()) != -1; ) {
            text.append((char) c);
            if (escaped) {
                escaped = false;
            } else if (inString) {
                escaped = c == '\\';
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                break;
            }
        }
        return text.toString();
    }

    private String reply(String kind, JsonObject request) {
        String service = text(request, "service");
        String query = text(request, "query");
        String client = text(request, "client");
        if ("log".equals(service)) {
            logs.add(query);
            System.out.println("log " + kind + " [" + client + "] " + query);
            return "ok";
        }
        if ("main".equals(kind)) {
            switch (service) {
                case "ping":
                    return "ok";
                case "suggest":
                case "search":
                case "english":
                    return searchAddresses(service, query, request);
                default:
                    break;
            }
        } else if ("land".equals(kind)) {
            switch (service) {
                case "suggest":
                case "search":
                    return searchLands(service, query, request, client);
                case "geo":
                    return shape(query);
                default:
                    break;
            }
        } else if ("rland".equals(service)) {
            return relatedLands(text(request, "key"));
        }
        return error(400, "unknown service " + service);
    }

    private String searchAddresses(String service, String query, JsonObject request) {
        List<JsonObject> matches = new ArrayList<>();
        Matcher around = AROUND.matcher(query);
        String origin = text(request, "coordinate");
        if (around.matches()) {
            origin = around.group(1) + "," + around.group(2);
            for (JsonElement element : addresses) {
                if (distance(origin, text(element.getAsJsonObject(), "latlng")) <= Double.parseDouble(around.group(3))) {
                    matches.add(element.getAsJsonObject());
                }
            }
        } else {
            for (JsonElement element : addresses) {
                JsonObject address = element.getAsJsonObject();
                String text = "english".equals(service) ? text(address, "english").replace(",", " ")
                        : String.join(" ", text(address, "sido"), text(address, "ssido"), text(address, "doro"),
                                text(address, "dorono"), text(address, "jibun"), text(address, "jibunno"),
                                text(address, "buildname"), text(address, "hname"));
                if (matches(text, query, "search".equals(service))) {
                    matches.add(address);
                }
            }
        }
        if (!origin.isEmpty()) {
            final String from = origin;
            matches.sort(Comparator.comparingDouble(a -> distance(from, text(a, "latlng"))));
        }
        List<JsonObject> values = new ArrayList<>();
        for (JsonObject address : matches.subList(0, Math.min(matches.size(), count(request)))) {
            JsonObject value = address.deepCopy();
            value.remove("lands");
            value.addProperty("gubun", "english".equals(service) ? "eng" : "dro");
            values.add(value);
        }
        return gson.toJson(result(query, matches.size(), values));
    }

    private String searchLands(String service, String query, JsonObject request, String client) {
        if (minVersion > 0 && appVersion(client) < minVersion) {
            return error(600, "app update required");
        }
        List<JsonObject> values = new ArrayList<>();
        int total = 0;
        for (JsonElement element : lands) {
            JsonObject land = element.getAsJsonObject();
            String text = String.join(" ", text(land, "sido"), text(land, "ssido"), text(land, "dong"),
                    lotNumber(land), text(land, "buildname"));
            if (matches(text, query, "search".equals(service)) && total++ < count(request)) {
                JsonObject item = new JsonObject();
                for (String name : new String[]{"id", "bcode", "lotno", "bookid", "bookname", "lcode", "lname", "size",
                        "ocode", "oname", "ocount", "latlng", "date", "buildname"}) {
                    item.addProperty(name, text(land, name));
                }
                item.addProperty("bname", text(land, "sido") + " " + text(land, "dong"));
                item.addProperty("scode", "");
                values.add(item);
            }
        }
        return gson.toJson(result(query, total, values));
    }

    private String shape(String pnu) {
        JsonObject land = land(pnu);
        if (land == null || !land.has("polygon")) {
            return error(404, "no shape for " + pnu);
        }
        String[] center = text(land, "latlng").split(",");
        Map<String, Object> shape = new LinkedHashMap<>();
        shape.put("center", new double[]{Double.parseDouble(center[0]), Double.parseDouble(center[1])});
        shape.put("polygon", land.getAsJsonArray("polygon"));
        return gson.toJson(shape);
    }

    private String relatedLands(String jusoNo) {
        for (JsonElement element : addresses) {
            JsonObject address = element.getAsJsonObject();
            if (jusoNo.equals(text(address, "jusono"))) {
                List<Map<String, Object>> related = new ArrayList<>();
                for (JsonElement pnu : address.getAsJsonArray("lands")) {
                    JsonObject land = land(pnu.getAsString());
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("pnu_no", text(land, "id"));
                    info.put("bdong_cd", text(land, "bcode"));
                    info.put("sido", text(land, "sido"));
                    info.put("ssido", text(land, "ssido"));
                    info.put("jb_juso", text(land, "dong") + " " + lotNumber(land));
                    info.put("book_cd", text(land, "bookid"));
                    info.put("book_nm", text(land, "bookname"));
                    info.put("land_used_cd", text(land, "lcode"));
                    info.put("land_used_nm", text(land, "lname"));
                    info.put("land_sz", Float.parseFloat(text(land, "size")));
                    info.put("owner_tp", text(land, "ocode"));
                    info.put("owner_nm", text(land, "oname"));
                    info.put("share_no", Integer.parseInt(text(land, "ocount")));
                    info.put("basic_dt", text(land, "date"));
                    info.put("latlng", text(land, "latlng"));
                    related.add(info);
                }
                Map<String, Object> response = new LinkedHashMap<>();
                response.put("errorcode", 0);
                response.put("key", jusoNo);
                response.put("service", "rland");
                response.put("lands", related);
                return gson.toJson(response);
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errorcode", 404);
        response.put("key", jusoNo);
        response.put("service", "rland");
        response.put("message", "관련 토지 정보가 없습니다: " + jusoNo);
        return gson.toJson(response);
    }

    private JsonObject land(String pnu) {
        for (JsonElement element : lands) {
            if (pnu.equals(text(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> result(String query, int total, List<?> values) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorcode", 0);
        result.put("query", query);
        result.put("totalcount", total);
        result.put("count", values.size());
        result.put("values", values);
        return result;
    }

    private String error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorcode", code);
        error.put("errormessage", message);
        return gson.toJson(error);
    }

    // "산" marks a lot of the forest register (bookid 2)
    private static String lotNumber(JsonObject land) {
        return ("2".equals(text(land, "bookid")) ? "산" : "") + text(land, "lotno");
    }

    /**
     * Every word of the query is in the text: for a search as a whole word, else as a part of one.
     */
    static boolean matches(String text, String query, boolean wholeWords) {
        String[] words = query.toLowerCase(Locale.ROOT).replace(",", " ").trim().split("\\s+");
        List<String> tokens = List.of(text.toLowerCase(Locale.ROOT).split("\\s+"));
        for (String word : words) {
            boolean found = false;
            for (String token : tokens) {
                found |= wholeWords ? token.equals(word) : token.contains(word);
            }
            if (!found || word.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // The app's client key starts with its version as a letter and a digit above 130: B7 is 147.
    static int appVersion(String clientKey) {
        if (clientKey.length() < 2) {
            return 0;
        }
        return 130 + (clientKey.charAt(0) - 'A') * 10 + (clientKey.charAt(1) - '0');
    }

    private static int count(JsonObject request) {
        return request.has("count") ? request.get("count").getAsInt() : 20;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Great-circle distance in meters between two "lat,lng" texts. */
    static double distance(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0]));
        double lat2 = Math.toRadians(Double.parseDouble(b[0]));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
