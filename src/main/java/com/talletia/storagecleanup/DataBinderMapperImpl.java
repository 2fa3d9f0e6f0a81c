/*
 * Builds data binding objects for the app's single bound layout, the trash cleanup fragment
 * layout. A layout resource id is first turned into a local constant through a lookup table. The
 * view's tag must then match the expected tag string before a binding is created. Reverse lookups
 * turn a tag back into a layout id and a binding id into its name. The library's base adapter
 * mapper is reported as the one dependency.
 */
package com.talletia.storagecleanup;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talletia.storagecleanup.databinding.TrashCleanupFragmentLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_TRASHCLEANUPFRAGMENTLAYOUT = 1;

  /**
   * Maps layout resource ids to local constants; a missing key reads as 0, which both binder
   * methods treat as a layout this mapper does not handle.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trash_cleanup_fragment_layout, LAYOUT_TRASHCLEANUPFRAGMENTLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layout ids this mapper does not own skip the tag check and fall through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_TRASHCLEANUPFRAGMENTLAYOUT: {
          // The layout's root view carries this exact tag; any other tag is rejected, with the
          // received value included in the message.
          if ("layout/trash_cleanup_fragment_layout_0".equals(tag)) {
            return new TrashCleanupFragmentLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trash_cleanup_fragment_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No multi-root layouts are registered, so after the tag check this method returns null for
      // every id.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // A tag not in the table gives 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; any other id yields null from the sparse array.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapter mapper is returned as the only dependency, so bindings this mapper cannot
    // resolve can be looked up there.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/trash_cleanup_fragment_layout_0", R.layout.trash_cleanup_fragment_layout);
    }
  }
}
