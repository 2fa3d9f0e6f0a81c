/*
 * Drives the main storage-cleaning screen. It inflates a phone or wide-window layout, wires entry
 * tiles to cleanup pages and renders summaries from LiveData in StorageCleanMainViewModel.
 * startToRefreshUi registers for the cleanup SDK init callback, and onSdkInitSuccess then calls
 * refreshUi to start the trash, media, large-file and unused-app scans. Trash scan progress feeds
 * the storage header, which switches to free and total storage once progress reaches 100. A
 * media-store observer lives from onCreate to onDestroy and passes changes through two main-thread
 * handlers, so a burst of changes causes one delayed large-file reload.
 */
package com.talletia.storagecleanup.mainui

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talletia.sdk.cleanup.common.CleanupSdkContext
import com.talletia.sdk.cleanup.common.Zlog
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.ad.AdManager
import com.talletia.storagecleanup.mainui.viewmodels.StorageCleanMainViewModel
import com.talletia.storagecleanup.media_clean.LOAD_STATE_LOADING
import com.talletia.storagecleanup.media_clean.LaunchUtil
import com.talletia.storagecleanup.tempcommon.StringUtils
import com.talletia.storagecleanup.trash.TrashCleanupActivity
import com.talletia.storagecleanup.utils.FormatUtil
import com.talletia.storagecleanup.utils.MemoryUtils
import com.talletia.storagecleanup.utils.PermissionsUtil
import com.talletia.storagecleanup.utils.ThemeUtils
import com.talletia.storagecleanup.utils.WindowSize
import com.talletia.storagecleanup.views.DeviceStorageViewV1
import com.talletia.storagecleanup.views.FunctionEntryView
import com.talletia.storagecleanup.views.RectangleEntryView

