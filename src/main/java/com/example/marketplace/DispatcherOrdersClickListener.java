/*
 * One click listener class serves two DispatcherOrdersActivity controls: index 0 opens the filter
 * dialog, and any other index starts ChatListActivity from the activity, which stays on the back
 * stack.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

/**
 * Click listener that forwards to the DispatcherOrdersActivity handler selected by index.
 */
public final class DispatcherOrdersClickListener implements View.OnClickListener {
    public final int index;
    public final DispatcherOrdersActivity activity;

    public DispatcherOrdersClickListener(DispatcherOrdersActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> activity.showFilterDialog();
            default -> activity.startActivity(new Intent(activity, ChatListActivity.class));
        }
    }
}
