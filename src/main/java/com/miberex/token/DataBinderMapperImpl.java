/*
 * Maps layout resources to generated view bindings for the data binding runtime, covering the
 * single purchase-details layout. A layout id first goes through INTERNAL_LAYOUT_ID_LOOKUP to a
 * local number. The root view's tag must then match that layout's tag string before a binding is
 * built. Tag strings and property ids map back through the two inner lookup tables. The
 * base-adapters mapper is returned as a dependency alongside this one.
 */
package com.miberex.token;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.miberex.token.databinding.ActivityPurchaseDetailsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYPURCHASEDETAILS = 1;

  /**
   * SparseIntArray.get yields 0 for a missing key, so local numbers start at 1 and 0 means the
   * layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_purchase_details, LAYOUT_ACTIVITYPURCHASEDETAILS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPURCHASEDETAILS: {
          // Only this exact tag builds a binding; any other tag on a known layout throws instead
          // of returning null.
          if ("layout/activity_purchase_details_0".equals(tag)) {
            return new ActivityPurchaseDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_purchase_details is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Returns null for every input, but for a known layout whose first view has no tag it throws
   * first.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the same no-layout value the lookup in getDataBinder uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than 0 and 1 give null; for example, 2 returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_purchase_details_0", com.miberex.token.R.layout.activity_purchase_details);
    }
  }
}
