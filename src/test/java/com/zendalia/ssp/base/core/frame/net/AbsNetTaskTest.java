/*
 * Runs ReportAdUrlTask, an AbsNetTask, against a local HTTP server and against a port with no
 * listener. A Recorder listener holds what the task reports. run is called on the test thread, so
 * the listener's fields are read as soon as it returns.
 */
package com.zendalia.ssp.base.core.frame.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.track.ReportAdUrlTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsNetTaskTest {

    /** What a task reported to its listener. */
    static class Recorder implements NetTaskListener {
        /**
         * Set only from onDataReceived; it stays null when no response arrives.
         */
        String body;
        int code;
        boolean networkError;

        @Override
        public void onDataReceived(HttpResult result) throws Exception {
            code = result.getCode();
            body = result.getString();
        }

        @Override
        public void onErrorReceived(String errorMsg, int errorCode) {
        }

        @Override
        public void onNetworkError() {
            // Set when the task reports that no connection could be made.
            networkError = true;
        }

        @Override
        public void onAdStatusChange(int status) {
        }
    }

    @Test
    public void deliversTheBodyOfALocalServer() throws Exception {
        // Port 0 lets the server take any free loopback port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/track", exchange -> {
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            // The content length is the body's byte length, so the response is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Recorder recorder = new Recorder();
            AbsNetTask task = new ReportAdUrlTask(AbsNetTask.ReqType.Get,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/track?id=1");
            task.setListener(recorder);
            // The task runs on the calling thread, so the listener has been called by the time run
            // returns.
            task.run();

            assertEquals(200, recorder.code);
            assertEquals("{\"code\":0}", recorder.body);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void reportsARefusedConnectionAsNetworkError() throws Exception {
        int port;
        // A free port is bound and released at once, so nothing listens on it and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        AbsNetTask task = new ReportAdUrlTask(AbsNetTask.ReqType.Get, "http://127.0.0.1:" + port + "/track");
        task.setListener(recorder);
        task.run();

        // A refused connection reaches onNetworkError and never reaches onDataReceived.
        assertTrue(recorder.networkError);
        assertNull(recorder.body);
    }
}
