/*
 * Runs RequestAdManager against an HttpServer on the loopback interface, whose /ssp/ad answer each
 * test sets in mAdResponse and whose /ssp/config answer is a fixed strategy for SLOT. setUp starts
 * the server on a free port and points the SDK at it through the "ssp.server" system property
 * before Utils.init; tearDown stops the server and clears the property, so each test gets its own
 * server. request() passes a Result as the listener and polls it while idling the main looper. The
 * two config tests call insOrUpSlotConfig and getAdConfig directly and read back the stored
 * AdSlotConfigInfo.
 */
package com.zendalia.ssp.base.core.request.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The SDK against a local ad server: ad responses and slot configs (ad-sdk.md 2.5, 2.6). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestAdManagerTest {

    private static final String SLOT = "vjd28tzaf";

    private HttpServer mServer;
    /**
     * Written on the test thread and read on the server's handler thread when /ssp/ad is hit, so
     * it is volatile for each test's answer to be seen there.
     */
    private volatile String mAdResponse;

    /** What a request handed on: its ads, or its error. */
    static class Result implements AdStateChangListener {
        volatile List<Ad> ads;
        volatile String error;
        volatile int errorCode;

        /**
         * request() stops polling once either callback has run; if neither ever runs, both stay
         * null and request() returns when its rounds run out.
         */
        boolean done() {
            return ads != null || error != null;
        }

        @Override public void onStart() {}
        @Override public void onAdStatusChange(int status) {}
        @Override public void onAdReach(Ad ad) {}
        @Override public void reportErrUrl(String url) {}

        @Override
        public void onNativeAdReach(List<Ad> adList) {
            ads = adList;
        }

        @Override
        public void onAdError(String errMsg, int errCode) {
            error = errMsg;
            errorCode = errCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the property below reads back through
        // getAddress(); a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/ssp/ad", exchange -> reply(exchange, mAdResponse));
        mServer.createContext("/ssp/config", exchange -> reply(exchange, "{\"data\":{"
                + "\"tracker\":{\"req\":\"http://127.0.0.1/dspreq\",\"imp\":\"http://127.0.0.1/imp?r=${REQUEST_ID}\"},"
                + "\"adslot_strategies\":[{\"adslot_id\":\"" + SLOT + "\",\"app_id\":\"3\",\"is_imp\":1,"
                + "\"dsp_info\":{\"adslot_id\":\"" + SLOT + "\",\"dsp_code\":\"TOPON\",\"dsp_adslot_id\":\"b62\","
                + "\"dsp_app_id\":\"a5\",\"dsp_app_key\":\"k5\",\"per\":100},"
                + "\"bk_dsp_info\":{\"adslot_id\":\"" + SLOT + "\",\"dsp_code\":\"PANGLE\",\"dsp_adslot_id\":\"p7\","
                + "\"dsp_app_id\":\"pa\",\"per\":100}}]}}"));
        mServer.start();
        // Set before Utils.init and before any request, since the port differs on each run and the
        // SDK must reach this server.
        System.setProperty("ssp.server", "http://127.0.0.1:" + mServer.getAddress().getPort());
        Utils.init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        System.clearProperty("ssp.server");
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length is sent first, so the whole body must be written before close; an empty json
        // gives length 0, which HttpServer sends as a chunked body of any length, here none.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Result request() throws InterruptedException {
        Result result = new Result();
        // The ads come back through onNativeAdReach, the only ad callback that Result records.
        AdParameter parameter = new AdParameter("", SLOT, "", ConstantPool.AdType.NATIVE, "");
        RequestAdManager.getInstance().requestAd(parameter, new ErrorInfo(), result);
        // Up to 200 rounds of idling the main looper and then sleeping 50 ms, about 10 s in all;
        // under Robolectric, tasks posted to the main looper run only when it is idled, so this
        // loop is what delivers the callbacks.
        for (int i = 0; i < 200 && !result.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    private static String nativeAd(String title) {
        // The title is spliced into the JSON unescaped, so it must not hold a quote.
        return "{\"adslot_id\":\"" + SLOT + "\",\"ad_type\":" + ConstantPool.AdType.NATIVE.getType()
                + ",\"interaction_type\":1,\"w\":640,\"h\":360,\"clkurl\":\"http://127.0.0.1/click\","
                + "\"landing_url\":\"http://127.0.0.1/page\",\"creative_type\":5,\"ad_identify\":2,"
                + "\"nativ\":{\"type\":2,\"title\":\"" + title + "\",\"sub_title\":\"Free up space\","
                + "\"imgurl\":[\"http://127.0.0.1/a.png\"],\"source\":\"ssp\"},"
                + "\"imptrackers\":[\"http://127.0.0.1/imp1\"]}";
    }

    @Test
    public void adResponseBecomesTheAdsHandedOn() throws Exception {
        // Two ads in one answer: the test checks that their order is kept and that the response's
        // request_id is copied onto the first Ad.
        mAdResponse = "{\"request_id\":\"r1\",\"error_code\":0,\"expiration_time\":600,"
                + "\"get_ad_in_same_view_interval\":30,\"adms\":[" + nativeAd("Cleaner") + "," + nativeAd("Booster") + "]}";

        Result result = request();

        assertNull(result.error);
        assertEquals(2, result.ads.size());
        Ad first = result.ads.get(0);
        assertEquals("r1", first.request_id);
        assertEquals(SLOT, first.adSlotId);
        assertEquals("Cleaner", first.nativ.title);
        assertEquals("http://127.0.0.1/a.png", first.nativ.imgurl[0]);
        assertEquals("Booster", result.ads.get(1).nativ.title);
    }

    @Test
    public void responseWithAnErrorCodeIsRejected() throws Exception {
        // A non-zero error_code with no adms; the code must reach onAdError unchanged, and the
        // message must be built from it.
        mAdResponse = "{\"request_id\":\"r2\",\"error_code\":3}";

        Result result = request();

        assertNull(result.ads);
        assertEquals(3, result.errorCode);
        assertEquals("business_error_code:3", result.error);
    }

    @Test
    public void emptyResponseIsReportedAsAnError() throws Exception {
        // An empty body can't be parsed as JSON; the SDK must hand on code -7 and no ads.
        mAdResponse = "";

        Result result = request();

        assertNull(result.ads);
        assertEquals(-7, result.errorCode);
    }

    @Test
    public void laterSlotConfigReplacesOneWithoutDspInfo() {
        RequestAdManager manager = RequestAdManager.getInstance();
        // Both configs are for the same slot; the second must replace the first and not be dropped
        // as a duplicate, so the stored config ends up with the second's dspAdslotId.
        manager.insOrUpSlotConfig(SLOT, "{\"app_id\":\"3\"}");
        manager.insOrUpSlotConfig(SLOT, "{\"app_id\":\"3\",\"dsp_info\":{\"dsp_code\":\"TOPON\",\"dsp_adslot_id\":\"b62\"}}");

        AdSlotConfigInfo config = manager.getAdSlotidConfig(SLOT, false);

        assertNotNull(config);
        assertEquals("b62", config.dspAdslotId);
    }

    @Test
    public void slotConfigBecomesTheStoredStrategy() throws Exception {
        // The config is stored asynchronously after getAdConfig returns, so the loop polls the
        // store for up to 200 × 50 ms; unlike request(), no looper idling is needed.
        RequestAdManager.getInstance().getAdConfig(SLOT, "3");
        AdSlotConfigInfo config = null;
        for (int i = 0; i < 200 && config == null; i++) {
            Thread.sleep(50);
            config = RequestAdManager.getInstance().getAdSlotidConfig(SLOT, false);
        }

        assertNotNull(config);
        assertEquals("TOPON", config.dspCode);
        assertEquals("b62", config.dspAdslotId);
        assertEquals("a5", config.dspAppId);
        assertEquals("3", config.appId);
        // The answer's bk_dsp_info becomes bakAdSlotConfigInfo: the "PANGLE" backup behind the
        // "TOPON" main strategy.
        assertEquals("PANGLE", config.bakAdSlotConfigInfo.dspCode);
        assertEquals("p7", config.bakAdSlotConfigInfo.dspAdslotId);
    }
}
