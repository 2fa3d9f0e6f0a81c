package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendalia.ssp.base.utils.KeyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ad service (SSP) that the ad SDK (com.zendalia.ssp) talks to: a plain HTTP server
 * on 127.0.0.1 at a free port; start() points the SDK at it through the system property "ssp.server"
 * (HttpUrlSetting). It decrypts each request with the key the SDK shares (KeyUtil) to learn the ad slot,
 * and answers from its slot table: the slot config (/ssp/config: the slot's strategy, which network
 * serves it and the backup), the ad (/ssp/ad: one ad of the slot's type, with the fields its format
 * reads), the close report (/ssp/close). It counts the tracker URLs it hands out (/track/KIND) and
 * serves a placeholder image per ad type (/img/TYPE.png) and a short video (/video/ad.mp4).
 */
public final class AdServer {

    /** The app's slots (ad/AdManager.kt): its native ad goes to TopOn, with Pangle as backup. */
    public static final String NATIVE_SLOT = "vjd28tzaf";
    public static final String INSERT_SLOT = "fenlpy7dz";
    private static final String APP_ID = "3";

    private static final int[] COLOURS = {0xFF3A6EA5, 0xFFE07B39, 0xFF4CAF50, 0xFF8E44AD, 0xFF607D8B, 0xFFC0392B, 0xFF16A085};

    /** One ad slot: its ad type (ConstantPool.AdType numbers) and what the server answers for it. */
    public static final class Slot {
        public final int adType;
        /** Who serves the slot: NUBIA (this server), TOPON or PANGLE; and the backup, or null. */
        public String dspCode = "NUBIA";
        public String backupDspCode;
        /** The network's placement for the main strategy: null for one the server names, "" for none. */
        public String dspAdslotId;
        /** Share (percent) of requests the main strategy gets; the rest go to the backup. */
        public int per = 100;
        /** is_imp 2: the slot shows no ads. */
        public boolean disabled;
        /** The answer's error_code (0: an ad). */
        public int errorCode;
        /** How long the answer takes, and the time (s) the SDK is told to wait for it (rqto). */
        public long delayMillis;
        public int timeoutSeconds = 3;
        /** is_cache: the SDK keeps the ad. */
        public boolean cache;

        Slot(int adType) {
            this.adType = adType;
        }
    }

    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, Slot> mSlots = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> mCounts = new ConcurrentHashMap<>();
    private int mRequestId;

