package com.talletia.storagecleanup.trash;

import java.util.ArrayList;

/**
 * One group of the junk list (type 0 app cache, 1 system cache, 2 APKs, 4 uninstall leftovers).
 * checked starts as true, like its children. totalSize is only what the callers add to it.
 */
public class GroupInfo {
    private final int type;
    private boolean checked = true;
    private long totalSize = 0;
    private ArrayList<ChildInfo> children;

    public GroupInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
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

    /**
     * Null until the first child is added.
     */
    public ArrayList<ChildInfo> getChildren() {
        return children;
    }

    public void addChild(ChildInfo info) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(info);
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }
}
