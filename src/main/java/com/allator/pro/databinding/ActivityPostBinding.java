/*
 * Holds typed references to the views of activity_post: a message field and a link field, each
 * inside a TextInputLayout, a post button and a progress spinner. The static inflate and bind
 * methods pass R.layout.activity_post to ViewDataBinding, and its subclass supplies the found
 * views to the constructor, which assigns all six fields once. Overloads without a component
 * forward to the component overloads with DataBindingUtil's default component.
 */
package com.allator.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.pro.R;

public abstract class ActivityPostBinding extends ViewDataBinding {

    /**
     * Wraps inputLink; the subclass fills it from slot 3.
     */
    @NonNull
    public final TextInputLayout inputLayoutLink;

    @NonNull
    public final Button btnPost;

    /**
     * Taken from the view whose id is progress_circular.
     */
    @NonNull
    public final ProgressBar progressCircular;

    @NonNull
    public final TextInputEditText inputLink;

    @NonNull
    public final TextInputEditText inputMessage;

    @NonNull
    public final TextInputLayout inputLayoutMessage;

    /**
     * Parameters are sorted by name, and a subclass must pass views in this positional order.
     */
    protected ActivityPostBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnPost, TextInputLayout inputLayoutLink, TextInputLayout inputLayoutMessage,
        TextInputEditText inputLink, TextInputEditText inputMessage, ProgressBar progressCircular
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPost = btnPost;
        this.inputLayoutLink = inputLayoutLink;
        this.inputLayoutMessage = inputLayoutMessage;
        this.inputLink = inputLink;
        this.inputMessage = inputMessage;
        this.progressCircular = progressCircular;
    }

    /**
     * With attachToRoot false, root only provides layout params.
     */
    @NonNull
    public static ActivityPostBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is null unless DataBindingUtil.setDefaultComponent was called.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link
     * #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static ActivityPostBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The cast holds because the library builds the binding registered for
        // R.layout.activity_post.
        return (ActivityPostBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityPostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    @NonNull
    public static ActivityPostBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // The view is returned unattached because root is null and attachToRoot is false.
        return (ActivityPostBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_post, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from activity_post.
     */
    public static ActivityPostBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #bind(View)}
     */
    @Deprecated
    public static ActivityPostBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityPostBinding) bind(bindingComponent, view, R.layout.activity_post);
    }
}