    private AdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        Slot nativeSlot = slot(NATIVE_SLOT, 4);
        nativeSlot.dspCode = "TOPON";
        nativeSlot.backupDspCode = "PANGLE";
        slot(INSERT_SLOT, 2);
        mServer.createContext("/ssp/config", exchange -> answer(exchange, () -> config(exchange)));
        mServer.createContext("/ssp/ad", exchange -> answer(exchange, () -> ad(exchange)));
        mServer.createContext("/ssp/close", exchange -> {
            increment("close");
            reply(exchange, "{\"request_id\":\"" + nextRequestId() + "\",\"error_code\":0}");
        });
        mServer.createContext("/track/", exchange -> {
            increment(exchange.getRequestURI().getPath().substring("/track/".length()));
            reply(exchange, "{\"code\":0}");
        });
        mServer.createContext("/img/", exchange -> reply(exchange, "image/png", png(exchange)));
        mServer.createContext("/video/", exchange -> reply(exchange, "video/mp4",
                Files.readAllBytes(new File("stubs/adserver/ad.mp4").toPath())));
    }

    /** Starts a server and points the SDK at it. */
    public static AdServer start() throws IOException {
        AdServer server = new AdServer();
        server.mServer.start();
        System.setProperty("ssp.server", server.mBase);
        return server;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty("ssp.server");
    }

    /** The slot of that id, added with that ad type if the table lacks it. */
    public Slot slot(String id, int adType) {
        return mSlots.computeIfAbsent(id, key -> new Slot(adType));
    }

    /** How many times the trackers of that kind (imp, clk, exposure, imperror, landing, dspreq, dspimp, dspclick) close reports (close) or ad requests (ad) were reached. */
    public int count(String kind) {
        AtomicInteger count = mCounts.get(kind);
        return count == null ? 0 : count.get();
    }

    private void increment(String kind) {
        mCounts.computeIfAbsent(kind, key -> new AtomicInteger()).incrementAndGet();
    }

    private synchronized String nextRequestId() {
        return "standin-" + ++mRequestId;
    }

    private String config(HttpExchange exchange) throws Exception {
        JSONObject request = request(exchange);
        String id = request.getString("adslot_id");
        Slot slot = mSlots.get(id);
        JSONArray strategies = new JSONArray();
        if (slot != null) {
            JSONObject strategy = new JSONObject().put("adslot_id", id).put("app_id", APP_ID)
                    .put("is_imp", slot.disabled ? 2 : 1).put("dsp_info", dspInfo(id, slot.dspCode, slot.per));
            if (slot.dspAdslotId != null) {
                strategy.getJSONObject("dsp_info").put("dsp_adslot_id", slot.dspAdslotId);
            }
            if (slot.backupDspCode != null) {
                strategy.put("bk_dsp_info", dspInfo(id, slot.backupDspCode, 100));
            }
            strategies.put(strategy);
        }
        JSONObject tracker = new JSONObject().put("req", mBase + "/track/dspreq")
                .put("imp", mBase + "/track/dspimp?r=${REQUEST_ID}&s=${ADSLOT_ID}")
                .put("click", mBase + "/track/dspclick?r=${REQUEST_ID}&s=${ADSLOT_ID}");
        return new JSONObject().put("data", new JSONObject().put("tracker", tracker)
                .put("adslot_strategies", strategies)).toString();
    }

    private static JSONObject dspInfo(String id, String dspCode, int per) throws JSONException {
        return new JSONObject().put("adslot_id", id).put("dsp_code", dspCode).put("dsp_adslot_id", dspCode.toLowerCase() + "-" + id)
                .put("dsp_app_id", "standin").put("dsp_app_key", "standin").put("per", per);
    }

    private String ad(HttpExchange exchange) throws Exception {
        increment("ad");
        String id = request(exchange).getJSONObject("adslot").getString("adslot_id");
        Slot slot = mSlots.get(id);
        if (slot != null && slot.delayMillis > 0) {
            Thread.sleep(slot.delayMillis);
        }
        JSONObject answer = new JSONObject().put("request_id", nextRequestId());
        if (slot == null || slot.errorCode != 0) {
            return answer.put("error_code", slot == null ? 6 : slot.errorCode).toString();
        }
        String title = "Stand-in ad " + id;
        String image = mBase + "/img/" + slot.adType + ".png";
        JSONObject ad = new JSONObject().put("adslot_id", id).put("ad_type", slot.adType).put("interaction_type", 1)
                .put("w", 640).put("h", 360).put("ad_identify", 2).put("is_cache", slot.cache ? 1 : 0)
                .put("rqto", slot.timeoutSeconds).put("rdto", slot.timeoutSeconds).put("ctop", slot.timeoutSeconds)
                .put("clkurl", mBase + "/track/landing?s=" + id).put("landing_url", mBase + "/track/landing?s=" + id)
                .put("imptrackers", tracker("imp", id)).put("clktrackers", tracker("clk", id))
                .put("exposuretrackers", tracker("exposure", id)).put("imperrors", tracker("imperror", id));
        switch (slot.adType) {
            case 4: // native
                ad.put("creative_type", 5).put("nativ", new JSONObject().put("type", 2).put("title", title)
                        .put("sub_title", "Free up space").put("imgurl", new JSONArray().put(image)).put("source", "standin"));
                break;
            case 5: // search
                ad.put("creative_type", 101).put("search", new JSONObject().put("type", 2).put("title", title)
                        .put("sub_title", "Free up space").put("imgurl", new JSONArray().put(image)).put("source", "standin"));
                break;
            case 6: // lock screen
                ad.put("creative_type", 3).put("mix", new JSONObject().put("title", title).put("sub_title", "Free up space")
                        .put("imgurl", image).put("acimgurl", image).put("bg_color", "#FFFFFF").put("text_color", "#000000"));
                break;
            case 7: // reward video
                ad.put("creative_type", 6).put("imgurl", mBase + "/video/ad.mp4")
                        .put("video", new JSONObject().put("title", title).put("duration", 1).put("format", "mp4"));
                break;
            default: // banner, insert, splash: one image
                ad.put("creative_type", 2).put("imgurl", image);
        }
        return answer.put("error_code", 0).put("expiration_time", 600).put("get_ad_in_same_view_interval", 0)
                .put("adms", new JSONArray().put(ad)).toString();
    }

    private JSONArray tracker(String kind, String id) {
        return new JSONArray().put(mBase + "/track/" + kind + "?s=" + id + "&ts=__TS__");
    }

    /** The request's JSON: reqjson, AES as KeyUtil.encryptAES makes it with the cuid the URL names. */
    private static JSONObject request(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String md5 = KeyUtil.getMD5(KeyUtil.getPrivateKey() + query.get("cuid"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.substring(md5.length() / 2).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(KeyUtil.getIVKey().getBytes(StandardCharsets.UTF_8)));
        byte[] json = cipher.doFinal(Base64.getMimeDecoder().decode(query.get("reqjson")));
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    /** A 64 x 36 PNG of one solid colour, one colour per ad type (/img/TYPE.png). */
    private static byte[] png(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        int colour = COLOURS[Math.abs(name.hashCode()) % COLOURS.length];
        int width = 64, height = 36;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        new DataOutputStream(header).writeInt(width);
        new DataOutputStream(header).writeInt(height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        reply(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A request the server can't read gets an empty answer. */
    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        String json;
        try {
            json = answer.get();
        } catch (Exception e) {
            json = "";
        }
        reply(exchange, json);
    }

    private interface Answer {
        String get() throws Exception;
    }
}
