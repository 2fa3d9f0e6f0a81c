/*
 * Keeps process-wide lists of photos, videos and audio files, plus groups of similar photos, each
 * published as a StateFlow of a load-state code paired with its data. A load call checks
 * permission and state, then runs on an IO coroutine. There it either reads the SQLite cache, when
 * the cache is under five minutes old and the stored media-store version still holds, or runs a
 * SpaceManager scan and writes the result back. It also registers a ContentObserver on the
 * matching MediaStore collection; its listeners drop deleted entries in place or force a reload.
 * cleanAllData cancels every job and observer so that later loads start over.
 */
package com.talletia.storagecleanup.media_clean

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.talletia.sdk.cleanup.core.framework.BaseScanTask
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import com.talletia.sdk.cleanup.core.module.spacemanager.SpaceManager
import com.talletia.storagecleanup.MainApp
import com.talletia.storagecleanup.provider.deep.DeepClearDBHelper
import com.talletia.storagecleanup.utils.LogUtil
import com.talletia.storagecleanup.utils.SettingUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject

/**
 * The constructor is private and the single instance is sInstance, so all callers share the same
 * flows, jobs and observers.
 */
class MediaDataRepository private constructor() {
    private val mContext = MainApp.sInstance
    /**
     * Jobs run in the process lifecycle scope, so they are not tied to any activity or fragment
     * and stop when cancelled here.
     */
    private val processLifecycleScope = ProcessLifecycleOwner.get().lifecycleScope
    /**
     * Each flow starts as LOAD_STATE_LOADING with an empty list. The first value is the load state
     * and the second is the data. Listeners keep the first value unchanged when they remove
     * deleted items.
     */
    private val _photos = MutableStateFlow<Pair<Int, List<FileMedia>>>(LOAD_STATE_LOADING to emptyList())
    private val _videos = MutableStateFlow<Pair<Int, List<FileMedia>>>(LOAD_STATE_LOADING to emptyList())
    private val _audios = MutableStateFlow<Pair<Int, List<FileMedia>>>(LOAD_STATE_LOADING to emptyList())
    private val _similarPhotos =
        MutableStateFlow<Pair<Int, List<List<FileMedia>>>>(LOAD_STATE_LOADING to emptyList())

    /**
     * Each change listener is bound to its flow and to the forced reload it runs for non-delete
     * changes.
     */
    private val photoChangeListener = PhotoInfoListener(_photos) {
        loadImages(true)
    }
    private val videoChangeListener = FileInfoListener(_videos) {
        loadVideo(true)
    }
    private val audioChangeListener = FileInfoListener(_audios) {
        loadAudio(true)
    }
    /**
     * This mutable list of photo-side listeners is shared. The photo observer keeps a reference to
     * this same list, so similarPhotoListener, added later by loadSimilarPhoto, is notified
     * without registering the observer again.
     */
    private val imageChangeListener = mutableListOf<ChangeListener>(photoChangeListener)

    val photos: StateFlow<Pair<Int, List<FileMedia>>> = _photos
    val videos: StateFlow<Pair<Int, List<FileMedia>>> = _videos
    val audios: StateFlow<Pair<Int, List<FileMedia>>> = _audios
    /**
     * Derived from _photos by keeping paths that contain "screenshot" or "screencast", ignoring
     * case, and passing the load state through. With WhileSubscribed the filter runs only while
     * someone collects, and the flow starts as loading.
     */
    val screenshots: StateFlow<Pair<Int, List<FileMedia>>> = _photos.map { p ->
        p.first to p.second.filter {
            if (it.path.contains("screenshot", true)) {
                return@filter true
            }
            if (it.path.contains("screencast", true)) {
                return@filter true
            }
            return@filter false
        }
    }.stateIn(processLifecycleScope, SharingStarted.WhileSubscribed(), LOAD_STATE_LOADING to emptyList())
    val similarPhotos: StateFlow<Pair<Int, List<List<FileMedia>>>> = _similarPhotos

    /**
     * Scan jobs are tested with isActive before a new scan starts, so a finished or cancelled job
     * never blocks the next one.
     */
    internal var scanPhotoJob: Job? = null
    private var scanSimilarJob: Job? = null
    internal var scanVideoJob: Job? = null
    internal var scanAudioJob: Job? = null

    /**
     * Observer jobs are tested against null instead. A non-null job means an observer is already
     * registered, so cleanAllData must reset these to null.
     */
    private var listenerPhotoChangeJob: Job? = null
    private var listenerVideoChangeJob: Job? = null
    private var listenerAudioChangeJob: Job? = null

    companion object {
        const val TAG = "MediaDataRepository"

        /**
         * When true, getDataFromDb also rejects cached rows whose stored media-store version
         * checkMediaStoreUpdate reports as outdated.
         */
        const val ENABLE_CHECK_UPDATE_BY_MEDIA_STORE = true

        val sInstance: MediaDataRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaDataRepository()
        }

