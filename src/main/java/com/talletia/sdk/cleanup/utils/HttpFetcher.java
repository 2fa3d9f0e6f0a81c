/*
 * Issues blocking HTTP requests through HttpURLConnection with fixed connect and read timeouts.
 * sendRequestAsByteArray reads the whole response into memory and returns it only for a 200,
 * turning other outcomes into null, and getRequestAsString decodes that array.
 * sendRequestAsInputStream instead hands back a stream that keeps the connection open until it is
 * closed. Both request paths parse the URL with reWriteUrl, which yields null when it is
 * malformed. Both also call setMethodAndHeaders before the response code is requested, because
 * that request opens the connection.
 */
package com.talletia.sdk.cleanup.utils;

import android.os.SystemClock;
import android.util.Pair;

import com.talletia.sdk.cleanup.common.Zlog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

/**
 * Handles httpUrlConnection work
 */
public class HttpFetcher {
    public static final String TAG = "HttpFetcher";

    public static final String METHOD_GET = "GET";

    public static final String METHOD_POST = "POST";

    public static final String PARAM_ID = "id";

    public static final String PARAM_ACCESS_TOKEN = "access_token";

    private static final int CONNECTION_TIMEOUT = 10000; // 10 Seconds
    private static final int READ_TIMEOUT = 60000; // 60 Seconds

    /**
     * Returns the full response body for a 200, otherwise null. A null body sends no request body,
     * and headers may be null.
     */
    public static byte[] sendRequestAsByteArray(String urlString, String requestMethod,
                                                List<Pair<String, String>> headers, byte[] body)
            throws IOException, IllegalArgumentException {
        Objects.requireNonNull(urlString);
        URL url = reWriteUrl(urlString);
        if (url == null) {
            return null;
        }

        long fetchStartTime = SystemClock.uptimeMillis();

        boolean is200Response = false;
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        try {
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(READ_TIMEOUT);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoInput(true);

            setMethodAndHeaders(httpUrlConnection, requestMethod, headers);
            if (body != null) {
                httpUrlConnection.setDoOutput(true);
                // A failure while writing the body is only printed; the request still goes on to
                // read the response code.
                try (DataOutputStream request = new DataOutputStream(
                        httpUrlConnection.getOutputStream())) {
                    request.write(body);
                    request.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Zlog.i(TAG, "sendRequestAsByteArray request length: " + body.length);
            }

            Zlog.i(TAG, "sendRequestAsByteArray urlString: " + urlString);
            // getResponseCode sends the request and blocks until the status line arrives or a
            // timeout expires.
            int responseCode = httpUrlConnection.getResponseCode();
            Zlog.i(TAG, "sendRequestAsByteArray response code: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is200Response = true;
                inputStream = httpUrlConnection.getInputStream();
            } else {
                // If the request did not succeed the response body may contain
                // information about the error.
                inputStream = httpUrlConnection.getErrorStream();
            }

            // Success and error bodies are both buffered in 1 KB reads, so the error text can be
            // logged.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int n;
            while ((n = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, n);
            }

            if (!is200Response) {
                handleBadResponse(url.toString(), baos.toByteArray());
                // This throw lies inside the try, so like any other exception here it is printed
                // by the catch below and the method returns null.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new IllegalArgumentException("Auth error");
                }
            } else {
                byte[] result = baos.toByteArray();
                Zlog.i(TAG, "sendRequestAsByteArray received length: " + result.length);
                long fetchTime = SystemClock.uptimeMillis() - fetchStartTime;
                Zlog.i(TAG, "sendRequestAsByteArray fetch took " + fetchTime + " ms");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream and connection are released whether the method
            // returns the body, returns null, or the catch prints an error.
            CloseUtils.closeQuietly(inputStream);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * Unlike the byte-array path, this sends no body and lets exceptions reach the caller. On a
     * 200 with a stream, the caller owns the returned wrapper and must close it to disconnect. A
     * 401 throws IllegalArgumentException to the caller, and other codes disconnect and return
     * null.
     */
    public static InputStream sendRequestAsInputStream(String urlString, String requestMethod,
                                                       List<Pair<String, String>> headers)
            throws IOException, IllegalArgumentException {
        Objects.requireNonNull(urlString);

        URL url = reWriteUrl(urlString);
        if (url == null) {
            return null;
        }

        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(READ_TIMEOUT);
            setMethodAndHeaders(httpUrlConnection, requestMethod, headers);

            int responseCode = httpUrlConnection.getResponseCode();
            Zlog.i(TAG, "sendRequestAsInputStream response code: " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    InputStream inputStream = httpUrlConnection.getInputStream();
                    if (inputStream != null) {
                        // The connection stays open until the returned stream is closed
                        return new HttpInputStreamWrapper(httpUrlConnection, inputStream);
                    }
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new IllegalArgumentException("Auth error");
                default:
                    break;

            }
        } catch (Throwable e) {
            // Disconnects before rethrowing so a failed request does not hold its connection; the
            // successful wrapper return never reaches this block.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            throw e;
        }
        if (httpUrlConnection != null) {
            httpUrlConnection.disconnect();
        }
        return null;
    }

    /**
     * Must run before the connection is opened. setRequestProperty replaces an earlier value for
     * the same name, so when header names repeat, the last pair wins.
     */
    private static void setMethodAndHeaders(HttpURLConnection httpUrlConnection,
                                            String requestMethod, List<Pair<String, String>> headers)
            throws ProtocolException {
        Zlog.i(TAG, "setMethodAndHeaders requestMethod " + requestMethod);
        httpUrlConnection.setRequestMethod(requestMethod);
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                httpUrlConnection.setRequestProperty(header.first, header.second);
            }
        }
    }

