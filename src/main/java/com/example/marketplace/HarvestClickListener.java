package com.example.marketplace;

import android.view.View;

/**
 * Click listener for HarvestDescriptionActivity controls. The kind value selects the handler.
 */
public final class HarvestClickListener implements View.OnClickListener {

    public final HarvestDescriptionActivity activity;
    public final int kind;

    public HarvestClickListener(HarvestDescriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 5 and every unlisted value run the back handler, so a wrong kind acts as Back.
        switch (kind) {
            case 0:
                HarvestDescriptionActivity.onChatButtonClicked(activity, view);
                break;
            case 1:
                HarvestDescriptionActivity.onAskDispatcherClicked(activity, view);
                break;
            case 2:
                HarvestDescriptionActivity.onImageClicked(activity, view);
                break;
            case 3:
                HarvestDescriptionActivity.onOrderButtonClicked(activity, view);
                break;
            case 4:
                HarvestDescriptionActivity.onWalkInClicked(activity, view);
                break;
            default:
                HarvestDescriptionActivity.onBackClicked(activity, view);
                break;
        }
    }

}
