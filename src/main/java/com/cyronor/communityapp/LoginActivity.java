/*
 * Entry screen: a signed-in session goes straight to MainActivity, otherwise LoginFragment is
 * hosted in login_frame. The exit flag decides what Back does: when it is false Back puts
 * LoginFragment back, and only when it is true does Back leave the screen.
 */
package com.cyronor.communityapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.fragment.LoginFragment;
import com.cyronor.communityapp.util.Session;

public class LoginActivity extends AppCompatActivity {
    public boolean exit;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        if (Session.GetInstance(this).IsLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        exit = true;
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_frame, new LoginFragment()).commit();
        }
    }

    public void onBackPressed() {
        if (!exit) {
            exit = true;
            getSupportFragmentManager().beginTransaction().replace(R.id.login_frame, new LoginFragment()).commit();
            return;
        }
        super.onBackPressed();
    }
}
