/*
 * Models a tree of cleanable items in which each node either holds child nodes in mChildTrashInfo
 * or is a leaf. Totals for size, selected size, selected count and selection state are computed
 * lazily from the children and cached in fields, where UNKNOWN means not yet computed. Any change
 * to a subtree must clear those caches up the mParent chain through refreshSize and
 * refreshSelected so that later getters recompute them. Selection flows down through setSelected
 * and comes back up as recomputed aggregate state. Static helpers delete paths and look up
 * media-store rows and thumbnails through the application's ContentResolver.
 */
package com.talletia.storagecleanup.engineadapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

public class TrashInfo {
	private static final String TAG = "TrashInfo";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SIZE = "size";
	public static final String KEY_PATH = "path";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PKG = "pkg";

	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_IS_BEST = "is_best";

	public static final String KEY_URL = "url";
	public static final String KEY_DATE = "date";
	public static final String KEY_CACHE_ID = "cache_id";
	public static final String KEY_GROUPIDS = "groupids";
	public static final String KEY_MODIFIED_TIME = "modified";

	public static final String KEY_FILE_TYPE = "file_type";

	public static final int FILE_TYPE_OTHER = 0;
	public static final int FILE_TYPE_PIC = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_RADIO = 3;
	public static final int FILE_TYPE_EXPORT_PIC = 4;
	public static final int FILE_TYPE_EXPORT_VIDEO = 5;
	public static final int FILE_TYPE_DOWNLOAD = 6;
	public int mType = TrashInfo.TYPE_UNKNOWN;
	/**
	 * Holds UNKNOWN until getSize computes and caches a total; a value of zero or more is returned
	 * as is.
	 */
	public long mSize = TrashInfo.UNKNOWN;
	protected long mSelectedSize = TrashInfo.UNKNOWN;
	protected int mSelectedCount = TrashInfo.UNKNOWN;
	public String mName = null;
	public String mPath = null;
	public String mDescription = null;

	public String mPkg = null;
	public boolean mIsShowChild = true;
	public String mGroupIds = null;

	/**
	 * A null list marks a leaf, and every aggregate method branches on that; an empty list is
	 * treated as an inner node with no children.
	 */
	public ArrayList<TrashInfo> mChildTrashInfo;
	/**
	 * Used only to pass cache invalidation upward, so a node whose parent is set wrongly leaves
	 * stale totals above it.
	 */
	public TrashInfo mParent;
	public String mSourceName = null; 
	public Bundle mBundle;

	public long mModifiedTime = TrashInfo.UNKNOWN;

	public boolean mIsDeleted = false;

	/**
	 * Held weakly so the drawable can be reclaimed; once it is cleared the getters return null.
	 */
	protected WeakReference<Drawable> mIcon;

	public final Object mChildTrashInfoLock = new Object();

	
	public long extraSize = 0;
	
	public int mFileType = FILE_TYPE_OTHER;


	public TrashInfo() {
	}


	public void addTrashToWhiteList() {
		return;
	}


	public Drawable getIconDrawable() {
		Drawable d = mIcon != null ? mIcon.get() : null;
		if (d != null) {
			return d;
		}
		return null;
	}

	public Drawable getIconDrawableSync() {
		return getIconDrawable();
	}


	public boolean showWarning() {
		return false;
	}

