/*
 * Applies a filter dialog's choices. When its apply view is clicked, the listener passes four
 * spinners, the dialog and the view to the filter handler of the owning screen. Kind chooses the
 * type owner is cast to, and it also fixes which AlertDialog class the dialog must be. Every
 * handler takes the same argument list.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

public final class FilterDialogClickListener implements View.OnClickListener {
    /**
     * The handler receives the spinners in the same order they were given to the constructor, so
     * the caller's order decides which parameter each spinner fills.
     */
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final Spinner thirdSpinner;
    public final Spinner fourthSpinner;
    /**
     * Declared as Dialog, but each case casts it: kinds 0, 1 and 3 need an AlertDialog, while
     * kinds 2, 4, 5 and 6 need an androidx.appcompat.app.AlertDialog. The caller must pass the type
     * that matches kind.
     */
    public final Dialog dialog;
    /**
     * Cast per kind: 0 HomepageActivity, 1 HomepageDispatcherActivity, 2
     * OrderHistoryCollectorActivity, 3 ProfileDispatcherActivity, 4 ProfileUser, 5
     * StallDescriptionActivity, and any other value UpcomingActivity.
     */
    public final androidx.appcompat.app.AppCompatActivity owner;
    public final int kind;

    public FilterDialogClickListener(androidx.appcompat.app.AppCompatActivity owner, Spinner firstSpinner,
            Spinner secondSpinner, Spinner thirdSpinner, Spinner fourthSpinner, Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
        this.fourthSpinner = fourthSpinner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((HomepageActivity) owner).applySelectedFilters(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (AlertDialog) dialog, view);
                return;
            case 1:
                // Only this handler is static, so it takes the activity as its first argument.
                HomepageDispatcherActivity.applyFilterSelections((HomepageDispatcherActivity) owner, firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (AlertDialog) dialog, view);
                return;
            case 2:
                ((OrderHistoryCollectorActivity) owner).applyFilterSelection(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (androidx.appcompat.app.AlertDialog) dialog, view);
                return;
            case 3:
                ((ProfileDispatcherActivity) owner).onFilterApply(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (AlertDialog) dialog, view);
                return;
            case 4:
                ((ProfileUser) owner).applyFilter(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (androidx.appcompat.app.AlertDialog) dialog, view);
                return;
            case 5:
                ((StallDescriptionActivity) owner).onApplyFilter(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (androidx.appcompat.app.AlertDialog) dialog, view);
                return;
            default:
                ((UpcomingActivity) owner).applyFilterSelection(firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, (androidx.appcompat.app.AlertDialog) dialog, view);
                return;
        }
    }
}
