/*
 * Emails a one-time code by SMTP on a background thread. sendOtp returns at once; the AsyncTask
 * opens an authenticated STARTTLS session, sends a plain-text message containing the code, and
 * back on the main thread shows a toast only if sending failed. The caller gets no result, so
 * success is silent.
 */
package com.example.marketplace;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class OtpHelper {

    /**
     * SENDER_EMAIL serves as both the SMTP login and the From address.
     */
    private static final String SENDER_EMAIL    = "noreply@mail.example";
    private static final String SENDER_PASSWORD = "YOUR_APP_PASSWORD";

    public static void sendOtp(Context context, String toEmail, String otp) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    Properties props = new Properties();
                    props.put("mail.smtp.auth",            "true");
                    props.put("mail.smtp.starttls.enable", "true");
                    // The settings marketly.smtp.host/port point the mail at another server.
                    props.put("mail.smtp.host",            System.getProperty("marketly.smtp.host", "smtp.gmail.com"));
                    props.put("mail.smtp.port",            System.getProperty("marketly.smtp.port", "587"));
                    // Makes the TLS handshake check that the server's certificate matches the host
                    // name.
                    props.put("mail.smtp.ssl.checkserveridentity", "true");

                    // The Authenticator hands these credentials over when the server asks for a
                    // login.
                    Session session = Session.getInstance(props, new Authenticator() {
                        @Override
                        public PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(SENDER_EMAIL, SENDER_PASSWORD);
                        }
                    });

                    Message message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(SENDER_EMAIL, "Marketly App"));
                    // InternetAddress.parse accepts a comma-separated list. A malformed address
                    // throws, ends in the catch below and is reported as failure.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
                    message.setSubject("Your Marketly Verification Code");
                    // The ten-minute expiry is only stated in the text; nothing in this class
                    // records when the code was sent.
                    message.setText(
                            "Hello!\n\n" +
                                    "Your verification code is:\n\n" +
                                    "        " + otp + "\n\n" +
                                    "This code expires in 10 minutes.\n\n" +
                                    "If you did not request this, please ignore this email.\n\n" +
                                    "- Marketly Team"
                    );

                    // Transport.send connects, sends and closes in one call. Any failure, such as
                    // a network or login error, lands in the catch.
                    Transport.send(message);
                    return true;

                } catch (Exception e) {
                    // Only the exception message is logged, not the stack trace.
                    Log.e("OTP_EMAIL", "Failed: " + e.getMessage());
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean success) {
                if (!success) {
                    Toast.makeText(context,
                            "Failed to send OTP email. Check your connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
