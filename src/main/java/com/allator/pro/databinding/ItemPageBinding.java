/*
 * Exposes the views of the item_page row layout as typed fields: a LinearLayout held in
 * constraintLayoutPageItem and the two TextViews for page name and category, each set once in the
 * constructor. The static inflate methods create a new view tree from R.layout.item_page, and bind
 * wraps a view that already has that layout. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to the deprecated overload that takes one, so every path
 * ends in inflateInternal or the base class bind.
 */
package com.allator.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allator.pro.R;

public abstract class ItemPageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout constraintLayoutPageItem;

  @NonNull
  public final TextView tvPageCategory;

  @NonNull
  public final TextView tvPageName;

  /**
   * Used by a concrete subclass that has already found the views; _localFieldCount tells the base
   * class how many observable fields it tracks.
   */
  protected ItemPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout constraintLayoutPageItem, TextView tvPageCategory, TextView tvPageName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayoutPageItem = constraintLayoutPageItem;
    this.tvPageCategory = tvPageCategory;
    this.tvPageName = tvPageName;
  }

  @NonNull
  public static ItemPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPageBinding>inflateInternal(inflater, R.layout.item_page, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPageBinding>inflateInternal(inflater, R.layout.item_page, null, false, component);
  }

  public static ItemPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPageBinding)bind(component, view, R.layout.item_page);
  }
}
