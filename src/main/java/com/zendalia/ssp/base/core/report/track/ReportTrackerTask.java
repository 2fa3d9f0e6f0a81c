/*
 * Sends a set of tracking URLs one at a time by looping in run and calling the base task's run
 * once per URL. During each pass, mDnsBean holds the current URL and row id that getUrl, getId and
 * onAddHeaders read. In live mode each URL is first stored through
 * ReportTrackerManager.addTracker; in replay mode the rows come from the cache and are not stored
 * again. isLastRequest is set just before the final send so the processor can tell when the set
 * ends.
 */
package com.zendalia.ssp.base.core.report.track;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Set;

class ReportTrackerTask extends AbsNetTask {

    private Set<String> mTracks;
    /**
     * True makes run read mTracks and false makes it read mDnsBeans; each constructor sets only
     * the set its mode uses.
     */
    private boolean mIsAddTrack; // 是否要添加到历史缓存里去
    private Set<DnsBean> mDnsBeans;

    private boolean mIsAdhub = false;

    ReportTrackerTask(Set<String> tracks) {
        super(ReqType.Get);
        this.mIsAddTrack = true;
        this.mTracks = tracks;
        setReTry(true);
    }

    ReportTrackerTask(Set<String> tracks, boolean isAdhub) {
        super(ReqType.Get);
        this.mIsAddTrack = true;
        this.mIsAdhub = isAdhub;
        this.mTracks = tracks;
        setReTry(true);
    }

    ReportTrackerTask(boolean isAdd, Set<DnsBean> dnsBeans) {
        super(ReqType.Get);
        this.mIsAddTrack = isAdd;
        this.mDnsBeans = dnsBeans;
        setReTry(true);
    }

    private boolean isLastRequest = false;
    private byte[] entity = null;

    @Override
    protected byte[] getEntity() {
        if (entity == null) {
            return new byte[0];
        }
        return entity;
    }

    public void setEntity(byte[] entity){
        this.entity=entity;
    }
    public void setReqType(ReqType reqType) {
        this.reqType = reqType;
    }
    public void setIsGzip(boolean isGzip) {
        this.isGzipRequest = isGzip;
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    protected String getUrl() {
        return this.mDnsBean.url;
    }

    protected long getId() {
        return this.mDnsBean.id;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
        String agent=null;
        try{
            // WebSettings.getDefaultUserAgent exists from API 17, so older devices, and any
            // failure of that call, fall back to the http.agent system property.
            if (Build.VERSION.SDK_INT < 17) {
                agent = System.getProperty("http.agent");
            }
            else {
                try {
                    agent = WebSettings.getDefaultUserAgent(Utils.getContext());
                } catch (Exception e) {
                    agent = System.getProperty("http.agent");
                }
            }
            if(!TextUtils.isEmpty(agent)) {
                conn.setRequestProperty("user-agent", agent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A Host header is added only when the current bean carries a host.
        if(TextUtils.isEmpty(mDnsBean.host))return;
        conn.setRequestProperty("Host",mDnsBean.host);
    }
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void run() {
        if (mIsAddTrack) {
            int index = 0;
            for (String track : mTracks) {
                mDnsBean = new DnsBean();
                mDnsBean.url = track.trim();
                // Stored before the suffix below is appended, so the row keeps the bare URL and a
                // later replay adds is_failed=1 instead.
                mDnsBean.id = ReportTrackerManager.getInstance().addTracker(mDnsBean.url);
                if (!TextUtils.isEmpty(mDnsBean.url) && mDnsBean.url.contains("tracker.example")) {
                    mDnsBean.url += ("&is_failed=0");
                }
                LogUtils.i("send url:" + mDnsBean.url);
                // With three tracks the counter reaches 3 on the third pass, so the flag is set
                // just before the final send; an empty set sends nothing and never sets it.
                if (++index == mTracks.size()) {
                    isLastRequest = true;
                }
                super.run();
            }
        } else {
            int index = 0;
            for (DnsBean message : mDnsBeans) {
                // The bean from the cache set is reused, so appending the suffix changes that
                // set's entry as well.
                mDnsBean = message;
                mDnsBean.url = message.url;
                if (!TextUtils.isEmpty(mDnsBean.url) && mDnsBean.url.contains("tracker.example")) {
                    mDnsBean.url += ("&is_failed=1");
                }
                mDnsBean.id = message.id;
                LogUtils.i("send url:" + mDnsBean.url);
                if (++index == mDnsBeans.size()) {
                    isLastRequest = true;
                }
                super.run();
            }
        }
    }

    boolean isLastRequest() {
        return isLastRequest;
    }
}
