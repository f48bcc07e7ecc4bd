/*
 * Carries the shown dialog into SignupActivity's agree and decline handlers, so each handler gets
 * the dialog its button belongs to.
 */
package com.example.marketplace;

import android.app.Dialog;
import android.view.View;

public final class SignupDialogClickListener implements View.OnClickListener {

    public final SignupActivity activity;
    public final Dialog dialog;
    public final int kind;

    public SignupDialogClickListener(SignupActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is agree; any other value is decline.
        switch (kind) {
            case 0:
                activity.onAgreeClicked(dialog, view);
                break;
            default:
                activity.onDeclineClicked(dialog, view);
                break;
        }
    }

}
