/*
 * Start screen with two entry points: the login button and the create-account text each get a
 * MainClickListener, created with index 0 and 1, that calls back into this activity.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private Button btnLogin;
    private TextView tvCreateAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start);

        btnLogin = findViewById(R.id.btnLogin);
        tvCreateAccount = findViewById(R.id.tvCreateAccount);

        btnLogin.setOnClickListener(new MainClickListener(this, 0));

        tvCreateAccount.setOnClickListener(new MainClickListener(this, 1));
    }

    void goToLogin(View v) {
        // Both goToLogin and goToSignup start the new screen without finishing this one, so Back
        // returns here.
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    void goToSignup(View v) {
        startActivity(new Intent(MainActivity.this, SignupActivity.class));
    }
}
