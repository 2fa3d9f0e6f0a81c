/*
 * Runs one update cycle for a list of processors on a background worker. upgradeFile queues
 * doUpgrade, which checks the network and validates every processor. It then posts one signed JSON
 * request describing all of them, and for each file the server offers it downloads the object from
 * Alibaba Cloud OSS with the temporary credentials the server returned, then hands the saved path
 * and md5 to the matching processor. Each processor's outcome is written onto the processor itself
 * and reported through IUpgradeListener along with progress steps. init must run before
 * upgradeFile, and downloaded files live under the app cache's upgrade folder, pruned after two
 * days.
 */
package com.talletia.sdk.heartyservice.dataupgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.talletia.sdk.cleanup.common.KeyStoreUtils;
import com.talletia.sdk.cleanup.core.module.rules.AuthenticateConfig;
import com.talletia.sdk.cleanup.core.module.rules.OssDownloadResult;
import com.talletia.sdk.cleanup.utils.HttpFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeSdkController {
    private static final String TAG = "UpgradeSdk";
    private static final String EXPORT_FILE_PREFIX = "upgrade_file_";
    private static final String UPGRADE_CACHE_DIR = "upgrade";
    /**
     * One core thread and at most two, but because the work queue in init is an unbounded
     * LinkedBlockingQueue, ThreadPoolExecutor queues extra tasks instead of adding a second
     * thread, so upgrades run one at a time.
     */
    private static final int POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 2;
    private static final int KEEP_ALIVE = 30;//second

    /**
     * Static, so the counter is shared by every controller and names threads upgrade Mgr #1, #2
     * and so on across the process.
     */
    private static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "upgrade Mgr #" + mCount.getAndIncrement());
        }
    };
    /**
     * Negative codes passed to IUpgradeListener.onFailure; each one ends the run before any
     * processor is applied.
     */
    public static final int RESULT_FAILURE_NO_NETWORK = -1;
    public static final int RESULT_FAILURE_INVALID_REQUEST = -2;
    public static final int RESULT_FAILURE_NO_NEW_VERSION = -3;

    /**
     * Progress scale: the version check ends at 20 and the remaining 80 is split evenly across
     * processors.
     */
    public static final int PROGRESS_CHECK_VERSION_COMPLETED = 20;
    public static final int PROGRESS_MAX = 100;

    /**
     * Two days, 172,800,000 ms; cache files older than this are deleted at the start of each
     * download phase.
     */
    private static final long EXPIRED_DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(2);

    /**
     * Passed to AuthenticateConfig.getUrlForRulesUpgrade to choose the version-check URL; read
     * only when a check starts.
     */
    private int mServerType = 0;
    /**
     * Held by reference from the caller; doUpgrade writes success, message and downloadFileInfo
     * onto these same objects, which onSuccess then hands back.
     */
    protected final ArrayList<BaseUpgradeProcessor> mUpgradeProcessors;

    protected Context mContext;
    /**
     * Volatile so the executor created in init on one thread is visible to upgradeFile called from
     * another.
     */
    private volatile ExecutorService mUpgradeRulesThreadExecutor = null;
    private int mProgress = 0;

    public UpgradeSdkController(Context context, ArrayList<BaseUpgradeProcessor> upgradeProcessors) {
        mContext = context;
        mUpgradeProcessors = upgradeProcessors;
    }

    public void init() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), S_THREAD_FACTORY);
        // Lets the single core thread exit after 30 idle seconds, so no thread is held between
        // upgrades.
        pool.allowCoreThreadTimeOut(true);
        mUpgradeRulesThreadExecutor = pool;
    }

    /**
     * shutdown stops new tasks from being accepted but lets an already queued or running upgrade
     * finish; it does not interrupt a download in progress.
     */
    public void release() {
        try {
            if (mUpgradeRulesThreadExecutor != null) {
                mUpgradeRulesThreadExecutor.shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setServerType(int serverType) {
        mServerType = serverType;
    }

    /**
     * Returns true when the request was accepted, not when the upgrade succeeded; the real outcome
     * arrives later through the callback on the worker thread.
     */
    public boolean upgradeFile(IUpgradeListener callBack) {
        if (this.mUpgradeProcessors == null || this.mUpgradeProcessors.size() == 0) {
            UpgradeLog.e(TAG, "upgradeFile invalid file type");
            return false;
        }
        if (null == callBack) {
            UpgradeLog.e(TAG, "upgradeFile invalid callback");
            return false;
        }

        UpgradeLog.i(TAG, "upgradeFile");
        // If init has not run, the executor is null, nothing is queued and no callback follows,
        // yet true is still returned.
        if (mUpgradeRulesThreadExecutor != null) {
            mUpgradeRulesThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doUpgrade(callBack);
                }
            });
        }

        return true;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Synchronized so two queued runs on the same controller cannot interleave their writes to
     * mProgress and to the shared processors.
     */
    private synchronized void doUpgrade(IUpgradeListener callBack) {
        boolean connected = isNetworkConnected(getContext());
        if (!connected) {
            UpgradeLog.i(TAG, "doUpgrade checkNewVersion no network");
            callBack.onFailure(RESULT_FAILURE_NO_NETWORK, " no network");
            return;
        }

        // Every processor is initialised and validated before any network request; the first
        // invalid one aborts the whole run, even though earlier processors were already
        // initialised.
        for (BaseUpgradeProcessor p : this.mUpgradeProcessors) {
            p.init();
            if (!p.isRequestValid()) {
                UpgradeLog.i(TAG, "doUpgrade checkNewVersion invalid request");
                callBack.onFailure(RESULT_FAILURE_INVALID_REQUEST, "invalid request " + p.sdkFileType);
                return;
            }

        }
        // Set but not reported; the first progress the listener sees is 20, after a successful
        // check.
        mProgress = 10;
        UpgradeLog.i(TAG, "doUpgrade checkNewVersion");
        CheckNewVersionResult newVersionResult = checkNewVersion();
        UpgradeLog.i(TAG, "doUpgrade checkNewVersion result=" + newVersionResult);
        // Every check failure, such as a missing API key, an HTTP failure or a missing credential,
        // is reported under the same no-new-version code, and the check's message is not
        // forwarded.
        if (!newVersionResult.success) {
            if (callBack != null) {
                UpgradeLog.i(TAG, "doUpgrade no new version");
                callBack.onFailure(RESULT_FAILURE_NO_NEW_VERSION, "no new version");
            }
        } else {
            UpgradeLog.i(TAG, "doUpgrade download File");
            mProgress = PROGRESS_CHECK_VERSION_COMPLETED;
            callBack.onProgressChanged(mProgress);
            // Directory creation and pruning happen only once a check succeeds, before any new
            // file is written.
            ensureUpgradeCacheDirectory(getContext());
            clearExpiredUpgradeCacheFiles(getContext());
            int size = mUpgradeProcessors.size();
            for (BaseUpgradeProcessor p : this.mUpgradeProcessors) {
                UpgradeLog.i(TAG, "==============================================");
                UpgradeLog.i(TAG, "==>" + p);
                UpgradeLog.i(TAG, "==============================================");
                // Server entries are matched by the processor's file-type enum name against each
                // entry's fileType string.
                UpgradeResponseInfo.FileBean dataBean = newVersionResult.getFileBean(p.sdkFileType.name());
                // Skipped processors do not advance the progress bar, so progress can stop short
                // of 100 when some types are missing or unchanged.
                if (null == dataBean || !dataBean.isValid()) {
                    p.success = false;
                    p.message = "check version failure";
                    continue;
                }
                if (!dataBean.hasNewVersion()) {
                    p.success = false;
                    p.message = "check version no new version";
                    continue;
                }

                // Assigned before downloading so the processor carries the server's file info even
                // if the download then fails.
                p.downloadFileInfo = dataBean;
                // A new timestamped path per processor; two processors handled within the same
                // second get the same name, and the later download deletes and rewrites the file.
                File downloadFileSaved = getUpgradeCacheFile(getContext());
                boolean downloadFile = downloadFile(downloadFileSaved, dataBean, newVersionResult);
                UpgradeLog.i(TAG, "doUpgrade downloadFile result=" + downloadFile);
                if (downloadFile) {
                    // The processor receives the raw downloaded file and the server's md5; any
                    // checking and installation happens inside handleUpgradeFlow.
                    boolean applyResult = p.handleUpgradeFlow(downloadFileSaved.getAbsolutePath(), dataBean.getMd5());
                    UpgradeLog.i(TAG, "doUpgrade applyResult=" + applyResult + " versionCode=" + dataBean.getVersionCode()
                            + " BusinessType=" + dataBean.getBusinessType() + " FileType=" + dataBean.getFileType());
                    if (applyResult) {
                        p.success = true;
                        p.message = "apply success";
                    } else {
                        p.success = false;
                        p.message = "apply failure";
                    }
                } else {
                    p.success = false;
                    p.message = "download failure";
                }
                // Integer share of 80: with three processors each adds 26, giving 46, 72, 98; with
                // one processor it jumps to 100; the cap keeps any overshoot at 100.
                mProgress = mProgress + 80 / size;
                if (mProgress >= PROGRESS_MAX) {
                    mProgress = PROGRESS_MAX;
                }
                callBack.onProgressChanged(mProgress);
            }
            UpgradeLog.i(TAG, "doUpgrade success");
            // Called once after the loop even if every processor failed; callers must read each
            // processor's success and message to know what was applied.
            callBack.onSuccess(this.mUpgradeProcessors);
        }
    }

    /**
     * The signature is the SHA-256 digest, via KeyStoreUtils, of the API key immediately followed
     * by the secret, with no separator.
     */
    private String getSign(String apiKey, String apiSecret) {
        String content = apiKey + apiSecret;
        return KeyStoreUtils.getSHA256(content);
    }

    /**
     * Succeeds only when the server answers with code 0, a valid credential and at least one file
     * entry; any other outcome returns success false with a message describing the first failing
     * step.
     */
    private CheckNewVersionResult checkNewVersion() {
        CheckNewVersionResult result = new CheckNewVersionResult(false);
        String apiKey = AuthenticateConfig.getApiKey();
        if (TextUtils.isEmpty(apiKey)) {
            result.message = "empty api key";
            return result;
        }
        String apiSec = AuthenticateConfig.getApiSecret();
        if (TextUtils.isEmpty(apiSec)) {
            result.message = "empty api sec";
            return result;
        }
        String sign = getSign(apiKey, apiSec);
        if (TextUtils.isEmpty(sign)) {
            result.message = "empty sign";
            return result;
        }
        byte[] requestData;
        try {
            // Body shape: apiKey, sign, and dataList holding one object per processor with
            // businessType, versionCode (the currently installed version) and fileType.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("sign", sign);
            JSONArray jsonDataList = new JSONArray();
            for (BaseUpgradeProcessor p : this.mUpgradeProcessors) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("businessType", p.businessType);
                jsonData.put("versionCode", p.oldVersionCode);
                jsonData.put("fileType", p.sdkFileType.name());
                jsonDataList.put(jsonData);
            }
            jsonObject.put("dataList", jsonDataList);
            String strBody = jsonObject.toString();
            requestData = strBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            result.success = false;
            result.message = e.getMessage();
            return result;
        }
        try {
            List<Pair<String, String>> properties = new ArrayList<>();
            properties.add(new Pair<>("Content-Type", "application/json; charset=UTF-8"));
            properties.add(new Pair<>("Charset", "UTF-8"));
            properties.add(new Pair<>("Accept", "application/json"));
            String versionUrl = AuthenticateConfig.getUrlForRulesUpgrade(mServerType);
            // the request body carries the signature, so only its size is logged
            UpgradeLog.i(TAG, "check new version url=" + versionUrl + " request length=" + requestData.length);
            byte[] data = HttpFetcher.sendRequestAsByteArray(versionUrl, "POST", properties, requestData);
            // HttpFetcher signals a failed request by returning null rather than throwing.
            if (data == null) {
                UpgradeLog.i(TAG, "check new version failure");
                result.success = false;
                result.message = "check new version failure";
                return result;
            }
            String strResponse = new String(data, StandardCharsets.UTF_8);
            // the response carries storage credentials, so only its size is logged
            UpgradeLog.i(TAG, "check new version response length=" + data.length);
            try {
                com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo upgradeResponseInfo = com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.parse(strResponse);
                UpgradeLog.i(TAG, "check new version response upgradeResponseInfo=" + upgradeResponseInfo);
                // A null parse result or a nonzero code skips this block and reaches the final
                // return with success false and no message set.
                if (null != upgradeResponseInfo && upgradeResponseInfo.getCode() == 0) {
                    com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.CredentialBean cb = upgradeResponseInfo.getCredentialBean();
                    if (cb == null || !cb.isValid()) {
                        result.success = false;
                        result.message = "no credential";
                        return result;
                    }
                    com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.DataBean dataBean = upgradeResponseInfo.getData();
                    // An entry list that is present but empty counts as failure, so a successful
                    // result always has at least one file entry.
                    if (dataBean == null || dataBean.fileBeans.size() == 0) {
                        result.success = false;
                        result.message = "no file";
                        return result;
                    }
                    result.success = true;
                    result.dataBeans = dataBean.fileBeans;
                    result.credential = cb;
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.success = false;
                result.message = e.getMessage();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.success = false;
            result.message = e.getMessage();
            return result;
        }
        return result;
    }

    /**
     * Blocks the calling worker until one object has been fetched from OSS and written to
     * fileSaved; returns true only when the callback reported success and the file exists
     * afterwards.
     */
    private boolean downloadFile(final File fileSaved,
                                 com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.FileBean dataBean,
                                 CheckNewVersionResult newVersionResult) {
        // Reused as the method's result, not as a network state.
        boolean connected = true;
        if (newVersionResult.credential == null || !newVersionResult.credential.isValid()) {
            UpgradeLog.i(TAG, "downloadFile invalid credential");
            return false;
        }
        if (dataBean == null || !dataBean.isValid()) {
            UpgradeLog.i(TAG, "downloadFile invalid file bean");
            return false;
        }

        String endPoint = newVersionResult.credential.getEndPoint();
        ClientConfiguration conf = new ClientConfiguration();
        // 15-second connect and read timeouts, at most five concurrent requests and two retries on
        // error for this client.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // Turns on the OSS SDK's own logging, which is global to the process, on every download.
        OSSLog.enableLog();
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(newVersionResult.credential.getAccessKeyId(),
                newVersionResult.credential.getAccessKeySecret(), newVersionResult.credential.getToken());
        // A new client is built for every file, using the short-lived STS key, secret and token
        // from the version check.
        OSS oss = new OSSClient(getContext().getApplicationContext(), endPoint, credentialProvider, conf);
        // The bucket comes from the credential and the object key is the file entry's downloadUrl.
        GetObjectRequest get = new GetObjectRequest(newVersionResult.credential.getBucketName(), dataBean.getDownloadUrl());
        // Mutable holder, because the anonymous callback cannot assign a local of this method.
        final OssDownloadResult downloadResult = new OssDownloadResult();
        OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Marked true before writing; a write error resets it to false, while a null
                // content stream leaves it true, which the exists check below then catches.
                downloadResult.result = true;
                UpgradeLog.d(TAG, "asyncGetObject + Download Success");
                UpgradeLog.d(TAG, "Content-Length:" + result.getContentLength());

                InputStream ticketStream = result.getObjectContent();
                if (null != ticketStream) {
                    UpgradeLog.i(TAG, "downloadRulesFile write download file");
                    // Any earlier file at this path is removed first so the stream writes into a
                    // fresh file.
                    if (fileSaved.exists()) {
                        fileSaved.delete();
                    }
                    try (FileOutputStream fos = new FileOutputStream(fileSaved)) {
                        int byteCount = 0;
                        byte[] buffer = new byte[1024];
                        while ((byteCount = ticketStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteCount);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadResult.result = false;
                    }
                    // Closed separately from the file stream, after the try-with-resources has
                    // already closed the output.
                    try {
                        ticketStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                downloadResult.result = false;
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    UpgradeLog.e(TAG, "ErrorCode " + serviceException.getErrorCode());
                    UpgradeLog.e(TAG, "RequestId " + serviceException.getRequestId());
                    UpgradeLog.e(TAG, "HostId " + serviceException.getHostId());
                    UpgradeLog.e(TAG, "RawMessage " + serviceException.getRawMessage());
                }
            }
        });
        // The callbacks run on an OSS SDK thread; this wait keeps the result from being read
        // before one of them has finished.
        task.waitUntilFinished();

        UpgradeLog.i(TAG, "downloadRulesFile writeFile download file result=" + downloadResult.result);
        // Requires both a reported success and an actual file, covering the case where onSuccess
        // received no content stream and wrote nothing.
        if (downloadResult.result) {
            connected = fileSaved.exists();
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise reports whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Resolves to cacheDir/upgrade without creating it; ensureUpgradeCacheDirectory does that.
     */
    public static File getUpgradeCacheDir(Context context) {
        File cache = context.getCacheDir();
        return new File(cache, UPGRADE_CACHE_DIR);
    }

    /**
     * The name is upgrade_file_ plus the local time to the second in yyyyMMdd_HHmmss form, with
     * Locale.US keeping the digits ASCII, then .dat.
     */
    public static File getUpgradeCacheFile(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String dateTime = sdf.format(new Date()).toString();

        String strFileName = EXPORT_FILE_PREFIX + dateTime + ".dat";
        return new File(UpgradeSdkController.getUpgradeCacheDir(context), strFileName);
    }

    public static void ensureUpgradeCacheDirectory(Context context) {
        File dir = getUpgradeCacheDir(context);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
    }

    public static void clearExpiredUpgradeCacheFiles(Context context) {
        File upgradeDir = getUpgradeCacheDir(context);
        File[] files = upgradeDir.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, so pruning
        // is skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (null == f) {
                continue;
            }
            long modified = System.currentTimeMillis() - f.lastModified();
            // Age is now minus last-modified: a file three days old is 259,200,000 ms, above the
            // limit, and is deleted; one exactly two days old is kept, since the test is strictly
            // greater.
            if (modified > EXPIRED_DAY_IN_MILLIS) {
                f.delete();
            }
        }
    }

    /**
     * Carries the version-check outcome: a success flag, a failure message, the offered file
     * entries and the OSS credential used for every download in the run.
     */
    private static class CheckNewVersionResult {
        public CheckNewVersionResult(boolean s) {
            success = s;
        }

        public boolean success;
        public String message;
        public ArrayList<com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.FileBean> dataBeans;

        public com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.CredentialBean credential;

        @Override
        public String toString() {
            return "CheckNewVersionResult{" +
                    "success=" + success +
                    ", message=" + message +
                    ", dataBeans=" + dataBeans +
                    ", credential=" + credential +
                    '}';
        }

        /**
         * Returns the first valid entry whose fileType equals the given name; null for an empty or
         * missing list, an empty name, or no match, and doUpgrade treats null as a failed check
         * for that processor.
         */
        public com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.FileBean getFileBean(String fileType) {
            if (this.dataBeans == null || this.dataBeans.size() == 0) {
                return null;
            }
            if (TextUtils.isEmpty(fileType)) {
                return null;
            }
            for (com.talletia.sdk.heartyservice.dataupgrade.UpgradeResponseInfo.FileBean b : this.dataBeans) {
                if (b.isValid() && fileType.equals(b.getFileType())) {
                    return b;
                }
            }
            return null;
        }
    }
}
