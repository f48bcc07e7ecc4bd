package com.example.marketplace;

import android.view.MenuItem;

/**
 * Routes bottom navigation selections and activity results to the activity picked by index.
 */
    public final class NavigationCallbackHandler implements c.b_2, T1.q_2 {
        /**
         * One index space serves both callbacks. a() uses 3, 4, 5, 7, 8, 10 and 11, and b() uses
         * 0, 1, 2 and 6. Each method's default takes every other value.
         */
        public final int index;
        public final f.i_2 target;

        /**
         * target must be an instance of the activity that its index names. Otherwise the cast in
         * the matching case throws ClassCastException.
         */
        public NavigationCallbackHandler(f.i_2 target, int index) {
            this.index = index;
            this.target = target;
        }

        @Override
        public boolean a(MenuItem item) {
            switch (index) {
                case 3: return HomepageActivity.onBottomNavItemSelected((HomepageActivity) target, item);
                case 4: return HomepageCollectorActivity.onBottomNavItemSelected((HomepageCollectorActivity) target, item);
                case 5: return HomepageDispatcherActivity.onNavItemSelected((HomepageDispatcherActivity) target, item);
                case 7: return ProfileCollectorActivity.handleBottomNavItem((ProfileCollectorActivity) target, item);
                case 8: return ProfileDispatcherActivity.onNavItemSelected((ProfileDispatcherActivity) target, item);
                case 10: return StallDescriptionActivity.onBottomNavItemSelected((StallDescriptionActivity) target, item);
                case 11: return StallsActivity.onBottomNavItemSelected((StallsActivity) target, item);
                // Reached by 9 or any unlisted index, including the ones b() uses, so target must
                // then be an UpcomingActivity.
                default: return UpcomingActivity.onBottomNavItemSelected((UpcomingActivity) target, item);
            }
        }

        @Override
        public void b(Object result) {
            switch (index) {
                case 0: EditProfileCollectorActivity.handleGalleryResult((EditProfileCollectorActivity) target, (c.a_2) result); break;
                case 1: EditProfileDispatcherActivity.onGalleryResult((EditProfileDispatcherActivity) target, (c.a_2) result); break;
                case 2: EditProfileUser.onGalleryResult((EditProfileUser) target, (c.a_2) result); break;
                case 6: LoginActivity.onGoogleSignInResult((LoginActivity) target, (c.a_2) result); break;
                // Reached by any index not listed above, so target must then be a SignupActivity.
                // result is always cast to c.a_2.
                default: SignupActivity.onGoogleSignInResult((SignupActivity) target, (c.a_2) result); break;
            }
        }
    }
