/*
 * Signs users in with email and password or with a Google account through Firebase Auth, then
 * routes them using Firestore records. Email logins fetch the user's staff document; the handlers
 * here send existing staff to a role lookup that picks a role-specific home screen, and check a
 * customer's emailVerified flag, sending unverified customers a fresh OTP and the verification
 * screen. Google logins always end on the customer home and create a customers document from the
 * Google profile on first sign-in. Every async step reports to a small listener object built with
 * an index, which calls back into one of the package-private handlers below. The form also shows
 * inline required-field errors and has a tap-to-show password toggle.
 */
package com.example.marketplace;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;

import util.TextHelper;

public class LoginActivity extends AppCompatActivity {

    /**
     * These error labels sit under the inputs; showError makes one visible with text and
     * clearError empties and hides it.
     */
    private TextView emailError, passwordError;
    private EditText emailInput, passwordInput;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    private GoogleSignInClient    googleSignInClient;
    /**
     * Built in onCreate; its results go to a NavigationCallbackHandler created with index 6.
     */
    private ActivityResultLauncher<Intent> googleSignInLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        mAuth = FirebaseAuth.getInstance();
        db    = FirebaseFirestore.getInstance();

        // initViews must run first: the focus, toggle and login setups below attach listeners to
        // the view fields it assigns, which are null until then.
        initViews();
        setupGoogleSignIn();
        // registerForActivityResult has to be called while the activity is being created, before
        // it starts, so the launcher is made here rather than when the Google button is tapped.
        setupGoogleLauncher();
        setupFocusValidation();
        setupPasswordToggle();
        setupSignUpLink();
        setupLoginButton();

