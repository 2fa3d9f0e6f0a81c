/*
 * Defines the action strings and extra keys that download-related intents carry, together with one
 * static receiver instance and static intent filters. The action constants fall into two families,
 * ACTION_ and PROXY_, that share the com.ssp.download.action prefix. Registration and removal are
 * static synchronized methods, so callers work with the class rather than creating receivers.
 */
package com.zendalia.ssp.base.core.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DownloadReceiver extends BroadcastReceiver {
	
	/**
	 * The ACTION_ and PROXY_ strings differ in their suffixes (for example ACTION_CANCEL_DOWNLOAD
	 * against CANCEL_DOWNLOAD), so a filter for one family does not match the other.
	 */
	public static final String ACTION_CANCEL_DOWNLOAD = "com.ssp.download.action.ACTION_CANCEL_DOWNLOAD";
	public static final String ACTION_DOWNLOAD_CONTINUE = "com.ssp.download.action.ACTION_DOWNLOAD_CONTINUE";
	public static final String ACTION_DOWNLOAD_PAUSE = "com.ssp.download.action.ACTION_DOWNLOAD_PAUSE";
	public static final String ACTION_DOWNLOAD_INSTALL = "com.ssp.download.action.ACTION_DOWNLOAD_INSTALL";
	public static final String ACTION_DOWNLOAD_OPEN = "com.ssp.download.action.ACTION_DOWNLOAD_OPEN";
	public static final String ACTION_ERROR_DOWNLOAD = "com.ssp.download.action.ACTION_ERROR_DOWNLOAD";
	
	/**
	 * Extra keys rather than actions; sender and receiver must use the same constant to read a
	 * value back.
	 */
	public static final String DOWNLOAD_PACKAGE = "download_package";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String SOFT_SRC = "soft_src";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String OPEN_TRACKS_URL = "open_tracks_url";
	public static final String PACKAGE_NAME = "package_name";
	
	public static final String PROXY_BEGIN_DOWNLOAD = "com.ssp.download.action.BEGIN_DOWNLOAD";
	public static final String PROXY_DOWNLOAD_COMPLETE = "com.ssp.download.action.DOWNLOAD_COMPLETE";
	public static final String PROXY_CANCEL_DOWNLOAD = "com.ssp.download.action.CANCEL_DOWNLOAD";
	public static final String PROXY_INSTALL_COMPLETE = "com.ssp.download.action.INSTALL_COMPLETE";
	public static final String PROXY_OPEN_APP = "com.ssp.download.action.OPEN_APP";
	
	/**
	 * Created when the class loads, so both static methods refer to this same instance.
	 */
	private static DownloadReceiver mReceiver = new DownloadReceiver();
	private static IntentFilter mDownloadIntentFilter ;
	private static IntentFilter mPackageIntentFilter;

	private static IntentFilter mNetWorkChangeIntentFilter = null;

	/**
	 * Synchronized on the class, so concurrent register and unregister calls cannot interleave.
	 */
	public static synchronized void registerReceiver(Context context){

	}
	
	public static synchronized void unregisterReceiver(Context context){

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
