/*
 * Carries the whole sign-up form through the asynchronous duplicate checks. The entered values are
 * captured at construction and handed to SignupActivity, together with the query result, once the
 * lookup succeeds. Kind 0 reports the phone lookup and any other kind the email lookup. Both pass
 * the fields in the same order, so the activity gets them without rereading the form.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

public final class SignupQuerySuccessListener implements OnSuccessListener {
    public final SignupActivity activity;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String phone;
    public final String address;
    public final String birthDate;
    public final String password;
    public final int kind;

    public SignupQuerySuccessListener(SignupActivity activity, String firstName, String lastName,
            String email, String phone, String address, String birthDate, String password,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.birthDate = birthDate;
        this.password = password;
    }

    @Override
    public void onSuccess(Object value) {
        // Both branches cast the result to QuerySnapshot, so this listener fits only tasks that
        // return a query result; any other result type throws ClassCastException.
        switch (kind) {
            case 0:
                activity.onPhoneDuplicateChecked(firstName, lastName, email, phone, address, birthDate, password, (QuerySnapshot) value);
                return;
            default:
                activity.onEmailDuplicateChecked(firstName, lastName, email, phone, address, birthDate, password, (QuerySnapshot) value);
                return;
        }
    }
}
