// Stand-in for the Ride-O API server (https://shuttle.example/) that the app's ApiInterface talks to.
// It serves HTTPS on this machine only, keeps its state in memory and seeds it from stubs/data/api.json.
package ride_o.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class RideOApiServer {

    private static final String API = "/api/v1/";
    private static final String TRUST_STORE_PASSWORD = "ride-o";

    private static RideOApiServer instance;

    /** What the app sent with a change of points or a cancellation. */
    public static class Sent {
        public final String parentId;
        public final int passengerId;
        public final JsonObject body;

        Sent(String parentId, int passengerId, JsonObject body) {
            this.parentId = parentId;
            this.passengerId = passengerId;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final String seedFile;
    private final MockWebServer server = new MockWebServer();
    private String baseUrl;
    private boolean reachable = true;

    private List<JsonObject> parents = new ArrayList<>();
    private Map<String, JsonObject> tokens = new HashMap<>();
    private List<JsonObject> feedbacks = new ArrayList<>();
    private List<Sent> pointChanges = new ArrayList<>();
    private List<Sent> cancellations = new ArrayList<>();

    private RideOApiServer(String seedFile) {
        this.seedFile = seedFile;
    }

    public static synchronized RideOApiServer start() {
        if (instance != null) {
            return instance;
        }
        RideOApiServer s = new RideOApiServer(System.getProperty("ride_o.api.seed", "stubs/data/api.json"));
        s.reset();
        try {
            HeldCertificate root = new HeldCertificate.Builder()
                    .certificateAuthority(0)
                    .commonName("Ride-O stand-in root")
                    .ecdsa256()
                    .build();
            HeldCertificate localhost = new HeldCertificate.Builder()
                    .commonName("localhost")
                    .addSubjectAlternativeName("localhost")
                    .ecdsa256()
                    .signedBy(root)
                    .build();
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(localhost)
                    .build();
            writeTrustStore(root);

            s.server.useHttps(serverCertificates.sslSocketFactory(), false);
            s.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return s.handle(request);
                }
            });
            s.server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (Exception e) {
            throw new IllegalStateException("Ride-O API stand-in did not start", e);
        }
        s.baseUrl = "https://localhost:" + s.server.getPort() + "/";
        System.setProperty("ride_o.api.url", s.baseUrl);
        instance = s;
        return s;
    }

    // The app's OkHttpClient uses the platform's default trust manager, which reads these properties.
    private static void writeTrustStore(HeldCertificate root) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("ride-o-root", root.certificate());
        File file = File.createTempFile("ride-o-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public synchronized void reset() {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + seedFile, e);
        }
        parents = new ArrayList<>();
        for (JsonElement p : seed.getAsJsonArray("parents")) {
            parents.add(p.getAsJsonObject());
        }
        tokens = new HashMap<>();
        feedbacks = new ArrayList<>();
        pointChanges = new ArrayList<>();
        cancellations = new ArrayList<>();
        reachable = true;
    }

    /** While false, each request's connection is dropped unanswered, as a network failure would. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<Sent> pointChanges() {
        return new ArrayList<>(pointChanges);
    }

    public synchronized List<Sent> cancellations() {
        return new ArrayList<>(cancellations);
    }

    /** The fcm id last stored for the parent with this id, or null. */
    public synchronized String fcmId(String parentId) {
        return text(findParent(parentId), "fcm_id");
    }

    /** The f_uid the parent with this id last logged in with, or null. */
    public synchronized String fUid(String parentId) {
        return text(findParent(parentId), "f_uid");
    }

    public synchronized boolean isTokenLive(String token) {
        return tokens.containsKey(token);
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        if (!reachable) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String call = request.getMethod() + " " + (path.startsWith(API) ? path.substring(API.length()) : path);
        JsonObject body = parseBody(request);

        if (call.equals("POST user/check/phone/number/")) {
            if (findParent(text(body, "mobile_code"), text(body, "mobile")) == null) {
                return reply(404, message("This phone number is not registered"));
            }
            return reply(200, message("Phone number is registered"));
        }
        if (call.equals("POST user/login/")) {
            JsonObject parent = findParent(text(body, "mobile_code"), text(body, "mobile"));
            if (parent == null) {
                return reply(401, message("No account for this mobile number"));
            }
            parent.addProperty("f_uid", text(body, "f_uid"));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, parent);
            JsonObject out = message("Logged in");
            out.addProperty("auth_token", token);
            out.add("passengers", parent.get("passengers").deepCopy());
            out.add("first_name", parent.get("first_name"));
            out.add("id", parent.get("id"));
            return reply(201, out);
        }

        JsonObject parent = tokens.get(request.getHeader("Authorization"));
        if (!isKnown(call)) {
            return reply(404, new JsonObject());
        }
        if (parent == null) {
            return reply(401, message("Invalid token"));
        }

        if (call.equals("GET user/me/")) {
            JsonObject out = new JsonObject();
            out.add("passengers", parent.get("passenger_details").deepCopy());
            out.add("push_notification", parent.get("push_notification"));
            return reply(200, out);
        }
        if (call.equals("GET notifications/get/")) {
            JsonArray all = parent.getAsJsonArray("notifications");
            String limit = url.queryParameter("limit");
            int n = limit == null ? all.size() : Integer.parseInt(limit);
            JsonArray results = new JsonArray();
            for (int i = 0; i < all.size() && i < n; i++) {
                results.add(all.get(i).deepCopy());
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", all.size());
            out.add("next", null);
            out.add("previous", null);
            out.add("results", results);
            return reply(200, out);
        }
        if (call.equals("POST notifications/read/")) {
            String messageId = text(body, "message_id");
            for (JsonElement e : parent.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (messageId == null || messageId.isEmpty() || messageId.equals(text(n, "message_id"))) {
                    n.addProperty("is_read", true);
                }
            }
            return reply(200, new JsonObject());
        }
        if (call.equals("POST notifications/clear/")) {
            parent.add("notifications", new JsonArray());
            return reply(200, new JsonObject());
        }
        if (call.equals("POST notifications/switch")) {
            parent.addProperty("push_notification", !parent.get("push_notification").getAsBoolean());
            return reply(200, new JsonObject());
        }
        if (call.equals("POST user/update/fcm/id/")) {
            parent.addProperty("fcm_id", text(body, "fcm_id"));
            return reply(200, new JsonObject());
        }
        if (call.equals("POST user/logout/")) {
            tokens.remove(request.getHeader("Authorization"));
            return reply(201, new JsonObject());
        }
        if (call.equals("POST vehicle/feedback")) {
            feedbacks.add(body);
            return reply(201, new JsonObject());
        }
        // What is left: vehicle/change/today/points/{id} and vehicle/cancel/today/trip/{id}.
        int id;
        try {
            id = Integer.parseInt(call.substring(call.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return reply(404, new JsonObject());
        }
        if (!hasPassenger(parent, id)) {
            return reply(404, message("Not your passenger"));
        }
        Sent sent = new Sent(text(parent, "id"), id, body);
        if (call.startsWith("POST vehicle/change/today/points/")) {
            pointChanges.add(sent);
        } else {
            cancellations.add(sent);
        }
        return reply(200, new JsonObject());
    }

    private static boolean isKnown(String call) {
        return call.equals("GET user/me/")
                || call.equals("GET notifications/get/")
                || call.equals("POST notifications/read/")
                || call.equals("POST notifications/clear/")
                || call.equals("POST notifications/switch")
                || call.equals("POST user/update/fcm/id/")
                || call.equals("POST user/logout/")
                || call.equals("POST vehicle/feedback")
                || call.matches("POST vehicle/change/today/points/[^/]+")
                || call.matches("POST vehicle/cancel/today/trip/[^/]+");
    }

    private JsonObject parseBody(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        JsonObject body = text.isEmpty() ? null : gson.fromJson(text, JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private JsonObject findParent(String mobileCode, String mobile) {
        for (JsonObject p : parents) {
            if (text(p, "mobile_code").equals(mobileCode) && text(p, "mobile").equals(mobile)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject findParent(String parentId) {
        for (JsonObject p : parents) {
            if (text(p, "id").equals(parentId)) {
                return p;
            }
        }
        return null;
    }

    private static boolean hasPassenger(JsonObject parent, int id) {
        for (JsonElement e : parent.getAsJsonArray("passenger_details")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject o, String key) {
        if (o == null || o.get(key) == null || o.get(key).isJsonNull()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status_message", text);
        return o;
    }

    private static MockResponse reply(int code, JsonObject body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }
}
