package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

// Lambda-extracted listener for QuerySnapshot queries
public final class NotificationQueryListener implements OnSuccessListener {

    public final int mode;
    public final String first;
    public final String second;
    public final String third;

    /**
     * The constructor takes first before mode, but the helpers receive first, second, third in
     * that order.
     */
    public NotificationQueryListener(String first, int mode, String second, String third) {
        this.mode   = mode;
        this.first  = first;
        this.second = second;
        this.third  = third;
    }

    @Override
    public final void onSuccess(Object result) {
        // Mode 0 goes to handleQueryResult and every other value goes to
        // handleAlternateQueryResult. The result must be a QuerySnapshot or the cast throws.
        switch (mode) {
            case 0:
                NotificationHelper.handleQueryResult(first, second, third, (QuerySnapshot) result);
                break;
            default:
                NotificationHelper.handleAlternateQueryResult(first, second, third, (QuerySnapshot) result);
                break;
        }
    }
}
