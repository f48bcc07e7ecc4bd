/*
 * Forwards a Task success result to one of five owners chosen by kind, casting the stored holder,
 * name and extra to that owner's parameter types. The adapter constructor serves kinds 0 and 1,
 * the save callbacks of the harvest and upcoming-bid lists. The activity constructor serves kinds
 * 2 to 4: order saved, login OTP and signup OTP.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;

public final class AdapterSuccessListener implements OnSuccessListener {

    public final Object owner;
    public final Object holder;
    public final String name;
    public final Object extra;
    public final int kind;

    public AdapterSuccessListener(androidx.recyclerview.widget.RecyclerView.Adapter owner, androidx.recyclerview.widget.RecyclerView.ViewHolder holder, String name, Object extra, int kind) {
        this.owner = owner;
        this.holder = holder;
        this.name = name;
        this.extra = extra;
        this.kind = kind;
    }

    /**
     * Here holder and extra carry strings, and the parameter order puts name before holder, unlike
     * the other constructor; both fill the same fields.
     */
    public AdapterSuccessListener(androidx.appcompat.app.AppCompatActivity owner, String name, String holder, String extra, int kind) {
        this.owner = owner;
        this.name = name;
        this.holder = holder;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // Kind must match the constructor used, or a cast fails when the task succeeds. Kinds 2
        // and above discard the result; kinds 0, 1 and 3 cast it to Void, which holds for the null
        // a Task<Void> delivers.
        switch (kind) {
            case 0:
                ((HarvestAdapter) owner).onSaveSuccess((HarvestAdapter.ViewHolder) holder, name, (Product) extra, (Void) result);
                break;
            case 1:
                ((UpcomingBidAdapter) owner).onSaveSuccess((UpcomingBidAdapter.ViewHolder) holder, name, (Bid) extra, (Void) result);
                break;
            case 2:
                ((HarvestDescriptionActivity) owner).onOrderSaved(name, (String) holder, (String) extra);
                break;
            case 3:
                ((LoginActivity) owner).onOtpRequired(name, (String) holder, (String) extra, (Void) result);
                break;
            default:
                ((SignupActivity) owner).sendOtpAndOpenVerification(name, (String) holder, (String) extra);
                break;
        }
    }

}
