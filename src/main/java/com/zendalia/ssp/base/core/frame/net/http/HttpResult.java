package com.zendalia.ssp.base.core.frame.net.http;

import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One server answer: its HTTP code and its body, decoded by Content-Encoding. An error answer
 * (400 and up) gives its error body. The body is read once; getString keeps what it read.
 */
public class HttpResult {

    private HttpURLConnection mConnection;
    private int mCode;
    private BufferedInputStream mInputStream;
    private String mString;

    public HttpResult(HttpURLConnection connection) throws IOException {
        mConnection = connection;
        mCode = connection.getResponseCode();
        InputStream in = mCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            mInputStream = Utils.decodeInputStream(in, connection.getContentEncoding());
        }
    }

    public int getCode() {
        return mCode;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public String getString() throws Exception {
        if (mString == null) {
            mString = Utils.parseInputString(mInputStream);
        }
        return mString;
    }

    public void close() {
        FileUtils.close(mInputStream);
        mConnection.disconnect();
    }
}
