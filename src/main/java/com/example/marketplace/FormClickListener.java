package com.example.marketplace;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

/**
 * Three untyped slots whose types depend on kind. Each case casts them, so a mismatch fails only
 * when the view is clicked.
 */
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
        switch (kind) {
            case 0:
                BalanceAdapter.showProofPreview((BalanceAdapter) owner, (BalanceAdapter.ViewHolder) this.view, (Bitmap) extra, view);
                return;
            case 1:
                // Kinds 1 and 3 carry an f.g in extra rather than a Bitmap.
                DispatcherOrdersActivity.onApplyFilterClick((DispatcherOrdersActivity) owner, (RadioGroup) this.view, (f.g) extra, view);
                return;
            case 2:
                OrderAdapter.onProofImageClick((OrderAdapter) owner, (OrderAdapter.ViewHolder) this.view, (Bitmap) extra, view);
                return;
            default:
                StallsActivity.applyFilter((StallsActivity) owner, (Spinner) this.view, (f.g) extra, view);
                return;
        }
    }
}
