/*
 * Collects a username and password, encrypts each with PasswdEncrypter, saves them under
 * "username" and "password" in the "onhype.pref" preferences, then closes. Nothing is checked
 * against a server here; the register button only starts UserRegisterActivity.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlatia.musichype.login.PasswdEncrypter;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;

/**
 * Asks for the username and password and stores them encrypted in the "onhype.pref"
 * preferences. The register button opens the sign-up page.
 */
public class LoginActivity extends Activity {

	private static final String CLASSTAG = "LoginActivity";

	private EditText mUsername;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);

		Button signInButton = (Button) findViewById(R.id.signInButton);
		signInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn();
			}
		});

		Button registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, UserRegisterActivity.class));
			}
		});
	}

	private void signIn() {
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();

		// Empty fields stop the sign-in with a toast and leave the stored values unchanged.
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "Please enter your username and password", Toast.LENGTH_SHORT).show();
			return;
		}

		// The stored values can be read back only by a PasswdEncrypter built from this same
		// passphrase; any other makes decrypt return null.
		PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
		SharedPreferences.Editor editor = getSharedPreferences("onhype.pref", MODE_PRIVATE).edit();
		// encrypt picks a fresh random IV on each call, so the same password yields a different
		// stored string every time.
		editor.putString("username", encrypter.encrypt(username));
		editor.putString("password", encrypter.encrypt(password));
		editor.commit();
		CommonLog.i(CLASSTAG, "Credentials stored");

		finish();
	}
}
