/*
 * Data-binding mapper that binds no layouts itself: its tag and layout tables are empty, and real
 * binding is delegated to the base-adapters mapper returned by collectDependencies. Lookups fall
 * back to null or 0 for anything absent from the tables.
 */
package com.veldefen.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray gives 0 for absent keys, so while the table is empty every layoutId returns
    // null here.
    if (tagRequiredIds.get(layoutId) <= 0) {
      return null;
    }
    // Reached only for a layout that needs a tag: a tagged view gives null, an untagged one
    // throws.
    if (view.getTag() != null) {
      return null;
    }
    throw new RuntimeException("view must have a tag");
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays return null before any lookup; only the first view's tag is
    // checked.
    if (views == null || views.length == 0) {
    	return null;
    }
    if (tagRequiredIds.get(layoutId) <= 0) {
      return null;
    }
    if (views[0].getTag() != null) {
      return null;
    }
    throw new RuntimeException("view must have a tag");
  }

  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 maps to "_all"; other ids give null.
    return (String) BrIdLookup.brNames.get(id);
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = (Integer) LayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  public abstract static class BrIdLookup {
    public static final SparseArray brNames = new SparseArray(1);
    static {
      brNames.put(0, "_all");
    }
  }

  public abstract static class LayoutIdLookup {
    public static final HashMap layoutIds = new HashMap(0);
  }

}
