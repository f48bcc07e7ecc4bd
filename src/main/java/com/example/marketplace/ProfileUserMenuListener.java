package com.example.marketplace;

import android.view.MenuItem;

/**
 * A single object serves as both the navigation callback and the order-list click callback for
 * ProfileUser.
 */
public final class ProfileUserMenuListener implements T1.q_2, OrderHistoryAdapter.OnItemClickListener {

    public final ProfileUser user;

    public ProfileUserMenuListener(ProfileUser user) {
        this.user = user;
    }

    @Override
    public boolean a(MenuItem item) {
        return ProfileUser.handleNavigation(user, item);
    }

    @Override
    public void onItemClick(Order order) {
        ProfileUser.showReceipt(user, order);
    }

}
