/*
 * AdParameter carries the inputs for one ad request: app and slot ids, optional SSP-side ids, the
 * pk value, the ad type and a search keyword, plus session and extension data set after
 * construction.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.ConstantPool;

import java.util.Map;

public class AdParameter {
	public String appId;
	public String adSlotId;

	public String sspAppId;
	public String sspAdSlotId;

	public ConstantPool.AdType adType;
	/**
	 * Package-private, so outside this package it can be set only through the constructors.
	 */
	String pk;

	/**
	 * 获取原生广告参数
	 * 
	 * @param adSearchKeyword
	 *            搜索广告关键字
	 */
	public AdParameter(String appId, String adSlotId, String pk, ConstantPool.AdType adType,
			String adSearchKeyword) {
		super();
		this.appId = appId;
		this.adSlotId = adSlotId;
		this.pk = pk;
		this.adType = adType;
		this.adSearchKeyword = adSearchKeyword;
	}

	/**
	 * Same as the first constructor, but it also records the SSP-side app and slot ids.
	 */
	public AdParameter(String appId, String adSlotId, String pk, ConstantPool.AdType adType,
			String adSearchKeyword, String sspAppId, String sspAdSlotId) {
		super();
		this.appId = appId;

		this.sspAppId = sspAppId;
		this.adSlotId = adSlotId;
		this.sspAdSlotId = sspAdSlotId;
		this.pk = pk;
		this.adType = adType;
		this.adSearchKeyword = adSearchKeyword;
	}
	/**
	 *应用传递的session_id
	 */
	public String session_id = "";
	/**
	 * extend starts null and str_extend empty; neither is touched by the constructors.
	 */
	public Map<String, Object> extend = null;
	public String str_extend = "";

	/**
	 * 外部传入的广告容器大小
	 */
	public int[] adViewSize;

	/**
	 * 关键字(搜索广告专用)
	 */
	public String adSearchKeyword;

}
