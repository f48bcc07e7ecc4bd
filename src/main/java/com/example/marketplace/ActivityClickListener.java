package com.example.marketplace;

import android.view.View;

/**
 * Close and cancel listener shared by many screens. The owner is passed uncast to every handler.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final f.g owner;
    public final int kind;

    public ActivityClickListener(f.g owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Numbers are unique across screens, so reusing one rebinds a button on another screen.
        // Kind 11, any larger value and negatives all reach the UpcomingActivity filter handler.
        switch (kind) {
            case 0:
                BalanceActivity.dismissDialog(owner, view);
                break;
            case 1:
                BiddingActivity.dismissFilterDialog(owner, view);
                break;
            case 2:
                BiddingDescriptionActivity.dismissFullscreenImage(owner, view);
                break;
            case 3:
                ChatListActivity.invokeFilterDialogDismiss(owner, view);
                break;
            case 4:
                DispatcherOrdersActivity.onFilterCancelClick(owner, view);
                break;
            case 5:
                HarvestDescriptionActivity.dismissImageDialog(owner, view);
                break;
            case 6:
                HarvestDescriptionActivity.dismissConfirmDialog(owner, view);
                break;
            case 7:
                OrderHistoryCollectorActivity.onFilterCloseClick(owner, view);
                break;
            case 8:
                ProfileUser.dismissFilterSheet(owner, view);
                break;
            case 9:
                StallDescriptionActivity.onFilterDialogClose(owner, view);
                break;
            case 10:
                StallsActivity.dismissDialog(owner, view);
                break;
            default:
                UpcomingActivity.dismissFilterDialog(owner, view);
                break;
        }
    }

}
