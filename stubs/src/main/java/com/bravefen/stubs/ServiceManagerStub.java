package com.bravefen.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bravefen.stubs.signin.SignInStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the service manager and the other cloud services of the IMS client (a JDK HttpServer on this
 * machine). It always refuses the licence check (POST .../tenantPool/{id}/validate), serves the tenant pool's
 * configuration (GET .../tenantPool/{id}/configuration) from pool-configuration.json, plays the messaging service's
 * SMS numbers per tenant (GET .../number/by-tenant?tenantId=) from the same file, answers
 * GET .../lab-setup/getLabSetupDetail/{fileId} with the lab setup last saved under that file id
 * (POST .../lab-setup/save), serves the sign-in stand-in's JWKS (GET /.well-known/jwks.json), plays a
 * workstation's release client (POST /ims/noah/trigger), and keeps and prints every other request, so that a run
 * can read them back from GET /stub/received. A port in the pool configuration written ${name} (a listener of the
 * program, or a stand-in that a run starts) is the system property of that name, or else a free port of this
 * machine, chosen once and printed; a setting written ${name:default} is the system property, or else the default.
 */
public class ServiceManagerStub {

    /** One request that the stand-in was sent. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final Pattern FILE_ID = Pattern.compile("\"fileId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern PORT = Pattern.compile("\\$\\{([\\w.]+)(?::([^}]*))?}");

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> labSetups = new ConcurrentHashMap<>();
    private final Map<String, String> ports = new ConcurrentHashMap<>();

    public ServiceManagerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ServiceManagerStub stub = new ServiceManagerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        stub.start();
        System.out.println("Service manager stand-in listening on port " + stub.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Received> getReceived() {
        return received;
    }

    /** The port that the pool configuration names ${name}. */
    public int port(String name) {
        return Integer.parseInt(ports.computeIfAbsent(name, key -> {
            String port = System.getProperty(key);
            if (port == null) {
                try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    port = String.valueOf(free.getLocalPort());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            System.out.println("Pool configuration: " + key + "=" + port);
            return port;
        }));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(method) && path.matches(".*/tenantPool/[^/]+/validate")) {
            System.out.println("Refused the licence validation: " + body);
            reply(exchange, 403, "This machine is not licensed for the tenant pool.");
            return;
        }
        if ("GET".equals(method) && path.matches(".*/tenantPool/[^/]+/configuration")) {
            Matcher port = PORT.matcher(resource("pool-configuration.json"));
            StringBuilder configuration = new StringBuilder();
            while (port.find()) {
                port.appendReplacement(configuration, Matcher.quoteReplacement(port.group(2) == null
                        ? String.valueOf(port(port.group(1))) : System.getProperty(port.group(1), port.group(2))));
            }
            reply(exchange, 200, port.appendTail(configuration).toString());
            return;
        }
        if ("GET".equals(method) && path.endsWith("/number/by-tenant")) {
            reply(exchange, 200, smsNumbers(exchange.getRequestURI().getQuery()));
            return;
        }
        if ("GET".equals(method) && path.matches(".*/lab-setup/getLabSetupDetail/[^/]+")) {
            received.add(new Received(method, path, exchange.getRequestURI().getRawQuery(), body));
            String saved = labSetups.get(path.substring(path.lastIndexOf('/') + 1));
            reply(exchange, saved == null ? 404 : 200, saved == null ? "" : "{\"labSetupData\":" + saved + "}");
            return;
        }
        Matcher fileId = FILE_ID.matcher(body);
        if ("POST".equals(method) && path.endsWith("/lab-setup/save") && fileId.find()) {
            labSetups.put(fileId.group(1), body);
        }
        if ("GET".equals(method) && path.endsWith("/.well-known/jwks.json")) {
            // the sign-in stand-in's public key, at the issuer's JWKS address
            try {
                reply(exchange, 200, SignInStub.jwks());
            } catch (GeneralSecurityException e) {
                reply(exchange, 500, e.getMessage());
            }
            return;
        }
        if ("POST".equals(method) && "/ims/noah/trigger".equals(path)) {
            // a workstation's release client: it starts the Noah exe and answers what it started
            received.add(new Received(method, path, exchange.getRequestURI().getRawQuery(), body));
            Matcher bespId = Pattern.compile("\"bespId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            reply(exchange, 200, "Noah triggered for besp id " + (bespId.find() ? bespId.group(1) : ""));
            return;
        }
        if ("GET".equals(method) && "/stub/received".equals(path)) {
            StringBuilder json = new StringBuilder("[");
            for (Received r : received) {
                json.append(json.length() > 1 ? "," : "").append("{\"method\":").append(quote(r.method))
                        .append(",\"path\":").append(quote(r.path)).append(",\"query\":").append(quote(r.query))
                        .append(",\"body\":").append(quote(r.body)).append('}');
            }
            reply(exchange, 200, json.append(']').toString());
            return;
        }
        received.add(new Received(method, path, exchange.getRequestURI().getRawQuery(), body));
        System.out.println("Received " + method + " " + exchange.getRequestURI() + " " + body);
        if ("POST".equals(method) && path.endsWith("/add_patient")) {
            // EngagedMD's add_patient API: Basic authorization; a patient without practice, EMR id, names, e-mail or
            // birthday is refused with 400 and no body, a patient taken is answered with an empty body.
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            boolean complete = Stream.of("practiceId", "emrId", "firstName", "lastName", "email", "birthday")
                    .allMatch(field -> body.matches("(?s).*\"" + field + "\"\\s*:\\s*\"[^\"]+\".*"));
            reply(exchange, authorization == null || !authorization.startsWith("Basic ") ? 401 : complete ? 200 : 400, "");
            return;
        }
        reply(exchange, 200, "");
    }

    /**
     * The messaging service's SMS numbers of the tenant that the query names (tenantId=...), latest first: the
     * smsNumbers of the tenant's SMS_SERVICE configuration in pool-configuration.json.
     */
    private static String smsNumbers(String query) throws IOException {
        for (JsonNode tenant : new ObjectMapper().readTree(resource("pool-configuration.json"))) {
            if (query != null && Arrays.asList(query.split("&")).contains("tenantId=" + tenant.path("tenantId").asText())) {
                JsonNode numbers = tenant.path("serviceConfigurations").path("SMS_SERVICE").path("smsNumbers");
                return numbers.isArray() ? numbers.toString() : "[]";
            }
        }
        return "[]";
    }

    /** A file of the stand-in, from the classpath. */
    static String resource(String name) throws IOException {
        try (InputStream in = ServiceManagerStub.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                + '"';
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
