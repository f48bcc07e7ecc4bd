/*
 * Runs the start, log-in, sign-up, OTP, Google, forgot-password and verify screens from
 * MainActivity under Robolectric. StubStore holds accounts and documents, a GreenMail SMTP server
 * started through StartApp receives the OTP mails, and MailApi records the verify screen's code
 * requests. Each test seeds accounts or documents, types and clicks as a user would, and then
 * checks error texts, toasts, the next started screen and the stored customer documents. mailTo
 * waits for a mail, then purges every mailbox, so each later call sees only the next mail; setUp
 * purges the mailboxes too.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.StubStore;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import standin.MailApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start and sign-in jobs J2-J10, run from the start screen on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Before
    public void setUp() throws Exception {
        // The mailboxes are purged after the mail server starts, so a mail from an earlier test
        // can't satisfy mailTo.
        StubStore.reset();
        StartApp.startMailStandIns();
        StartApp.smtp.purgeEmailFromAllMailboxes();
    }

    // ---- J2 log-in ----

    @Test
    public void logInSendsEachRoleToItsHome() {
        account("d1", "dan@x.com");
        // "Dispatcher" is capitalised here and "collector" is not, yet both reach their homes, so
        // role matching ignores case.
        doc("staff/d1", "role", "Dispatcher", "stallName", "Stall 7");
        assertEquals(HomepageDispatcherActivity.class, logIn("dan@x.com").getClass());
        account("k1", "kim@x.com");
        doc("staff/k1", "role", "collector", "stallName", " Stall 7 ");
        assertEquals(HomepageCollectorActivity.class, logIn("kim@x.com").getClass());
        // The collector's stallName " Stall 7 " is stored trimmed in CollectorPrefs.
        assertEquals("Stall 7", RuntimeEnvironment.getApplication()
                .getSharedPreferences("CollectorPrefs", Context.MODE_PRIVATE).getString("stallName", null));
        account("c1", "ana@x.com");
        doc("customers/c1", "firstName", "Ana", "emailVerified", true);
        assertEquals(HomepageActivity.class, logIn("ana@x.com").getClass());
    }

    private static Activity login() {
        // Each call builds a fresh start screen and follows its Log In button to the login screen.
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(start, R.id.btnLogin);
        return next(start);
    }

    private static String tryLogIn(Activity login, String email, String password) {
        type(login, R.id.emailInput, email);
        type(login, R.id.passwordInput, password);
        click(login, R.id.loginBtn);
        idle();
        // Returns the latest toast, which is the auth error when the log-in fails.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsEachAuthError() {
        account("c1", "ana@x.com");
        Activity login = login();
        // Leaving the empty password field shows its error without a click. Typing a character
        // clears it.
        blur(login, R.id.passwordInput);
        assertEquals("Password is required", text(login, R.id.passwordError));
        type(login, R.id.passwordInput, "a");
        assertEquals("", text(login, R.id.passwordError));
        // A lone space counts as no password. Both required errors show and no toast appears, so
        // the check runs before any auth call.
        type(login, R.id.passwordInput, " ");
        blur(login, R.id.emailInput);
        click(login, R.id.loginBtn);
        assertEquals("Email is required", text(login, R.id.emailError));
        assertEquals("Password is required", text(login, R.id.passwordError));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Email does not exist", tryLogIn(login, "bob@x.com", PASSWORD));
        assertEquals("Password incorrect", tryLogIn(login, "ana@x.com", "wrong"));
        assertEquals("Invalid email format", tryLogIn(login, "ana@x", PASSWORD));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- J3 unverified customer, J6 OTP mail ----

    @Test
    public void unverifiedCustomerGetsNewOtpByMailAndTheOtpScreen() throws Exception {
        account("c1", "ana@x.com");
        // The customer is unverified and holds an old otp. Logging in replaces it with a new
        // six-digit code, mails it, and opens the OTP screen.
        doc("customers/c1", "firstName", "Ana", "lastName", "Cruz", "emailVerified", false, "otp", "old");
        Activity otp = logIn("ana@x.com");
        assertEquals("Please verify your email first. OTP sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(OtpVerificationActivity.class, otp.getClass());
        assertEquals("c1", otp.getIntent().getStringExtra("uid"));
        assertEquals("A 6-digit OTP was sent to\nana@x.com", text(otp, R.id.emailLabel));
        String code = (String) StubStore.documents.get("customers/c1").get("otp");
        assertTrue(code.matches("\\d{6}"));
        // In the mail body the code sits on its own line, indented by eight spaces.
        assertTrue(mailTo("ana@x.com").contains("        " + code + "\n"));
        type(otp, R.id.otpInput, code);
        click(otp, R.id.verifyBtn);
        Activity home = next(otp);
        click(home, R.id.nav_profile_user);
        // The profile joins first and last name.
        assertEquals("Ana Cruz", text(next(home), R.id.tvName));
    }

    // ---- J4 sign-up ----

    private static Activity signup() {
        // Opens sign-up through the start screen's Create Account link.
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(start, R.id.tvCreateAccount);
        return next(start);
    }

    /** Picks a birth date in the sign-up's date picker, as a user does. */
    private static void birthDate(Activity signup, int year, int month, int day) {
        click(signup, R.id.birthDateInput);
        // The picker's month is zero-based, so (2000, 0, 15) is January 15, stored as
        // "01/15/2000".
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the link in a text view (the Terms and Conditions, Sign In). */
    private static void tapLink(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        idle();
    }

    private static void termsAnswer(int button) {
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog must show content before it is answered with Agree or Decline.
        assertTrue(((TextView) terms.findViewById(R.id.termsContent)).length() > 0);
        terms.findViewById(button).performClick();
        idle();
    }

    /**
     * Fills every field with valid values and agrees to the terms, so the submit button is
     * enabled.
     */
    private static Activity filledSignup(String email, String phone) {
        Activity signup = signup();
        type(signup, R.id.firstNameInput, "Ana");
        type(signup, R.id.lastNameInput, "Dela Cruz");
        type(signup, R.id.emailInput, email);
        type(signup, R.id.phoneInput, phone);
        type(signup, R.id.addressInput, "Pier 4");
        birthDate(signup, 2000, 0, 15);
        type(signup, R.id.passwordInput, "Secret#123");
        type(signup, R.id.confirmPasswordInput, "Secret#123");
        tapLink(signup, R.id.termsText);
        termsAnswer(R.id.agreeBtn);
        return signup;
    }

    @Test
    public void signUpWritesTheCustomerMailsTheOtpAndOpensTheOtpScreen() throws Exception {
        Activity signup = filledSignup("ana@x.com", "09123456789");
        // The field shows the phone grouped 4-3-4, but the document stores the eleven plain
        // digits.
        assertEquals("0912 345 6789", text(signup, R.id.phoneInput));
        assertTrue(((CheckBox) signup.findViewById(R.id.termsCheckbox)).isChecked());
        assertTrue(signup.findViewById(R.id.loginBtn).isEnabled());
        click(signup, R.id.loginBtn);
        idle();
        Activity otp = next(signup);
        assertTrue(signup.isFinishing());
        assertEquals(OtpVerificationActivity.class, otp.getClass());
        String uid = StubStore.accounts.get("ana@x.com")[0];
        assertEquals(uid, otp.getIntent().getStringExtra("uid"));
        assertEquals("ana@x.com", otp.getIntent().getStringExtra("email"));
        Map<String, Object> customer = StubStore.documents.get("customers/" + uid);
        String code = (String) customer.get("otp");
        assertTrue(code.matches("\\d{6}"));
        assertTrue(customer.get("createdAt") != null);
        // A TreeMap copy lets the generated otp and createdAt be dropped without touching the
        // stored document.
        customer = new java.util.TreeMap<>(customer);
        customer.remove("otp");
        customer.remove("createdAt");
        assertEquals(map("firstName", "Ana", "lastName", "Dela Cruz", "email", "ana@x.com", "phone", "09123456789",
                "address", "Pier 4", "birthDate", "01/15/2000", "status", "active", "emailVerified", false,
                "profileImage", ""), customer);
        assertTrue(mailTo("ana@x.com").contains("        " + code + "\n"));
    }

    /** The user leaves the field. */
    private static void blur(Activity activity, int id) {
        View field = activity.findViewById(id);
        // Focusing and then clearing focus fires the field's focus-change checks, as leaving the
        // field does.
        field.requestFocus();
        assertTrue(field.hasFocus());
        field.clearFocus();
        idle();
    }

    @Test
    public void signUpChecksEachFieldAsTyped() {
        // c9 already holds this email and phone, so the duplicate checks have something to find.
        doc("customers/c9", "email", "bob@x.com", "phone", "09111111111");
        Activity s = signup();
        Button submit = s.findViewById(R.id.loginBtn);
        type(s, R.id.firstNameInput, "An4a");
        // Digits are dropped from names as they are typed.
        assertEquals("Ana", text(s, R.id.firstNameInput));
        type(s, R.id.lastNameInput, "");
        blur(s, R.id.lastNameInput);
        assertEquals("Last name is required", text(s, R.id.lastNameError));
        blur(s, R.id.emailInput);
        assertEquals("Email is required", text(s, R.id.emailError));
        // The format is checked while typing, but the duplicate email check runs only when the
        // field is left.
        type(s, R.id.emailInput, "bob@");
        assertEquals("Enter a valid email address", text(s, R.id.emailError));
        type(s, R.id.emailInput, "bob@x.com");
        assertEquals("", text(s, R.id.emailError));
        blur(s, R.id.emailInput);
        assertEquals("An account with this email already exists", text(s, R.id.emailError));
        blur(s, R.id.phoneInput);
        assertEquals("Phone number is required", text(s, R.id.phoneError));
        type(s, R.id.phoneInput, "0812");
        assertEquals("• Must start with 09\n• Must be 11 digits", text(s, R.id.phoneError));
        // Twelve digits are cut to eleven and grouped.
        type(s, R.id.phoneInput, "091111111119");
        assertEquals("0911 111 1111", text(s, R.id.phoneInput));
        assertEquals("", text(s, R.id.phoneError));
        blur(s, R.id.phoneInput);
        assertEquals("An account with this phone number already exists", text(s, R.id.phoneError));
        blur(s, R.id.addressInput);
        assertEquals("Address cannot be empty", text(s, R.id.addressError));
        Calendar young = Calendar.getInstance();
        // Day 1 of this month fourteen years ago is under the age limit.
        birthDate(s, young.get(Calendar.YEAR) - 14, young.get(Calendar.MONTH), 1);
        assertEquals("Must be 15 years old and above", text(s, R.id.birthDateError));
        type(s, R.id.passwordInput, "abc");
        // "abc" has a lowercase letter, so only the other four rules are listed; "ABCDEFG1!" fails
        // only the lowercase rule.
        assertEquals("• At least 8 characters\n• At least one uppercase letter (A-Z)\n• At least one number (0-9)\n"
                + "• At least one special character (!@#$%...)", text(s, R.id.passwordError));
        type(s, R.id.passwordInput, "ABCDEFG1!");
        assertEquals("• At least one lowercase letter (a-z)", text(s, R.id.passwordError));
        blur(s, R.id.confirmPasswordInput);
        assertEquals("Please confirm your password", text(s, R.id.confirmPasswordError));
        type(s, R.id.confirmPasswordInput, "ABCDEFG1?");
        assertEquals("Passwords do not match", text(s, R.id.confirmPasswordError));
        tapLink(s, R.id.termsText);
        // Declining unchecks the box and keeps submit disabled.
        termsAnswer(R.id.declineBtn);
        assertFalse(((CheckBox) s.findViewById(R.id.termsCheckbox)).isChecked());
        assertEquals("You must agree to the Terms and Conditions to create an account", text(s, R.id.termsError));
        assertFalse(submit.isEnabled());
        tapLink(s, R.id.signInText);
        assertTrue(s.isFinishing());
        assertTrue(started(s, LoginActivity.class));
    }

    @Test
    public void signUpRefusesTakenEmailOrPhoneOnSubmit() {
        doc("customers/c9", "email", "bob@x.com", "phone", "09111111111");
        Activity s = filledSignup("bob@x.com", "09123456789");
        s.findViewById(R.id.loginBtn).performClick();
        // While the duplicate check runs the button reads "Checking...". It goes back to "SIGN UP"
        // once a taken email is found.
        assertEquals("Checking...", text(s, R.id.loginBtn));
        idle();
        assertEquals("An account with this email already exists", text(s, R.id.emailError));
        assertEquals("SIGN UP", text(s, R.id.loginBtn));
        s = filledSignup("cy@x.com", "09111111111");
        click(s, R.id.loginBtn);
        idle();
        assertEquals("An account with this phone number already exists", text(s, R.id.phoneError));
        // An auth account with no customer document still blocks the email, and no document is
        // created for it.
        account("u1", "dee@x.com");
        s = filledSignup("dee@x.com", "09123456789");
        click(s, R.id.loginBtn);
        idle();
        assertEquals("An account with this email already exists", text(s, R.id.emailError));
        assertFalse(StubStore.documents.containsKey("customers/u1"));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    // ---- J5 OTP screen ----

    @Test
    public void otpScreenRefusesEmptyAndWrongCodesResendsAfterTheTimerAndVerifies() throws Exception {
        account("c1", "ana@x.com");
        // No emailVerified field counts as unverified, so logIn lands on the OTP screen.
        doc("customers/c1", "firstName", "Ana");
        Activity otp = logIn("ana@x.com");
        // This reads and purges the log-in mail, so the later mailTo sees only the resent code.
        mailTo("ana@x.com");
        click(otp, R.id.verifyBtn);
        assertEquals("Enter OTP", ((EditText) otp.findViewById(R.id.otpInput)).getError().toString());
        String code = (String) StubStore.documents.get("customers/c1").get("otp");
        // Picks a code that surely differs from the real one.
        type(otp, R.id.otpInput, code.equals("123456") ? "654321" : "123456");
        click(otp, R.id.verifyBtn);
        assertEquals("Incorrect OTP. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("VERIFY", text(otp, R.id.verifyBtn));
        assertTrue(otp.findViewById(R.id.verifyBtn).isEnabled());

        // At 58 s the timer still reads 1s and a resend is refused with the code unchanged. Two
        // more seconds enable it.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals("Resend in 1s", text(otp, R.id.timerText));
        click(otp, R.id.resendText);
        assertEquals("Please wait before resending.", ShadowToast.getTextOfLatestToast());
        assertEquals(code, StubStore.documents.get("customers/c1").get("otp"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Resend OTP", text(otp, R.id.resendText));
        click(otp, R.id.resendText);
        assertEquals("OTP resent!", ShadowToast.getTextOfLatestToast());
        // The resent code is mailed, and the cooldown starts again at once.
        String resent = (String) StubStore.documents.get("customers/c1").get("otp");
        assertTrue(mailTo("ana@x.com").contains("        " + resent + "\n"));
        assertEquals("If you didn't receive a code, Resend", text(otp, R.id.resendText));
        click(otp, R.id.resendText);
        assertEquals("Please wait before resending.", ShadowToast.getTextOfLatestToast());

        type(otp, R.id.otpInput, resent);
        click(otp, R.id.verifyBtn);
        assertEquals("Email verified! Welcome to Malakaya.", ShadowToast.getTextOfLatestToast());
        assertEquals(HomepageActivity.class, next(otp).getClass());
        // A successful check sets emailVerified and removes the otp.
        assertEquals(true, StubStore.documents.get("customers/c1").get("emailVerified"));
        assertNull(StubStore.documents.get("customers/c1").get("otp"));
    }

    // ---- J7 Google sign-in ----

    /** Taps the Google button and answers the account picker with account (null: no account). */
    private static void google(Activity screen, Intent account) {
        while (shadowOf(screen).getNextStartedActivity() != null) continue;
        // Pending starts are drained first, so the next start read is the Google picker.
        click(screen, R.id.googleLogin);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.getAction());
        // A null account answers with RESULT_CANCELED, otherwise RESULT_OK carrying the account.
        shadowOf(screen).receiveResult(picker, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
        idle();
        idle();
    }

    @Test
    public void googleSignInFromLogInCreatesNewCustomersAndGoesHome() {
        Activity login = login();
        // The display name is split at its first space: "Gil" and "Ray Santos".
        google(login, GoogleSignIn.resultIntent("gil@x.com", "Gil Ray Santos"));
        String uid = StubStore.accounts.get("gil@x.com")[0];
        Map<String, Object> customer = new java.util.TreeMap<>(StubStore.documents.get("customers/" + uid));
        assertNotNull(customer.remove("createdAt"));
        assertEquals(map("firstName", "Gil", "lastName", "Ray Santos", "email", "gil@x.com", "phone", "",
                "status", "active", "profileImage", ""), customer);
        assertTrue(login.isFinishing());
        assertEquals(HomepageActivity.class, next(login).getClass());

        // After the document is cut to firstName, a second Google sign-in leaves it as it is, so
        // documents are written only for new customers.
        doc("customers/" + uid, "firstName", "Gil");
        login = login();
        google(login, GoogleSignIn.resultIntent("gil@x.com", "Gil Ray Santos"));
        assertEquals(HomepageActivity.class, next(login).getClass());
        assertEquals(map("firstName", "Gil"), StubStore.documents.get("customers/" + uid));

        login = login();
        google(login, null);
        assertEquals("Google sign-in failed: 12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        // "gil" is no valid email, so the credential is refused and nothing starts.
        google(login, GoogleSignIn.resultIntent("gil", "Gil"));
        assertEquals("Authentication failed: The supplied auth credential is malformed or has expired.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleSignUpCreatesNewCustomersAndGoesHome() {
        Activity signup = signup();
        google(signup, GoogleSignIn.resultIntent("gil@x.com", "Gil"));
        String uid = StubStore.accounts.get("gil@x.com")[0];
        Map<String, Object> customer = new java.util.TreeMap<>(StubStore.documents.get("customers/" + uid));
        assertNotNull(customer.remove("createdAt"));
        // The sign-up path also writes empty address and birthDate. A one-word name gives an empty
        // lastName.
        assertEquals(map("firstName", "Gil", "lastName", "", "email", "gil@x.com", "phone", "", "address", "",
                "birthDate", "", "status", "active", "profileImage", ""), customer);
        assertEquals(HomepageActivity.class, next(signup).getClass());

        signup = signup();
        google(signup, GoogleSignIn.resultIntent("gil@x.com", "Gil"));
        assertEquals(HomepageActivity.class, next(signup).getClass());
        signup = signup();
        google(signup, null);
        assertEquals("Google sign-in failed: 12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    // ---- J8 forgot password ----

    @Test
    public void forgotPasswordRefusesEmptyEmailSendsTheLinkAndGoesBackToLogIn() {
        account("c1", "ana@x.com");
        Activity login = login();
        click(login, R.id.forgotPassword);
        Activity forgot = next(login);
        click(forgot, R.id.send);
        assertEquals("Enter your email", ((EditText) forgot.findViewById(R.id.emailInput)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        type(forgot, R.id.emailInput, "bob@x.com");
        click(forgot, R.id.send);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: There is no user record"));
        assertNull(shadowOf(forgot).getNextStartedActivity());
        // Spaces around the email and its case don't stop the reset link.
        type(forgot, R.id.emailInput, " Ana@X.com ");
        click(forgot, R.id.send);
        assertEquals("Reset link sent! Check your email.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        assertEquals(LoginActivity.class, next(forgot).getClass());

        // Builds the forgot screen directly to check its back button.
        forgot = Robolectric.buildActivity(forgot.class).setup().get();
        click(forgot, R.id.back);
        assertTrue(started(forgot, LoginActivity.class));
    }

    // ---- J9 verify screen ----

    @Test
    public void verifyScreenChecksTheCodeSendsTheLinkAndResendsANewCode() throws Exception {
        account("c1", "ana@x.com");
        // The verify screen starts expecting the code "12345".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), verify.class)
                .putExtra("email", "ana@x.com").putExtra("code", "12345");
        Activity v = Robolectric.buildActivity(verify.class, start).setup().get();
        click(v, R.id.verify);
        assertEquals("Enter the verification code", ((EditText) v.findViewById(R.id.emailInput)).getError().toString());
        type(v, R.id.emailInput, "54321");
        click(v, R.id.verify);
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(v).getNextStartedActivity());

        // The resend's mail record is expected at this index.
        int mails = MailApi.mails.size();
        click(v, R.id.resend);
        // Polls up to 200 times 50 ms, about 10 s, sleeping as well as idling, until a second
        // toast follows "Incorrect code".
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("New code sent", ShadowToast.getTextOfLatestToast());
        JSONObject params = new JSONObject(MailApi.mails.get(mails)).getJSONObject("template_params");
        assertEquals("ana@x.com", params.getString("email"));
        String code = params.getString("code");
        // The resent code is five digits, and the first code stops working once it is replaced.
        assertTrue(code.matches("\\d{5}"));
        type(v, R.id.emailInput, "12345");
        click(v, R.id.verify);
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast());
        type(v, R.id.emailInput, code);
        click(v, R.id.verify);
        assertEquals("Verification successful.\nReset link sent to your email.", ShadowToast.getTextOfLatestToast());
        assertTrue(started(v, LoginActivity.class));

        v = Robolectric.buildActivity(verify.class, start).setup().get();
        String api = System.getProperty("marketly.mail.api");
        // The property is restored in finally so later tests use the usual mail address.
        System.setProperty("marketly.mail.api", "http://127.0.0.1:1/send"); // the service cannot be reached
        try {
            click(v, R.id.resend);
            for (int i = 0; i < 200 && !"Failed to send code".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("Failed to send code", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("marketly.mail.api", api);
        }
        click(v, R.id.back);
        assertTrue(started(v, LoginActivity.class));
    }

    // ---- J10 show/hide password ----

    /** Lifts a finger at x on field; true if the field took the touch. */
    private static boolean touch(Activity activity, int id, int x) {
        EditText field = activity.findViewById(id);
        // Sends one ACTION_UP at x and y 5. Near the right edge it toggles visibility; at x 1 the
        // password stays hidden.
        return field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static boolean hidden(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Test
    public void eyeIconShowsAndHidesThePasswords() {
        Activity login = login();
        int right = login.findViewById(R.id.passwordInput).getRight();
        assertTrue(right > 0 && hidden(login, R.id.passwordInput));
        touch(login, R.id.passwordInput, 1);
        assertTrue(hidden(login, R.id.passwordInput));
        assertTrue(touch(login, R.id.passwordInput, right - 1));
        assertFalse(hidden(login, R.id.passwordInput));
        assertTrue(touch(login, R.id.passwordInput, right - 1));
        assertTrue(hidden(login, R.id.passwordInput));

        Activity signup = signup();
        for (int id : new int[] {R.id.passwordInput, R.id.confirmPasswordInput}) {
            right = signup.findViewById(id).getRight();
            assertTrue(hidden(signup, id));
            assertTrue(touch(signup, id, right - 1));
            assertFalse(hidden(signup, id));
            assertTrue(touch(signup, id, right - 1));
            assertTrue(hidden(signup, id));
        }
    }

    /** The text of the OTP mail the SMTP stand-in received for email (waits up to 10 s). */
    private static String mailTo(String email) throws Exception {
        // Checks up to 200 times with 50 ms sleeps, reading the first mail addressed to email.
        for (int i = 0; i < 200; i++) {
            for (MimeMessage m : StartApp.smtp.getReceivedMessagesForDomain(email)) {
                assertEquals("Your Marketly Verification Code", m.getSubject());
                // Purging after each read makes the next call wait for a newer mail.
                StartApp.smtp.purgeEmailFromAllMailboxes();
                // CRLF line ends become "\n" so callers can match "code\n".
                return GreenMailUtil.getBody(m).replace("\r\n", "\n");
            }
            idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no mail to " + email);
    }
}
