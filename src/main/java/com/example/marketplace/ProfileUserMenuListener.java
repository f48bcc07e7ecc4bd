/*
 * One instance acts for ProfileUser both as its bottom-navigation listener and as the
 * order-history row callback.
 */
package com.example.marketplace;

import android.view.MenuItem;

public final class ProfileUserMenuListener implements com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener, OrderHistoryAdapter.OnItemClickListener {

    public final ProfileUser user;

    public ProfileUserMenuListener(ProfileUser user) {
        this.user = user;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return user.handleNavigation(item);
    }

    @Override
    public void onItemClick(Order order) {
        // A tapped history row opens the receipt dialog for that order.
        user.showReceiptDialog(order);
    }

}
