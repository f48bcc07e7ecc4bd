/*
 * Sends Task success results to one of seven activity handlers. The owner and extra slots are
 * untyped, and kind decides how they and the result are cast. Each kind pairs a specific extra,
 * such as a bid, string, image view, Firestore instance or dispatcher order, with the result type
 * of the task it listens to.
 */
package com.example.marketplace;

import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public final class SuccessDispatchListener implements OnSuccessListener {

    public final int kind;
    public final Object owner;
    public final Object extra;

    /**
     * Unlike most listeners here, this constructor takes kind first, so argument order must be
     * checked at each call.
     */
    public SuccessDispatchListener(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onSuccess(Object result) {
        // Kind 0 expects a Realtime Database DataSnapshot, kinds 2 and 3 Firestore documents, and
        // kind 5 and the default query results. Kinds 1 and 4 follow writes with a Void result. A
        // mismatch only shows up as a ClassCastException on success.
        switch (kind) {
            case 0:
                ((ProfileDispatcherActivity) owner).updateBidCategory((Bid) extra, (DataSnapshot) result);
                break;
            case 1:
                ((BiddingDescriptionActivity) owner).onBidPlaced((String) extra, (Void) result);
                break;
            case 2:
                ((ChatActivity) owner).onOtherUserProfileFetched((ImageView) extra, (DocumentSnapshot) result);
                break;
            case 3:
                ((ChatActivity) owner).onCurrentUserNameFetched((FirebaseFirestore) extra, (DocumentSnapshot) result);
                break;
            case 4:
                ((DispatcherOrdersActivity) owner).onOrderCompleted((DispatcherOrder) extra, (Void) result);
                break;
            case 5:
                ((ProfileCollectorActivity) owner).onDispatcherFound((String) extra, (QuerySnapshot) result);
                break;
            default:
                ((WalkInOrderActivity) owner).onCustomersSearched((String) extra, (QuerySnapshot) result);
                break;
        }
    }

}