class StorageCleanMainFragment : Fragment(), View.OnClickListener,
    CleanupSdkContext.OnSdkInitListener {

    companion object {
        const val TAG = "StorageCleanMainFragment"
        const val FRAGMENT_TAG = "storage_clean_main"
        /**
         * SUPPORT_UNUSUAL_APP controls both whether the unused-app tile is shown and whether
         * refreshUi loads its data. With SCANNING_FINISHED_DELAY at 0, scanFinished is posted to a
         * later main-loop pass instead of running inside the observer.
         */
        const val SUPPORT_UNUSUAL_APP = true
        const val SCANNING_FINISHED_DELAY = 0L
    }

    private lateinit var viewModel: StorageCleanMainViewModel
    private lateinit var audioClean: RectangleEntryView
    private lateinit var videoClean: RectangleEntryView
    private lateinit var imageClean: RectangleEntryView
    private lateinit var trash: FunctionEntryView
    private lateinit var unusualApp: FunctionEntryView
    private lateinit var appCacheFile: FunctionEntryView
    private lateinit var largeFile: FunctionEntryView
    private lateinit var deviceStorageInfo: DeviceStorageViewV1
    private lateinit var adContainer: ViewGroup
    /**
     * Lazy, so requireContext is only called on first use, in observeData after the fragment has a
     * view.
     */
    private val adManager by lazy {
        AdManager.getInstance(requireContext())
    }

    /**
     * Carries only the posted scanFinished calls. onStop clears it, so a pending result does not
     * update the header after the fragment stops.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(StorageCleanMainViewModel::class.java)
        // Registered per fragment instance rather than per view, so it survives view recreation.
        // If no context is attached yet, registerLargeFileObserver skips registration.
        registerLargeFileObserver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    private fun getLayoutId(): Int {
        val wcs = ThemeUtils.computeWindowSizeClasses(requireActivity())
        // Only the EXPANDED width class gets the pad landscape layout, and every other class gets
        // the phone layout. Both layouts must contain every ID looked up below, because each
        // lateinit view field is assigned from findViewById.
        return if (wcs == WindowSize.EXPANDED) {
            // Pad横屏
            R.layout.storage_clean_main_fragment_layout_pad_land
        } else {
            // 手机竖屏
            R.layout.storage_clean_main_fragment_layout
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(getLayoutId(), container, false)

        audioClean = view.findViewById(R.id.audio_clean)
        videoClean = view.findViewById(R.id.video_clean)
        imageClean = view.findViewById(R.id.image_clean)
        trash = view.findViewById(R.id.trash)
        unusualApp = view.findViewById(R.id.unusual_app)
        appCacheFile = view.findViewById(R.id.app_cache_file)
        largeFile = view.findViewById(R.id.large_file)
        deviceStorageInfo = view.findViewById(R.id.device_storage_info)
        adContainer = view.findViewById(R.id.ad_container)

        audioClean.setOnClickListener(this)
        videoClean.setOnClickListener(this)
        imageClean.setOnClickListener(this)
        trash.setOnClickListener(this)
        trash.setActionButtonText(R.string.one_tap_clean)
        trash.setActionButtonOnClickListener {
            TrashCleanupActivity.startUi(requireContext())
        }
        trash.visibility = View.VISIBLE
        trash.setActionButtonVisibility(false)
        unusualApp.setOnClickListener(this)
        if (SUPPORT_UNUSUAL_APP) {
            unusualApp.visibility = View.VISIBLE
        } else {
            unusualApp.visibility = View.GONE
        }
        unusualApp.setSummaryVisible(false)
        appCacheFile.setOnClickListener(this)
        largeFile.setOnClickListener(this)
        largeFile.setSummaryVisible(false)

        Log.i(TAG, "Called ViewModelProvider.get")
        // ViewModelProvider with the same owner returns the instance already created in onCreate,
        // so this assignment keeps the same ViewModel and its data.
        viewModel = ViewModelProvider(this).get(StorageCleanMainViewModel::class.java)
        observeData()
        return view
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they are dropped when the view is destroyed
     * and added again for the next view without piling up.
     */
    private fun observeData() {
        // 获取媒体文件的相关数据。
        viewModel.loadMediaInfo()
        viewModel.photoDiskSize.observe(viewLifecycleOwner, Observer {
            updateMediaSummary(imageClean, it)
        })
        viewModel.videoDiskSize.observe(viewLifecycleOwner, Observer {
            updateMediaSummary(videoClean, it)
        })
        viewModel.audioDiskSize.observe(viewLifecycleOwner, Observer {
            updateMediaSummary(audioClean, it)
        })
        viewModel.unusualAppInfo.observe(viewLifecycleOwner, Observer {
            updateUnusualAppSummary(unusualApp, it)
        })
        viewModel.largeFileScanInfo.observe(viewLifecycleOwner, Observer {
            updateLargeFileSummary(largeFile, it)
        })

        // Each progress value goes to the header, and the app name of the current trash entity,
        // when present, is shown as the status. Every emission at or above 100 posts its own
        // scanFinished call.
        viewModel.scanProgressData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                deviceStorageInfo.updateScanningProgress(it.progress)
                if (it.trashEntity != null) {
                    deviceStorageInfo.updateScanningStatus(it.trashEntity.appName)
                }
                if (it.progress >= 100) {
                    handler.postDelayed({
                        scanFinished()
                    }, SCANNING_FINISHED_DELAY)
                }
            }
        })
        viewModel.scannedTrashSize.observe(viewLifecycleOwner, Observer {
            updateTrashSummary(it)
        })

        // Requests a native ad into adContainer each time the view is created.
        adManager.requestNativeAd(requireActivity(), adContainer)
    }

    private fun updateTrashSummary(trashSize: Long) {
        // Any positive size is formatted by byteConverse2GMK. A size of zero or below shows the
        // no_file text instead.
        if (trashSize > 0) {
            val cacheFileSize = StringUtils.byteConverse2GMK(trashSize)
            trash.setSummary(cacheFileSize)
        } else {
            trash.setSummary(getString(R.string.no_file))
        }
        trash.setActionButtonVisibility(false)
    }

    private fun updateUnusualAppSummary(
        view: FunctionEntryView,
        info: Pair<Int, Long>
    ) {
        val appCount = info.first
        val appSize = info.second
        // Both values must be positive. For example, (3, 0) shows the no_third_party_apps text
        // rather than a count.
        if (appCount > 0 && appSize > 0) {
            view.setSummary(
                getString(R.string.unused_apps, appCount) + ", " + StringUtils.byteConverse2GMK(
                    appSize
                )
            )
        } else {
            view.setSummary(getString(R.string.no_third_party_apps))
        }
    }

    private fun updateLargeFileSummary(
        view: FunctionEntryView,
        info: Pair<Int, Pair<Int, Long>>
    ) {
        Log.i(TAG, "updateLargeFileSummary info=$info")
        val state = info.first
        // A state of 0 means the scan is running, and the tile is disabled until another state
        // arrives. In the result, second.first is the count and second.second the size: (1, (0,
        // 0)) shows the not-found text, while (1, (4, size)) shows the junk_files_more_than_10M
        // text with 4 and the formatted size.
        if (state == 0) {
            view.setSummary(getString(R.string.scanning_contents))
            // 禁用大文件
            largeFile.setViewEnable(false)
        } else {
            val largeFileCount = info.second.first
            val largeFileSize = info.second.second
            var fileSummary = getString(R.string.not_found, getString(R.string.large_file))
            if (largeFileCount > 0) {
                fileSummary = getString(
                    R.string.junk_files_more_than_10M, largeFileCount,
                    StringUtils.byteConverse2GMK(largeFileSize)
                )
            }
            largeFile.setViewEnable(true)
            view.setSummary(fileSummary)
        }
    }

    private fun updateMediaSummary(view: RectangleEntryView, info: Pair<Int, Long>) {
        val loadState = info.first
        val mediaFileSize = info.second
        if (loadState == LOAD_STATE_LOADING) { // 0 表示正在扫描
            view.setSummary(getString(R.string.scanning_contents))
        } else {
            // Media sizes use FormatUtil.formatDiskSpace, while the trash, unused-app and
            // large-file summaries use StringUtils.byteConverse2GMK.
            val cacheFileSize = FormatUtil.formatDiskSpace(mediaFileSize)
            view.setSummary(cacheFileSize)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Removing the SDK listener means onSdkInitSuccess no longer reaches this fragment after a
        // pause. Another startToRefreshUi call is needed to refresh again.
        viewModel.stopTrashScan()
        CleanupSdkContext.removeSdkInitListener(this)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the observer and both handler queues, so a scheduled loadLargeFile(true) cannot
        // run after the fragment is destroyed.
        unRegisterLargeFileObserver()
        preloadLargeFileDataHandler.removeCallbacksAndMessages(null)
        loadLargeFileDataHandler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {
        // The tiles are dispatched by view ID. The audio and video tiles share one launcher, with
        // true for video and false for audio. The unused-app and large-file pages use the
        // LaunchUtil in tempcommon, while the others use the one in media_clean.
        when (v.id) {
            R.id.audio_clean -> {
                LaunchUtil.startVideoOrAudioCleanPage(requireContext(), false)
            }
            R.id.video_clean -> {
                LaunchUtil.startVideoOrAudioCleanPage(requireContext(), true)
            }
            R.id.image_clean -> {
                LaunchUtil.startPhotoCleanTypePage(requireContext())
            }
            R.id.trash -> {
                TrashCleanupActivity.startUi(requireContext())
            }
            R.id.unusual_app -> {
                com.talletia.storagecleanup.tempcommon.LaunchUtil.startNotUsedAppsActivityPage(requireContext())
            }
            R.id.app_cache_file -> {
                LaunchUtil.startAppDataActivityPage(requireContext(), true)
            }
            R.id.large_file -> {
                com.talletia.storagecleanup.tempcommon.LaunchUtil.startLargeFileActivityPage(requireContext())
            }
        }
    }

    override fun onSdkInitSuccess() {
        Log.i(TAG, "onSdkInitSuccess")
        refreshUi()
    }

    fun startToRefreshUi() {
        Log.i(TAG, "startToRefreshUi")
        // Does not refresh by itself. The refresh happens when the SDK calls onSdkInitSuccess on
        // this listener.
        CleanupSdkContext.addSdkInitListener(this)
    }

    fun refreshUi() { // 更新每个条目的信息，这里的条目包括垃圾清理、媒体文件处理、大文件清理
        val trashScanStarted = viewModel.scanTrash() // 启动垃圾扫描，返回扫描是否已启动
        Log.i(TAG, "refreshUi trashScanStarted=$trashScanStarted")
        if (trashScanStarted) {
            // The header switches to its scanning state only when scanTrash reports that a scan
            // started. Otherwise it keeps what it last showed.
            deviceStorageInfo.showScanningUi() // 显示正在扫描
        }
        // 获取媒体文件的相关数据。
        Log.i(TAG, "refreshUi loadMediaInfo")
        viewModel.loadMediaInfo()

        // 大文件扫描
        Log.i(TAG, "refreshUi loadLargeFile")
        // Passes false here, while the reload triggered by the media-store observer passes true.
        viewModel.loadLargeFile(false)

        // 未使用应用扫描
        Log.i(TAG, "refreshUi loadUnusualApp")
        // Without package-usage permission, the unused-app data is not reloaded, so the tile keeps
        // its previous summary.
        if (SUPPORT_UNUSUAL_APP && PermissionsUtil.hasPackageUsagePermission(context)) {
            viewModel.loadUnusualApp()
        }
    }

    private fun scanFinished() { // 扫描结束，显示扫描的结果
        Log.i(TAG, "scanFinished")
        val memoryInfo = MemoryUtils.getMemoryInfo(context)
        val remainTotal = getString(
            R.string.remain,
            memoryInfo.availableSizeString
        ) + " / " + getString(
            R.string.total,
            memoryInfo.totalSizeString
        )
        deviceStorageInfo.updateStorageDetails(remainTotal)
        // Multiplying by 1.0f makes this a float division of available by total. For example, 32
        // GB free of 128 GB gives 0.25, so 25 is passed to the header as the free share.
        val avgStoragePercent = memoryInfo.availableSize / (memoryInfo.totalSize * 1.0f)
        deviceStorageInfo.updateStoragePercent((avgStoragePercent * 100).toInt(), false)

        deviceStorageInfo.showScannedResultUi()
    }

    /**
     * 监听外部存储文件（包括图片、音频、视频）的变化，变化后重新加载大文件数据。
     */
    private fun registerLargeFileObserver() {
        Zlog.d(TAG, "StorageCleanMainFragment, " + "registerObserver start ")
        context?.let {
            val uri = MediaStore.Files.getContentUri("external") // 文件的uri，而不是媒体的uri，这样就能只需要监听一个uri
            val notifyForDescendants = true
            // With notifyForDescendants set to true, changes reported on individual item URIs
            // below this collection URI also reach onChange.
            it.contentResolver.registerContentObserver(uri, notifyForDescendants, mLargeFileObserver)
        }
    }

    /**
     * 取消监听大文件的变化
     */
    private fun unRegisterLargeFileObserver() {
        Zlog.d(TAG, "StorageCleanMainFragment, unRegisterObserver start")
        context?.let {
            val resolver: ContentResolver = it.contentResolver ?: return
            resolver.unregisterContentObserver(mLargeFileObserver)
        }
    }

    /**
     * Uses the onChange overload that receives flags. A change with a null URI is ignored
     * entirely. Any other change, deletion or not, schedules the debounced reload.
     */
    var mLargeFileObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
            if (uri == null) return

            // The infix and binds tighter than !=, so this tests whether the NOTIFY_DELETE bit is
            // set in flags.
            val deleted = flags and ContentResolver.NOTIFY_DELETE != 0

            if (deleted) {
                val path = uri.toString()
                // The ViewModel receives the deleted item's URI as a string, before the delayed
                // reload runs.
                viewModel.deleteByUri(path)
            }

            // 延迟加载，连续的变化只触发最后一次加载
            val msg = Message.obtain()
            msg.what = MSG_PREPARE_LOAD_DATA
            preloadLargeFileDataHandler.sendMessage(msg)
        }
    }

    /**
     * These are the message codes shared by the two handlers below. DELAY is the quiet period in
     * milliseconds before a reload.
     */
    val MSG_PREPARE_LOAD_DATA = 2000
    val MSG_LOAD_DATA = 2001
    val DELAY = 8000L

    /**
     * This is the second stage of the debounce: it performs the actual reload and ignores any
     * other message code.
     */
    val loadLargeFileDataHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_LOAD_DATA -> {
                        viewModel.loadLargeFile(true)
                    }
                    else -> {
                    }
                }
            }
        }

    /**
     * Each prepare message cancels any pending load and schedules a new one DELAY later. For
     * example, changes at 0 s, 3 s and 5 s produce a single loadLargeFile(true) at 13 s.
     */
    val preloadLargeFileDataHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_PREPARE_LOAD_DATA -> {
                        val newMsg = Message.obtain()
                        newMsg.what = MSG_LOAD_DATA
                        loadLargeFileDataHandler.removeMessages(MSG_LOAD_DATA)
                        loadLargeFileDataHandler.sendMessageDelayed(newMsg, DELAY)
                    }
                    else -> {
                    }
                }
            }
        }
}
