package com.example.marketplace;

import android.view.View;
import android.widget.Spinner;

import com.google.firebase.database.DatabaseReference;

/**
 * Click listener whose five untyped slots mean different things per kind. For kinds 0 and 1 they
 * are an adapter, a holder, a database reference, a string and an item. For kinds 2 to 4
 * they are an activity, three spinners and an AlertDialog.
 */
public final class MultiClickListener implements View.OnClickListener {

    public final Object adapter;
    public final Object holder;
    public final Object reference;
    public final Object text;
    public final Object item;
    public final int kind;

    public MultiClickListener(Object adapter, Object holder, Object reference, Object text, Object item, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.reference = reference;
        this.text = text;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Wrong slot types surface only as a ClassCastException on click. Kind 4 and unlisted
        // kinds go to the chat list filter.
        switch (kind) {
            case 0:
                ((HarvestAdapter) adapter).onSaveClick((HarvestAdapter.ViewHolder) holder, (DatabaseReference) reference, (String) text, (Product) item, view);
                break;
            case 1:
                ((UpcomingBidAdapter) adapter).onSaveClick((UpcomingBidAdapter.ViewHolder) holder, (DatabaseReference) reference, (String) text, (Bid) item, view);
                break;
            case 2:
                ((BalanceActivity) adapter).onApplyFilterClick((Spinner) holder, (Spinner) reference, (Spinner) text, (androidx.appcompat.app.AlertDialog) item, view);
                break;
            case 3:
                ((BiddingActivity) adapter).onApplyFilterClick((Spinner) holder, (Spinner) reference, (Spinner) text, (androidx.appcompat.app.AlertDialog) item, view);
                break;
            default:
                ((ChatListActivity) adapter).onApplyFilterClick((Spinner) holder, (Spinner) reference, (Spinner) text, (androidx.appcompat.app.AlertDialog) item, view);
                break;
        }
    }

}
