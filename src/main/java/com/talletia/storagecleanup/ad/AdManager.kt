/*
 * Wraps a third-party ad SDK so the app can show interstitial and native ads only after a
 * privacy-consent check passes. A single instance attaches the SDK once, then each request moves
 * to an IO coroutine, runs the mutex-guarded consent check, and asks the SDK for an ad only if
 * couldRequestAd ended up true. SDK callbacks are posted back to mainScope. For native ads, the
 * first response whose imgMode is supported is inflated into the caller's container.
 * onUserAllowChanged clears the cached consent result so the next request checks again.
 */
package com.talletia.storagecleanup.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.zendalia.ssp.base.utils.LogUtils
import com.zendalia.ssp.base.utils.NetworkUtils
import com.zendalia.ssp.sdk.inf.AdInfFactory
import com.zendalia.ssp.sdk.inf.NativeAd.NativeResponse
import com.zendalia.ssp.sdk.inf.NativeAdListener
import com.zendalia.ssp.sdk.listener.AdListener
import com.zendalia.ssp.sdk.privacy.PrivacyComplianceChecker
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.ad.ui.PangleNativeAdView
import com.talletia.storagecleanup.ad.ui.TopOnNativeAdView
import com.talletia.storagecleanup.provider.settings.GlobalSettings
import com.talletia.storagecleanup.utils.ZteFeatureUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * The constructor runs initAd immediately. Properties declared after the init block are still
 * unset at that point, so initAd may only use adInf.
 */
class AdManager private constructor(context: Context) {
    companion object {
        const val TAG = "AdManager"

        // 广告SDK应用id
        const val AD_APP_ID = "3"

        /*** 生产环境广告id*/
        const val INSERT_AD_SLOT_ID = "fenlpy7dz"
        /*** 生产环境广告id*/
        const val NATIVE_AD_SLOT_ID = "vjd28tzaf"

        @Volatile
        private var mInstance: AdManager? = null

        /**
         * Double-checked locking keeps a single instance. Only the context from the first call
         * reaches initAd, and only its applicationContext is kept by the SDK.
         */
        fun getInstance(context: Context): AdManager {
            return mInstance ?: synchronized(this) {
                mInstance ?: AdManager(context).also { mInstance = it }
            }
        }

        /**
        * 是否显示广告
        * */
        const val ENABLE_AD = true

        /**
         * 是否是调试环境
         * */
        const val IS_DEBUG = false

        /*** 是否重置UMP协议 */
        const val ENABLE_RESET_UMP = false

        /*** 是否强制开启隐私政策合规检查 */
        const val DEBUG_GPDR = false
    }

    /**
     * Obtained before the init block runs, which initAd depends on.
     */
    private val adInf = AdInfFactory.getInstance()
    private val mainScope by lazy {
        MainScope()
    }

    init {
        initAd(context)
    }

    /**
     * 允许展示的原生广告类型
     */
    private val supportShowNativeAdTypes = arrayOf(7, 8)

    /**
     * 是否可以加载广告
     */
    @Volatile
    private var couldRequestAd = false

    /**
     * 是否已经初始化隐私合规
     */
    @Volatile
    private var mGpdrInited: Boolean = false

    /**
     * Serialises consent checks, so concurrent ad requests wait for one UMP round trip instead of
     * starting several.
     */
    private val mMutex = Mutex()

    /**
     * 初始化隐私合规相关内容
     * 涉及UMP SDK
     */
    private suspend fun initGpdrState(activity: Activity) {
        // A return inside withLock leaves the whole function and still releases the lock. The
        // three branches below decide whether the result is cached (mGpdrInited = true) or retried
        // on the next request.
        mMutex.withLock {
            if (mGpdrInited) {
                return
            }
            val isAllowedInSetting = GlobalSettings.getInstance().isPersonalAdAllowed()
            Log.v(TAG, "initGpdrState:allow:$isAllowedInSetting")
            // When the setting is off, the negative result is cached. Ads stay off until
            // onUserAllowChanged resets the flag and a new request runs the check again.
            if (!isAllowedInSetting) {
                mGpdrInited = true
                couldRequestAd = false
                return
            }
            // Callers are on Dispatchers.IO, so the UMP request is moved to Main. The coroutine
            // suspends here while holding the mutex until the listener reports back.
            val requestUmp = withContext(Dispatchers.Main) {
                requestUmp(activity)
            }
            val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
            val consentStatus = consentInformation.consentStatus
            val umpConsentInfo = PrivacyComplianceChecker.readUmpConsentInfo(activity)
            Log.v(TAG, "initGpdrState:requestUmp:$requestUmp, consentStatus:$consentStatus,umpConsent:$umpConsentInfo")
            // Consent reported as not required counts as full permission, and a fixed consent
            // string is passed to the SDK. Otherwise any stored consent string is used to decide,
            // so a result is possible even when requestUmp returned false.
            if (requestUmp && consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                mGpdrInited = true
                couldRequestAd = true
                PrivacyComplianceChecker.updateUserConsent(activity, "11111111111")
            } else if (!umpConsentInfo.isNullOrEmpty()) { // umpConsentInfo有数据就可以初始化SSP广告
                mGpdrInited = true
                couldRequestAd =PrivacyComplianceChecker.isUserConsent(umpConsentInfo)
                // 初始化广告SDK
                PrivacyComplianceChecker.updateUserConsent(activity, umpConsentInfo)
            } else {
                // 更新状态，方便下一次尝试
                mGpdrInited = false
                couldRequestAd = false
            }
        }
    }

