/*
 * Checks an emailed code before a password reset. onCreate reads the expected code and the email
 * from the launching intent and wires the buttons. A correct entry asks Firebase Auth to send a
 * reset email and, on success, restarts at LoginActivity with a cleared task. Resend makes a fresh
 * code, replaces the stored one, and posts it with the email through a Volley JSON request.
 * Listener classes reach the private callbacks through the static entry points at the end.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.TextHelper;
import androidx.appcompat.app.AppCompatActivity;

public class verify extends AppCompatActivity {

    /**
     * Holds the code the user must type. It starts as the intent's "code" extra and is replaced on
     * every resend, so older codes stop matching.
     */
    private String sentCode;
    private String email;
    /**
     * Created on the first resend and stopped in onDestroy.
     */
    private RequestQueue queue;

    /**
     * These three values are sent as service_id, template_id and user_id in the request body.
     */
    private final String SERVICE_ID = "YOUR_SERVICE_ID";
    private final String TEMPLATE_ID = "YOUR_TEMPLATE_ID";
    private final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        EditText input = findViewById(R.id.emailInput);

        Button verifyBtn = findViewById(R.id.verify);
        TextView backBtn = findViewById(R.id.back);
        TextView resendBtn = findViewById(R.id.resend);

        // If the launching intent lacks these extras, both fields are null; a null sentCode makes
        // every entered code count as incorrect.
        email = getIntent().getStringExtra("email");
        sentCode = getIntent().getStringExtra("code");

        backBtn.setOnClickListener(new VerifyClickListener(this, 0));

        // The input field goes to the listener so its text can be read when the button is pressed.
        verifyBtn.setOnClickListener(new ItemClickListener(8, this, input));

        resendBtn.setOnClickListener(new VerifyClickListener(this, 1));
    }

    /**
     * Empty input gets an inline error and nothing else. Otherwise the entry must match sentCode
     * exactly: "00042" against "00042" triggers the reset email, but "42" does not.
     */
    private void checkEnteredCode(EditText input, View view) {
        String enteredCode = TextHelper.textOf(input);

        if (enteredCode.isEmpty()) {
            input.setError("Enter the verification code");
            return;
        }

        if (enteredCode.equals(sentCode)) {
            sendFirebaseResetEmail();
        } else {
            Toast.makeText(this, "Incorrect code", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Success goes to SuccessDispatcher mode 9, which calls handleResetEmailSuccess.
     */
    private void sendFirebaseResetEmail() {
        FirebaseAuth.getInstance()
                .sendPasswordResetEmail(email)
                .addOnSuccessListener(new SuccessDispatcher(this, 9))
                .addOnFailureListener(new ActivityFailureListener(this, 10));
    }

    /**
     * Starts LoginActivity without finishing this screen, so Back returns here.
     */
    private void goBackToLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void resendCode(View view) {
        sendNewCode();
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
     * cannot reopen this screen.
     */
    private void onResetEmailSuccess(Void unused) {
        Toast.makeText(this,
                "Verification successful.\nReset link sent to your email.",
                Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onResetEmailFailure(Exception e) {
        Toast.makeText(this,
                "Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    private void sendNewCode() {
        // nextInt(99999) yields 0 to 99998 and %05d pads to five digits, so 42 becomes "00042";
        // the stored code is replaced before the request is even built.
        sentCode = String.format("%05d", new SecureRandom().nextInt(99999));

        // One queue is reused across resends rather than built again for each request.
        if (queue == null) queue = Volley.newRequestQueue(this);

        try {
            JSONObject json = new JSONObject();
            json.put("service_id", SERVICE_ID);
            json.put("template_id", TEMPLATE_ID);
            json.put("user_id", PUBLIC_KEY);

            JSONObject params = new JSONObject();
            params.put("email", email);
            params.put("code", sentCode);

            // The email and code are nested under template_params, while the three service values
            // stay at the top level.
            json.put("template_params", params);

            // The endpoint comes from the marketly.mail.api system property and falls back to the
            // built-in address; separate VolleyResponseListener instances take the response and
            // the error.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, System.getProperty("marketly.mail.api", "https://api.emailjs.com/api/v1.0/email/send"), json, new VolleyResponseListener(this), new VolleyResponseListener(this)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("origin", "http://localhost");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            queue.add(request);

        } catch (Exception e) {
            // JSONObject.put can throw; any failure while building or queueing the request logs
            // the trace and shows a toast instead of ending the activity.
            e.printStackTrace();
            Toast.makeText(this,
                    "Failed to send code",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void onSendCodeSuccess(JSONObject response) {
        Toast.makeText(this,
                "New code sent",
                Toast.LENGTH_SHORT).show();
    }

    private void onSendCodeFailure(VolleyError error) {
        // The email API answers a plain "OK", which the JSON request reports as a ParseError.
        Toast.makeText(this,
                error instanceof ParseError ? "New code sent" : "Failed to send code",
                Toast.LENGTH_SHORT).show();
        // The error is logged in both cases, even when the toast reports success.
        Log.e("EMAILJS_ERROR", error.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a queue that was created is stopped, since resend may never have been pressed; stop
        // halts the queue's dispatcher threads.
        if (queue != null) queue.stop();
    }

    // Static entry points used by the listener classes to reach the private callbacks
    public static void handleVerifyClick(verify screen, EditText input, View view) {
        screen.checkEnteredCode(input, view);
    }

    public static void handleResetEmailFailure(verify screen, Exception e) {
        screen.onResetEmailFailure(e);
    }

    /**
     * Reached from VolleyResponseListener when the send request fails, including the ParseError
     * case.
     */
    public static void handleSendCodeFailure(verify screen, VolleyError e) {
        screen.onSendCodeFailure(e);
    }

    public static void handleBackClick(verify screen, View view) {
        screen.goBackToLogin(view);
    }

    /**
     * Reached from SuccessDispatcher mode 9 once Firebase reports the reset email sent.
     */
    public static void handleResetEmailSuccess(verify screen, Void unused) {
        screen.onResetEmailSuccess(unused);
    }

    public static void handleResendClick(verify screen, View view) {
        screen.resendCode(view);
    }

    /**
     * Reached from VolleyResponseListener when the send request returns a parsed JSON response.
     */
    public static void handleSendCodeSuccess(verify screen, JSONObject response) {
        screen.onSendCodeSuccess(response);
    }
}