        TextView forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new LoginClickListener(this, 1));

        findViewById(R.id.googleLogin).setOnClickListener(new LoginClickListener(this, 2));
    }

    private void initViews() {
        emailInput    = findViewById(R.id.emailInput);
        passwordInput = findViewById(R.id.passwordInput);
        emailError    = findViewById(R.id.emailError);
        passwordError = findViewById(R.id.passwordError);
    }

    private void setupGoogleSignIn() {
        // requestIdToken makes the returned account carry an ID token for this web client, which
        // firebaseAuthWithGoogle exchanges for a Firebase credential; requestEmail adds the email
        // address to the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void setupGoogleLauncher() {
        googleSignInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new NavigationCallbackHandler(this, 6));
    }

    void onGoogleSignInResult(ActivityResult result) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
        try {
            // getResult(ApiException.class) rethrows a failed or cancelled Google sign-in as
            // ApiException, so only a real account reaches Firebase.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            Toast.makeText(this, "Google sign-in failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The Google ID token alone makes the credential; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new AuthCompleteListener(this, account, 1));
    }

    void onFirebaseGoogleAuthComplete(GoogleSignInAccount account, Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            Toast.makeText(this, "Authentication failed: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // If no current user is set despite success, the flow stops here with no message.
        if (firebaseUser == null) return;
        db.collection("customers").document(firebaseUser.getUid()).get()
                .addOnSuccessListener(document -> onGoogleUserChecked(firebaseUser, account, document))
                .addOnFailureListener(new LoginFailureListener(this, 3));
    }

    void onGoogleCustomerLookupFailure(Exception e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A customers document stored under the user's uid marks a returning Google user; a first-time
     * user gets one created, and both paths end on the customer home.
     */
    void onGoogleUserChecked(FirebaseUser firebaseUser, GoogleSignInAccount account, DocumentSnapshot document) {
        if (document.exists()) {
            goToHomepage();
        } else {
            createGoogleCustomer(firebaseUser, account);
        }
    }

    private void createGoogleCustomer(FirebaseUser firebaseUser, GoogleSignInAccount account) {
        String fullName  = account.getDisplayName() != null ? account.getDisplayName() : "";
        // Splitting at most once keeps everything after the first space as the last name, so "A B
        // C" gives first "A" and last "B C"; an empty name yields [""], giving two empty strings.
        String[] parts   = fullName.split(" ", 2);
        String firstName = parts.length > 0 ? parts[0] : "";
        String lastName  = parts.length > 1 ? parts[1] : "";

        java.util.HashMap<String, Object> customer = new java.util.HashMap<>();
        customer.put("firstName",    firstName);
        customer.put("lastName",     lastName);
        customer.put("email",        firebaseUser.getEmail());
        customer.put("phone",        "");
        customer.put("status",       "active");
        customer.put("profileImage", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
        // The timestamp is filled in by the Firestore server on write, not taken from the device
        // clock.
        customer.put("createdAt",    com.google.firebase.firestore.FieldValue.serverTimestamp());

        // Written under the uid so the existence check in onGoogleUserChecked finds it next time;
        // success reaches a LoginResultListener with index 0.
        db.collection("customers").document(firebaseUser.getUid()).set(customer)
                .addOnSuccessListener(new LoginResultListener(this, 0))
                .addOnFailureListener(new LoginFailureListener(this, 1));
    }

    void onSaveProfileFailure(Exception e) {
        Toast.makeText(this, "Failed to save profile: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void loginUser(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new AuthCompleteListener(this, email, 0));
    }

    /**
     * On failure the exception becomes a user message; on success the staff document for the uid
     * is fetched and its result, together with uid and email, goes to a LoginSnapshotListener with
     * index 0.
     */
    void onStaffLoginComplete(String email, Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            handleLoginError(task.getException());
            return;
        }

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        if (firebaseUser == null) return;

        String uid = firebaseUser.getUid();
        db.collection("staff").document(uid).get()
                .addOnSuccessListener(new LoginSnapshotListener(this, uid, email, 0))
                .addOnFailureListener(new LoginFailureListener(this, 0));
    }

    void onStaffLookupFailure(Exception e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void handleLoginError(Exception exception) {
        String message = "Login failed. Please try again.";

        try {
            // Rethrowing lets the catch clauses sort the exception by type; the two Firebase auth
            // subclasses must be caught before FirebaseAuthException. An unknown error code, any
            // other type, or a null exception (throw null raises NullPointerException) leaves the
            // generic message. Example: FirebaseAuthInvalidCredentialsException with
            // ERROR_WRONG_PASSWORD shows "Password incorrect".
            throw exception;
        } catch (FirebaseAuthInvalidUserException e) {
            String errorCode = e.getErrorCode();
            message = "ERROR_USER_NOT_FOUND".equals(errorCode) ? "Email does not exist"
                    : "ERROR_USER_DISABLED".equals(errorCode) ? "This account has been disabled" : message;
        } catch (FirebaseAuthInvalidCredentialsException e) {
            String errorCode = e.getErrorCode();
            message = "ERROR_WRONG_PASSWORD".equals(errorCode) ? "Password incorrect"
                    : "ERROR_INVALID_EMAIL".equals(errorCode) ? "Invalid email format"
                    : "ERROR_INVALID_CREDENTIAL".equals(errorCode) ? "Email or password is incorrect" : message;
        } catch (FirebaseNetworkException e) {
            message = "Network error. Check your connection";
        } catch (FirebaseAuthException e) {
            message = "ERROR_TOO_MANY_REQUESTS".equals(e.getErrorCode())
                    ? "Too many attempts. Please try again later" : message;
        } catch (Exception ignored) { }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the staff document again and passes it to a LoginResultListener with index 1; this
     * read runs for customers as well, whose uid has no staff document.
     */
    private void checkUserRole(String uid) {
        db.collection("staff").document(uid).get()
                .addOnSuccessListener(new LoginResultListener(this, 1))
                .addOnFailureListener(new LoginFailureListener(this, 2));
    }

    void onRoleLoadFailure(Exception e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing document or missing role field leaves role null, which leads to HomepageActivity
     * like any unknown role.
     */
    void onRoleLoaded(DocumentSnapshot document) {
        String role = null, stallName = "";
        Intent intent;

        if (document.exists()) {
            role = document.getString("role");
            String fetchedStallName = document.getString("stallName");
            stallName = fetchedStallName != null ? fetchedStallName : "";

            // The role is compared without regard to case, so "Collector" also saves the trimmed
            // stall name, or an empty string when the field is absent.
            if (role != null && role.equalsIgnoreCase("collector")) {
                // Save the stall name for collectors
                getSharedPreferences("CollectorPrefs", MODE_PRIVATE).edit()
                        .putString("stallName", stallName.trim()).apply();
            }
        }

        // Examples: "DISPATCHER" maps to HomepageDispatcherActivity, "collector" to
        // HomepageCollectorActivity, and "admin" or null to HomepageActivity.
        intent = role == null
                ? new Intent(this, HomepageActivity.class)
                : switch (role.toLowerCase()) {
                    case "dispatcher"  -> new Intent(this, HomepageDispatcherActivity.class);
                    case "collector"   -> new Intent(this, HomepageCollectorActivity.class);
                    default -> new Intent(this, HomepageActivity.class);
                };

        // CLEAR_TASK with NEW_TASK removes every earlier screen, and finish() closes this one, so
        // Back from the home screen cannot return to the login form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * An existing document sends the user straight to role routing; otherwise the customers
     * document is fetched and handed, with uid and email, to a LoginSnapshotListener with index 1.
     */
    void onCustomerLookup(String uid, String email, DocumentSnapshot document) {
        if (document.exists()) {
            checkUserRole(uid);
        } else {
            db.collection("customers").document(uid).get()
                    .addOnSuccessListener(new LoginSnapshotListener(this, uid, email, 1))
                    .addOnFailureListener(new LoginFailureListener(this, 0));
        }
    }

    void onEmailVerificationChecked(String uid, String email, DocumentSnapshot document) {
        Boolean emailVerified = document.getBoolean("emailVerified");

        // Anything but a stored true, including a missing field, counts as unverified. The new
        // code comes from nextInt(999999), which yields 0 to 999998, and is zero-padded to six
        // digits, so 42 becomes "000042".
        if (emailVerified != null && emailVerified) {
            checkUserRole(uid);
        } else {
            // Generate new OTP and send it
            String newOtp = String.format("%06d", new SecureRandom().nextInt(999999));
            // The code is saved in the customer's otp field first; only after that update succeeds
            // is it handed on with email and uid, so a failed write sends no email.
            db.collection("customers").document(uid).update("otp", newOtp)
                    .addOnSuccessListener(new AdapterSuccessListener(this, email, newOtp, uid, 3))
                    .addOnFailureListener(new LoginFailureListener(this, 0));
        }
    }

    /**
     * Unlike role routing, this screen is not finished, so Back from verification returns to the
     * login form; aVoid is not used.
     */
    void onOtpRequired(String email, String otp, String uid, Void aVoid) {
        // Send OTP email using OtpHelper
        OtpHelper.sendOtp(this, email, otp);
        Toast.makeText(this, "Please verify your email first. OTP sent.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, OtpVerificationActivity.class);
        intent.putExtra("uid",   uid);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    void onGoogleCustomerCreated(Void aVoid) {
        goToHomepage();
    }

    /**
     * Uses the same task-clearing flags and finish() as onRoleLoaded, so the login screen leaves
     * the back stack.
     */
    private void goToHomepage() {
        Intent intent = new Intent(this, HomepageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Leaving a field empty shows its "required" error; typing non-blank text clears it again,
     * while whitespace-only text leaves the error in place.
     */
    private void setupFocusValidation() {
        emailInput.setOnFocusChangeListener(new LoginFocusListener(this, 0));
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) clearError(emailError);
            }
        });

        passwordInput.setOnFocusChangeListener(new LoginFocusListener(this, 1));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) clearError(passwordError);
            }
        });
    }

    private void setupPasswordToggle() {
        // A one-element array lets the touch listener flip shared state on each call; it starts
        // hidden, matching the closed-eye icon set here.
        final boolean[] isPasswordVisible = {false};
        passwordInput.setOnTouchListener(new LoginTouchListener(this, isPasswordVisible, 0));
    }

    boolean togglePasswordVisibility(boolean[] isPasswordVisible, View v, MotionEvent event) {
        // Only a finger lift can toggle, so one tap switches once instead of once per down and up
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float drawableWidth = passwordInput.getCompoundDrawables()[2].getBounds().width();
            // Index 2 of the compound drawables is the right-side icon; with a 600 px field and a
            // 48 px icon, touches at x of 552 or more toggle.
            if (event.getX() >= passwordInput.getWidth() - drawableWidth) {
                if (isPasswordVisible[0]) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The typeface is set again after each input-type change so both states show
                    // the same font.
                    passwordInput.setTypeface(Typeface.DEFAULT);
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_closed, 0);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_open, 0);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.length());
                isPasswordVisible[0] = !isPasswordVisible[0];
                // Returning true consumes the tap on the icon; touches elsewhere return false
                // below and reach the EditText as usual.
                return true;
            }
        }
        return false;
    }

    private void setupSignUpLink() {
        TextView signUp = findViewById(R.id.signUp);
        SpannableString spannableString = new SpannableString("Don't have an account? Sign up here");
        // Offset 23 is where "Sign up here" starts, after "Don't have an account? "; 23 to 35
        // covers its 12 characters, which get the link color and underline.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#002441")), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")), 23, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 23, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signUp.setText(spannableString);
        signUp.setOnClickListener(new LoginClickListener(this, 3));
    }

    private void setupLoginButton() {
        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new LoginClickListener(this, 0));
    }

    void openForgotPassword(View view) {
        Intent intent = new Intent(LoginActivity.this, forgot.class);
        startActivity(intent);
    }

    void openSignUp(View view) {
        Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
        startActivity(intent);
    }

    /**
     * Validation runs only when focus leaves the field; blank input after trimming counts as
     * empty.
     */
    void handleEmailFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (emailInput.getText().toString().trim().isEmpty()) showError(emailError, "Email is required");
            else clearError(emailError);
        }
    }

    void handlePasswordFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (passwordInput.getText().toString().trim().isEmpty()) showError(passwordError, "Password is required");
            else clearError(passwordError);
        }
    }

    void onLoginButtonClick(View view) {
        String email    = TextHelper.textOf(emailInput);
        String password = TextHelper.textOf(passwordInput);

        // Collect all validation errors first
        boolean hasError = false;
        // Both fields are checked before returning, so an empty email and an empty password show
        // their errors together.
        if (email.isEmpty())    { showError(emailError, "Email is required"); hasError = true; }
        if (password.isEmpty()) { showError(passwordError, "Password is required"); hasError = true; }

        // Proceed only when no errors
        if (hasError) return;
        loginUser(email, password);
    }

    void launchGoogleSignIn(View view) {
        // Signing out first drops the cached Google account, so the account chooser appears on
        // every tap instead of reusing the last account.
        googleSignInClient.signOut().addOnCompleteListener(this, new LoginTaskListener(this, 0));
    }

    void onGoogleSignOutComplete(Task<Void> task) {
        // The sign-out result is not checked; the sign-in screen opens whether or not sign-out
        // succeeded.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    // Utilities
    private void showError(TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void clearError(TextView errorView) {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }
}
