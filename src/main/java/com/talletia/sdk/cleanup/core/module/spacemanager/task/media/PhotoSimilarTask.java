/*
 * Groups visually similar photos among those taken close together in time. photoSimilar sorts a
 * copy of the list newest first, cuts it into windows of entries within one minute of each
 * window's newest item, and passes each window of two or more to scanSimilarInternal. That method
 * fingerprints each image through BitmapUtil, compares every pair, and merges similar pairs into
 * groups that it returns as lists of FileMedia. The cancel flag is volatile so the running loops
 * see a cancel() from another thread. Both methods poll it and stop early, and the listener then
 * gets onCancelFinished instead of onFinish.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager.task.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.core.module.spacemanager.ImageSimilarInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 相似图片扫描
 */
public class PhotoSimilarTask {
    private static final String TAG = "PhotoSimilarTask";
    private final Context mContext;
    private static final long ONE_MIN_MS = 60 * 1000L;

    /**
     * Fingerprint cache keyed by uri string. It lives as long as the instance, so an image met
     * again in a later call is not fingerprinted twice.
     */
    private final HashMap<String, ImageSimilarInfo> similarInfoHashMap = new HashMap<>();
    private volatile boolean mCanceled = false;

    public PhotoSimilarTask(Context context) {
        mContext = context;
    }

    public void cancel() {
        mCanceled = true;
    }

    public void photoSimilar(List<FileMedia> originAllMedia, ISpaceScanListener listener) {
        listener.onStart();
        // The input is copied so that the sort and the subList views leave the caller's list
        // untouched.
        List<FileMedia> allMedia = new ArrayList<>(originAllMedia);
        List<List<FileMedia>> result = new ArrayList<>();
        allMedia.sort((o1, o2) -> Long.compare(o2.date, o1.date));
        long nextTmpTime = Long.MAX_VALUE;
        // The loop stops at size-2 because an anchor needs at least one later entry. An empty or
        // single-item list goes straight to onFinish with no groups.
        for (int position = 0; position <= allMedia.size() - 2; position++) {
            if (mCanceled) {
                listener.onCancelFinished();
                return;
            }

            int currentPosition = position;
            FileMedia first = allMedia.get(currentPosition);
            // Anchors newer than nextTmpTime are skipped. It starts at Long.MAX_VALUE, so the
            // first anchor always runs.
            if (first.date <= nextTmpTime) {
                int lastPosition = -1;
                // 查找时间相近的图片
                for (int scanPos = position + 1; scanPos < allMedia.size(); scanPos++) {
                    if (mCanceled) {
                        listener.onCancelFinished();
                        return;
                    }

                    FileMedia current = allMedia.get(scanPos);

                    // Each entry is compared with the anchor, not with its neighbour, so a window
                    // spans at most one minute. Dates of 200000, 170000, 150000 and 50000 ms give
                    // a window of the first three; the fourth ends the scan and sets nextTmpTime
                    // to 110000.
                    if (first.date - current.date <= ONE_MIN_MS) {
                        lastPosition = scanPos;
                    } else {
                        nextTmpTime = current.date + ONE_MIN_MS;
                        break;
                    }
                }

                // 在时间相近的图片内，查找相似图片
                if (lastPosition > currentPosition) {
                    List<FileMedia> timeNearList = allMedia.subList(position, lastPosition + 1);
                    List<List<FileMedia>> similarList = scanSimilarInternal(timeNearList);
                    // scanSimilarInternal returns whatever groups it had when cancelled, so this
                    // check keeps partial groups out of the result.
                    if (mCanceled) {
                        listener.onCancelFinished();
                        return;
                    }
                    if (!similarList.isEmpty()) {
                        // 支队进行了相似图片扫描的时间段，才加入结果
                        result.addAll(similarList);
                    }
                    // The loop's increment then steps past the window, so no entry falls into two
                    // windows.
                    position = lastPosition;
                }
            }
        }
        listener.onFinish(0, result);
    }

    /**
     * 相似度计算
     *
     * @param fileList 待查找相似图片
     */
    private List<List<FileMedia>> scanSimilarInternal(List<FileMedia> fileList) {

        List<List<FileMedia>> similarImagePaths = new ArrayList<>();
        if (fileList.size() <= 1) {
            return similarImagePaths;
        }
        List<ImageSimilarInfo> imageSimilarInfos = new ArrayList<>();

        HashMap<String, FileMedia> fileMediaMap = new HashMap<>();
        for (FileMedia info : fileList) {
            if (mCanceled) {
                return similarImagePaths;
            }

            ImageSimilarInfo similarInfo = similarInfoHashMap.get(info.uri);
            fileMediaMap.put(info.uri, info);
            if (similarInfo == null) {
                // A failed fingerprint is logged and the image is left out of comparisons. A null
                // entry in the cache reads the same as a missing one, so a later call tries that
                // image again.
                try {
                    similarInfo = BitmapUtil.createFinger(Uri.parse(info.uri), mContext);
                    similarInfoHashMap.put(info.uri, similarInfo);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
            if (similarInfo != null) {
                imageSimilarInfos.add(similarInfo);
            }
        }

        if (mCanceled) {
            return similarImagePaths;
        }

        List<Set<ImageSimilarInfo>> resultLists = new ArrayList<>();
        for (int i = 0; i < imageSimilarInfos.size(); i++) {
            ImageSimilarInfo image = imageSimilarInfos.get(i);
            if (mCanceled) {
                return similarImagePaths;
            }

            int j = i + 1;
            for (; j < imageSimilarInfos.size(); j++) {
                ImageSimilarInfo other = imageSimilarInfos.get(j);
                if (mCanceled) {
                    return similarImagePaths;
                }

                // Every pair is compared once with i < j, so n images cost n(n-1)/2 checks. Pairs
                // (A,B), then (C,D), then (B,C) first make {A,B} and {C,D}; the third pair joins
                // {A,B} and merges {C,D} into it, giving the single set {A,B,C,D}.
                if (BitmapUtil.hasSimilar(image, other)) {
                    // The pair joins the first existing set that already holds either image,
                    // merging any other such set into it, otherwise a new set.
                    Set<ImageSimilarInfo> container = null;
                    for (Iterator<Set<ImageSimilarInfo>> it = resultLists.iterator(); it.hasNext(); ) {
                        Set<ImageSimilarInfo> item = it.next();
                        if (item.contains(image) || item.contains(other)) {
                            if (container == null) {
                                container = item;
                            } else {
                                container.addAll(item);
                                it.remove();
                            }
                        }
                    }
                    if (container == null) {
                        container = new HashSet<>();
                        resultLists.add(container);
                    }
                    container.add(image);
                    container.add(other);
                }
            }
        }

        for (Set<ImageSimilarInfo> fileInfoSet : resultLists) {
            if (mCanceled) {
                return similarImagePaths;
            }

            List<FileMedia> infoList = new ArrayList<>();
            for (ImageSimilarInfo info : fileInfoSet) {
                if (mCanceled) {
                    return similarImagePaths;
                }

                // Fingerprints are mapped back through their uri string. One with no matching
                // FileMedia is dropped, and a group left empty is skipped.
                FileMedia media = fileMediaMap.get(info.getUri().toString());
                if (media != null) {
                    infoList.add(media);
                }
            }
            if (!infoList.isEmpty()) {
                similarImagePaths.add(infoList);
            }
        }
        return similarImagePaths;
    }
}
