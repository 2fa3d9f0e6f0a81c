package com.zendalia.ssp.base.core.request.host.bean;

/** One tracker URL to send: its row id in the trackers table and the Host header it needs, if any. */
public class DnsBean {
    public long id;
    public String url;
    public String host;
}
