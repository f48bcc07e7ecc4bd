/*
 * Delegates every edit to SignupActivity.filterNameInput; by the InputFilter contract, a null
 * result keeps the typed text and any other result replaces it.
 */
package com.example.marketplace;

import android.text.InputFilter;
import android.text.Spanned;

public final class SignupInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return SignupActivity.filterNameInput(source, start, end, dest, dstart, dend);
    }
}
