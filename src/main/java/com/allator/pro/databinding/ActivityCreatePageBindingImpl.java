/*
 * Builds the concrete binding for activity_create_page by locating its views once and handing them
 * to ActivityCreatePageBinding's constructor. A static table maps each view id to a slot in the
 * array that mapBindings fills, with slot 0 holding the root LinearLayout; the private constructor
 * then casts each slot to its field type. Nothing observable is bound, so the rebind cycle only
 * tracks a dirty flag. invalidateAll sets the flag and schedules a rebind, executeBindings clears
 * it, and hasPendingBindings reports whether it is set.
 */
package com.allator.pro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.pro.R;

public class ActivityCreatePageBindingImpl extends ActivityCreatePageBinding {

    /**
     * With no included layouts, mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Keys are view ids and values are slot indexes; for example, R.id.inputPageName maps to
        // 10, so the constructor casts bindings[10] to TextInputEditText for inputPageName.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.backBtn, 2);
        sViewsWithIds.put(R.id.tittleText, 3);
        sViewsWithIds.put(R.id.btnCreatePage, 4);
        sViewsWithIds.put(R.id.progress_circular, 5);
        sViewsWithIds.put(R.id.ivCoverPic, 6);
        sViewsWithIds.put(R.id.companyImageView, 7);
        sViewsWithIds.put(R.id.tvPageCategory, 8);
        sViewsWithIds.put(R.id.inputLayoutPageName, 9);
        sViewsWithIds.put(R.id.inputPageName, 10);
        sViewsWithIds.put(R.id.inputLayoutPageAbout, 11);
        sViewsWithIds.put(R.id.inputPageAbout, 12);
        sViewsWithIds.put(R.id.inputLayoutPageWebSite, 13);
        sViewsWithIds.put(R.id.inputPageWebSite, 14);
        sViewsWithIds.put(R.id.inputLayoutPagePhone, 15);
        sViewsWithIds.put(R.id.inputPagePhone, 16);
        sViewsWithIds.put(R.id.inputLayoutPageAddress, 17);
        sViewsWithIds.put(R.id.inputPageAddress, 18);
        sViewsWithIds.put(R.id.inputLayoutPageCity, 19);
        sViewsWithIds.put(R.id.inputPageCity, 20);
        sViewsWithIds.put(R.id.inputLayoutPageState, 21);
        sViewsWithIds.put(R.id.inputPageState, 22);
    }

    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Starts at -1, which has all bits set, so the binding counts as pending even before the
     * constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1;

    public ActivityCreatePageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots cover the root in slot 0 plus the 22 ids above in slots 1 to 22; adding an id
        // requires raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private ActivityCreatePageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing observable is bound; the remaining arguments
        // follow the superclass parameter order, not slot order.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[2]
                , (TextView) bindings[4]
                , (ImageView) bindings[7]
                , (LinearLayout) bindings[1]
                , (TextInputLayout) bindings[11]
                , (TextInputLayout) bindings[17]
                , (TextInputLayout) bindings[19]
                , (TextInputLayout) bindings[9]
                , (TextInputLayout) bindings[15]
                , (TextInputLayout) bindings[21]
                , (TextInputLayout) bindings[13]
                , (TextInputEditText) bindings[12]
                , (TextInputEditText) bindings[18]
                , (TextInputEditText) bindings[20]
                , (TextInputEditText) bindings[10]
                , (TextInputEditText) bindings[16]
                , (TextInputEditText) bindings[22]
                , (TextInputEditText) bindings[14]
                , (AppCompatImageView) bindings[6]
                , (ProgressBar) bindings[5]
                , (TextView) bindings[3]
                , (AppCompatAutoCompleteTextView) bindings[8]
        );
        // mapBindings places the layout's root view in slot 0.
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the root view carried from the layout once the views are mapped;
        // setRootTag then records this binding on the root so the library can find it later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which executeBindings reads and clears under the same
        // monitor.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; requestRebind schedules the pending bindings for a later frame
        // instead of running them now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variableId without storing the variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields no observer is registered, so nothing reaches this method that could
        // trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and resetting under one lock keeps a concurrent invalidateAll from being lost;
        // no view is updated afterwards, so a rebind only leaves mDirtyFlags at 0.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
