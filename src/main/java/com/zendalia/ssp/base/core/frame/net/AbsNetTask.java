/*
 * The base of every HTTP task the SDK runs. Subclasses give the URL, the POST body and the
 * headers, and TaskManager queues the task by its getName and getLaunchMode. Each run opens a
 * connection and wraps the answer in an HttpResult. It then hands that HttpResult to the one
 * listener, which must read it before run closes it.
 */
package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection, GET or POST (the entity, gzipped when isGzipRequest).
 * run() reports to the listener: every server answer, whatever its code, goes to onDataReceived; a
 * failure there, or a URL that can't be built, to onErrorReceived; a failed connection to
 * onNetworkError, after up to RETRY_TIMES tries when setReTry(true).
 */
public abstract class AbsNetTask implements Runnable, ITask {

    public enum ReqType {
        Get, Post
    }

    /**
     * Used for both the connect and the read timeout, so a stalled server can hold one attempt for
     * up to about 20 s.
     */
    private static final int TIMEOUT = 10 * 1000;
    /**
     * Counts all attempts, the first one included: i runs 0, 1, 2, and at i = 2 the test i + 1 >=
     * 3 ends the loop, which makes three tries.
     */
    private static final int RETRY_TIMES = 3;

    protected ReqType reqType;
    protected boolean isGzipRequest;
    protected DnsBean mDnsBean;
    private NetTaskListener mListener;
    private boolean mReTry;

    public AbsNetTask(ReqType reqType) {
        this.reqType = reqType;
    }

    public void setListener(NetTaskListener listener) {
        mListener = listener;
    }

    public void setReTry(boolean reTry) {
        mReTry = reTry;
    }

    protected abstract String getUrl() throws Exception;

    protected abstract byte[] getEntity();

    protected abstract void onAddHeaders(HttpURLConnection conn);

    /**
     * Headers go on before the body is written, because HttpURLConnection rejects request
     * properties once its output stream has been opened.
     */
    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(reqType == ReqType.Post ? "POST" : "GET");
        onAddHeaders(conn);
        if (reqType == ReqType.Post) {
            byte[] entity = getEntity();
            if (isGzipRequest) {
                // The body is compressed before Content-Encoding is set, so the header always
                // matches the bytes that are sent.
                entity = SystemUtils.gZip(entity);
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            conn.setDoOutput(true);
            try {
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(entity);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // Dropping the connection before rethrowing makes a failed write count in run as
                // one failed attempt, which retries like a failed connect.
                conn.disconnect();
                throw e;
            }
        }
        return conn;
    }

    @Override
    public void run() {
        String url;
        try {
            // A URL that can't be built gets no attempt and no retry, and reaches the listener
            // with code -1.
            url = getUrl();
        } catch (Exception e) {
            LogUtils.w(getName() + " no url: " + e);
            if (mListener != null) {
                mListener.onErrorReceived(String.valueOf(e), -1);
            }
            return;
        }
        HttpResult result = null;
        // The loop ends when a result exists or through the return after the last failed attempt.
        for (int i = 0; result == null; i++) {
            // Sent at the start of each attempt, so with retries the listener may get status 0 up
            // to three times.
            onAdStatusChange(0);
            try {
                HttpURLConnection conn = openConnection(url);
                try {
                    // Reading the response code can throw an IOException. The connection is
                    // dropped here only then, because on success the HttpResult owns it and its
                    // close() disconnects it.
                    result = new HttpResult(conn);
                } finally {
                    if (result == null) {
                        conn.disconnect();
                    }
                }
            } catch (IOException e) {
                LogUtils.w(getName() + " connect failed: " + e);
                // With retry off, the first failure is final.
                if (!mReTry || i + 1 >= RETRY_TIMES) {
                    if (mListener != null) {
                        mListener.onNetworkError();
                    }
                    return;
                }
            }
        }
        onAdStatusChange(1);
        // With no listener the answer is still closed, which releases the connection.
        if (mListener == null) {
            result.close();
            return;
        }
        try {
            onAdStatusChange(2);
            mListener.onDataReceived(result);
            onAdStatusChange(3);
        } catch (Exception e) {
            LogUtils.w(e);
            mListener.onErrorReceived(String.valueOf(e), result.getCode());
        } finally {
            result.close();
        }
    }

    private void onAdStatusChange(int status) {
        if (mListener != null) {
            mListener.onAdStatusChange(status);
        }
    }
}
