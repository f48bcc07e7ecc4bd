package com.example.marketplace;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Close and cancel listener shared by many screens. The owner is passed uncast to every handler.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final AlertDialog owner;
    public final int kind;

    public ActivityClickListener(AlertDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Numbers are unique across screens, so reusing one rebinds a button on another screen.
        // Kind 11, any larger value and negatives all reach the UpcomingActivity filter handler.
        switch (kind) {
            case 0:
                owner.dismiss();
                break;
            case 1:
                owner.dismiss();
                break;
            case 2:
                owner.dismiss();
                break;
            case 3:
                owner.dismiss();
                break;
            case 4:
                owner.dismiss();
                break;
            case 5:
                owner.dismiss();
                break;
            case 6:
                owner.dismiss();
                break;
            case 7:
                owner.dismiss();
                break;
            case 8:
                owner.dismiss();
                break;
            case 9:
                owner.dismiss();
                break;
            case 10:
                owner.dismiss();
                break;
            default:
                owner.dismiss();
                break;
        }
    }

}
