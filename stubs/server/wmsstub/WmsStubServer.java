/*
 * Stand-in for the WMS server that the app talks to: a small in-memory HTTP server (JDK
 * HttpServer and Gson) answering every endpoint that the app's jobs call, from data seeded from
 * stubs/server/wms-seed.json and changed by the requests. Run it alone with
 *   mvn -q test-compile exec:java -Dexec.mainClass=wmsstub.WmsStubServer -Dexec.classpathScope=test -Dexec.args=8080
 * or start it in-process with WmsStubServer.start(0), which takes a free loopback port.
 */
package wmsstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class WmsStubServer {

    public static final Path SEED = Path.of("stubs", "server", "wms-seed.json");

    private static final Gson GSON = new Gson();

    /** Thrown by a handler to answer with an error status and a JSON message. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> items = new ArrayList<>();
    private final List<JsonObject> lines = new ArrayList<>();
    private final List<JsonObject> returns = new ArrayList<>();

    private WmsStubServer(int port, JsonObject seed) throws IOException {
        seed.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
        seed.getAsJsonArray("items").forEach(e -> items.add(e.getAsJsonObject()));
        seed.getAsJsonArray("issuances").forEach(e -> lines.add(e.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server seeded from SEED on the port given, or on a free one for 0. */
    public static WmsStubServer start(int port) throws IOException {
        return new WmsStubServer(port, GSON.fromJson(Files.readString(SEED), JsonObject.class));
    }

    public static void main(String[] args) throws IOException {
        WmsStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("WMS stub server listening on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Copies of the stored issuance lines of one move order. */
    public synchronized List<JsonObject> linesOf(String moveOrder) {
        List<JsonObject> copies = new ArrayList<>();
        linesOfOrder(moveOrder).forEach(line -> copies.add(line.deepCopy()));
        return copies;
    }

    /** Copies of the stored returns. */
    public synchronized List<JsonObject> returns() {
        List<JsonObject> copies = new ArrayList<>();
        returns.forEach(r -> copies.add(r.deepCopy()));
        return copies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject answer;
        try {
            synchronized (this) {
                answer = route(route, query, body);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = message(refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = message("Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String route, Map<String, String> query, String body) {
        switch (route) {
            case "GET /hardware":
                return message("WMS server is up");
            case "POST /user/login":
                return login(parseForm(body));
            case "GET /api/v1/all_issuances":
                return allIssuances();
            case "GET /api/v1/get-all-items":
                return allItems();
            case "GET /api/v1/get-all-received":
                return allReceived();
            case "GET /api/v1/get-item-description":
                return itemDescription(query.get("item_code"));
            case "POST /api/v1/issuance-api/create_new_issuance":
                return addLine(parseForm(body));
            case "POST /api/v1/issuance-api/update_issuance_quantity":
                return updateQuantity(parseForm(body));
            case "POST /api/v1/issuance-api/delete_issuance_item":
                return deleteLine(parseForm(body));
            case "POST /api/v1/issuance-api/cancel-issuance":
                return cancel(query.get("move_order_number"));
            case "POST /api/v1/issuance-api/update_received_quantity":
                return receive(GSON.fromJson(body, JsonObject.class));
            case "POST /api/v1/issuance-api/create-issuance":
                return createIssuance(GSON.fromJson(body, JsonObject.class));
            case "GET /api/v1/issuance-api/incoming_orders":
                return incomingOrders(query);
            case "POST /api/v1/save-returns":
                return saveReturn(GSON.fromJson(body, JsonObject.class));
            default:
                throw new Refusal(404, "No such endpoint: " + route);
        }
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonObject user : users) {
            if (str(user, "username").equals(form.get("username"))
                    && str(user, "password").equals(form.get("password"))) {
                JsonObject profile = user.deepCopy();
                profile.remove("password");
                JsonObject answer = message("Login successful");
                answer.addProperty("token", UUID.randomUUID().toString());
                answer.add("user", profile);
                return answer;
            }
        }
        throw new Refusal(401, "Invalid username or password");
    }

    private JsonObject allIssuances() {
        JsonArray rows = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject row = line.deepCopy();
            JsonObject item = findItem(str(line, "item_code"));
            row.addProperty("san_code", str(item, "san_code"));
            row.addProperty("description", str(item, "name"));
            row.addProperty("uom", str(item, "uom"));
            // A line stored without a date is sent without one.
            if (line.has("order_date")) {
                JsonObject date = new JsonObject();
                date.addProperty("formatted", str(line, "order_date"));
                row.add("order_date", date);
            }
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("rows", rows);
        return answer;
    }

    private JsonObject allItems() {
        JsonArray all = new JsonArray();
        items.forEach(all::add);
        JsonObject answer = new JsonObject();
        answer.add("items", all);
        return answer;
    }

    private JsonObject allReceived() {
        JsonArray sapCodes = new JsonArray();
        JsonArray sanCodes = new JsonArray();
        for (JsonObject item : items) {
            sapCodes.add(str(item, "sap_code"));
            sanCodes.add(str(item, "san_code"));
        }
        JsonObject answer = new JsonObject();
        answer.add("sap_codes", sapCodes);
        answer.add("san_codes", sanCodes);
        return answer;
    }

    private JsonObject itemDescription(String code) {
        JsonObject item = knownItem(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("description", str(item, "name"));
        answer.addProperty("sap_code", str(item, "sap_code"));
        answer.addProperty("san_code", str(item, "san_code"));
        return answer;
    }

    private JsonObject addLine(Map<String, String> form) {
        String moveOrder = form.get("move_order_number");
        JsonObject first = orderLines(moveOrder).get(0);
        JsonObject item = knownItem(form.get("item_code"));
        if (!str(item, "sap_code").equals(form.get("item_code"))) {
            throw new Refusal(422, "item_code must be a SAP code: " + form.get("item_code"));
        }
        if (findLine(moveOrder, str(item, "sap_code")) != null) {
            throw new Refusal(409, "Item is already on move order " + moveOrder);
        }
        lines.add(newLine(first.get("company_id").getAsInt(), moveOrder, item,
                form.get("requested_qty"), str(first, "order_date")));
        return message("Item added");
    }

    private JsonObject updateQuantity(Map<String, String> form) {
        knownLine(form.get("move_order_number"), form.get("item_code"))
                .addProperty("requested_qty", quantity(form.get("requested_qty")));
        return message("Quantity updated");
    }

    private JsonObject deleteLine(Map<String, String> form) {
        lines.remove(knownLine(form.get("move_order_number"), form.get("item_code")));
        return message("Item deleted");
    }

    private JsonObject cancel(String moveOrder) {
        orderLines(moveOrder).forEach(line -> line.addProperty("task_status", "Cancelled"));
        return message("Issuance cancelled");
    }

    private JsonObject receive(JsonObject request) {
        String moveOrder = str(request, "move_order_number");
        orderLines(moveOrder); // an unknown move order is refused even with no items
        // Every line and quantity is checked before any is stored.
        List<JsonObject> received = new ArrayList<>();
        List<String> quantities = new ArrayList<>();
        for (JsonElement e : request.getAsJsonArray("items")) {
            received.add(knownLine(moveOrder, str(e.getAsJsonObject(), "item_code")));
            quantities.add(quantity(str(e.getAsJsonObject(), "received_qty")));
        }
        for (int i = 0; i < received.size(); i++) {
            received.get(i).addProperty("received_qty", quantities.get(i));
            received.get(i).addProperty("task_status", "Delivered");
        }
        return message("Received quantities saved");
    }

    private JsonObject createIssuance(JsonObject request) {
        JsonObject user = null;
        for (JsonObject u : users) {
            if (u.get("id").getAsInt() == request.get("user_id").getAsInt()) user = u;
        }
        if (user == null) throw new Refusal(404, "User not found");
        JsonArray requested = request.getAsJsonArray("items");
        if (requested == null || requested.size() == 0) throw new Refusal(422, "No items to issue");
        String moveOrder = str(request, "mo");
        if (moveOrder.isEmpty() || !linesOfOrder(moveOrder).isEmpty()) {
            throw new Refusal(422, "Invalid or existing move order number: " + moveOrder);
        }
        List<JsonObject> created = new ArrayList<>();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (JsonElement e : requested) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = findItem(str(entry, "item_code"));
            if (item == null) throw new Refusal(422, "Unknown item: " + str(entry, "item_code"));
            JsonObject line = newLine(user.get("company_id").getAsInt(), moveOrder, item,
                    entry.get("quantity").getAsString(), now);
            line.addProperty("reference", str(entry, "reference"));
            created.add(line);
        }
        lines.addAll(created);
        JsonObject answer = message("Issuance created");
        answer.addProperty("move_order_number", moveOrder);
        return answer;
    }

    private JsonObject incomingOrders(Map<String, String> query) {
        Map<String, Map<String, Double>> totals = new LinkedHashMap<>();
        for (JsonObject line : lines) {
            String status = str(line, "task_status");
            if (status.equals("Delivered") || status.equals("Closed") || status.equals("Cancelled")) continue;
            if (query.containsKey("company_id")
                    && !query.get("company_id").equals(line.get("company_id").getAsString())) continue;
            JsonObject item = findItem(str(line, "item_code"));
            if (item != findItem(query.get("item_code")) && item != findItem(query.get("san_code"))) continue;
            totals.computeIfAbsent(str(line, "move_order_number"), k -> new LinkedHashMap<>())
                    .merge(status, Double.parseDouble(str(line, "requested_qty")), Double::sum);
        }
        JsonObject byMoveOrder = new JsonObject();
        totals.forEach((moveOrder, byStatus) -> {
            JsonArray counts = new JsonArray();
            byStatus.forEach((status, total) -> {
                JsonObject count = new JsonObject();
                count.addProperty("move_order_number", moveOrder);
                count.addProperty("task_status", status);
                count.addProperty("total_qty", String.format(Locale.ROOT, "%.2f", total));
                counts.add(count);
            });
            byMoveOrder.add(moveOrder, counts);
        });
        JsonObject answer = new JsonObject();
        answer.add("counts_by_move_order", byMoveOrder);
        return answer;
    }

    private JsonObject saveReturn(JsonObject request) {
        if (str(request, "item_code").isEmpty()) throw new Refusal(422, "item_code is required");
        orderLines(str(request, "move_order_number"));
        JsonObject stored = request.deepCopy();
        stored.addProperty("id", returns.size() + 1);
        returns.add(stored);
        return message("Return saved");
    }

    /** A new Pending line of a move order; a quantity that is not a number is refused. */
    private static JsonObject newLine(int companyId, String moveOrder, JsonObject item, String quantity, String orderDate) {
        JsonObject line = new JsonObject();
        line.addProperty("company_id", companyId);
        line.addProperty("move_order_number", moveOrder);
        line.addProperty("item_code", str(item, "sap_code"));
        line.addProperty("requested_qty", quantity(quantity));
        line.addProperty("task_status", "Pending");
        line.addProperty("order_date", orderDate);
        return line;
    }

    private JsonObject findItem(String code) {
        if (code == null) return null;
        for (JsonObject item : items) {
            if (code.equals(str(item, "sap_code")) || code.equals(str(item, "san_code"))) return item;
        }
        return null;
    }

    private JsonObject knownItem(String code) {
        JsonObject item = findItem(code);
        if (item == null) throw new Refusal(404, "Item not found: " + code);
        return item;
    }

    private List<JsonObject> linesOfOrder(String moveOrder) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject line : lines) {
            if (str(line, "move_order_number").equals(moveOrder)) found.add(line);
        }
        return found;
    }

    private List<JsonObject> orderLines(String moveOrder) {
        List<JsonObject> found = linesOfOrder(moveOrder);
        if (found.isEmpty()) throw new Refusal(404, "Move order not found: " + moveOrder);
        return found;
    }

    /** The line of a move order whose item has the code given, SAP or SAN; null if none. */
    private JsonObject findLine(String moveOrder, String code) {
        JsonObject item = findItem(code);
        for (JsonObject line : orderLines(moveOrder)) {
            if (item != null && item == findItem(str(line, "item_code"))) return line;
        }
        return null;
    }

    private JsonObject knownLine(String moveOrder, String code) {
        JsonObject line = findLine(moveOrder, code);
        if (line == null) throw new Refusal(404, "Item " + code + " is not on move order " + moveOrder);
        return line;
    }

    /** A quantity as the server stores it, with two decimals; a non-number is refused. */
    private static String quantity(String text) {
        try {
            return String.format(Locale.ROOT, "%.2f", Double.parseDouble(text));
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal(422, "Invalid quantity: " + text);
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
