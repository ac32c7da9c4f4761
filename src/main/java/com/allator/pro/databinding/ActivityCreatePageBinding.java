/*
 * Holds typed references to the views of the activity_create_page layout. These are a header with
 * a back button and title, a create button with a progress spinner, two images, a category
 * dropdown, and seven text fields, each paired with a TextInputLayout. Callers get an instance
 * only through the static inflate and bind methods, which hand R.layout.activity_create_page to
 * ViewDataBinding so the library builds the binding for that layout. The subclass then passes each
 * found view to the constructor, which assigns every field exactly once. Overloads without a
 * component forward to the component overloads with DataBindingUtil's default component.
 */
package com.allator.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.pro.R;

/**
 * Declares no binding logic of its own: ActivityCreatePageBindingImpl supplies invalidateAll,
 * executeBindings and the other ViewDataBinding hooks.
 */
public abstract class ActivityCreatePageBinding extends ViewDataBinding {

    /**
     * Cover image, filled from bindings[6] by ActivityCreatePageBindingImpl; it is a separate view
     * from companyImageView, which comes from bindings[7].
     */
    @NonNull
    public final AppCompatImageView ivCoverPic;

    @NonNull
    public final TextInputEditText inputPageWebSite;

    /**
     * Category dropdown from bindings[8]; the field type means the subclass's cast throws
     * ClassCastException if that slot holds a different widget type.
     */
    @NonNull
    public final AppCompatAutoCompleteTextView tvPageCategory;

    @NonNull
    public final ImageButton backBtn;

    @NonNull
    public final TextInputLayout inputLayoutPageName;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final TextView tittleText;

    @NonNull
    public final TextInputEditText inputPagePhone;

    @NonNull
    public final ImageView companyImageView;

    @NonNull
    public final TextInputLayout inputLayoutPageState;

    @NonNull
    public final TextInputEditText inputPageCity;

    @NonNull
    public final TextInputLayout inputLayoutPageCity;

    @NonNull
    public final TextInputLayout inputLayoutPageWebSite;

    @NonNull
    public final TextView btnCreatePage;

    @NonNull
    public final TextInputLayout inputLayoutPageAbout;

    /**
     * Spinner taken from the view whose id is progress_circular; the slot number, not the name,
     * links the two.
     */
    @NonNull
    public final ProgressBar progressCircular;

    @NonNull
    public final TextInputEditText inputPageState;

    @NonNull
    public final TextInputEditText inputPageAbout;

    @NonNull
    public final TextInputEditText inputPageName;

    @NonNull
    public final TextInputLayout inputLayoutPageAddress;

    @NonNull
    public final TextInputEditText inputPageAddress;

    @NonNull
    public final TextInputLayout inputLayoutPagePhone;

    /**
     * The view parameters are sorted by name, not listed in field order, so a subclass must pass
     * views by position in exactly this order.
     */
    protected ActivityCreatePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton backBtn, TextView btnCreatePage, ImageView companyImageView,
        LinearLayout header, TextInputLayout inputLayoutPageAbout,
        TextInputLayout inputLayoutPageAddress, TextInputLayout inputLayoutPageCity,
        TextInputLayout inputLayoutPageName, TextInputLayout inputLayoutPagePhone,
        TextInputLayout inputLayoutPageState, TextInputLayout inputLayoutPageWebSite,
        TextInputEditText inputPageAbout, TextInputEditText inputPageAddress,
        TextInputEditText inputPageCity, TextInputEditText inputPageName,
        TextInputEditText inputPagePhone, TextInputEditText inputPageState,
        TextInputEditText inputPageWebSite, AppCompatImageView ivCoverPic,
        ProgressBar progressCircular, TextView tittleText,
        AppCompatAutoCompleteTextView tvPageCategory) {
        // The superclass keeps the component and root and sizes its observer slots from
        // _localFieldCount before the view fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.btnCreatePage = btnCreatePage;
        this.companyImageView = companyImageView;
        this.ivCoverPic = ivCoverPic;
        this.header = header;
        this.inputPageAbout = inputPageAbout;
        this.inputPageAddress = inputPageAddress;
        this.inputPageCity = inputPageCity;
        this.inputPageName = inputPageName;
        this.inputPagePhone = inputPagePhone;
        this.inputPageState = inputPageState;
        this.inputPageWebSite = inputPageWebSite;
        this.inputLayoutPageAbout = inputLayoutPageAbout;
        this.inputLayoutPageAddress = inputLayoutPageAddress;
        this.inputLayoutPageCity = inputLayoutPageCity;
        this.inputLayoutPageName = inputLayoutPageName;
        this.inputLayoutPagePhone = inputLayoutPagePhone;
        this.inputLayoutPageState = inputLayoutPageState;
        this.inputLayoutPageWebSite = inputLayoutPageWebSite;
        this.progressCircular = progressCircular;
        this.tittleText = tittleText;
        this.tvPageCategory = tvPageCategory;
    }

    /**
     * With attachToRoot false, root only supplies layout params and the caller must add getRoot()
     * to a parent itself.
     */
    @NonNull
    public static ActivityCreatePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component stays null unless DataBindingUtil.setDefaultComponent was called.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link
     * #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static ActivityCreatePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // Only the layout id ties this call to activity_create_page; the cast holds because the
        // library creates the binding registered for that id.
        return (ActivityCreatePageBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_create_page, root, attachToRoot,
                bindingComponent);
    }

    /**
     * Inflates without a parent, so the root view gets no layout params from a container and the
     * caller attaches getRoot(), for example with setContentView.
     */
    @NonNull
    public static ActivityCreatePageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    @NonNull
    public static ActivityCreatePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // A null root and false mean the inflated view is returned without being attached
        // anywhere.
        return (ActivityCreatePageBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_create_page, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static ActivityCreatePageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #bind(View)}
     */
    @Deprecated
    public static ActivityCreatePageBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The layout id selects which binding class the library builds for this view.
        return (ActivityCreatePageBinding) bind(bindingComponent, view, R.layout.activity_create_page);
    }
}
