/*
 * getIntent switches on the type first, and only unrecognised types, including null, consult the
 * role. Known types open the same screen whatever the role. The returned Intent holds only its
 * target class, with no extras, and starting it is left to the caller.
 */
package com.example.marketplace;

import android.content.Context;
import android.content.Intent;

/**
 * Maps a notification type and the user's role to the screen that opens for it.
 */
public class NotificationRouter {

    public static final String ROLE_CUSTOMER   = "customer";
    public static final String ROLE_DISPATCHER = "dispatcher";
    public static final String ROLE_COLLECTOR  = "collector";

    public static Intent getIntent(Context context, String type, String userRole) {
        // A switch on a null String throws, so null is mapped to the empty string, which falls
        // through to the default branch.
        if (type == null) type = "";
        switch (type) {
            case "order_rejected":
            case "product_available":
            case "new_product":
                return new Intent(context, HomepageActivity.class);

            case "bid_started":
            case "bid_starting_soon":
            case "bid_ended":
            case "bid_won":
            case "bid_lost":
            case "bid_outbid":
                return new Intent(context, BiddingActivity.class);

            case "new_follower":
                return new Intent(context, HomepageDispatcherActivity.class);

            case "order_accepted":
            case "outstanding_balance":
                return new Intent(context, UserBalanceActivity.class);

            case "new_order":
                return new Intent(context, HomepageCollectorActivity.class);

            case "payment_submitted":
                return new Intent(context, BalanceActivity.class);

            case "new_message":
                return new Intent(context, ChatListActivity.class);

            case "order_processing":
                return new Intent(context, DispatcherOrdersActivity.class);

            default:
                // Unknown types go to the role's home screen; a role that matches none of the
                // three constants goes to the customer home.
                switch (userRole) {
                    case ROLE_DISPATCHER:
                        return new Intent(context, HomepageDispatcherActivity.class);
                    case ROLE_COLLECTOR:
                        return new Intent(context, HomepageCollectorActivity.class);
                    case ROLE_CUSTOMER:
                    default:
                        return new Intent(context, HomepageActivity.class);
                }
        }
    }
}
