/*
 * Exposes the views of the item_page_category layout as typed fields: the ConstraintLayout in
 * constraintLayoutPageItem and the TextView tvPageCategory, both set once in the constructor. The
 * inflate methods build a new tree from R.layout.item_page_category, either attached to a parent
 * or detached when no parent is given, and bind wraps a view that already has that layout.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent() to the
 * deprecated ones that take it, so every path ends in inflateInternal or the base class bind.
 */
package com.allator.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allator.pro.R;

public abstract class ItemPageCategoryBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayoutPageItem;

  @NonNull
  public final TextView tvPageCategory;

  protected ItemPageCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayoutPageItem, TextView tvPageCategory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayoutPageItem = constraintLayoutPageItem;
    this.tvPageCategory = tvPageCategory;
  }

  @NonNull
  public static ItemPageCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPageCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPageCategoryBinding>inflateInternal(inflater, R.layout.item_page_category, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPageCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPageCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the caller has to add the returned root to a
    // container itself.
    return ViewDataBinding.<ItemPageCategoryBinding>inflateInternal(inflater, R.layout.item_page_category, null, false, component);
  }

  public static ItemPageCategoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPageCategoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPageCategoryBinding)bind(component, view, R.layout.item_page_category);
  }
}
