package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.common.ConstantPool;

/** What one ad request reports when it fails: its slot, app, type, times and error. */
public class ErrorInfo {
    public long requestTime;
    public long returnTime;
    public String ad_slot_id;
    public String app_id;
    public String request_id;
    public ConstantPool.AdType adType;
    public int error_code;
    public String error_msg;
}
