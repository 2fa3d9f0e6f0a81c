/*
 * Child row in the trash list with the same type, payload, checked and totalSize fields as
 * ChildInfo, but no children. Its title is the raw TrashEntity description without ChildInfo's
 * TrashUtils lookup, a String payload itself, or "Unknown". clean delegates to the entity and
 * returns -1 otherwise.
 */
package com.talletia.storagecleanup.trash;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;

public class GrandChildInfo {
    private int type;
    private Object userData;
    /**
     * Starts true, so every row is selected until it is unchecked.
     */
    private boolean checked = true;
    private long totalSize = 0;

    public GrandChildInfo(int type, Object userData) {
        this.type = type;
        this.userData = userData;
    }

    public String getTitle() {
        if (userData instanceof TrashEntity) {
            return ((TrashEntity) userData).getDescription();
        } else if (userData instanceof String) {
            return (String) userData;
        }
        return "Unknown";
    }


    public long clean() {
        if (userData instanceof TrashEntity) {
            return ((TrashEntity) userData).clean();
        }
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

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

}