    /**
     * Only the cache flag is reset, and couldRequestAd keeps its old value until the next request
     * recomputes it. The reset is asynchronous, so a request already holding the lock still uses
     * the old result.
     */
    fun onUserAllowChanged() {
        mainScope.launch {
            mMutex.withLock {
                mGpdrInited = false
            }
        }
    }

    /**
     * 请求UMP协议
     * @return 是否成功
     */
    private suspend fun requestUmp(activity: Activity): Boolean =
        suspendCancellableCoroutine {
            Log.d(TAG, "requestUMPConsent start")
            // The coroutine resumes with whatever the checker passes to onCheck.
            PrivacyComplianceChecker.requestUMPConsent(activity, object : PrivacyComplianceChecker.RequestListener {
                override fun onCheck(check: Boolean) {
                    Log.d(TAG, "requestUMPConsent finished check:$check")
                    it.resume(check)
                }
            })
        }

    /**
     * 初始化广告SDK
     * ZTE平板不展示广告，不需要初始化
     */
    private fun initAd(context: Context) {
        // On ZTE tablets the SDK is never attached, and both request methods return early for the
        // same check.
        if (ZteFeatureUtil.isZteTabletEnable()) {
            return
        }
        if (ENABLE_AD) {
            LogUtils.mIsShowLog = true
        }
        // The SDK's domain flag is tied to the debug constant.
        val realDomain = IS_DEBUG
        adInf.attach(context.applicationContext, AD_APP_ID, realDomain)
    }

    /**
     * 弹窗广告
     *
     * @param activity 上下文
     * @param styleRes 广告样式id
     * @param listener 广告展示监听器
     */
    fun requestInsertAd(activity: Activity, styleRes: Int = 0, listener: AdListener? = null) {
        // The cheap synchronous checks run on the caller's thread before any coroutine is
        // launched. With no network, the listener gets no callback at all.
        if (ZteFeatureUtil.isZteTabletEnable()) {
            return
        }
        val isNetworkConnected = NetworkUtils.isNetworkConnected(activity.applicationContext)
        if (!isNetworkConnected) {
            Log.d(TAG, "requestInsertAd no network")
            return
        }
        if (!ENABLE_AD) {
            return
        }
        // Taken before the consent check, so the cost logged in onAdReady includes the UMP wait.
        val start = System.currentTimeMillis()
        mainScope.launch(Dispatchers.IO) {
            // 检测隐私合规情况
            initGpdrState(activity)
            if (!couldRequestAd) {
                Log.d(TAG, "requestInsertAd could not request ad")
                return@launch
            }
            adInf.adManager
            // Each SDK callback is re-posted to mainScope, so the optional listener always runs on
            // the main thread whatever thread the SDK uses.
            adInf.createInsertAd(activity, INSERT_AD_SLOT_ID, styleRes).requestAd(object : AdListener {
                override fun onDisplayAd() {
                    Log.d(TAG, "requestInsertAd:onDisplayAd")
                    mainScope.launch {
                        listener?.onDisplayAd()
                    }
                }

                override fun onClickAd(ecpm: Int) {
                    Log.d(TAG, "requestInsertAd:onClickAd")
                    mainScope.launch {
                        listener?.onClickAd(ecpm)
                    }
                }

                override fun onCloseAd(ecpm: Int) {
                    Log.d(TAG, "requestInsertAd:onCloseAd")
                    mainScope.launch {
                        listener?.onCloseAd(ecpm)
                    }
                }

                override fun onAdReady() {
                    Log.d(TAG, "requestInsertAd:cost:${System.currentTimeMillis() - start}ms")
                    Log.d(TAG, "requestInsertAd:onAdReady")
                    mainScope.launch {
                        listener?.onAdReady()
                    }
                }

                override fun onAdError(msg: String?, code: Int) {
                    Log.d(TAG, "requestInsertAd:onAdError:message:$msg, code:$code")
                    mainScope.launch {
                        listener?.onAdError(msg, code)
                    }
                }
            })
        }
    }

