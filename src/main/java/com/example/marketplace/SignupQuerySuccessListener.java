package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Keeps seven signup strings across an asynchronous duplicate check, so the handler can continue
 * with them when the query returns.
 */
public final class SignupQuerySuccessListener implements OnSuccessListener {
    public final SignupActivity activity;
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;
    public final String fourthArg;
    public final String fifthArg;
    public final String sixthArg;
    public final String seventhArg;
    public final int kind;

    /**
     * Kind is the last argument here. The strings are forwarded in this exact order, so the
     * caller's order must match the handler's parameters.
     */
    public SignupQuerySuccessListener(SignupActivity activity, String firstArg, String secondArg,
            String thirdArg, String fourthArg, String fifthArg, String sixthArg, String seventhArg,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.seventhArg = seventhArg;
    }

    @Override
    public void onSuccess(Object value) {
        // Kind 0 runs the phone duplicate check and any other kind the email check. Both expect a
        // QuerySnapshot.
        switch (kind) {
            case 0:
                activity.onPhoneDuplicateChecked(firstArg, secondArg, thirdArg, fourthArg, fifthArg, sixthArg, seventhArg, (QuerySnapshot) value);
                return;
            default:
                activity.onEmailDuplicateChecked(firstArg, secondArg, thirdArg, fourthArg, fifthArg, sixthArg, seventhArg, (QuerySnapshot) value);
                return;
        }
    }
}
