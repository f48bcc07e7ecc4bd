/*
 * Verifies a customer's email by comparing a typed code with the "otp" field of their document in
 * the Firestore "customers" collection. The uid and email come from the launching intent. A verify
 * tap disables the button and fetches the document. On a match it sets emailVerified to true,
 * clears otp and moves to the homepage; a mismatch or any failure re-enables the button. A
 * 60-second countdown gates resending: canResend turns true only when the timer finishes, and a
 * successful resend writes a new code, mails it and restarts the countdown.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.HashMap;

public class OtpVerificationActivity extends androidx.appcompat.app.AppCompatActivity {

    private EditText otpInput;
    private Button verifyBtn;
    private TextView resendText, timerText, emailLabel;
    private FirebaseFirestore db;

    private String uid, email;

    private CountDownTimer countDownTimer;
    /**
     * False while a countdown runs; only the timer's onFinish sets it true, and startTimer resets
     * it to false.
     */
    private boolean canResend = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_otp_verification);

        db = FirebaseFirestore.getInstance();
        otpInput   = findViewById(AppResources.id.otpInput);
        verifyBtn  = findViewById(AppResources.id.verifyBtn);
        resendText = findViewById(AppResources.id.resendText);
        timerText  = findViewById(AppResources.id.timerText);
        emailLabel = findViewById(AppResources.id.emailLabel);

        // checkOtp and resendOtp both address document(uid), so the launching screen must supply
        // the "uid" extra; email is used only for the label and the resend mail.
        uid   = getIntent().getStringExtra("uid");
        email = getIntent().getStringExtra("email");

        emailLabel.setText("A 6-digit OTP was sent to\n" + email);
        // Starting the countdown here blocks resending for the first 60 seconds after the screen
        // opens.
        startTimer();
        verifyBtn.setOnClickListener(this::onVerifyClick);
        resendText.setOnClickListener(this::onResendClick);
    }

    void onVerifyClick(View v) {
        String enteredOtp = otpInput.getText().toString().trim();
        // Blank or whitespace-only input stops here, before any Firestore read.
        if (enteredOtp.isEmpty()) { otpInput.setError("Enter OTP"); return; }
        checkOtp(enteredOtp);
    }

    void onResendClick(View v) {
        if (canResend) {
            resendOtp();
        } else {
            Toast.makeText(OtpVerificationActivity.this,
                    "Please wait before resending.", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkOtp(String enteredOtp) {
        // Keeping the button disabled until a callback fires stops repeated taps from starting
        // parallel reads; every failure path below restores it to enabled with the "VERIFY" label.
        verifyBtn.setEnabled(false);
        verifyBtn.setText("Verifying...");
        db.collection("customers").document(uid).get()
                .addOnSuccessListener(doc -> onOtpSnapshot(enteredOtp, doc))
                .addOnFailureListener(this::onOtpFetchFailure);
    }

    void onOtpSnapshot(String enteredOtp, DocumentSnapshot doc) {
        // Compare the entered code with the one stored for this customer
        String storedOtp = doc.getString("otp");
        // storedOtp is null when the field is missing or was already cleared by an earlier
        // success, and then every entry counts as incorrect; the match is exact, so "12345" does
        // not equal a stored "012345".
        if (storedOtp != null && storedOtp.equals(enteredOtp)) {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("emailVerified", true);
            // Clearing otp in the same update that sets emailVerified means a code cannot be used
            // again once verification has succeeded.
            updates.put("otp", null);
            db.collection("customers").document(uid).update(updates)
                    .addOnSuccessListener(this::onVerifySucceeded)
                    .addOnFailureListener(this::onVerifyFailure);
        } else {
            Toast.makeText(OtpVerificationActivity.this,
                    "Incorrect OTP. Try again.", Toast.LENGTH_SHORT).show();
            verifyBtn.setEnabled(true);
            verifyBtn.setText("VERIFY");
        }
    }

    void onVerifySucceeded(Void unused) {
        Toast.makeText(OtpVerificationActivity.this,
                "Email verified! Welcome to Malakaya.", Toast.LENGTH_SHORT).show();
        goToHomepage();
    }

    void onVerifyFailure(Exception e) {
        Toast.makeText(OtpVerificationActivity.this,
                "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        verifyBtn.setEnabled(true);
        verifyBtn.setText("VERIFY");
    }

    void onOtpFetchFailure(Exception e) {
        Toast.makeText(OtpVerificationActivity.this,
                "Error fetching OTP: " + e.getMessage(), Toast.LENGTH_LONG).show();
        verifyBtn.setEnabled(true);
        verifyBtn.setText("VERIFY");
    }
    private void goToHomepage() {
        // The countdown is stopped so it no longer writes to the views of an activity that is
        // about to finish.
        if (countDownTimer != null) countDownTimer.cancel();
        Intent intent = new Intent(OtpVerificationActivity.this, HomepageActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the homepage cannot return
        // to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    private void resendOtp() {
        // nextInt(999999) yields a value from 0 to 999998, and %06d left-pads it with zeros, so
        // 4271 becomes "004271".
        String newOtp = String.format("%06d", new SecureRandom().nextInt(999999));
        db.collection("customers").document(uid)
                .update("otp", newOtp)
                .addOnSuccessListener(unused -> onResendSucceeded(newOtp, unused))
                .addOnFailureListener(this::onResendFailure);
    }

    void onResendSucceeded(String newOtp, Void unused) {
        // The code is mailed only after Firestore has stored it, so the email and the document
        // hold the same code.
        OtpHelper.sendOtp(OtpVerificationActivity.this, email, newOtp);
        Toast.makeText(OtpVerificationActivity.this, "OTP resent!", Toast.LENGTH_SHORT).show();
        canResend = false;
        startTimer();
    }

    void onResendFailure(Exception e) {
        Toast.makeText(OtpVerificationActivity.this,
                "Failed to resend: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
    private void startTimer() {
        // Cancelling any earlier countdown keeps two timers from running at once and both writing
        // timerText.
        if (countDownTimer != null) countDownTimer.cancel();
        canResend = false;
        resendText.setText("If you didn't receive a code, Resend");
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so 42500
        // ms remaining shows "Resend in 42s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText("Resend in " + (millisUntilFinished / 1000) + "s");
            }
            public void onFinish() {
                canResend = true;
                timerText.setText("");
                resendText.setText("Resend OTP");
            }
        }.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here as well, for exits that do not go through goToHomepage.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
