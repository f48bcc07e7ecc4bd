package com.example.marketplace;

import android.view.MenuItem;

/**
 * Routes bottom navigation selections and activity results to the activity picked by index.
 */
public final class NavigationCallbackHandler implements androidx.activity.result.ActivityResultCallback, com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener {
    /**
     * One index space serves both callbacks. onNavigationItemSelected() uses 3, 4, 5, 7, 8, 10
     * and 11, and onActivityResult() uses 0, 1, 2 and 6. Each method's default takes every
     * other value.
     */
    public final int index;
    public final androidx.appcompat.app.AppCompatActivity target;

    /**
     * target must be an instance of the activity that its index names. Otherwise the cast in
     * the matching case throws ClassCastException.
     */
    public NavigationCallbackHandler(androidx.appcompat.app.AppCompatActivity target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (index) {
            case 3: return ((HomepageActivity) target).onBottomNavItemSelected(item);
            case 4: return HomepageCollectorActivity.onBottomNavItemSelected((HomepageCollectorActivity) target, item);
            case 5: return HomepageDispatcherActivity.onNavItemSelected((HomepageDispatcherActivity) target, item);
            case 7: return ((ProfileCollectorActivity) target).handleBottomNavItem(item);
            case 8: return ((ProfileDispatcherActivity) target).onNavItemSelected(item);
            case 10: return ((StallDescriptionActivity) target).onBottomNavItemSelected(item);
            case 11: return StallsActivity.onBottomNavItemSelected((StallsActivity) target, item);
            // Reached by 9 or any unlisted index, including the ones onActivityResult() uses, so
            // target must then be an UpcomingActivity.
            default: return ((UpcomingActivity) target).onBottomNavItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (index) {
            case 0: ((EditProfileCollectorActivity) target).handleGalleryResult((androidx.activity.result.ActivityResult) result); break;
            case 1: ((EditProfileCollectorActivity) target).handleGalleryResult((androidx.activity.result.ActivityResult) result); break;
            case 2: EditProfileUser.onGalleryResult((EditProfileUser) target, (androidx.activity.result.ActivityResult) result); break;
            case 6: ((LoginActivity) target).onGoogleSignInResult((androidx.activity.result.ActivityResult) result); break;
            // Reached by any index not listed above, so target must then be a SignupActivity.
            // result is always cast to ActivityResult.
            default: ((SignupActivity) target).onGoogleSignInResult((androidx.activity.result.ActivityResult) result); break;
        }
    }
}
