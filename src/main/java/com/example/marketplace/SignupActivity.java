/*
 * Runs the customer sign-up screen, checking each form field as the user types and when a field
 * loses focus, and enabling the sign-up button only when areAllFieldsValid accepts the whole form.
 * Tapping sign-up runs registerUser, which re-validates every field, asks Firestore's customers
 * collection whether the email and then the phone are already used, creates the Firebase Auth
 * account, writes the customer document keyed by the new uid and hands off to OTP verification. A
 * separate Google path signs in through Firebase with a Google ID token and creates a customer
 * document only when none exists for that uid. All callbacks share the view fields,
 * selectedBirthDate and the formatting flag, so they assume onCreate has already run.
 */
package com.example.marketplace;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.TextHelper;

public class SignupActivity extends AppCompatActivity {

    private EditText firstNameInput, lastNameInput, emailInput;
    private EditText phoneInput, addressInput, birthDateInput;
    private EditText passwordInput, confirmPasswordInput;

    private TextView firstNameError, lastNameError, emailError;
    private TextView phoneError, addressError, birthDateError;
    private TextView passwordError, confirmPasswordError, termsError;

    private Button signupBtn;
    private CheckBox termsCheckbox;
    private TextView signInText, termsText;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    /**
     * Birth date chosen in the picker; it stays null until a date is picked, and the age checks
     * read it instead of parsing the displayed text.
     */
    private Calendar selectedBirthDate;

    /**
     * Re-entry guard for the phone watcher, whose own setText call would otherwise fire
     * afterTextChanged again and loop.
     */
    private boolean formatting = false;

