/*
 * Passes Task results for the user edit-profile screen to static handlers on EditProfileUser,
 * choosing the handler by kind.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class EditProfileUserSuccessListener implements OnSuccessListener {

    public final EditProfileUser user;
    public final int kind;

    public EditProfileUserSuccessListener(EditProfileUser user, int kind) {
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // Only kind 2 uses the result, a DocumentSnapshot of the loaded profile. Kinds 0, 1 and
        // the default follow writes, whose Void result is cast and passed on.
        switch (kind) {
            case 0:
                EditProfileUser.onPhotoRemoved(user, (Void) result);
                break;
            case 1:
                EditProfileUser.onImageSaved(user, (Void) result);
                break;
            case 2:
                EditProfileUser.onProfileLoaded(user, (DocumentSnapshot) result);
                break;
            default:
                EditProfileUser.onProfileUpdated(user, (Void) result);
                break;
        }
    }

}
