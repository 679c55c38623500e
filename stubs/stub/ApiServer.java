/*
 * A stand-in for the platform's API server, which commands the machines of Kubernetes clusters
 * and is not rebuilt here. It serves the v2 services endpoint on localhost, keeps the services it
 * is sent in memory and answers from them; every request must carry the token it was started with.
 * Start it with the port and the token as arguments:
 *   mvn -q test-compile exec:java -Dexec.mainClass=stub.ApiServer -Dexec.args="8080 secret"
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every request passes through one synchronized handler, so the service map and the saved
 * kubernetes are touched by one request at a time; the token is checked before the path. The part
 * of the path after the services prefix names the service ID and an optional action, and an empty
 * ID means the collection, which answers GET with a single page of every service whose resource,
 * cluster, namespace and project names match the query filters, and POST by creating a service
 * with a random UUID. Each PATCH keeps the kubernetes it replaces, so rollback restores only that
 * one step and then refuses until another PATCH.
 */
public class ApiServer {
    private static final String PREFIX = "/v2/services/";
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Map<String, ObjectNode> services = new LinkedHashMap<>();
    /** The kubernetes of each service as it was before its last PATCH. */
    private final Map<String, JsonNode> previousKubernetes = new HashMap<>();
    private final String token;
    private final HttpServer server;

    public ApiServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("API stand-in listening on http://localhost:" + apiServer.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(PREFIX);
            if (!("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, error("Invalid token."));
            } else if (at < 0) {
                reply(exchange, 404, error("Not found."));
            } else {
                String[] parts = path.substring(at + PREFIX.length()).split("/");
                route(exchange, parts[0], parts.length > 1 ? parts[1] : "");
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String id, String action) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (id.isEmpty()) {
            if (method.equals("GET")) {
                reply(exchange, 200, list(query));
            } else if (method.equals("POST")) {
                reply(exchange, 201, create(mapper.readTree(exchange.getRequestBody()), query.get("project_name")));
            } else {
                reply(exchange, 405, error("Method not allowed."));
            }
            return;
        }
        ObjectNode service = services.get(id);
        if (service == null) {
            reply(exchange, 404, error("Not found."));
            return;
        }
        ObjectNode resource = (ObjectNode) service.get("resource");
        switch (method + " " + action) {
            case "GET ":
                break;
            case "PATCH ":
                JsonNode body = mapper.readTree(exchange.getRequestBody());
                previousKubernetes.put(id, service.get("kubernetes"));
                if (body.has("kubernetes")) {
                    service.set("kubernetes", body.get("kubernetes"));
                }
                if (body.has("resource")) {
                    resource.setAll((ObjectNode) body.get("resource"));
                }
                resource.put("updated_at", now());
                break;
            case "PUT rollback":
                if (!previousKubernetes.containsKey(id)) {
                    reply(exchange, 400, error("Nothing to roll back."));
                    return;
                }
                service.set("kubernetes", previousKubernetes.remove(id));
                resource.put("updated_at", now());
                break;
            case "PUT start":
                resource.put("status", "Running");
                break;
            case "PUT stop":
                resource.put("status", "Stopped");
                break;
            case "DELETE ":
                services.remove(id);
                previousKubernetes.remove(id);
                reply(exchange, 204, null);
                return;
            default:
                reply(exchange, 405, error("Method not allowed."));
                return;
        }
        reply(exchange, 200, service);
    }

    /** One page holding every service that matches the filters; an empty filter matches all. */
    private ObjectNode list(Map<String, String> query) {
        ArrayNode results = mapper.createArrayNode();
        for (ObjectNode service : services.values()) {
            if (matches(query.get("name"), service.path("resource"))
                    && matches(query.get("cluster"), service.path("cluster"))
                    && matches(query.get("namespace"), service.path("namespace"))
                    && matches(query.get("project_name"), service.path("project"))) {
                results.add(service);
            }
        }
        ObjectNode page = mapper.createObjectNode();
        page.put("count", results.size()).putNull("next").putNull("previous")
                .put("page_size", results.size()).put("num_pages", 1).set("results", results);
        return page;
    }

    private static boolean matches(String filter, JsonNode reference) {
        return filter == null || filter.isEmpty() || filter.equals(reference.path("name").asText());
    }

    private ObjectNode create(JsonNode body, String projectName) {
        ObjectNode resource = mapper.createObjectNode();
        if (body.has("resource")) {
            resource.setAll((ObjectNode) body.get("resource"));
        }
        String id = UUID.randomUUID().toString();
        String createdAt = now();
        resource.put("uuid", id).put("status", "Running").put("created_at", createdAt).put("updated_at", createdAt);

        ObjectNode service = mapper.createObjectNode();
        service.put("type", "service");
        service.set("resource", resource);
        service.set("cluster", body.get("cluster"));
        service.set("namespace", body.get("namespace"));
        if (projectName != null) {
            service.set("project", mapper.createObjectNode().put("name", projectName));
        }
        service.set("kubernetes", body.get("kubernetes"));
        services.put(id, service);
        return service;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static ObjectNode error(String detail) {
        return mapper.createObjectNode().put("detail", detail);
    }

    private static void reply(HttpExchange exchange, int code, JsonNode body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
