/*
 * Sends a failed Task's exception to one of three HarvestDescriptionActivity handlers picked by
 * kind: 0 for the role check, 1 for the customer info lookup, and 2 or any other value for the
 * order step.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class HarvestFailureListener implements OnFailureListener {
    public final HarvestDescriptionActivity activity;
    public final int kind;

    public HarvestFailureListener(HarvestDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                activity.onRoleCheckFailed(exception);
                return;
            case 1:
                activity.onCustomerInfoFailed(exception);
                return;
            default:
                activity.onOrderFailed(exception);
                return;
        }
    }
}