    /**
     * Accepts one or more Unicode letters, whitespace characters, apostrophes or hyphens and
     * nothing else, so "O'Neil-Cruz" passes and "Ann3" fails.
     */
    private static final String NAME_REGEX = "^[\\p{L}\\s'-]+$";
    /**
     * Minimum age in whole years; getBirthDateError compares calculateAge against it, so a user
     * who turns 15 today already passes.
     */
    private static final int    MIN_AGE    = 15;

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        // initializeViews must run before every setup step, since they all dereference the view
        // fields it assigns, and setupFirebase must run before any listener can query db.
        initializeViews();
        setupFirebase();
        setupNameInputFilters();
        setupPhoneValidation();
        setupBirthDateInput();
        setupPasswordToggle();
        setupRealTimeValidation();
        setupSignInClickable();
        setupTerms();
        setupSignupButton();
        setupGoogleSignIn();
        // The Google button goes through signOutOfGoogle, which launches the Google sign-in intent
        // only after the sign-out completes.
        findViewById(R.id.googleLogin).setOnClickListener(v -> signOutOfGoogle(v));
    }

    // ── Views ────────────────────────────────────────────────────────────────

    private void initializeViews() {
        firstNameInput        = findViewById(R.id.firstNameInput);
        lastNameInput         = findViewById(R.id.lastNameInput);
        emailInput            = findViewById(R.id.emailInput);
        phoneInput            = findViewById(R.id.phoneInput);
        addressInput          = findViewById(R.id.addressInput);
        birthDateInput        = findViewById(R.id.birthDateInput);
        passwordInput         = findViewById(R.id.passwordInput);
        confirmPasswordInput  = findViewById(R.id.confirmPasswordInput);

        firstNameError        = findViewById(R.id.firstNameError);
        lastNameError         = findViewById(R.id.lastNameError);
        emailError            = findViewById(R.id.emailError);
        phoneError            = findViewById(R.id.phoneError);
        addressError          = findViewById(R.id.addressError);
        birthDateError        = findViewById(R.id.birthDateError);
        passwordError         = findViewById(R.id.passwordError);
        confirmPasswordError  = findViewById(R.id.confirmPasswordError);
        termsError            = findViewById(R.id.termsError);

        signupBtn             = findViewById(R.id.loginBtn);
        termsCheckbox         = findViewById(R.id.termsCheckbox);
        signInText            = findViewById(R.id.signInText);
        termsText             = findViewById(R.id.termsText);
    }

    private void setupFirebase() {
        mAuth = FirebaseAuth.getInstance();
        db    = FirebaseFirestore.getInstance();
    }

    // ── Input filters ────────────────────────────────────────────────────────

    private void setupNameInputFilters() {
        // The same filter instance serves both name fields; it keeps no state between calls.
        InputFilter nameFilter = SignupActivity::filterNameInput;
        firstNameInput.setFilters(new InputFilter[]{nameFilter});
        lastNameInput.setFilters(new InputFilter[]{nameFilter});
    }

    /**
     * InputFilter callback that keeps only letters, spaces, apostrophes and hyphens from the
     * inserted range source[start, end); dest, dstart and dend are not consulted, so the filter
     * judges only the new characters and never the text already in the field.
     */
    static CharSequence filterNameInput(CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetter(c) || c == ' ' || c == '\'' || c == '-')
                sb.append(c);
        }
        // Returning null tells the framework to accept the insertion as is; otherwise the stripped
        // text replaces it, so pasting "Jo3hn!" inserts "John" and typing "7" inserts nothing.
        return sb.length() == (end - start) ? null : sb.toString();
    }

    // ── Phone ────────────────────────────────────────────────────────────────

    private void setupPhoneValidation() {
        // The phone input type brings up the dial pad, but pasted text can still hold any
        // characters, which the watcher removes.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}

            public void afterTextChanged(Editable s) {
                if (formatting) return;
                formatting = true;

                // Removes every non-digit, including the spaces this watcher inserted earlier, so
                // formatting always starts again from the raw digits.
                String digits = s.toString().replaceAll("\\D", "");
                // Caps the number at 11 digits; anything typed or pasted beyond that is dropped.
                if (digits.length() > 11) digits = digits.substring(0, 11);

                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // Puts a space before the 5th and 8th digits, so "09171234567" becomes "0917
                    // 123 4567" and a partial "091712" becomes "0917 12".
                    if (i == 4 || i == 7) formatted.append(" ");
                    formatted.append(digits.charAt(i));
                }

                phoneInput.setText(formatted.toString());
                // Rewriting the text resets the cursor, so it is moved to the end to let typing
                // continue after the last digit.
                phoneInput.setSelection(formatted.length());

                // Checks the digits and not the formatted text; an empty field shows no error
                // here, and the blur handler reports that case instead.
                showError(phoneError, getPhoneError(digits));
                // The flag is cleared before updateSignupButton, which does not touch the phone
                // text and so cannot re-enter this watcher.
                formatting = false;
                updateSignupButton();
            }
        });

        // Check for duplicate phone number when the user leaves the field
        phoneInput.setOnFocusChangeListener(this::onPhoneFocusChanged);
    }

    /**
     * On blur, spaces are stripped to get back the stored form; an empty field is flagged as
     * required, and Firestore is asked about duplicates only when the number fully matches 09
     * followed by nine digits.
     */
    void onPhoneFocusChanged(View v, boolean focused) {
        if (!focused) {
            String phone = phoneInput.getText().toString().replaceAll("\\s", "");
            if (phone.isEmpty()) {
                showError(phoneError, "Phone number is required");
                updateSignupButton();
                return;
            }
            if (phone.matches("^09\\d{9}$")) {
                db.collection("customers")
                        .whereEqualTo("phone", phone)
                        .get()
                        .addOnSuccessListener(this::onPhoneQueryResult);
            }
        }
    }

    /**
     * Replaces any format error with the result of the duplicate lookup; it only ever runs for a
     * complete, well-formed number.
     */
    void onPhoneQueryResult(QuerySnapshot snap) {
        if (!snap.isEmpty()) {
            showError(phoneError, "An account with this phone number already exists");
        } else {
            clearError(phoneError);
        }
        updateSignupButton();
    }

    /**
     * Returns null for empty input so the field shows nothing while it is blank; otherwise lists
     * every failed rule as bullet lines, e.g. "0812" yields both the 09 rule and the length rule,
     * and the trailing newline is trimmed.
     */
    private String getPhoneError(String phone) {
        if (phone.isEmpty()) return null;
        StringBuilder errors = new StringBuilder();
        if (!phone.startsWith("09"))
            errors.append("• Must start with 09\n");
        // There is no upper-length check here because the watcher already truncates to 11 digits;
        // areAllFieldsValid applies the full pattern.
        if (phone.length() < 11)
            errors.append("• Must be 11 digits\n");
        return errors.length() == 0 ? null : errors.toString().trim();
    }

    // ── Birthdate ────────────────────────────────────────────────────────────

    private void setupBirthDateInput() {
        // Not focusable, so tapping it never opens the keyboard and the only way to set a date is
        // the picker opened by the click listener.
        birthDateInput.setFocusable(false);
        birthDateInput.setClickable(true);
        birthDateInput.setOnClickListener(v -> showBirthDatePicker());
    }

    /**
     * Opens a date picker that starts on today's date and cannot go past now, then stores the
     * choice in selectedBirthDate, shows it as MM/DD/YYYY and re-checks the age.
     */
    void showBirthDatePicker() {
        Calendar c = Calendar.getInstance();
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(
                this,
                R.style.BirthDatePickerTheme,
                (view, y, m, d) -> {
                    Calendar selected = Calendar.getInstance();
                    // Only the year, month and day are set, so the time of day stays at the moment
                    // of selection; calculateAge compares only the date parts.
                    selected.set(y, m, d);
                    selectedBirthDate = selected;
                    // Calendar months are zero-based, hence m + 1: y=2005, m=0, d=9 is shown as
                    // "01/09/2005"; Locale.US keeps the digits ASCII whatever the device locale.
                    String date = String.format(Locale.US, "%02d/%02d/%04d", m + 1, d, y);
                    birthDateInput.setText(date);
                    showError(birthDateError, getBirthDateError(selected));
                    updateSignupButton();
                },
                year, month, day
        );
        // Blocks future dates, so a picked birth date can never yield a negative age.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Age in completed years: the year difference, minus one if this year's birthday is still
     * ahead.
     */
    private int calculateAge(Calendar birthDate) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        // Encodes month and day as month*100+day so one integer comparison orders them; with today
        // March 5 (205) and a birthday of March 10 (210), 205 < 210 and the age is reduced by one.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birthDate.get(Calendar.MONTH) * 100 + birthDate.get(Calendar.DAY_OF_MONTH)) age--;
        return age;
    }

    /**
     * A null date means nothing was picked yet, which is not reported here; registerUser and
     * areAllFieldsValid catch the missing date through the empty text field.
     */
    private String getBirthDateError(Calendar birthDate) {
        if (birthDate == null) return null;
        return calculateAge(birthDate) < MIN_AGE ? "Must be 15 years old and above" : null;
    }

    // ── Password toggle ──────────────────────────────────────────────────────

    private void setupPasswordToggle() {
        setupToggle(passwordInput);
        setupToggle(confirmPasswordInput);
    }

    /**
     * Each field gets its own one-element array because a lambda cannot reassign a captured local;
     * the array holds whether that field is currently showing its password.
     */
    private void setupToggle(EditText field) {
        boolean[] visible = {false};
        field.setOnTouchListener((v, event) -> onPasswordToggleTouch(field, visible, v, event));
    }

    /**
     * Handles a touch on a password field: on finger-up inside the right-hand drawable's width it
     * flips visibility, swaps the eye icon and consumes the event; any other touch returns false
     * so normal editing goes on.
     */
    static boolean onPasswordToggleTouch(EditText field, boolean[] visible, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right-hand drawable; with no icon set, no
            // touch counts as a toggle.
            Drawable right = field.getCompoundDrawables()[2];
            // The hit area is measured from the right edge of the view by the icon's bounds width;
            // for a 600 px field with a 48 px icon, only x >= 552 toggles.
            if (right != null && event.getX() >= (field.getWidth() - right.getBounds().width())) {
                visible[0] = !visible[0];
                field.setInputType(visible[0]
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Resets the typeface after the input type change, so the text keeps the default
                // font in both modes.
                field.setTypeface(Typeface.DEFAULT);
                int iconRes = visible[0] ? R.drawable.ic_eye_open : R.drawable.ic_eye_closed;
                Drawable newIcon = ContextCompat.getDrawable(field.getContext(), iconRes);
                // Keeps the left drawable, drops top and bottom, and puts the new eye icon on the
                // right at its intrinsic size.
                field.setCompoundDrawablesWithIntrinsicBounds(
                        field.getCompoundDrawables()[0], null, newIcon, null);
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                field.setSelection(field.length());
                // Consuming the tap on the icon stops the EditText from handling it as an ordinary
                // tap.
                return true;
            }
        }
        return false;
    }

    // ── Real-time / focus-based validation ───────────────────────────────────

    /**
     * Attaches real-time TextWatchers and focus-change listeners to the form
     * fields. The email field is checked against Firestore for duplicates when
     * the user leaves it.
     */
    private void setupRealTimeValidation() {

        // ── First name ───────────────────────────────────────────────────────
        firstNameInput.setOnFocusChangeListener(this::onFirstNameFocusChanged);
        firstNameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // While typing, an emptied name just clears its error; the "required" message
                // appears only on blur, so the user is not told off mid-edit.
                String val = s.toString().trim();
                if (val.isEmpty()) clearError(firstNameError);
                else showError(firstNameError, getNameError(val));
                updateSignupButton();
            }
        });

        // ── Last name ────────────────────────────────────────────────────────
        lastNameInput.setOnFocusChangeListener(this::onLastNameFocusChanged);
        lastNameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                String val = s.toString().trim();
                if (val.isEmpty()) clearError(lastNameError);
                else showError(lastNameError, getNameError(val));
                updateSignupButton();
            }
        });

        // ── Email — format check on every keystroke, Firestore check on blur ──
        emailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                String val = s.toString().trim();
                // Empty counts as no error while typing, matching the name fields; required and
                // duplicate checks wait for blur.
                if (val.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(val).matches()) {
                    clearError(emailError);
                } else {
                    showError(emailError, "Enter a valid email address");
                }
                updateSignupButton();
            }
        });

        // Duplicate-email check when the user leaves the field
        emailInput.setOnFocusChangeListener(this::onEmailFocusChanged);

        // ── Password ─────────────────────────────────────────────────────────
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                String pass = s.toString();
                showError(passwordError, getPasswordError(pass));
                String confirm = confirmPasswordInput.getText().toString();
                // Re-checks the confirmation whenever the password changes, so editing the first
                // field after both match brings the mismatch error back at once.
                if (!confirm.isEmpty())
                    showError(confirmPasswordError, confirm.equals(pass) ? null : "Passwords do not match");
                updateSignupButton();
            }
        });
        passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);

        // ── Confirm password ─────────────────────────────────────────────────
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // The mismatch check runs only once something has been typed; an empty
                // confirmation is reported by the blur handler.
                String pass    = passwordInput.getText().toString();
                String confirm = s.toString();
                if (!confirm.isEmpty())
                    showError(confirmPasswordError, confirm.equals(pass) ? null : "Passwords do not match");
                updateSignupButton();
            }
        });
        confirmPasswordInput.setOnFocusChangeListener(this::onConfirmPasswordFocusChanged);

        // ── Address ──────────────────────────────────────────────────────────
        addressInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int a, int d) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            // Address has no format rule; typing only refreshes the button, and the error appears
            // or clears on blur.
            public void afterTextChanged(Editable s) { updateSignupButton(); }
        });
        addressInput.setOnFocusChangeListener(this::onAddressFocusChanged);
    }

    /**
     * On blur, an empty first name is flagged as required; otherwise the regex result decides
     * between an error and none.
     */
    void onFirstNameFocusChanged(View v, boolean focused) {
        if (!focused) {
            String val = TextHelper.textOf(firstNameInput);
            if (val.isEmpty()) showError(firstNameError, "First name is required");
            else showError(firstNameError, getNameError(val));
            updateSignupButton();
        }
    }

    void onLastNameFocusChanged(View v, boolean focused) {
        if (!focused) {
            String val = TextHelper.textOf(lastNameInput);
            if (val.isEmpty()) showError(lastNameError, "Last name is required");
            else showError(lastNameError, getNameError(val));
            updateSignupButton();
        }
    }

    /**
     * Blur runs the checks in order, required, then format, then a Firestore lookup in customers
     * by exact email; each early return also refreshes the button so it matches the new error
     * state.
     */
    void onEmailFocusChanged(View v, boolean focused) {
        if (!focused) {
            String email = TextHelper.textOf(emailInput);
            if (email.isEmpty()) {
                showError(emailError, "Email is required");
                updateSignupButton();
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showError(emailError, "Enter a valid email address");
                updateSignupButton();
                return;
            }
            // Query Firestore immediately on blur
            db.collection("customers")
                    .whereEqualTo("email", email)
                    .get()
                    .addOnSuccessListener(this::onEmailQueryResult);
        }
    }

    /**
     * Shows or clears the duplicate error; it only runs for an address that passed the format
     * check.
     */
    void onEmailQueryResult(QuerySnapshot snap) {
        if (!snap.isEmpty()) {
            showError(emailError, "An account with this email already exists");
        } else {
            clearError(emailError);
        }
        updateSignupButton();
    }

    /**
     * Only adds the required message; the strength rules are already kept up to date by the text
     * watcher.
     */
    void onPasswordFocusChanged(View v, boolean focused) {
        if (!focused) {
            if (passwordInput.getText().toString().isEmpty())
                showError(passwordError, "Password is required");
            updateSignupButton();
        }
    }

    /**
     * Only reports an empty confirmation; mismatch errors come from the two password watchers.
     */
    void onConfirmPasswordFocusChanged(View v, boolean focused) {
        if (!focused) {
            if (confirmPasswordInput.getText().toString().isEmpty())
                showError(confirmPasswordError, "Please confirm your password");
            updateSignupButton();
        }
    }

    /**
     * Whitespace-only addresses count as empty because the text is trimmed first.
     */
    void onAddressFocusChanged(View v, boolean focused) {
        if (!focused) {
            String val = addressInput.getText().toString().trim();
            if (val.isEmpty()) showError(addressError, "Address cannot be empty");
            else clearError(addressError);
            updateSignupButton();
        }
    }

    // ── Field error helpers ──────────────────────────────────────────────────

    private String getNameError(String name) {
        // Empty input yields no error; callers that need the field decide for themselves whether
        // empty means required.
        if (name.isEmpty())                   return null;
        if (!name.matches(NAME_REGEX))        return "Only letters are allowed (no numbers or special characters)";
        return null;
    }

    /**
     * Lists every unmet strength rule as bullet lines rather than stopping at the first, e.g.
     * "abc" misses length, uppercase, digit and special character and shows four bullets; empty
     * input returns null so a blank field shows nothing while typing.
     */
    private String getPasswordError(String password) {
        if (password.isEmpty()) return null;
        StringBuilder errors = new StringBuilder();
        if (password.length() < 8)                                        errors.append("• At least 8 characters\n");
        if (!password.matches(".*[A-Z].*"))                               errors.append("• At least one uppercase letter (A-Z)\n");
        if (!password.matches(".*[a-z].*"))                               errors.append("• At least one lowercase letter (a-z)\n");
        if (!password.matches(".*[0-9].*"))                               errors.append("• At least one number (0-9)\n");
        // The special-character class takes common ASCII punctuation only; letters from other
        // scripts, spaces or symbols outside the class do not satisfy this rule.
        if (!password.matches(".*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?].*"))
                                                                          errors.append("• At least one special character (!@#$%...)\n");
        return errors.length() == 0 ? null : errors.toString().trim();
    }

    /**
     * A null or empty message hides the error view entirely instead of leaving an empty line, so
     * callers can pass a validator's result straight through.
     */
    private void showError(TextView errorView, String message) {
        if (message != null && !message.isEmpty()) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Same effect as showError with a null message.
     */
    private void clearError(TextView errorView) {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    // ── Sign in ──────────────────────────────────────────────────────────────

    private void setupSignInClickable() {
        // The span offsets below are fixed character positions in this string and must be
        // recomputed if the wording changes.
        String fullText = "Already have an account? Sign In";
        SpannableString spannable = new SpannableString(fullText);
        // Characters 0 to 25 are "Already have an account? " including the trailing space; 25 to
        // 32 is "Sign In".
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#002441")),
                0, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 25, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping "Sign In" opens the login screen and finishes this activity so Back does not
        // return to the half-filled form.
        spannable.setSpan(new ClickableSpan() {
            @Override public void onClick(@NonNull View widget) {
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            @Override public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
                ds.setUnderlineText(true);
            }
        }, 25, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signInText.setText(spannable);
        signInText.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod makes the clickable span respond to taps; the transparent highlight
        // hides the tint it would draw on press.
        signInText.setHighlightColor(Color.TRANSPARENT);
    }

    // ── Terms ────────────────────────────────────────────────────────────────

    private void setupTerms() {
        // The button starts disabled; from here on only updateSignupButton and resetSignupButton
        // turn it on, both through areAllFieldsValid.
        signupBtn.setEnabled(false);

        // Unchecking the box shows the terms error at once, while checking it clears the error;
        // either way the button state is refreshed.
        termsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) clearError(termsError);
            else showError(termsError, "You must agree to the Terms and Conditions to create an account");
            updateSignupButton();
        });

        String fullText = "I accept the Terms and Conditions";
        SpannableString spannable = new SpannableString(fullText);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#002441")),
                0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 13, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override public void onClick(@NonNull View widget) { showTermsDialog(); }
            @Override public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
                ds.setUnderlineText(true);
            }
        }, 13, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannable);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);
    }

    private void showTermsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_terms);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dialog width is 88% of the screen width in pixels, truncated; a 1080 px wide screen
            // gives 950 px, while the height wraps its content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        TextView termsContent = dialog.findViewById(R.id.termsContent);
        Button agreeBtn        = dialog.findViewById(R.id.agreeBtn);
        Button declineBtn      = dialog.findViewById(R.id.declineBtn);

        // The terms come from a string resource holding HTML, rendered with the legacy parsing
        // mode so block tags are spaced as separate paragraphs.
        termsContent.setText(Html.fromHtml(getString(R.string.terms_text), Html.FROM_HTML_MODE_LEGACY));
        agreeBtn.setOnClickListener(agree -> onAgreeClicked(dialog, agree));
        declineBtn.setOnClickListener(decline -> onDeclineClicked(dialog, decline));
        dialog.show();
    }

    /**
     * Agreeing checks the box; if it was unchecked, that also fires the checkbox listener, and the
     * explicit clear and update cover the case where it was already checked.
     */
    void onAgreeClicked(Dialog dialog, View agree) {
        termsCheckbox.setChecked(true);
        clearError(termsError);
        updateSignupButton();
        dialog.dismiss();
    }

    /**
     * Declining unchecks the box and always shows the terms error, even if the box was already
     * unchecked and the listener does not fire.
     */
    void onDeclineClicked(Dialog dialog, View decline) {
        termsCheckbox.setChecked(false);
        showError(termsError, "You must agree to the Terms and Conditions to create an account");
        updateSignupButton();
        dialog.dismiss();
    }

    // ── Signup button ────────────────────────────────────────────────────────

    private void setupSignupButton() {
        signupBtn.setOnClickListener(v -> registerUser());
    }

    /**
     * Validates every field, shows the errors found and, if the form is valid,
     * starts the Firestore duplicate check that leads to account creation.
     */
    void registerUser() {
        // Re-reads every field instead of trusting the live error views, so a submit after
        // programmatic changes is still checked in full.
        String firstName      = TextHelper.textOf(firstNameInput);
        String lastName       = TextHelper.textOf(lastNameInput);
        String email          = TextHelper.textOf(emailInput);
        // Spaces added by the phone formatter are removed so the digits match what the duplicate
        // query and the stored document use.
        String phone          = phoneInput.getText().toString().replaceAll("\\s", "");
        String address        = TextHelper.textOf(addressInput);
        String birthDate      = TextHelper.textOf(birthDateInput);
        String password       = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Every field is checked before returning, so all errors appear at once instead of one per
        // tap.
        boolean hasError = false;

        // Format validation
        if (TextUtils.isEmpty(firstName)) {
            showError(firstNameError, "First name is required");
            hasError = true;
        } else {
            String fnErr = getNameError(firstName);
            if (fnErr != null) { showError(firstNameError, fnErr); hasError = true; }
        }
        if (TextUtils.isEmpty(lastName)) {
            showError(lastNameError, "Last name is required");
            hasError = true;
        } else {
            String lnErr = getNameError(lastName);
            if (lnErr != null) { showError(lastNameError, lnErr); hasError = true; }
        }
        if (TextUtils.isEmpty(email)) {
            showError(emailError, "Email is required");
            hasError = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(emailError, "Enter a valid email address");
            hasError = true;
        }
        if (TextUtils.isEmpty(phone)) {
            showError(phoneError, "Phone number is required");
            hasError = true;
        } else {
            String phErr = getPhoneError(phone);
            if (phErr != null) { showError(phoneError, phErr); hasError = true; }
        }
        if (TextUtils.isEmpty(address)) {
            showError(addressError, "Address is required");
            hasError = true;
        }
        // The birth date is judged in two steps: empty display text means none was picked, and
        // otherwise the stored Calendar decides the age.
        if (TextUtils.isEmpty(birthDate)) {
            showError(birthDateError, "Birthdate is required");
            hasError = true;
        } else {
            String bdErr = getBirthDateError(selectedBirthDate);
            if (bdErr != null) { showError(birthDateError, bdErr); hasError = true; }
        }
        if (TextUtils.isEmpty(password)) {
            showError(passwordError, "Password is required");
            hasError = true;
        } else {
            String pErr = getPasswordError(password);
            if (pErr != null) { showError(passwordError, pErr); hasError = true; }
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showError(confirmPasswordError, "Please confirm your password");
            hasError = true;
        } else if (!password.equals(confirmPassword)) {
            showError(confirmPasswordError, "Passwords do not match");
            hasError = true;
        }

        // Nothing asynchronous starts unless every local check passed.
        if (hasError) return;

        // Disable button while the async duplicate check runs.
        signupBtn.setEnabled(false);
        // Disabling the button keeps a second tap from starting a parallel duplicate check and
        // account creation; every failure path restores it through resetSignupButton.
        signupBtn.setText("Checking...");

        checkDuplicatesAndCreate(firstName, lastName, email, phone, address, birthDate, password);
    }

    /**
     * Runs Firestore duplicate queries for the email and then the phone
     * before creating the account.
     */
    private void checkDuplicatesAndCreate(String firstName, String lastName,
                                          String email, String phone,
                                          String address, String birthDate,
                                          String password) {
        // The email query runs first and the phone query only starts from its success callback, so
        // at most one lookup is in flight and an email duplicate stops the flow before the phone
        // is checked.
        db.collection("customers")
                .whereEqualTo("email", email)
                .get()
                .addOnSuccessListener(emailSnap -> onEmailDuplicateChecked(firstName, lastName, email,
                        phone, address, birthDate, password, emailSnap))
                .addOnFailureListener(this::onEmailCheckFailed);
    }

    /**
     * Success step of the email lookup: any matching customer document blocks sign-up, otherwise
     * the same values are passed on to the phone lookup.
     */
    void onEmailDuplicateChecked(String firstName, String lastName, String email, String phone,
                                 String address, String birthDate, String password,
                                 QuerySnapshot emailSnap) {
        if (!emailSnap.isEmpty()) {
            showError(emailError, "An account with this email already exists");
            resetSignupButton();
            return;
        }
        // The phone stored and queried is the digits-only form, matching what the blur check looks
        // up.
        db.collection("customers")
                .whereEqualTo("phone", phone)
                .get()
                .addOnSuccessListener(phoneSnap -> onPhoneDuplicateChecked(firstName, lastName, email,
                        phone, address, birthDate, password, phoneSnap))
                .addOnFailureListener(this::onPhoneCheckFailed);
    }

    /**
     * Last step before account creation; a matching phone stops the flow with the field error and
     * the button restored.
     */
    void onPhoneDuplicateChecked(String firstName, String lastName, String email, String phone,
                                 String address, String birthDate, String password,
                                 QuerySnapshot phoneSnap) {
        if (!phoneSnap.isEmpty()) {
            showError(phoneError, "An account with this phone number already exists");
            resetSignupButton();
        } else {
            // Both clear — safe to create
            createAccount(firstName, lastName, email, phone,
                    address, birthDate, password);
        }
    }

    /**
     * A failed lookup shows the exception message and gives the button back; no account is
     * created.
     */
    void onPhoneCheckFailed(Exception e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        resetSignupButton();
    }

    void onEmailCheckFailed(Exception e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        resetSignupButton();
    }

    /**
     * Restore the signup button to its pre-register state.
     * Called when an async signup step fails so the user can fix the offending field.
     */
    private void resetSignupButton() {
        // The button is re-enabled only if the form still passes areAllFieldsValid, rather than
        // unconditionally, and the label changed to "Checking..." is put back.
        signupBtn.setEnabled(areAllFieldsValid());
        signupBtn.setText("SIGN UP");
    }

    private void createAccount(String firstName, String lastName, String email,
                               String phone, String address, String birthDate, String password) {
        // The Auth account is created first; its uid then becomes the Firestore document id, so
        // the customer document can only be written after this call succeeds.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        String error = task.getException() != null
                                ? task.getException().getMessage() : "Unknown error";
                        // Matches the Auth error message text to show a duplicate email inline on
                        // the field rather than as a toast; any other failure becomes a long
                        // toast.
                        if (error != null && error.contains("email address is already in use")) {
                            showError(emailError, "An account with this email already exists");
                        } else {
                            Toast.makeText(this, "Signup failed: " + error, Toast.LENGTH_LONG).show();
                        }
                        resetSignupButton();
                        return;
                    }

                    // Read after a successful create; if no current user is available, the flow
                    // stops and the button is restored instead of writing a document without a
                    // uid.
                    FirebaseUser firebaseUser = mAuth.getCurrentUser();
                    if (firebaseUser == null) {
                        Toast.makeText(this, "Authentication error", Toast.LENGTH_SHORT).show();
                        resetSignupButton();
                        return;
                    }

                    String uid = firebaseUser.getUid();
                    // Six-digit code from SecureRandom, left-padded with zeros so, for example,
                    // 4217 becomes "004217"; it is stored on the customer document and sent by
                    // email.
                    String otp = String.format("%06d", new SecureRandom().nextInt(999999));

                    Map<String, Object> userData = new HashMap<>();
                    userData.put("firstName",     firstName);
                    userData.put("lastName",      lastName);
                    userData.put("email",         email);
                    userData.put("phone",         phone);
                    userData.put("address",       address);
                    userData.put("birthDate",     birthDate);
                    userData.put("status",        "active");
                    userData.put("emailVerified", false);
                    userData.put("otp",           otp);
                    userData.put("profileImage",  "");
                    userData.put("createdAt",     FieldValue.serverTimestamp());

                    // The document starts with emailVerified false and status "active"; the OTP
                    // screen is opened only after the write succeeds, and a failure goes to
                    // onAccountCreateFailure.
                    db.collection("customers").document(uid)
                            .set(userData)
                            .addOnSuccessListener(unused -> sendOtpAndOpenVerification(email, otp, uid))
                            .addOnFailureListener(this::onAccountCreateFailure);
                });
    }

    void onAccountCreateFailure(Exception e) {
        Toast.makeText(this, "Database error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
        // The new account goes too, so that signing up again with this email can succeed.
        if (mAuth.getCurrentUser() != null) mAuth.getCurrentUser().delete();
        resetSignupButton();
    }

    /**
     * Sends the code to the email address, passes uid and email to the verification screen and
     * finishes this one, so Back does not return to the sign-up form.
     */
    void sendOtpAndOpenVerification(String email, String otp, String uid) {
        OtpHelper.sendOtp(this, email, otp);
        Intent intent = new Intent(SignupActivity.this, OtpVerificationActivity.class);
        intent.putExtra("uid",   uid);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    // ── Enable / validate ────────────────────────────────────────────────────

    private void updateSignupButton() {
        // Called after nearly every field change; the enabled state always comes from the
        // full-form check rather than from the visible error views.
        signupBtn.setEnabled(areAllFieldsValid());
    }

    /**
     * Pure check of the whole form with no error display; unlike the per-field validators, which
     * accept empty input, it treats every empty field as invalid and also requires the terms box
     * to be checked.
     */
    private boolean areAllFieldsValid() {
        String firstName       = TextHelper.textOf(firstNameInput);
        String lastName        = TextHelper.textOf(lastNameInput);
        String email           = TextHelper.textOf(emailInput);
        String phone           = phoneInput.getText().toString().replaceAll("\\s", "");
        String address         = TextHelper.textOf(addressInput);
        String birthDate       = TextHelper.textOf(birthDateInput);
        String password        = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (firstName.isEmpty()) return false;
        if (getNameError(firstName) != null) return false;

        if (lastName.isEmpty()) return false;
        if (getNameError(lastName) != null) return false;

        // An empty email fails the pattern, so no separate empty check is needed.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return false;

        // Stricter than getPhoneError: exactly 09 followed by nine digits, so "0917 123 4567"
        // passes once spaces are removed.
        if (!phone.matches("^09\\d{9}$")) return false;

        if (address.isEmpty()) return false;

        if (birthDate.isEmpty()) return false;
        // getBirthDateError returns null for a missing date, so the empty-text check above is what
        // catches an unpicked date.
        if (getBirthDateError(selectedBirthDate) != null) return false;

        if (getPasswordError(password) != null) return false;

        // getPasswordError accepts an empty password, so this empty-confirmation check is what
        // rejects a blank password pair, since "" equals "".
        if (!password.equals(confirmPassword) || confirmPassword.isEmpty()) return false;

        return termsCheckbox.isChecked();
    }

    // ── Google Sign-In ───────────────────────────────────────────────────────

    private GoogleSignInClient googleSignInClient;
    /**
     * Registered in onCreate through setupGoogleSignIn; launchers must be registered before the
     * activity starts, not lazily on click.
     */
    private ActivityResultLauncher<Intent> googleSignInLauncher;

    private void setupGoogleSignIn() {
        // Requests an ID token for the web client id so firebaseAuthWithGoogle can build a
        // Firebase credential from it, plus the email that becomes the customer email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The result callback is onGoogleSignInResult, which turns the returned intent into an
        // account or an error toast.
        googleSignInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onGoogleSignInResult);
    }

    /**
     * getResult(ApiException.class) throws when the Google flow fails or is cancelled, which ends
     * up as a toast instead of a Firebase sign-in.
     */
    void onGoogleSignInResult(ActivityResult result) {
        try {
            GoogleSignInAccount account = GoogleSignIn
                    .getSignedInAccountFromIntent(result.getData())
                    .getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            Toast.makeText(this, "Google sign-in failed: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    void signOutOfGoogle(View v) {
        // Signs out of the Google client first so the last chosen account is not kept, and
        // launches the sign-in intent only once that completes.
        googleSignInClient.signOut().addOnCompleteListener(this, this::launchGoogleSignIn);
    }

    void launchGoogleSignIn(Task<Void> task) {
        googleSignInLauncher.launch(googleSignInClient.getSignInIntent());
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is needed for a Google credential; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> onFirebaseAuthComplete(account, task));
    }

    /**
     * After Firebase sign-in, an existing customer document for the uid goes straight to the
     * homepage; otherwise a new document is built from the Google profile and written before
     * navigating.
     */
    void onFirebaseAuthComplete(GoogleSignInAccount account, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser fUser = mAuth.getCurrentUser();
            // With no current user after a reported success, nothing happens and no message is
            // shown.
            if (fUser == null) return;

            db.collection("customers")
                    .document(fUser.getUid())
                    .get()
                    .addOnSuccessListener(snapshot -> {
                        if (snapshot.exists()) {
                            goToHomepage();
                        } else {
                            String displayName = account.getDisplayName() != null
                                    ? account.getDisplayName() : "";
                            // Splits the display name on the first space only, so "Maria de la
                            // Cruz" gives first name "Maria" and last name "de la Cruz", and an
                            // empty name gives two empty strings.
                            String[] parts     = displayName.split(" ", 2);
                            String firstName   = parts.length > 0 ? parts[0] : "";
                            String lastName    = parts.length > 1 ? parts[1] : "";

                            Map<String, Object> newCustomer = new HashMap<>();
                            newCustomer.put("firstName",    firstName);
                            newCustomer.put("lastName",     lastName);
                            // Unlike the email path, this document stores empty phone, address and
                            // birth date and writes no emailVerified or otp fields.
                            newCustomer.put("email",        fUser.getEmail());
                            newCustomer.put("phone",        "");
                            newCustomer.put("address",      "");
                            newCustomer.put("birthDate",    "");
                            newCustomer.put("status",       "active");
                            newCustomer.put("profileImage", account.getPhotoUrl() != null
                                    ? account.getPhotoUrl().toString() : "");
                            newCustomer.put("createdAt",    FieldValue.serverTimestamp());

                            db.collection("customers")
                                    .document(fUser.getUid())
                                    .set(newCustomer)
                                    .addOnSuccessListener(unused -> goToHomepage())
                                    .addOnFailureListener(this::onGoogleSignInFailure);
                        }
                    });
        } else {
            Toast.makeText(this, "Authentication failed: " +
                            task.getException().getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    void onGoogleSignInFailure(Exception e) {
        Toast.makeText(this,
                "Failed: " + e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    void goToHomepage() {
        Intent intent = new Intent(this, HomepageActivity.class);
        // Clearing the task makes the homepage the only screen on the back stack, so Back cannot
        // return to sign-up or login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
