/*
 * Relays Firestore snapshot events for four screens, casting the stored activity by kind. The
 * value and the error arrive together and are passed on as given, so each handler receives a null
 * snapshot whenever an error is reported.
 */
package com.example.marketplace;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

public final class FirestoreEventListener implements EventListener {

    public final androidx.appcompat.app.AppCompatActivity owner;
    public final int kind;

    public FirestoreEventListener(androidx.appcompat.app.AppCompatActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onEvent(Object result, FirebaseFirestoreException error) {
        // Kinds 0 and 2 expect a single DocumentSnapshot for follower counts, and kind 1 and the
        // default expect a QuerySnapshot. A listener registered on a document where a query is
        // expected, or the other way round, fails its cast on the first non-null event.
        switch (kind) {
            case 0:
                ((ProfileDispatcherActivity) owner).onFollowersCountLoaded((DocumentSnapshot) result, error);
                break;
            case 1:
                ((ProfileUser) owner).updateFollowingCount((QuerySnapshot) result, error);
                break;
            case 2:
                ((StallDescriptionActivity) owner).onFollowersCountLoaded((DocumentSnapshot) result, error);
                break;
            default:
                StallsActivity.onStallsLoaded((StallsActivity) owner, (QuerySnapshot) result, error);
                break;
        }
    }

}
