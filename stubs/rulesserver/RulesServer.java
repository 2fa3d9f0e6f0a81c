package rulesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cleanup SDK's rules server and the OSS bucket it hands out, which can't be had.
 * On 127.0.0.1 at a free port it answers the version check (POST CHECK_PATH, both the request of
 * RulesManager and that of UpgradeSdkController): a request whose sign is not
 * SHA-256(apiKey + apiSecret) of the credentials it holds gets HTTP 401; otherwise it compares the
 * versionCode sent with that of its rules file (read at start, with the file's md5 in the form
 * KeyStoreUtils gives) and, when its own is higher, names the file as an OSS object with fresh
 * temporary credentials and itself as the endpoint. A GET of the object signed with those
 * credentials serves the file as it is on disk then. start() points the SDK at it (system property
 * URL_PROPERTY).
 */
public final class RulesServer {
    /**
     * The stand-in rules engine's credentials (stubs/ztecleanupsdk/ztecleanupsdk.c).
     */
    public static final String API_KEY = "stand-in-api-key";
    public static final String API_SECRET = "stand-in-api-secret";
    public static final String URL_PROPERTY = "rules.server.url";
    private static final String CHECK_PATH = "/strategy/check/cleanup.rules";
    private static final String BUCKET = "cleanup-rules";
    private static final String OBJECT_KEY = "rules/A10000.dat";
    private static final Pattern VERSION_CODE = Pattern.compile("(?m)^\\s*setting\\s+versionCode\\s+(\\d+)\\s*$");

    private final HttpServer mServer;
    private final File mRules;
    private final String mApiKey;
    private final String mSign;
    private final int mVersionCode;
    private final String mMd5;
    private final String mAccessKeyId = UUID.randomUUID().toString();
    private final String mAccessKeySecret = UUID.randomUUID().toString();
    private final String mToken = UUID.randomUUID().toString();

    private RulesServer(File rules, String apiKey, String apiSecret) throws IOException {
        byte[] content = Files.readAllBytes(rules.toPath());
        Matcher matcher = VERSION_CODE.matcher(new String(content, StandardCharsets.UTF_8));
        if (!matcher.find()) {
            throw new IOException("no versionCode in " + rules);
        }
        mRules = rules;
        mVersionCode = Integer.parseInt(matcher.group(1));
        mMd5 = String.format(Locale.ENGLISH, "%032X", new BigInteger(1, digest("MD5", content)));
        mApiKey = apiKey;
        mSign = String.format(Locale.ENGLISH, "%064x", new BigInteger(1, digest("SHA-256", (apiKey + apiSecret).getBytes(StandardCharsets.UTF_8))));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(CHECK_PATH, this::check);
        mServer.createContext("/" + BUCKET + "/", this::download);
        mServer.start();
    }

    /**
     * Serves this rules file to the SDK's own credentials and points the SDK at it.
     */
    public static RulesServer start(File rules) throws IOException {
        return start(rules, API_KEY, API_SECRET);
    }

    /**
     * Serves the rules file to requests signed with the given credentials.
     */
    public static RulesServer start(File rules, String apiKey, String apiSecret) throws IOException {
        RulesServer server = new RulesServer(rules, apiKey, apiSecret);
        System.setProperty(URL_PROPERTY, server.address() + CHECK_PATH);
        return server;
    }

    public void stop() {
        System.clearProperty(URL_PROPERTY);
        mServer.stop(0);
    }

    private String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(in).getAsJsonObject();
        }
        if (!mApiKey.equals(text(request, "apiKey")) || !mSign.equals(text(request, "sign"))) {
            reply(exchange, 401, "{\"code\":401,\"message\":\"invalid sign\"}");
            return;
        }
        JsonObject credential = new JsonObject();
        credential.addProperty("accessKeyId", mAccessKeyId);
        credential.addProperty("accessKeySecret", mAccessKeySecret);
        credential.addProperty("bucketName", BUCKET);
        credential.addProperty("endPoint", address());
        credential.addProperty("expire", String.valueOf(System.currentTimeMillis() + 3600_000L));
        credential.addProperty("securityToken", mToken);
        JsonObject data;
        if (request.has("dataList")) {
            JsonArray files = new JsonArray();
            for (JsonElement entry : request.getAsJsonArray("dataList")) {
                JsonObject file = describe(entry.getAsJsonObject().get("versionCode").getAsInt());
                file.add("businessType", entry.getAsJsonObject().get("businessType"));
                file.add("fileType", entry.getAsJsonObject().get("fileType"));
                files.add(file);
            }
            data = new JsonObject();
            data.add("dataList", files);
        } else {
            data = describe(request.get("versionCode").getAsInt());
        }
        data.add("credential", credential);
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("message", "");
        response.add("data", data);
        reply(exchange, 200, response.toString());
    }

    private JsonObject describe(int versionCode) {
        JsonObject file = new JsonObject();
        file.addProperty("versionCode", String.valueOf(mVersionCode));
        file.addProperty("hasNewVersion", mVersionCode > versionCode);
        if (mVersionCode > versionCode) {
            file.addProperty("downloadUrl", OBJECT_KEY);
            file.addProperty("md5", mMd5);
        }
        return file;
    }

    /**
     * Checks the request's OSS signature: HMAC-SHA1, under the secret handed out, of the method,
     * the (empty) Content-MD5 and Content-Type, the date, the security token and the resource.
     */
    private void download(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath();
        String toSign = exchange.getRequestMethod() + "\n\n\n" + exchange.getRequestHeaders().getFirst("Date")
                + "\nx-oss-security-token:" + mToken + "\n" + resource;
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mAccessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (!resource.equals("/" + BUCKET + "/" + OBJECT_KEY)) {
            reply(exchange, 404, "");
        } else if (!("OSS " + mAccessKeyId + ":" + signature).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !mToken.equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
            reply(exchange, 403, "");
        } else {
            byte[] body = Files.readAllBytes(mRules.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static byte[] digest(String algorithm, byte[] input) {
        try {
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
