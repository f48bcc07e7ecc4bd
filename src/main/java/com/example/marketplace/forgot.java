/*
 * Password reset screen. It reads an email, rejects a blank one, asks Firebase Auth to send a
 * reset link and, on success, returns to login in a fresh task. onCreate sets mAuth and wires the
 * send and back controls to listener objects. The static methods take the screen as a parameter
 * and forward to private instance methods, which gives outside listener classes a way in. The
 * request's outcome comes back through success and failure listener objects built with kinds 8 and
 * 9.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

public class forgot extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Assigned in onCreate; sendResetEmail needs it set and would hit a null reference before
     * that.
     */
    private FirebaseAuth mAuth;

    public static void goToLogin(final forgot screen, View view) {
        screen.openLogin(view);
    }

    public static void submitResetEmail(final forgot screen, EditText emailInput, View view) {
        screen.validateAndSubmit(emailInput, view);
    }

    public static void showResetError(final forgot screen, Exception error) {
        screen.handleResetError(error);
    }

    public static void showResetSuccess(final forgot screen, Void response) {
        screen.handleResetSuccess(response);
    }

    private void openLogin(View view) {
        Intent intent = new Intent(forgot.this, LoginActivity.class);
        startActivity(intent);
    }

    private void validateAndSubmit(EditText emailInput, View view) {
        // Surrounding spaces are dropped and letters lowered, so input made only of spaces counts
        // as empty.
        String email = emailInput.getText().toString().trim().toLowerCase();

        // Empty input stops here with a field error and focus on the field, and no request is
        // sent.
        if (email.isEmpty()) {
            emailInput.setError("Enter your email");
            emailInput.requestFocus();
            return;
        }

        sendResetEmail(email);
    }

    private void handleResetSuccess(Void response) {
        Toast.makeText(forgot.this, "Reset link sent! Check your email.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(forgot.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so Back from
        // login cannot return to the reset form; finish() then closes this instance as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void handleResetError(Exception error) {
        // The toast shows the exception's own message, and a null message appears as the text null
        // after the prefix.
        Toast.makeText(forgot.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void sendResetEmail(String email) {
        // The request is asynchronous and only the two listeners see its outcome; nothing on
        // screen changes while it is pending.
        mAuth.sendPasswordResetEmail(email)
                .addOnSuccessListener(new SuccessDispatcher(this, 8))
                .addOnFailureListener(new ActivityFailureListener(this, 9));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(AppResources.layout.activity_forgot);

        mAuth = FirebaseAuth.getInstance();

        EditText emailInput = findViewById(AppResources.id.emailInput);
        Button sendButton = findViewById(AppResources.id.send);
        TextView back = findViewById(AppResources.id.back);

        back.setOnClickListener(new NavigationClickListener(this, 3));
        sendButton.setOnClickListener(new ItemClickListener(
                7,
                this,
                emailInput
        ));
    }

}
