package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Single purpose, with no kind. Loaded is kept by reference, so changes made through it are seen
 * by every holder of the same array.
 */
public final class StallDescriptionSnapshotListener implements OnSuccessListener {
    public final StallDescriptionActivity activity;
    public final int[] loaded;
    public final List names;
    public final int total;

    public StallDescriptionSnapshotListener(StallDescriptionActivity activity, ArrayList names, int[] loaded, int total) {
        this.activity = activity;
        this.names = names;
        this.loaded = loaded;
        this.total = total;
    }

    @Override
    public void onSuccess(Object value) {
        activity.onFollowerNameLoaded(names, loaded, total, (DocumentSnapshot) value);
    }
}
