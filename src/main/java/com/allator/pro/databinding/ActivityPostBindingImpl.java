/*
 * Builds the concrete binding for activity_post, whose root is a ConstraintLayout. mapBindings
 * fills a 7-slot array with the root in slot 0 and the six id-tagged views in slots 1 to 6. The
 * private constructor casts each slot for the superclass and then starts a rebind that only clears
 * a dirty flag.
 */
package com.allator.pro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.pro.R;

public class ActivityPostBindingImpl extends ActivityPostBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot example: R.id.inputLayoutMessage maps to 1, so bindings[1] becomes the
        // inputLayoutMessage field.
        sViewsWithIds.put(R.id.inputLayoutMessage, 1);
        sViewsWithIds.put(R.id.inputMessage, 2);
        sViewsWithIds.put(R.id.inputLayoutLink, 3);
        sViewsWithIds.put(R.id.inputLink, 4);
        sViewsWithIds.put(R.id.btnPost, 5);
        sViewsWithIds.put(R.id.progress_circular, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * -1 is nonzero, so the binding reads as pending from the start.
     */
    private long mDirtyFlags = -1;

    public ActivityPostBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots hold the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityPostBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, and the arguments follow the superclass parameter order: btnPost from
        // slot 5 comes first.
        super(bindingComponent, root, 0
                , (Button) bindings[5]
                , (TextInputLayout) bindings[3]
                , (TextInputLayout) bindings[1]
                , (TextInputEditText) bindings[4]
                , (TextInputEditText) bindings[2]
                , (ProgressBar) bindings[6]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag once mapping is done; setRootTag then records this binding
        // on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set under the lock shared with executeBindings.
                mDirtyFlags = 0x1L;
        }
        // Schedules the rebind for a later frame.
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
        // Returns true for any variableId and keeps nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and reset together, which leaves hasPendingBindings false until invalidateAll runs
        // again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
