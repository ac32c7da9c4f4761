/*
 * Holds typed references to the views of activity_facebook_login. These are a header with a back
 * button, a title and a create-page text view, a layout of Facebook buttons including two
 * LoginButton widgets, a page layout, a RecyclerView, a broadcast button and a progress spinner.
 * Instances come only from the static inflate and bind methods, which pass
 * R.layout.activity_facebook_login to ViewDataBinding. Its subclass passes each found view to the
 * constructor, which assigns all thirteen fields once. Overloads without a component delegate to
 * the component overloads with DataBindingUtil's default component.
 */
package com.allator.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.widget.LoginButton;
import com.allator.pro.R;

public abstract class ActivityFacebookLoginBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton backBtn;

    @NonNull
    public final LinearLayout header;

    /**
     * Taken from the view whose id is broadcast_button.
     */
    @NonNull
    public final Button broadcastButton;

    @NonNull
    public final ProgressBar progressCircular;

    @NonNull
    public final Button btnFacebook;

    /**
     * Taken from the id recycler_user_pages; nothing here sets its adapter or layout manager.
     */
    @NonNull
    public final RecyclerView recyclerUserPages;

    /**
     * buttonFacebookLogin and buttonFacebookLogin1 are separate views from slots 9 and 7, and
     * btnFacebook and btnFacebook1 come from slots 8 and 6.
     */
    @NonNull
    public final LoginButton buttonFacebookLogin;

    @NonNull
    public final TextView tittleText;

    @NonNull
    public final LoginButton buttonFacebookLogin1;

    @NonNull
    public final Button btnFacebook1;

    @NonNull
    public final LinearLayout pageLayout;

    @NonNull
    public final LinearLayout facebookButtonsLayout;

    /**
     * Typed as a TextView and filled from slot 4.
     */
    @NonNull
    public final TextView createPage;

    /**
     * Views arrive sorted by parameter name, not in field order, and a subclass must pass them in
     * exactly this positional order.
     */
    protected ActivityFacebookLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton backBtn, Button broadcastButton, Button btnFacebook, Button btnFacebook1,
        LoginButton buttonFacebookLogin, LoginButton buttonFacebookLogin1,
        TextView createPage, LinearLayout facebookButtonsLayout, LinearLayout header,
        LinearLayout pageLayout, ProgressBar progressCircular,
        RecyclerView recyclerUserPages, TextView tittleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.broadcastButton = broadcastButton;
        this.btnFacebook = btnFacebook;
        this.btnFacebook1 = btnFacebook1;
        this.buttonFacebookLogin = buttonFacebookLogin;
        this.buttonFacebookLogin1 = buttonFacebookLogin1;
        this.createPage = createPage;
        this.facebookButtonsLayout = facebookButtonsLayout;
        this.header = header;
        this.pageLayout = pageLayout;
        this.progressCircular = progressCircular;
        this.recyclerUserPages = recyclerUserPages;
        this.tittleText = tittleText;
    }

    /**
     * With attachToRoot false, root only supplies layout params and the caller adds getRoot() to a
     * parent.
     */
    @NonNull
    public static ActivityFacebookLoginBinding inflate(@NonNull LayoutInflater inflater,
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
    public static ActivityFacebookLoginBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The layout id alone decides which binding the library creates, which is what makes the
        // cast hold.
        return (ActivityFacebookLoginBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_facebook_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityFacebookLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    @NonNull
    public static ActivityFacebookLoginBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // A null root and false return the inflated view unattached.
        return (ActivityFacebookLoginBinding) ViewDataBinding
            .inflateInternal(inflater, R.layout.activity_facebook_login, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating again.
     */
    public static ActivityFacebookLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, Use {@link #bind(View)}
     */
    @Deprecated
    public static ActivityFacebookLoginBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityFacebookLoginBinding) bind(bindingComponent, view, R.layout.activity_facebook_login);
    }
}
