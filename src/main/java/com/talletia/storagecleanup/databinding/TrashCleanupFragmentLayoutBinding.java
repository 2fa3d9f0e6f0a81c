/*
 * Gives typed access to the views of the trash_cleanup_fragment_layout layout, one final field per
 * view. The static inflate overloads inflate that layout, and bind() attaches to a view that was
 * already inflated. Both paths go through ViewDataBinding and pass the default binding component
 * unless one is given. The binding object they return fills the fields through the protected
 * constructor. Each field is set once and never reassigned.
 */
package com.talletia.storagecleanup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talletia.mifavor.widget.ProgressBarZTE;
import com.talletia.storagecleanup.R;

public abstract class TrashCleanupFragmentLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button cleanup;

  @NonNull
  public final ImageView empty;

  @NonNull
  public final TextView emptyTxt1;

  @NonNull
  public final TextView memory;

  @NonNull
  public final ExpandableListView recyclerViewCommonExpand;

  @NonNull
  public final TextView scanSize;

  @NonNull
  public final ProgressBarZTE scanTrashInProgress;

  @NonNull
  public final TextView selectedSize;

  @NonNull
  public final TextView sizeUnit;

  @NonNull
  public final LinearLayout trashMain;

  @NonNull
  public final RelativeLayout trashUnavailable;

  protected TrashCleanupFragmentLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button cleanup, ImageView empty, TextView emptyTxt1, TextView memory,
      ExpandableListView recyclerViewCommonExpand, TextView scanSize,
      ProgressBarZTE scanTrashInProgress, TextView selectedSize, TextView sizeUnit,
      LinearLayout trashMain, RelativeLayout trashUnavailable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cleanup = cleanup;
    this.empty = empty;
    this.emptyTxt1 = emptyTxt1;
    this.memory = memory;
    this.recyclerViewCommonExpand = recyclerViewCommonExpand;
    this.scanSize = scanSize;
    this.scanTrashInProgress = scanTrashInProgress;
    this.selectedSize = selectedSize;
    this.sizeUnit = sizeUnit;
    this.trashMain = trashMain;
    this.trashUnavailable = trashUnavailable;
  }

  @NonNull
  public static TrashCleanupFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's process-wide default component, which stays null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TrashCleanupFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params, and the binding's root is the
    // inflated layout itself rather than root.
    return ViewDataBinding.<TrashCleanupFragmentLayoutBinding>inflateInternal(inflater, R.layout.trash_cleanup_fragment_layout, root, attachToRoot, component);
  }

  @NonNull
  public static TrashCleanupFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TrashCleanupFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the inflated root gets no layout params from a
    // parent.
    return ViewDataBinding.<TrashCleanupFragmentLayoutBinding>inflateInternal(inflater, R.layout.trash_cleanup_fragment_layout, null, false, component);
  }

  public static TrashCleanupFragmentLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TrashCleanupFragmentLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view was inflated from trash_cleanup_fragment_layout, because
    // bind() resolves the binding by that layout id.
    return (TrashCleanupFragmentLayoutBinding)bind(component, view, R.layout.trash_cleanup_fragment_layout);
  }
}