        /**
         * Cache age limit in milliseconds (300000), compared with the timestamp saved by
         * setCacheTime.
         */
        const val MEDIA_SCAN_CACHE_VALID_TIME = 1000 * 60 * 5L // 5分钟
    }

    /**
     * Cancels every scan and observer job and sets all four flows to LOAD_STATE_CANCELED with
     * empty lists. Because the state is no longer FINISHED, the next load call without forceLoad
     * runs again.
     */
    fun cleanAllData() {
        Log.d(TAG, "cleanAllData")
        scanPhotoJob?.cancel()
        scanSimilarJob?.cancel()
        scanAudioJob?.cancel()
        scanVideoJob?.cancel()

        listenerAudioChangeJob?.cancel()
        listenerVideoChangeJob?.cancel()
        listenerPhotoChangeJob?.cancel()
        // Only the observer jobs are nulled, because the load calls test them for null. Scan jobs
        // are tested with isActive and need no reset.
        listenerPhotoChangeJob = null
        listenerVideoChangeJob = null
        listenerAudioChangeJob = null
        // Clearing the list also drops similarPhotoListener. loadImages and loadSimilarPhoto add
        // their listeners back when they are called.
        imageChangeListener.clear()

        _photos.value = LOAD_STATE_CANCELED to emptyList()
        _audios.value = LOAD_STATE_CANCELED to emptyList()
        _videos.value = LOAD_STATE_CANCELED to emptyList()
        _similarPhotos.value = LOAD_STATE_CANCELED to emptyList()
    }

    /**
     * Maps a media type to the read permission to check. On Android 13 (TIRAMISU) and later each
     * type has its own READ_MEDIA permission; earlier versions use READ_EXTERNAL_STORAGE for every
     * type.
     */
    private fun hasPermission(type: Int): Boolean {
        val permission = run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                when (type) {
                    MEDIA_TYPE_VIDEO -> {
                        Manifest.permission.READ_MEDIA_VIDEO
                    }
                    MEDIA_TYPE_AUDIO -> {
                        Manifest.permission.READ_MEDIA_AUDIO
                    }
                    MEDIA_TYPE_PHOTO -> {
                        Manifest.permission.READ_MEDIA_IMAGES
                    }
                    else -> {
                        ""
                    }
                }
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
        }

        // On Android 13 and later an unknown type maps to an empty string and counts as granted.
        if (permission.isEmpty()) {
            return true
        }

        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Bridges the callback-based categoriser into a suspend call. Cancelling the caller also
     * cancels the manager's work through SimilarScanCancelHandler.
     */
    internal suspend fun similarScan(photos: List<FileMedia>): Pair<Int, List<List<FileMedia>>> =
        suspendCancellableCoroutine {
            // The cancellation handler is registered before the categoriser starts, so a cancel
            // that arrives right after the start call still reaches the manager. The suspension
            // ends only when the continuation handed to SimilarScanListener is resumed, or when
            // the caller is cancelled.
            val manager = StorageManagerRepo.getInstance().getManager(SpaceManager::class.java)
            it.invokeOnCancellation {
                SimilarScanCancelHandler(manager)(it)
            }
            manager.photoSimilarCategorise(SimilarScanListener(it), photos)
        }

    /**
     * Suspends until the continuation held by MediaScanListener is resumed with a load state and a
     * file list. Cancelling the caller runs StopMediaScanOnCancel for the same task type. Only
     * PhotoScan, VideoScan and AudioScan start a scan; any other type throws
     * IllegalArgumentException.
     */
    internal suspend fun mediaScan(taskType: BaseScanTask.TaskType): Pair<Int, List<FileMedia>> =
        suspendCancellableCoroutine {
            val manager = StorageManagerRepo.getInstance().getManager(SpaceManager::class.java)

            val listener = MediaScanListener(taskType, it)
            it.invokeOnCancellation {
                StopMediaScanOnCancel(taskType, manager)(it)
            }
            when (taskType) {
                BaseScanTask.TaskType.PhotoScan -> manager.photoScan(listener)
                BaseScanTask.TaskType.VideoScan -> manager.videoScan(listener)
                BaseScanTask.TaskType.AudioScan -> manager.audioScan(listener)
                else -> throw IllegalArgumentException("mediaScan not support taskType:$taskType")
            }
        }

    /**
     * Returns early when permission is missing, or when the flow is already FINISHED and forceLoad
     * is false.
     */
    fun loadImages(forceLoad: Boolean = false) {
        if (!hasPermission(MEDIA_TYPE_PHOTO)) {
            return
        }

        if (_photos.value.first == LOAD_STATE_FINISHED && !forceLoad) {
            return
        }

        // If a scan is already active, this call neither starts nor restarts one, even with
        // forceLoad; subscribers get the running scan's result. The observer registration below
        // still runs.
        val hasActiveJob = scanPhotoJob?.isActive ?: false
        Log.d(TAG, "loadImages:hasActiveJob:$hasActiveJob")
        if (!hasActiveJob) {
            // Cached rows are tried only when forceLoad is false and the last save is under five
            // minutes old. Example: saved at 1000000 ms and now 1200000 ms gives an age of 200000
            // < 300000, so the cache is used. With no saved time the default of -1 makes the age
            // exceed the limit.
            scanPhotoJob = processLifecycleScope.launch(Dispatchers.IO) {
                // 缓存未过期时优先使用数据库数据
                if (!forceLoad && System.currentTimeMillis() - getCacheTimeKey(MEDIA_TYPE_PHOTO) < MEDIA_SCAN_CACHE_VALID_TIME) {
                    // A null from the cache falls through to a full scan. An empty but non-null
                    // list is published as finished.
                    val dbData = getDataFromDb(MEDIA_TYPE_PHOTO)
                    if (dbData != null) {
                        _photos.value = LOAD_STATE_FINISHED to dbData
                        return@launch
                    }
                }

                // The scan result is published as returned, including its load state, and its list
                // then replaces the photo table. saveSimilarData later updates these rows.
                val p = mediaScan(BaseScanTask.TaskType.PhotoScan)
                _photos.value = p
                saveMediaCacheData(MEDIA_TYPE_PHOTO, p.second)
            }
        }

        // The listener is re-added here because cleanAllData empties the list.
        if (!imageChangeListener.contains(photoChangeListener)) {
            imageChangeListener += photoChangeListener
        }
        // getChangeFlow keeps its observer registered only while collected, so collect() in this
        // job keeps it registered until the job is cancelled.
        if (listenerPhotoChangeJob == null) {
            listenerPhotoChangeJob = processLifecycleScope.launch {
                getChangeFlow(MEDIA_TYPE_PHOTO, imageChangeListener).collect()
            }
        }
    }

    /**
     * Screenshots are a filtered view of photos, so this only loads photos, under the same
     * permission check.
     */
    fun loadScreenshot(forceLoad: Boolean = false) {
        if (!hasPermission(MEDIA_TYPE_PHOTO)) {
            return
        }

        loadImages(forceLoad)
    }

    /**
     * True only when the current media data version equals the one stored under type 4, which
     * saveSimilarData writes after it saves the groups.
     */
    private fun checkSimilarPhotoValid(): Boolean {
        // 检查版本更新情况
        if (getCurrentMediaDataVersion(mContext) == getCachedMediaProviderVersionInfo(4)) {
            return true
        }

        return false
    }

    /**
     * Unlike the other loaders this one has no permission check of its own. Its input comes only
     * through _photos or the saved groups.
     */
    fun loadSimilarPhoto(forceLoad: Boolean = false) {
        if (_similarPhotos.value.first == LOAD_STATE_FINISHED && !forceLoad) {
            return
        }

        val hasActiveJob = scanSimilarJob?.isActive ?: false
        Log.d(TAG, "loadSimilarPhoto:hasActiveJob:$hasActiveJob")

        if (!hasActiveJob) {
            scanSimilarJob = processLifecycleScope.launch(Dispatchers.IO) {
                // With a valid version, the groups come from the photo_group and photo tables.
                // Otherwise every value of _photos triggers a similar scan, starting with the
                // current value even if it is still loading and empty. A newer photo list cancels
                // a scan that is still in progress.
                if (checkSimilarPhotoValid()) {
                    val data = getSimilarDataFromDb()
                    _similarPhotos.value = LOAD_STATE_FINISHED to data
                } else {
                    _photos.collectLatest { photos ->
                        val result = similarScan(photos.second)
                        // Each result replaces the groups and is saved. saveSimilarData only
                        // updates existing photo rows, so it depends on the photo table written by
                        // saveMediaCacheData.
                        _similarPhotos.value = result
                        saveSimilarData(result.second)
                    }
                }
                // This point is reached after the cache branch; in the scan branch collectLatest
                // keeps running, since a StateFlow never completes. Clearing the reference makes
                // hasActiveJob false on the next call.
                scanSimilarJob?.cancel()
                scanSimilarJob = null
            }
        }

        // If loadImages already started the photo observer, this listener joins it through the
        // shared list; otherwise a new observer job starts here.
        if (!imageChangeListener.contains(similarPhotoListener)) {
            imageChangeListener += similarPhotoListener
        }
        if (listenerPhotoChangeJob == null) {
            listenerPhotoChangeJob = processLifecycleScope.launch {
                getChangeFlow(MEDIA_TYPE_PHOTO, imageChangeListener).collect()
            }
        }
    }

    /**
     * Keeps the similar-photo groups in step with photo changes: deletions are removed in place
     * and other changes force the groups to reload.
     */
    private val similarPhotoListener = object : ChangeListener {
        private var refreshJob: Job? = null

        // There is no delay here, unlike FileInfoListener. Each call cancels the previous refresh
        // job and starts loadSimilarPhoto(true) in the lifecycle scope.
        private fun delayRefresh() {
            refreshJob?.cancel()
            refreshJob = ProcessLifecycleOwner.get().lifecycleScope.launch {
                loadSimilarPhoto(true)
            }
        }

        // Matches by comparing the stored uri string with the notified Uri's toString(); a null
        // Uri compares as the text "null".
        private fun similarChangedByUri(uri: Uri?) = fun (photo: FileMedia): Boolean {
            if (photo.uri == uri.toString()) {
                return true
            }
            return false
        }

        // True if any notified Uri matches. A null collection matches nothing.
        private fun similarChangedByUris(uris: Collection<Uri>?) = fun (photo: FileMedia): Boolean {
            uris?.forEach {
                if (similarChangedByUri(it).invoke(photo)) {
                    return true
                }
            }
            return false
        }

        // For a deletion, each group is copied, matching photos are removed, and the group is kept
        // only if more than one photo remains. Example: deleting b turns [a, b, c] into [a, c],
        // which stays, while [a, b] becomes [a] and is dropped. The flow is updated, keeping its
        // load state, only when at least one photo was removed.
        override fun onChange(uris: Collection<Uri>, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = _similarPhotos.value.second
                var changed = false
                val data = mutableListOf<MutableList<FileMedia>>()
                oldData.forEach {
                    val n = it.toMutableList()
                    if (n.removeIf(similarChangedByUris(uris))) {
                        changed = true
                    }
                    if (n.size > 1) {
                        data += n
                    }
                }

                if (changed) {
                    _similarPhotos.value = _similarPhotos.value.first to data
                }
            } else {
                // Insertions and updates cannot be applied locally, so the groups are rebuilt.
                delayRefresh()
            }
        }

        // Single-Uri form of the deletion handling above, with the same rules for removing photos
        // and dropping groups.
        override fun onChange(uri: Uri?, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = _similarPhotos.value.second
                var changed = false
                val data = mutableListOf<MutableList<FileMedia>>()
                oldData.forEach {
                    val n = it.toMutableList()
                    if (n.removeIf(similarChangedByUri(uri))) {
                        changed = true
                    }
                    if (n.size > 1) {
                        data += n
                    }
                }

                if (changed) {
                    _similarPhotos.value = _similarPhotos.value.first to data
                }
            } else {
                delayRefresh()
            }
        }

        // Without flags a deletion cannot be told apart from other changes, so the groups are
        // reloaded.
        override fun onChange(uri: Uri?) {
            delayRefresh()
        }
    }

    /**
     * Same gates, cache check and scan as loadImages, using the video flow, table and cache keys.
     */
    fun loadVideo(forceLoad: Boolean = false) {
        if (!hasPermission(MEDIA_TYPE_VIDEO)) {
            return
        }

        if (_videos.value.first == LOAD_STATE_FINISHED && !forceLoad) {
            return
        }

        val hasActiveJob = scanVideoJob?.isActive ?: false
        Log.d(TAG, "loadVideo:hasActiveJob:$hasActiveJob")
        if (!hasActiveJob) {
            scanVideoJob = processLifecycleScope.launch(Dispatchers.IO) {
                // 缓存未过期时优先使用数据库数据
                if (!forceLoad && System.currentTimeMillis() - getCacheTimeKey(MEDIA_TYPE_VIDEO) < MEDIA_SCAN_CACHE_VALID_TIME) {
                    val dbData = getDataFromDb(MEDIA_TYPE_VIDEO)
                    if (dbData != null) {
                        _videos.value = LOAD_STATE_FINISHED to dbData
                        return@launch
                    }
                }

                val p = mediaScan(BaseScanTask.TaskType.VideoScan)
                _videos.value = p
                saveMediaCacheData(MEDIA_TYPE_VIDEO, p.second)
            }
        }

        // The list here holds only videoChangeListener, so only it hears video changes; nothing
        // else can join this observer.
        if (listenerVideoChangeJob == null) {
            listenerVideoChangeJob = processLifecycleScope.launch {
                getChangeFlow(MEDIA_TYPE_VIDEO, arrayListOf(videoChangeListener)).collect()
            }
        }
    }

    /**
     * Returns null when no version was stored for the type, when checkMediaStoreUpdate reports the
     * stored version as outdated, or when reading throws. getMediaCacheData catches its own query
     * errors, so an empty or partial list can also come back non-null.
     */
    internal fun getDataFromDb(type: Int): List<FileMedia>? {
        val dataVersion = getCachedMediaProviderVersionInfo(type) ?: return null

        if (ENABLE_CHECK_UPDATE_BY_MEDIA_STORE) {
            if (checkMediaStoreUpdate(mContext, dataVersion)) {
                Log.d(TAG, "getDataFromDb:version:$dataVersion not valid")
                return null
            }
        }

        return try {
            getMediaCacheData(type)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            null
        }
    }

    /**
     * Rewrites the photo_group table in one transaction and links photos to their groups. Groups
     * of one photo or none are skipped. Each group is named after its first photo's date, read as
     * milliseconds by java.util.Date and formatted as yyyy-MM-dd.
     */
    internal fun saveSimilarData(groups: List<List<FileMedia>>) {
        val dbEngine = DeepClearDBHelper.getInstance()
        var db: SQLiteDatabase? = null
        try {
            db = dbEngine.writableDatabase
            db.beginTransaction()
            DeepClearDBHelper.clearTable(db, "photo_group")

            val f = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            groups.forEach { group ->
                if (group.size <= 1) {
                    return@forEach
                }
                val groupName = f.format(Date(group[0].date))

                val contentValues = ContentValues()
                contentValues.put("name", groupName)
                // insert returns -1 on failure; that group is then skipped, and its photos get no
                // new group id.
                val groupId = db.insert("photo_group", null, contentValues)
                if (groupId == -1L) {
                    Log.d(TAG, "insert photo group failed")
                    return@forEach
                }

                group.forEach {
                    val p = arrayOf(it.path)
                    val values = it.toContentValues()
                    values.put("group_id", groupId)
                    // Rows are matched by path. An update changes no rows when the path is
                    // missing, so photos absent from the photo table get no group.
                    db.updateWithOnConflict(
                        "photo",
                        values,
                        "path = ?",
                        p,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
            }
            // The type 4 version is written only after every group is processed, so an exception
            // earlier leaves the old version in place for checkSimilarPhotoValid.
            setMediaProviderVersionInfo(4)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.d(TAG, "saveSimilarData failed", e)
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran and rolls back
            // otherwise. It is skipped when opening the database failed and db is still null.
            db?.endTransaction()
        }
    }

    /**
     * Reads all group ids from photo_group, then loads each group's photos with one query per
     * group and drops groups with fewer than two photos. A failed query is logged, and whatever
     * was read so far is used.
     */
    private fun getSimilarDataFromDb(): List<MutableList<FileMedia>> {
        val groups = arrayListOf<MutableList<FileMedia>>()
        val groupId = arrayListOf<Int>()

        val dbEngine = DeepClearDBHelper.getInstance()
        try {
            dbEngine.readableDatabase.query(
                "photo_group",
                null, null, null,
                null, null, null
            ).use {
                if (it.moveToFirst()) {
                    val idIndex = it.getColumnIndexOrThrow("_id")
                    val nameIndex = it.getColumnIndexOrThrow("name")
                    do {
                        val id = it.getInt(idIndex)
                        // The name is read but not kept; groups are rebuilt by id only.
                        it.getString(nameIndex)
                        groupId += id
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "getSimilarDataFromDb failed", e)
        }

        groupId.forEach {
            val group = getSimilarGroupPhotos(it)
            if (group.size <= 1) {
                return@forEach
            }
            groups += group
        }

        Log.d(TAG, "getSimilarDataFromDb:groups.size:${groups.size}")
        return groups
    }

    /**
     * Builds FileMedia objects for rows whose group_id equals the given id, using the columns
     * toContentValues writes. Errors are logged, and the photos read so far are returned.
     */
    private fun getSimilarGroupPhotos(groupId: Int): MutableList<FileMedia> {
        val photos = mutableListOf<FileMedia>()

        val dbEngine = DeepClearDBHelper.getInstance()
        try {
            dbEngine.readableDatabase.query(
                "photo",
                null,
                "group_id = ?",
                arrayOf(groupId.toString()),
                null, null, null
            )?.use {
                if (it.moveToFirst()) {
                    val pathIndex = it.getColumnIndexOrThrow("path")
                    val nameIndex = it.getColumnIndexOrThrow("name")
                    val sizeIndex = it.getColumnIndexOrThrow("size")
                    val uriIndex = it.getColumnIndexOrThrow("url")
                    val dateIndex = it.getColumnIndexOrThrow("date")
                    do {
                        val path = it.getString(pathIndex)
                        val name = it.getString(nameIndex)
                        val size = it.getLong(sizeIndex)
                        val uri = it.getString(uriIndex)
                        val date = it.getLong(dateIndex)
                        photos += FileMedia(path).also { pic ->
                            pic.title = name
                            pic.size = size
                            pic.date = date
                            pic.uri = uri
                        }
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "getSimilarDataFromDb failed", e)
        }

        return photos
    }

    /**
     * Returns the time saved by setCacheTime for the type, or -1 when none was saved. Video, audio
     * and photo each have their own key; any other type throws.
     */
    private fun getCacheTimeKey(type: Int): Long {
        val prefs = SettingUtils.getSharedPreferences("clear_info")

        val cacheTimeKey = when (type) {
            MEDIA_TYPE_VIDEO -> { "cache_time_type_2" }
            MEDIA_TYPE_AUDIO -> { "cache_time_type_1" }
            MEDIA_TYPE_PHOTO -> { "cache_time_type_3" }
            else -> throw IllegalArgumentException("getDataFromDb:not support type:$type")
        }
        return SettingUtils.getLongSetting(prefs, cacheTimeKey, -1)
    }

    /**
     * Type numbers are mapped 1→2, 2→1, 3→3 and 4→4 before the key is formed, the same way as in
     * setMediaProviderVersionInfo, so both sides use the same key for a type.
     */
    private fun getCachedMediaProviderVersionInfo(type: Int): MediaProviderDataVersion? {
        val normalType = when (type) {
            1 -> 2
            2 -> 1
            3 -> 3
            4 -> 4
            else -> throw IllegalArgumentException("getCachedMediaProviderVersionInfo:type:$type")
        }
        val key = "media_provider_data_version_$normalType"
        val prefs = SettingUtils.getSharedPreferences("clear_info")
        val str = SettingUtils.getStringSetting(prefs, key, "")

        // A missing entry yields an empty string, which JSONObject rejects, so the result is null.
        // A missing "gene" reads as 0 through optLong.
        return try {
            val json = JSONObject(str)
            val version = json.optString("version")
            val generation = json.optLong("gene")

            MediaProviderDataVersion(version, generation)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stores the current media store version and generation as JSON under the same mapped key that
     * getCachedMediaProviderVersionInfo reads.
     */
    private fun setMediaProviderVersionInfo(type: Int) {
        val v = getMediaStoreVersion(mContext)
        val g = getMediaStoreGeneration(mContext)
        val json = JSONObject().apply {
            put("version", v)
            put("gene", g)
        }
        val value = json.toString()

        val normalType = when (type) {
            1 -> 2
            2 -> 1
            3 -> 3
            4 -> 4
            else -> throw IllegalArgumentException("getCachedMediaProviderVersionInfo:type:$type")
        }
        val key = "media_provider_data_version_$normalType"

        val prefs = SettingUtils.getSharedPreferences("clear_info")
        SettingUtils.putStringSetting(prefs, key, value)
    }

    /**
     * Writes the save time that getCacheTimeKey reads back for the five-minute check.
     */
    private fun setCacheTime(type: Int, time: Long) {
        val prefs = SettingUtils.getSharedPreferences("clear_info")

        val cacheTimeKey = when (type) {
            MEDIA_TYPE_VIDEO -> { "cache_time_type_2" }
            MEDIA_TYPE_AUDIO -> { "cache_time_type_1" }
            MEDIA_TYPE_PHOTO -> { "cache_time_type_3" }
            else -> throw IllegalArgumentException("getDataFromDb:not support type:$type")
        }
        SettingUtils.putLongSetting(prefs, cacheTimeKey, time)
    }

    /**
     * Reads every row of the type's table into FileMedia objects; audio uses the table named
     * radio.
     */
    private fun getMediaCacheData(type: Int): List<FileMedia> {
        val tableName = when (type) {
            MEDIA_TYPE_VIDEO -> "video"
            MEDIA_TYPE_AUDIO -> "radio"
            MEDIA_TYPE_PHOTO -> "photo"
            else -> throw IllegalArgumentException("getVideoOrAudioCacheData:type:$type not supported")
        }

        val data = arrayListOf<FileMedia>()
        val dbEngine = DeepClearDBHelper.getInstance()
        try {
            dbEngine.readableDatabase.query(
                tableName,
                null, null, null,
                null, null, null
            )?.use {
                // Column indexes are looked up once before the loop. A missing column throws,
                // which the catch below turns into an empty list.
                if (it.moveToFirst()) {
                    val pathIndex = it.getColumnIndexOrThrow("path")
                    val nameIndex = it.getColumnIndexOrThrow("name")
                    val sizeIndex = it.getColumnIndexOrThrow("size")
                    val uriIndex = it.getColumnIndexOrThrow("url")
                    val dateIndex = it.getColumnIndexOrThrow("date")
                    do {
                        val path = it.getString(pathIndex)
                        val name = it.getString(nameIndex)
                        val size = it.getLong(sizeIndex)
                        val uri = it.getString(uriIndex)
                        val date = it.getLong(dateIndex)
                        data += FileMedia(path).also { m ->
                            m.title = name
                            m.size = size
                            m.date = date
                            m.uri = uri
                        }
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "getVideoOrAudioCacheData failed", e)
        }

        Log.d(TAG, "getMediaCacheData:type:$type, size:${data.size}")
        return data
    }

    /**
     * Replaces a type's table with the given files in one transaction. It then records the current
     * media-store version and the save time, which getDataFromDb and the five-minute check use on
     * the next load.
     */
    internal fun saveMediaCacheData(type: Int, files: List<FileMedia>) {
        // The time is taken before writing, so the cache age counts from the start of the save.
        val now = System.currentTimeMillis()

        val dbEngine = DeepClearDBHelper.getInstance()
        val tableName = when (type) {
            MEDIA_TYPE_VIDEO -> "video"
            MEDIA_TYPE_AUDIO -> "radio"
            MEDIA_TYPE_PHOTO -> "photo"
            else -> throw IllegalArgumentException("type $type is not supported")
        }
        var db: SQLiteDatabase? = null
        try {
            db = dbEngine.writableDatabase
            db.beginTransaction()
            DeepClearDBHelper.clearTable(db, tableName)

            files.forEach {
                val values = it.toContentValues()
                db.insert(tableName, null, values)
            }
            db.setTransactionSuccessful()

            // These writes run after setTransactionSuccessful but before endTransaction. If
            // writing the version throws, the catch skips the cache time, yet finally still
            // commits the rows.
            setMediaProviderVersionInfo(type)
            setCacheTime(type, now)
        } catch (e: Exception) {
            Log.d(TAG, "saveVideoOrAudioData", e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * These column names must match those read in getMediaCacheData and getSimilarGroupPhotos:
     * title is stored as name and uri as url.
     */
    private fun FileMedia.toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("name", title)
        values.put("size", size)
        values.put("path", path)
        values.put("url", uri)
        values.put("date", date)
        return values
    }

    /**
     * Same gates, cache check and scan as loadImages, using the audio flow, the radio table and
     * the audio cache keys.
     */
    fun loadAudio(forceLoad: Boolean = false) {
        if (!hasPermission(MEDIA_TYPE_AUDIO)) {
            return
        }

        if (_audios.value.first == LOAD_STATE_FINISHED && !forceLoad) {
            return
        }

        val hasActiveJob = scanAudioJob?.isActive ?: false
        Log.d(TAG, "loadAudio:hasActiveJob:$hasActiveJob")
        if (!hasActiveJob) {
            scanAudioJob = processLifecycleScope.launch(Dispatchers.IO) {
                // 缓存未过期时优先使用数据库数据
                if (!forceLoad && System.currentTimeMillis() - getCacheTimeKey(MEDIA_TYPE_AUDIO) < MEDIA_SCAN_CACHE_VALID_TIME) {
                    val dbData = getDataFromDb(MEDIA_TYPE_AUDIO)
                    if (dbData != null) {
                        _audios.value = LOAD_STATE_FINISHED to dbData
                        return@launch
                    }
                }

                val p = mediaScan(BaseScanTask.TaskType.AudioScan)
                _audios.value = p
                saveMediaCacheData(MEDIA_TYPE_AUDIO, p.second)
            }
        }

        // The list here holds only audioChangeListener, so only it hears audio changes.
        if (listenerAudioChangeJob == null) {
            listenerAudioChangeJob = processLifecycleScope.launch {
                getChangeFlow(MEDIA_TYPE_AUDIO, arrayListOf(audioChangeListener)).collect()
            }
        }
    }

    /**
     * Builds a flow that sends nothing. Collecting it registers a ContentObserver on the type's
     * MediaStore URI, including descendant URIs, and awaitClose unregisters it when collection
     * stops. Each call creates a new shared flow, so each observer job owns its own registration.
     */
    private fun getChangeFlow(mediaType: Int, listener: List<ChangeListener>): SharedFlow<Unit> {
        return callbackFlow<Unit> {
            // Callbacks arrive through a main-looper handler, so listeners update flows and launch
            // jobs from the main thread.
            val observer = MediaContentChangeObserver(Handler(Looper.getMainLooper()), listener)
            mContext.contentResolver.registerContentObserver(getMediaUri(mediaType), true, observer)
            awaitClose {
                mContext.contentResolver.unregisterContentObserver(observer)
            }
        }.shareIn(processLifecycleScope, SharingStarted.WhileSubscribed(), 0)
    }

    /**
     * All three types use the primary external volume; any other type throws
     * IllegalStateException.
     */
    internal fun getMediaUri(mediaType: Int): Uri {
        return when (mediaType) {
            MEDIA_TYPE_VIDEO -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            MEDIA_TYPE_AUDIO -> MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            MEDIA_TYPE_PHOTO -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Mirrors the ContentObserver overloads that carry change details; the observer forwards each
     * one to every listener.
     */
    private interface ChangeListener {
        fun onChange(uri: Uri?)
        fun onChange(uri: Uri?, flags: Int)
        fun onChange(uris: Collection<Uri>, flags: Int)
    }

    /**
     * Listener for videos and audio: deletions are removed from the flow in place, and any other
     * change schedules the reload passed as refresh.
     */
    private class FileInfoListener(
        private val flow: MutableStateFlow<Pair<Int, List<FileMedia>>>,
        private val refresh: () -> Unit
    ): ChangeListener {
        private var refreshJob: Job? = null

        /**
         * Debounces reloads: each call cancels the pending job and waits 200 ms. With
         * notifications 50 ms apart, each one restarts the wait, and refresh runs once, 200 ms
         * after the last.
         */
        private fun delayRefresh() {
            refreshJob?.cancel()
            refreshJob = ProcessLifecycleOwner.get().lifecycleScope.launch {
                delay(200L)
                refresh.invoke()
            }
        }

        /**
         * Compares the item's uri string with uri.toString(); for a null uri that text is "null".
         */
        private fun fileChangedByUri(uri: Uri?) = fun (photo: FileMedia): Boolean {
            if (photo.uri == uri.toString()) {
                return true
            }
            return false
        }

        private fun fileChangedByUris(uris: Collection<Uri>?) = fun (photo: FileMedia): Boolean {
            uris?.forEach {
                if (fileChangedByUri(it).invoke(photo)) {
                    return true
                }
            }
            return false
        }

        /**
         * Removes every item whose uri matches a notified Uri and publishes a copy with the same
         * load state. Nothing is published if no item matched.
         */
        override fun onChange(uris: Collection<Uri>, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = flow.value.second
                val generation = flow.value.first
                val newData = oldData.toMutableList()
                if (newData.removeIf(fileChangedByUris(uris))) {
                    flow.value = generation to newData
                }
            } else {
                // 全量扫描
                delayRefresh()
            }
        }

        /**
         * Single-Uri form of the deletion handling above; other changes schedule the debounced
         * reload.
         */
        override fun onChange(uri: Uri?, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = flow.value.second
                val generation = flow.value.first
                val newData = oldData.toMutableList()
                if (newData.removeIf(fileChangedByUri(uri))) {
                    flow.value = generation to newData
                }
            } else {
                // 全量扫描
                delayRefresh()
            }
        }

        /**
         * Without flags the kind of change is unknown, so a full reload is scheduled.
         */
        override fun onChange(uri: Uri?) {
            delayRefresh()
        }
    }

    /**
     * Photo counterpart of FileInfoListener with the same rules: deletions are removed in place,
     * and other changes trigger a reload debounced by 200 ms.
     */
    private class PhotoInfoListener(
        private val flow: MutableStateFlow<Pair<Int, List<FileMedia>>>,
        private val refresh: () -> Unit
    ): ChangeListener {
        private var refreshJob: Job? = null

        private fun delayRefresh() {
            refreshJob?.cancel()
            refreshJob = ProcessLifecycleOwner.get().lifecycleScope.launch {
                delay(200L)
                refresh.invoke()
            }
        }

        private fun photoChangedByUri(uri: Uri?) = fun (p: FileMedia): Boolean {
            if (p.uri == uri.toString()) {
                return true
            }
            return false
        }

        private fun photoChangedByUris(uris: Collection<Uri>?) = fun (photo: FileMedia): Boolean {
            uris?.forEach {
                if (photoChangedByUri(it).invoke(photo)) {
                    return true
                }
            }
            return false
        }

        override fun onChange(uris: Collection<Uri>, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = flow.value.second
                val generation = flow.value.first
                val newData = oldData.toMutableList()
                if (newData.removeIf(photoChangedByUris(uris))) {
                    flow.value = generation to newData
                }
            } else {
                // 全量扫描
                delayRefresh()
            }
        }

        override fun onChange(uri: Uri?, flags: Int) {
            if ((flags and ContentResolver.NOTIFY_DELETE) != 0) {
                val oldData = flow.value.second
                val generation = flow.value.first
                val newData = oldData.toMutableList()
                if (newData.removeIf(photoChangedByUri(uri))) {
                    flow.value = generation to newData
                }
            } else {
                // 全量扫描
                delayRefresh()
            }
        }

        override fun onChange(uri: Uri?) {
            delayRefresh()
        }
    }

    /**
     * Forwards each callback to every listener in the list it holds. For photos that list is the
     * shared imageChangeListener, so listeners added or cleared later are seen on the next
     * callback.
     */
    private class MediaContentChangeObserver(
        handler: Handler,
        private val listener: List<ChangeListener>?
    ) : ContentObserver(handler) {
        /**
         * None of the overrides call super, so the default chaining between overloads does not
         * run. Listeners receive each notification only through the overload the platform invokes.
         */
        override fun onChange(selfChange: Boolean, uris: Collection<Uri>, flags: Int) {
            LogUtil.d(TAG, "onChange:$selfChange, uris:$uris, flags:$flags")
            listener?.forEach {
                it.onChange(uris, flags)
            }
        }

        override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
            LogUtil.d(TAG, "onChange:$selfChange, uri:$uri, flags:$flags")
            listener?.forEach {
                it.onChange(uri, flags)
            }
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtil.d(TAG, "onChange:$selfChange, uri:$uri")
            listener?.forEach {
                it.onChange(uri)
            }
        }

        /**
         * No Uri is available here, so listeners receive null through their single-Uri overload.
         */
        override fun onChange(selfChange: Boolean) {
            LogUtil.d(TAG, "onChange:$selfChange")
            listener?.forEach {
                it.onChange(null)
            }
        }
    }
}
