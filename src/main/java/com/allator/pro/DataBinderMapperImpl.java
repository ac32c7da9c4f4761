/*
 * Maps the app's five data-binding layouts between layout resource ids, tag strings and binding
 * classes. `getDataBinder(View)` turns a resource id into a local code from 1 to 5 through
 * `INTERNAL_LAYOUT_ID_LOOKUP`. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before it constructs the matching `*BindingImpl`. `getLayoutId` goes
 * the other way, from tag to resource id, through `InnerLayoutIdLookup`. `collectDependencies`
 * returns the library's base-adapters mapper as the one dependency.
 */
package com.allator.pro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allator.pro.databinding.ActivityCreatePageBindingImpl;
import com.allator.pro.databinding.ActivityFacebookLoginBindingImpl;
import com.allator.pro.databinding.ActivityPostBindingImpl;
import com.allator.pro.databinding.ItemPageBindingImpl;
import com.allator.pro.databinding.ItemPageCategoryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because `SparseIntArray.get` returns 0 for a missing key, so 0 can mean
   * "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYCREATEPAGE = 1;

  private static final int LAYOUT_ACTIVITYFACEBOOKLOGIN = 2;

  private static final int LAYOUT_ACTIVITYPOST = 3;

  private static final int LAYOUT_ITEMPAGE = 4;

  private static final int LAYOUT_ITEMPAGECATEGORY = 5;

  /**
   * Sized for exactly the five entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_page, LAYOUT_ACTIVITYCREATEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_facebook_login, LAYOUT_ACTIVITYFACEBOOKLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_post, LAYOUT_ACTIVITYPOST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_page, LAYOUT_ITEMPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_page_category, LAYOUT_ITEMPAGECATEGORY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: `R.layout.item_page` maps to 4 and reaches the `LAYOUT_ITEMPAGE` case. Any other
    // resource id maps to 0, skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a missing tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATEPAGE: {
          // Calling `equals` on the constant also rejects tags that are not Strings, so any other
          // tag reaches the `IllegalArgumentException`.
          if("layout/activity_create_page_0".equals(tag)) {
            return new ActivityCreatePageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACEBOOKLOGIN: {
          if("layout/activity_facebook_login_0".equals(tag)) {
            return new ActivityFacebookLoginBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_facebook_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOST: {
          if("layout/activity_post_0".equals(tag)) {
            return new ActivityPostBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_post is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPAGE: {
          if("layout/item_page_0".equals(tag)) {
            return new ItemPageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPAGECATEGORY: {
          if("layout/item_page_category_0".equals(tag)) {
            return new ItemPageCategoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_page_category is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty view array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked. After that check, every path in
    // this method returns null.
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
    // A null tag gets the same 0 result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Example: "layout/item_page_0" gives `R.layout.item_page`. An unknown tag finds no entry and
    // is mapped to 0 rather than unboxed.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has an entry ("_all", matching `BR._all`). Every other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder class is initialised on its first use, so this table is built only when
   * `convertBrIdToString` first runs.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * These keys must match the tag strings checked in `getDataBinder`. A new layout needs an
     * entry in both places and in `INTERNAL_LAYOUT_ID_LOOKUP`.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_create_page_0", R.layout.activity_create_page);
      sKeys.put("layout/activity_facebook_login_0", R.layout.activity_facebook_login);
      sKeys.put("layout/activity_post_0", R.layout.activity_post);
      sKeys.put("layout/item_page_0", R.layout.item_page);
      sKeys.put("layout/item_page_category_0", R.layout.item_page_category);
    }
  }
}