    /**
     * 请求原生广告并展示在container中
     * @param activity
     * @param container
     */
    fun requestNativeAd(activity: Activity, container: ViewGroup) {
        if (ZteFeatureUtil.isZteTabletEnable()) {
            return
        }
        // The container's context is used both for the network check and for creating the native
        // ad, while activity is used only for consent.
        val context = container.context
        val isNetworkConnected = NetworkUtils.isNetworkConnected(context)
        if (!isNetworkConnected) {
            Log.d(TAG, "requestNativeAd no network")
            return
        }
        if (!ENABLE_AD) {
            return
        }
        mainScope.launch(Dispatchers.IO) {
            // 检测隐私合规情况
            initGpdrState(activity)
            if (!couldRequestAd) {
                Log.d(TAG, "requestNativeAd could not request ad")
                return@launch
            }
            val adManager = adInf.adManager
            val nativeAd = adInf.createNativeAd(context, NATIVE_AD_SLOT_ID)
            Log.d(TAG, "nativeAd:${nativeAd.javaClass.classLoader}")
            // Responses from onAdReach go to onNativeAdRetrieve on the main thread, because it
            // touches views. A null response is ignored.
            adManager.reqNativeAd(nativeAd, object : NativeAdListener {
                override fun onAdReach(response: List<NativeResponse>?) {
                    Log.i(TAG, "onAdReach:response:$response")
                    mainScope.launch {
                        if (response != null) {
                            onNativeAdRetrieve(container, response)
                        }
                    }
                }

                // Express responses render themselves through renderExpress and are never added to
                // the container here.
                override fun onTTAdExpressReach(response: List<NativeResponse>?) {
                    Log.e(TAG, "onTTAdExpressReach, response:$response")
                    mainScope.launch {
                        response?.forEach {
                            it.renderExpress()
                        }
                    }
                }

                // Errors are only logged, and the container keeps its current views.
                override fun onAdError(msg: String, code: Int) {
                    Log.e(TAG, "广告请求失败!msg:$msg,code:$code")
                }

            })

        }
    }

    /**
     * Must run on the main thread. A container that has left the window is left untouched, which
     * covers a screen closed while the request was in flight.
     */
    internal fun onNativeAdRetrieve(
        container: ViewGroup,
        response: List<NativeResponse>
    ) {
        if (!container.isAttachedToWindow) {
            return
        }
        // 广告容器统一移除
        container.removeAllViews()
        val types = ArrayList<NativeResponse>()
        response.forEach {
            Log.d(
                TAG,
                "type:${it.imgMode},title:${it.title} sub:${it.subTitle}, " +
                        "adNativeSource:${it.adNativeSource}, adLogoUrl:${it.adLogoUrl}, " +
                        "adSource:${it.adSource},adSrcBrandType:${it.adSrcBrandType}, " +
                        "appName:${it.appName}, appSize:${it.appSize}, appVersion:${it.appVersion}, " +
                        "source:${it.source}"
            )
            if (supportShowNativeAdTypes.contains(it.imgMode)) {
                types.add(it)
            }
        }
        if (types.isEmpty()) {
            return
        }
        // Only one ad is shown. For example, imgModes [3, 8, 7] filter to [8, 7], and the response
        // with mode 8 goes to addPangleAdView.
        val firstResponse = types.first()
        when (firstResponse.imgMode) {
            // TopOn广告
            7 -> {
                addTopOnView(container, firstResponse)
            }
            // 穿山甲广告
            8 -> {
                addPangleAdView(container, firstResponse)
            }
        }
    }

    /**
     * 添加TopOn广告
     */
    private fun addTopOnView(
        container: ViewGroup,
        ad: NativeResponse
    ) {
        // Full width with wrap-content height, and left and right margins from padding02. The
        // bottom margin comes from the separate extres resource set.
        val topOnAdView = TopOnNativeAdView(container.context)
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = container.context.resources.getDimensionPixelSize(R.dimen.padding02)
        layoutParams.rightMargin = container.context.resources.getDimensionPixelSize(R.dimen.padding02)
        layoutParams.bottomMargin = container.context.resources.getDimensionPixelSize(com.talletia.extres.R.dimen.padding01)
        // The view is attached before updateUi binds the response. addPangleAdView keeps the same
        // order and margins.
        container.addView(topOnAdView, layoutParams)
        topOnAdView.updateUi(ad)
    }

    /**
     * 添加穿山甲广告
     */
    private fun addPangleAdView(
        container: ViewGroup,
        ad: NativeResponse
    ) {
        // Same layout as addTopOnView; only the view class differs.
        val pangleAdView = PangleNativeAdView(container.context)
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = container.context.resources.getDimensionPixelSize(R.dimen.padding02)
        layoutParams.rightMargin = container.context.resources.getDimensionPixelSize(R.dimen.padding02)
        layoutParams.bottomMargin = container.context.resources.getDimensionPixelSize(com.talletia.extres.R.dimen.padding01)
        container.addView(pangleAdView, layoutParams)
        pangleAdView.updateUi(ad)
    }

}
