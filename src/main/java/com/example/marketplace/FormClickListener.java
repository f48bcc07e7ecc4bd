/*
 * Handles clicks that need two values besides the owner, stored untyped as view and extra and cast
 * per kind. Kinds 0 and 2 open a proof image preview from a view holder and a Bitmap. Kind 1 and
 * every other value apply a filter from a RadioGroup or a Spinner and pass along an AlertDialog.
 */
package com.example.marketplace;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

public final class FormClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object view;
    public final Object extra;
    public final int kind;

    public FormClickListener(Object owner, Object view, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        // The onClick parameter hides the field named view, so the stored object is reached as
        // this.view and the clicked view as plain view.
        switch (kind) {
            case 0:
                ((BalanceAdapter) owner).showProofPreview((BalanceAdapter.ViewHolder) this.view, (Bitmap) extra, view);
                return;
            case 1:
                // Kinds 1 and 3 carry an AlertDialog in extra rather than a Bitmap.
                ((DispatcherOrdersActivity) owner).onApplyFilterClick((RadioGroup) this.view, (androidx.appcompat.app.AlertDialog) extra, view);
                return;
            case 2:
                ((OrderAdapter) owner).onProofImageClick((OrderAdapter.ViewHolder) this.view, (Bitmap) extra, view);
                return;
            default:
                StallsActivity.applyFilter((StallsActivity) owner, (Spinner) this.view, (androidx.appcompat.app.AlertDialog) extra, view);
                return;
        }
    }
}
