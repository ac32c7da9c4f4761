/*
 * Drop-down adapter for page categories. Each row is rendered through a data-binding layout, and a
 * recycled row's binding is reused when one is present. Filtering and item storage come from
 * ArrayAdapter.
 */
package com.allator.pro.sep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.allator.pro.databinding.ItemPageCategoryBinding;

import java.util.ArrayList;

/**
 * Suggestions of the page category field in CreatePageActivity. Each row is an item_page_category
 * binding showing the category name; ArrayAdapter's filter matches on PageCategoriesVo.toString().
 */
public class PagesCategoryAdapter extends ArrayAdapter<PageCategoriesVo> {

    PagesCategoryAdapter(Context context, int resource, ArrayList<PageCategoriesVo> pageCategories) {
        // getView below does not use the resource id; it always inflates the binding layout.
        super(context, resource, pageCategories);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ItemPageCategoryBinding binding = null;
        if (convertView != null) {
            // getBinding returns null for a view that data binding did not create, and a new row
            // is then inflated.
            binding = DataBindingUtil.getBinding(convertView);
        }
        if (binding == null) {
            binding = ItemPageCategoryBinding.inflate(LayoutInflater.from(getContext()), parent, false);
        }
        PageCategoriesVo pageCategoriesVo = getItem(position);
        // A null entry leaves a reused row showing the name it had before.
        if (pageCategoriesVo != null) {
            binding.tvPageCategory.setText(pageCategoriesVo.getName());
        }
        return binding.getRoot();
    }
}
