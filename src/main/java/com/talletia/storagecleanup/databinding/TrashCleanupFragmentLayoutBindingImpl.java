/*
 * Concrete binding for the layout: it collects the views that have ids into an array and hands
 * them to the base constructor. The layout has no variables or observable fields. sViewsWithIds
 * maps each view id to an array slot, and slot 0 holds the root FrameLayout. Dirty flags only
 * record that a rebind is pending, and executeBindings clears them because there are no
 * expressions to evaluate.
 */
package com.talletia.storagecleanup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talletia.storagecleanup.R;

public class TrashCleanupFragmentLayoutBindingImpl extends TrashCleanupFragmentLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot numbers here must match the indices read in the private constructor. For
        // example, R.id.cleanup goes to slot 7, which becomes the Button argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.trash_main, 1);
        sViewsWithIds.put(R.id.scan_size, 2);
        sViewsWithIds.put(R.id.memory, 3);
        sViewsWithIds.put(R.id.size_unit, 4);
        sViewsWithIds.put(R.id.selected_size, 5);
        sViewsWithIds.put(R.id.recycler_view_common_expand, 6);
        sViewsWithIds.put(R.id.cleanup, 7);
        sViewsWithIds.put(R.id.scan_trash_in_progress, 8);
        sViewsWithIds.put(R.id.trash_unavailable, 9);
        sViewsWithIds.put(R.id.empty, 10);
        sViewsWithIds.put(R.id.emptyTxt1, 11);
    }
    /**
     * Every bit starts set, so the binding counts as pending until the first executeBindings
     * clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public TrashCleanupFragmentLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 12: slots 1 to 11 come from sViewsWithIds, and slot 0 is for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private TrashCleanupFragmentLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ExpandableListView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (com.talletia.mifavor.widget.ProgressBarZTE) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[9]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the layout tag on the root view, and setRootTag then marks root as belonging to
        // this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock pairs with hasPendingBindings and executeBindings, which may read and clear the
        // flags from another thread.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the field count passed up is 0), so there is never
        // a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
