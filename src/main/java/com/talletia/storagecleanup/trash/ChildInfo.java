/*
 * Group entry in the trash list. It wraps a type code and a payload, usually a TrashEntity,
 * carries a checked flag that starts true, and owns the GrandChildInfo rows shown under it.
 * totalSize holds whatever callers set and is not summed from the children.
 */
package com.talletia.storagecleanup.trash;

import android.content.Context;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.utils.TrashUtils;

import java.util.ArrayList;

public class ChildInfo {
    private int type;
    private Object userData;
    private boolean checked = true;
    private long totalSize = 0;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    private ArrayList<GrandChildInfo> grandChildren;

    public ChildInfo(int type, Object userData) {
        this.type = type;
        this.userData = userData;
    }

    public String getTitle(Context context) {
        if (userData instanceof TrashEntity) {
            final TrashEntity trashEntity = (TrashEntity) userData;
            // 类型2为隐藏应用，标题取应用名
            if (type == 2) {
                return trashEntity.getAppName();
            }
            // Other TrashEntity types map the entity's description through TrashUtils. String
            // payloads are used as is, and anything else, including null, gives "Unknown".
            return TrashUtils.getTrashDescriptionByType(context, trashEntity.getDescription());
        } else if (userData instanceof String) {
            return (String) userData;
        }
        return "Unknown";
    }

    public long clean() {
        if (userData instanceof TrashEntity) {
            return ((TrashEntity) userData).clean();
        }
        // -1 means nothing was cleaned because the payload is not a TrashEntity.
        return -1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<GrandChildInfo> getGrandChildren() {
        return grandChildren;
    }

    public void addGrandChildren(GrandChildInfo info) {
        // The list is created even when info is null. So after addGrandChildren(null),
        // getGrandChildren is non-null yet hasGrandChildren is false.
        if (grandChildren == null) {
            grandChildren = new ArrayList<>();
        }
        if (info != null) {
            grandChildren.add(info);
        }
    }

    public boolean hasGrandChildren() {
        return grandChildren != null && grandChildren.size() > 0;
    }

}
