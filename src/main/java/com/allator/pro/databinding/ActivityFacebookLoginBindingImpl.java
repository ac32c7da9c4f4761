/*
 * Builds the concrete binding for activity_facebook_login. mapBindings finds the root LinearLayout
 * and the 13 id-tagged views into a 14-slot array, and the private constructor casts each slot to
 * its field type. Nothing observable is bound, so rebinding only sets, checks and clears a dirty
 * flag.
 */
package com.allator.pro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.widget.LoginButton;
import com.allator.pro.R;

public class ActivityFacebookLoginBindingImpl extends ActivityFacebookLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Values are slot indexes; for example, R.id.createPage maps to 4, so the constructor
        // casts bindings[4] to TextView for createPage.
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.backBtn, 2);
        sViewsWithIds.put(R.id.tittleText, 3);
        sViewsWithIds.put(R.id.createPage, 4);
        sViewsWithIds.put(R.id.facebookButtonsLayout, 5);
        sViewsWithIds.put(R.id.btnFacebook1, 6);
        sViewsWithIds.put(R.id.buttonFacebookLogin1, 7);
        sViewsWithIds.put(R.id.btnFacebook, 8);
        sViewsWithIds.put(R.id.buttonFacebookLogin, 9);
        sViewsWithIds.put(R.id.pageLayout, 10);
        // Snake-case ids such as recycler_user_pages and broadcast_button reach their camel-case
        // fields only through these slot numbers.
        sViewsWithIds.put(R.id.recycler_user_pages, 11);
        sViewsWithIds.put(R.id.broadcast_button, 12);
        sViewsWithIds.put(R.id.progress_circular, 13);
    }

    @NonNull
    private final LinearLayout mboundView0;
    /**
     * -1 is nonzero, so the binding counts as pending from construction onward.
     */
    private long mDirtyFlags = -1;

    public ActivityFacebookLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots cover the root in slot 0 plus the 13 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ActivityFacebookLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means no observable values; the arguments follow the superclass parameter
        // order, not slot order.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[2]
                , (Button) bindings[12]
                , (Button) bindings[8]
                , (Button) bindings[6]
                , (LoginButton) bindings[9]
                , (LoginButton) bindings[7]
                , (TextView) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[10]
                , (ProgressBar) bindings[13]
                , (RecyclerView) bindings[11]
                , (TextView) bindings[3]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's layout tag after mapping; setRootTag then records this binding on the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Under the lock so executeBindings cannot clear the flag halfway through.
                mDirtyFlags = 0x1L;
        }
        // Schedules the rebind for a later frame instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every variableId and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observers are registered, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // An atomic read-and-reset; afterwards hasPendingBindings returns false until the next
        // invalidateAll.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
