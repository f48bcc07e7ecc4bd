package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Single purpose, with no kind. Counts is kept by reference, so changes made through it are seen
 * by every holder of the same array.
 */
public final class StallDescriptionSnapshotListener implements OnSuccessListener {
    public final StallDescriptionActivity activity;
    public final int[] counts;
    public final List list;
    public final int index;

    public StallDescriptionSnapshotListener(StallDescriptionActivity activity, ArrayList list, int[] counts, int index) {
        this.activity = activity;
        this.list = list;
        this.counts = counts;
        this.index = index;
    }

    @Override
    public void onSuccess(Object value) {
        // This cast always holds, since the constructor accepts only an ArrayList.
        activity.onFollowerNameLoaded((ArrayList) list, counts, index, (DocumentSnapshot) value);
    }
}
