package com.bravefen.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the genomics lab's REST API (HTTPS with the self-signed certificate of lab/, behind a subscription
 * key). GetToken issues bearer tokens for the lab user; newTRFRequest, updateTRF and addBiopsyDoc take the TRF or
 * biopsy sheet from their headers, addSupplementDoc a Base64 document from its body; each answers the TRF id, a new
 * one for a new TRF. A TRF without the patient's name, a biopsy sheet without its body or a document that is no
 * Base64 gets 400, an unknown or expired token 401. It keeps every request it got, with the status it answered.
 * The credentials are the stored values of the pool configuration (Cril.d passes them on unchanged).
 */
public class GenomicsLabStub {

    public static final String USER_NAME = "ims-lab-user";
    public static final String PASSWORD = "lab-password";
    public static final String SUBSCRIPTION_KEY = "lab-subscription-key";

    /** One request that the stand-in got, and the status it answered. */
    public static final class Received {
        public final String path;
        public final Headers headers;
        public final String body;
        public final int status;

        Received(String path, Headers headers, String body, int status) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpsServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger trfNumbers = new AtomicInteger(1000);
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public GenomicsLabStub(int port) throws IOException, GeneralSecurityException {
        char[] password = "ims-lab".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = GenomicsLabStub.class.getResourceAsStream("/lab/lab-keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        GenomicsLabStub stub = new GenomicsLabStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        stub.start();
        System.out.println("Genomics lab stand-in listening on https://localhost:" + stub.getPort());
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

    /** Every token issued so far expires. */
    public void expireTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"message\":\"POST only\"}";
        } else if (!SUBSCRIPTION_KEY.equals(headers.getFirst("Ocp-Apim-Subscription-Key"))) {
            status = 401;
            answer = "{\"message\":\"Access denied due to invalid subscription key.\"}";
        } else if ("/api/Authentication/GetToken".equals(path)) {
            if (USER_NAME.equals(headers.getFirst("UserName")) && PASSWORD.equals(headers.getFirst("Password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                status = 200;
                answer = "{\"accessToken\":\"" + token + "\",\"tokenType\":\"Bearer\"}";
            } else {
                status = 401;
                answer = "{\"message\":\"Unknown user or password.\"}";
            }
        } else if (!tokens.contains(String.valueOf(headers.getFirst("Authorization")).replaceFirst("^Bearer ", ""))) {
            status = 401;
            answer = "{\"message\":\"The token is unknown or expired.\"}";
        } else {
            String trfId = trfId(path, headers, body);
            status = trfId == null ? 400 : trfId.isEmpty() ? 404 : 200;
            answer = status == 200 ? "{\"trfid\":\"" + trfId + "\"}"
                    : "{\"message\":\"" + (status == 400 ? "Bad request" : "Not found") + "\"}";
        }
        received.add(new Received(path, headers, body, status));
        System.out.println("Genomics lab stand-in: POST " + path + " answered " + status);
        ServiceManagerStub.reply(exchange, status, answer);
    }

    /** The TRF id that a call is answered with; null for a request that lacks its data, "" for an unknown path. */
    private String trfId(String path, Headers headers, String body) {
        switch (path) {
            case "/api/TRFs/newTRFRequest":
                return hasPatientName(headers.getFirst("trfMessageBody")) ? "TRF-" + trfNumbers.incrementAndGet() : null;
            case "/api/TRFs/updateTRF":
                return hasPatientName(headers.getFirst("trfMessageBody")) ? blankToNull(headers.getFirst("trfProcessID"))
                        : null;
            case "/api/TRFs/addBiopsyDoc":
                return json(headers.getFirst("biopsyMessageBody")).path("PatientInformation").isObject()
                        ? blankToNull(headers.getFirst("trfId")) : null;
            case "/api/TRFs/addSupplementDoc":
                return isBase64(body) && headers.getFirst("fileName") != null ? blankToNull(headers.getFirst("trfID"))
                        : null;
            default:
                return "";
        }
    }

    private static boolean hasPatientName(String trf) {
        JsonNode patient = json(trf).path("TRF").path("PatientInformation");
        return !patient.path("FirstName").asText().isBlank() && !patient.path("LastName").asText().isBlank();
    }

    private static JsonNode json(String text) {
        try {
            return text == null ? JSON.missingNode() : JSON.readTree(text);
        } catch (IOException e) {
            return JSON.missingNode();
        }
    }

    private static boolean isBase64(String body) {
        try {
            return !body.isBlank() && Base64.getDecoder().decode(body.trim()).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }
}