	public boolean isShowChild() {
		return mIsShowChild;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * A leaf exists unless it is marked deleted; an inner node exists if any non-null child
	 * exists, so an empty child list gives false.
	 */
	public boolean isExist() {
		if (mChildTrashInfo == null)
			return mIsDeleted == false;
		for (TrashInfo ti : mChildTrashInfo) {
			if (ti != null && ti.isExist()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the caller should drop this node: a leaf that no longer exists, or an
	 * inner node left with no kept child and none existing. Null children are dropped along the
	 * way.
	 */
	public boolean removeNotExist() {
		if (mChildTrashInfo == null) {
			return !isExist();
		}
		boolean bRm = false;
		boolean bNo = false;
		for (ListIterator<TrashInfo> itor = mChildTrashInfo
				.listIterator(); itor.hasNext();) {
			TrashInfo ti = itor.next();
			if (ti != null) {
				if (ti.removeNotExist()) {
					itor.remove();
					bRm = true;
				} else {
					bNo = true;
				}
			} else {
				itor.remove();
			}

		}
		// Removed children change the totals here and in every ancestor, so the cached values are
		// cleared up the chain.
		if (bRm) {
			refreshSize();
			refreshSelected();
		}
		return !(bNo || isExist());
	}

	/**
	 * Unselected subtrees are skipped whole, and part-selected ones are descended, so only fully
	 * selected leaves are added.
	 */
	public void addSelectedItemToList(ArrayList<TrashInfo> list) {
		if (list == null || getSelectState() == UNSELECTED)
			return;
		if (mChildTrashInfo != null) {
			for (TrashInfo ti : mChildTrashInfo) {
				if (ti != null)
					ti.addSelectedItemToList(list);
			}
		} else { // 已经是叶结点
			if (getSelectState() == SELECTED) {
				list.add(this);
			}
		}
	}

	public void refreshSelected() {
		mSelectedSize = UNKNOWN;
		mSelectedCount = UNKNOWN;
		mSelectState = UNKNOWN;

		if (mParent != null)
			mParent.refreshSelected();
	}

	public void refreshSize() {
		mSize = UNKNOWN;
		if (mParent != null)
			mParent.refreshSize();
	}

	/**
	 * Leaf nodes whose size was never set cache and return 0. For an inner node with children of
	 * 100 and 250 the result is 350 and is kept until refreshSize.
	 */
	public long getSize() {
		if (mSize >= 0)
			return mSize;
		if (mChildTrashInfo != null) {
			mSize = 0;
			for (TrashInfo ti : mChildTrashInfo) {
				if (ti != null)
					mSize += ti.getSize();
			}
		}
		if (mSize < 0)
			mSize = 0;
		return mSize;

	}

	public long getSelectSize() {
		if (mSelectedSize >= 0)
			return mSelectedSize;
		// A fully selected node counts its whole size, and an unselected one counts nothing; only
		// part-selected inner nodes sum the children's selected sizes.
		if (getSelectState() == SELECTED) {
			mSelectedSize = getSize();
		} else if (getSelectState() == UNSELECTED) {
			mSelectedSize = 0;
		} else {
			if (mChildTrashInfo != null) {
				mSelectedSize = 0;
				for (TrashInfo ti : mChildTrashInfo) {
					if (ti != null)
						mSelectedSize += ti.getSelectSize();
				}
			}
		}
		if (mSelectedSize < 0)
			mSelectedSize = 0;
		return mSelectedSize;
	}

	/**
	 * Shared sentinel for sizes, counts and selection state, which is why the caches test for a
	 * value of zero or more.
	 */
	public static final int UNKNOWN = -1;

	public static final int TYPE_UNKNOWN = -1;

	public static final int SELECTED = 1;

	public static final int UNSELECTED = 0;

	protected int mSelectState = UNKNOWN;

	public int getSelectCount() {
		if (mSelectedCount >= 0)
			return mSelectedCount;
		mSelectedCount = 0;
		if (mChildTrashInfo != null) {
			for (TrashInfo ti : mChildTrashInfo) {
				if (ti != null)
					mSelectedCount += ti.getSelectCount();
			}
		} else {
			if (getSelectState() == SELECTED) {
				mSelectedCount = 1;
			}
		}
		return mSelectedCount;
	}

	/**
	 * A leaf with no stored state reads as UNSELECTED. The flag usApp records a selected child and
	 * sApp an unselected child, a part-selected child sets both, and the loop stops early once
	 * both are set.
	 */
	public int getSelectState() {

		if (mSelectState != UNKNOWN)
			return mSelectState;
		if (mChildTrashInfo == null) {
			mSelectState = UNSELECTED;
			return mSelectState;
		}
		boolean usApp = false;
		boolean sApp = false;

		for (TrashInfo ti : mChildTrashInfo) {
			if (ti == null)
				continue;
			int g = ti.getSelectState();

			if (g == SELECTED) {
				usApp = true;
			} else if (g == UNSELECTED) {
				sApp = true;
			} else if (g == PART_SELECTED) {
				usApp = true;
				sApp = true;

			}
			if (usApp && sApp)
				break;
		}
		if (!usApp) {
			mSelectState = UNSELECTED;
		} else if (!sApp) {
			mSelectState = SELECTED;
		} else {
			mSelectState = PART_SELECTED;
		}
		return mSelectState;
	}

	public static final int PART_SELECTED = 2;

	/**
	 * Returns false when nothing changed. The check reads mSelectState directly, so a cleared
	 * cache (UNKNOWN) always goes ahead. Passing inner as true skips the parent refresh, which
	 * lets the outermost call do it once for the whole subtree.
	 */
	public boolean setSelected(boolean selected, boolean inner) {
		if (selected) {
			if (mSelectState == SELECTED) {
				return false;
			}
			if (mChildTrashInfo == null) {
				mSelectState = SELECTED;
				mSelectedSize = getSize();
				mSelectedCount = 1;
			} else {
				if (!setChildSelected())
					return false;
			}
		} else {
			if (mSelectState == UNSELECTED)
				return false;
			if (mChildTrashInfo != null)
				setChildUnSelected();
			mSelectState = UNSELECTED;
			mSelectedSize = 0;
			mSelectedCount = 0;
		}
		

		if (!inner && mParent != null)
			mParent.refreshSelected();
		return true;
	}

	/**
	 * A part-selected node toggles to fully unselected, not to selected.
	 */
	public void toggle() {
		int selectState = getSelectState();
		switch (selectState) {
		case UNSELECTED:
			setSelected(true);
			break;
		case SELECTED:
		case PART_SELECTED:
			setSelected(false);
			break;
		}
	}

	private boolean setChildSelected() {
		
		boolean b = false;
		boolean partSelect = false;
		for (TrashInfo ti : mChildTrashInfo) {
			if (ti == null)
				continue;
			// The call comes before the || so that every child is asked to select even after an
			// earlier one has already changed.
			b = ti.setSelected(true, true) || b;
			if (ti.getSelectState() != SELECTED) {
				partSelect = true;
			}
		}
		// If no child changed, the node's cached state is left as it was and the caller sees
		// false.
		if (!b)
			return false;
		// A child whose own select reported no change can keep a state other than SELECTED, which
		// leaves this node part-selected.
		if (partSelect) {
			mSelectState = PART_SELECTED;
		} else {
			mSelectState = SELECTED;
		}

		mSelectedSize = UNKNOWN;
		mSelectedCount = UNKNOWN;
		return true;
	}

	private void setChildUnSelected() {
		for (TrashInfo ti : mChildTrashInfo) {
			if (ti != null)
				ti.setSelected(false, true);
		}
	}

	public void setSelected(boolean selected) {
		setSelected(selected, false);

	}

	public String getName() {
		if(mName == null){
			mName = "";
		}
		return mName;
	}

	public String getGroupIds() {
		return mGroupIds;
	}

	public void deleteFile() {

	}
	
	/**
	 * Orders by size from largest to smallest, with null entries last.
	 */
	public static final Comparator<TrashInfo> SIZE_COMPARATOR = new Comparator<TrashInfo>() {

		@Override
		public int compare(TrashInfo lhs, TrashInfo rhs) {
			if (rhs == null) {
				if (lhs == null) {
					return 0;
				} else {
					return -1;
				}
			}
			if (lhs == null) {
				return 1;
			}
			if (lhs.getSize() > rhs.getSize()) {
				return -1;
			} else if (lhs.getSize() < rhs.getSize()) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Compares rhs against lhs, so names sort in reverse natural order; null entries and null
	 * names go last.
	 */
	public static final Comparator<TrashInfo> NAME_COMPARATOR = new Comparator<TrashInfo>() {

		@Override
		public int compare(TrashInfo lhs, TrashInfo rhs) {
			if (rhs == null) {
				if (lhs == null) {
					return 0;
				} else {
					return -1;
				}
			}
			if (lhs == null) {
				return 1;
			}
			if (lhs.mName == null) {
				return rhs.mName == null ? 0 : 1;
			}
			if (rhs.mName == null) {
				return -1;
			}
				return rhs.mName.compareTo(lhs.mName);
		}
	};

	/**
	 * Puts nodes whose children are hidden before those that show them, then orders by size from
	 * largest to smallest.
	 */
	public static final Comparator<TrashInfo> SIZE_AND_SHOW_CHILD_COMPARATOR = new Comparator<TrashInfo>() {

		@Override
		public int compare(TrashInfo lhs, TrashInfo rhs) {
			if (rhs == null) {
				if (lhs == null) {
					return 0;
				} else {
					return -1;
				}
			}
			if (lhs == null) {
				return 1;
			}

			if (lhs.isShowChild() != rhs.isShowChild()) {
				if (lhs.isShowChild()) {
					return 1;
				} else {
					return -1;
				}
			} else {
				if (lhs.getSize() > rhs.getSize()) {
					return -1;
				} else if (lhs.getSize() < rhs.getSize()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	};

	public int getIntFileType() {
		return mFileType;
	}

	public int getIconResId() {
		return 0;
	}

	public void sortBySize() {
		if (hasChild(this) == false) {
			return;
		}
		Collections.sort(mChildTrashInfo, SIZE_COMPARATOR);
	}
	
	public void sortByName() {
		if (hasChild(this) == false) {
			return;
		}
		Collections.sort(mChildTrashInfo, NAME_COMPARATOR);
	}

	public void sortBySizeAndShowChild() {
		if (hasChild(this) == false) {
			return;
		}
		Collections.sort(mChildTrashInfo, SIZE_AND_SHOW_CHILD_COMPARATOR);
	}

	public static boolean hasChild(TrashInfo ti) {
		return ti != null && ti.mChildTrashInfo != null
				&& ti.mChildTrashInfo.size() > 0;
	}
	
	/**
	 * Stops descending beyond a depth of 15 and returns false. Results of the child deletes are
	 * ignored, and the outcome is the final delete of the directory itself, which fails if any
	 * entry was left behind.
	 */
	protected static boolean deletePath(File file, int recursionLevel) {
		if (recursionLevel > 15) {
			return false;
		}
		if (file == null) {
			return true;
		}
		if (!file.isDirectory()) {
			return file.delete();
		}

		File[] files = file.listFiles();
		if (files == null) {
			return file.delete();
		} else {
			for (File f : files) {
				deletePath(f, recursionLevel + 1);
			}
		}

		return file.delete();
	}
	
	/**
	 * Runs the delete on the calling thread and returns the number of rows removed, or 0 when the
	 * call throws.
	 */
	protected static int deleteFileAsync(Uri uri, String path) {
		int ret = 0;
		try {
			String where = MediaStore.MediaColumns.DATA + "=?";
			String[] selectionArgs = { path };
			ContentResolver cr = MainApp.getApplication().getContentResolver();
			ret = cr.delete(uri, where, selectionArgs);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}
	
	/**
	 * Fetches the media store's mini thumbnail for the row id, as found by getDbId.
	 */
	protected static Bitmap getImageThumbnail(long id) {
		ContentResolver cr = MainApp.getApplication().getContentResolver();
		final Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
		return thumb;
	}

	protected static Bitmap getVideoThumbnail(long id) {
		ContentResolver cr = MainApp.getApplication().getContentResolver();
		final Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
		return thumb;
	}

	protected static Bitmap getVideoThumbnail(String filePath) {
		try {
			return ThumbnailUtils.createVideoThumbnail(filePath,
					MediaStore.Video.Thumbnails.MICRO_KIND);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		}
	}

	/**
	 * Returns the _ID of the first row whose data column equals path, or -1 when there is no match
	 * or the query fails.
	 */
	protected static long getDbId(Uri uri, String path) {
		long id = -1;
		String select = MediaStore.MediaColumns.DATA + "=?";
		String[] selectArgs = { path };
		String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			ContentResolver cr = MainApp.getApplication().getContentResolver();
			cursor = cr.query(uri, columns, select, selectArgs,
					null);
			if (cursor != null && cursor.moveToFirst())
				id = cursor.getLong(0);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return id;
	}
	/**
	 * 移除不存在的文件
	 */
	public void removeNotExistFile() {
		try {
			if (!hasChild(this) || mChildTrashInfo == null)
				return;
			// Only this node's list is held under the lock; pathless children recurse and take
			// their own lock.
			synchronized (mChildTrashInfoLock) {
				boolean removed = false;
				for (Iterator<TrashInfo> it = mChildTrashInfo.iterator(); it
						.hasNext();) {
					TrashInfo ti = it.next();
					// Children with a path are checked on the file system, while children without
					// one are treated as groups and searched further.
					if (ti.mPath != null && ti.mPath.length() > 0) {
						File f = new File(ti.mPath);
						if (!f.exists()) {
							Log.e(TAG, "remove cache file-->" + ti.mPath);
							it.remove(); 
							removed = true;
						}
					} else {
						ti.removeNotExistFile();
					}
				}
				if (removed) {
					refreshSize();
					refreshSelected();
				}
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