    /**
     * get request, return string
     */
    public static String getRequestAsString(String urlString) throws IOException,
            IllegalArgumentException {
        return getRequestAsString(urlString, METHOD_GET, null /* headers */);
    }

    public static String getRequestAsString(String urlString, String requestMethod,
                                            List<Pair<String, String>> headers) throws IOException, IllegalArgumentException {
        // A null from the byte-array call, as for a non-200 response or a malformed URL, passes
        // straight through.
        byte[] bytes = sendRequestAsByteArray(
                urlString, requestMethod, headers, null);
        if (bytes == null) {
            return null;
        }

        // Decodes with the platform default charset.
        String responseBody = new String(bytes);
        Zlog.i("HttpFetcher.getRequestAsString", "response body length: " + bytes.length);
        return responseBody;
    }

    /**
     * Parses the given string into a URL, returns null if it is malformed.
     */
    private static URL reWriteUrl(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            Zlog.e(TAG, "reWriteUrl failed to parse url: " + urlString, e);
        }
        return url;
    }

    private static void handleBadResponse(String url, byte[] response) {
        Zlog.i("HttpFetcher.handleBadResponse", "Got bad response code from url: " + url);
        // The error body is decoded with the default charset before logging.
        Zlog.i("HttpFetcher.handleBadResponse", new String(response));
    }

    /**
     * A wrapper that disconnects urlConnection when the inputStream is closed.
     */
    private static class HttpInputStreamWrapper extends FilterInputStream {
        final HttpURLConnection httpUrlConnection;
        /**
         * Set when the wrapper is built, so the logged time covers reading the body, not sending
         * the request.
         */
        final long startMillis = SystemClock.uptimeMillis();

        public HttpInputStreamWrapper(HttpURLConnection httpUrlConnection, InputStream inputStream) {
            super(inputStream);
            this.httpUrlConnection = httpUrlConnection;
        }

        @Override
        public void close() throws IOException {
            // Closes the response stream first, then disconnects the connection this wrapper owns.
            super.close();
            httpUrlConnection.disconnect();

            long fetchTime = SystemClock.uptimeMillis() - startMillis;
            Zlog.i("HttpFetcher.close", "fetch took " + fetchTime + " ms");
        }
    }

}
