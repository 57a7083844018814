/*
 * Logs a user in to Last.fm and keeps the session key that AsyncScrobbleLastfm later reads for
 * scrobbling. The login button first checks both fields. AsyncGetSession then posts a signed
 * auth.getMobileSession request, built with AsyncScrobbleLastfm's key and signing, and parses the
 * XML reply with LfmResponseHandler on the background thread. Back on the main thread, the key is
 * stored and the screen closes, or an error is toasted and the screen stays open for another try.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlatia.musichype.data.AsyncScrobbleLastfm;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.WebUtils;
import com.evlatia.uberhype.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in to Last.fm with auth.getMobileSession and stores the session key as "lastfmsession" in
 * the "onhype.pref" preferences.
 */
public class LastfmActivity extends Activity {

	private static final String CLASSTAG = "LastfmActivity";

	private EditText mUsername;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastfm_settings_layout);

		mUsername = (EditText) findViewById(R.id.lastfm_username);
		mPassword = (EditText) findViewById(R.id.lastfm_password);

		Button loginButton = (Button) findViewById(R.id.lastfm_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = mUsername.getText().toString();
				String password = mPassword.getText().toString();
				// Empty input never reaches the network; text of only spaces counts as filled in,
				// since nothing is trimmed.
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(LastfmActivity.this, "Please enter your Last.fm username and password", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new task per click, since an AsyncTask instance can run only once; several
				// clicks can start several requests.
				new AsyncGetSession().execute(username, password);
			}
		});
	}

	/**
	 * Asks Last.fm for a mobile session. The result is null when the request or the parse failed.
	 */
	private class AsyncGetSession extends AsyncTask<String, Void, LfmResponseHandler> {

		@Override
		protected LfmResponseHandler doInBackground(String... params) {
			// signedBody sorts these entries by name and appends api_sig, so the order they are
			// put in does not matter.
			Map<String, String> args = new HashMap<String, String>();
			args.put("method", "auth.getMobileSession");
			args.put("username", params[0]);
			args.put("password", params[1]);
			args.put("api_key", AsyncScrobbleLastfm.API_KEY);
			try {
				InputStream stream = WebUtils.HTTPPost(AsyncScrobbleLastfm.API_URL,
						AsyncScrobbleLastfm.signedBody(args), WebUtils.CONNECTION_TIMEOUT, WebUtils.SOCKET_TIMEOUT);
				LfmResponseHandler handler = new LfmResponseHandler();
				try {
					// The finally closes the stream even when parsing throws; any exception, from
					// the POST or the parse, becomes a null result.
					new WebUtils().parseXmlSax(stream, handler, false);
				} finally {
					stream.close();
				}
				return handler;
			} catch (Exception e) {
				CommonLog.e(CLASSTAG, "auth.getMobileSession failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(LfmResponseHandler result) {
			// Success needs a parsed reply, status "ok" on the lfm element and a non-empty key;
			// anything else goes to the toast branch.
			if (result != null && "ok".equals(result.status) && result.key != null && result.key.length() != 0) {
				SharedPreferences.Editor editor = getSharedPreferences("onhype.pref", MODE_PRIVATE).edit();
				editor.putString("lastfmsession", result.key);
				// commit writes synchronously, so the key is saved before finish closes the
				// screen.
				editor.commit();
				finish();
			} else {
				// A reply that has no error element shows the same fallback text as a failed
				// request.
				String msg = (result != null && result.error != null) ? result.error : "Could not reach Last.fm";
				Toast.makeText(LastfmActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Collects the lfm status attribute, the session key and the error text.
	 */
	private static class LfmResponseHandler extends DefaultHandler {
		String status;
		String key;
		String error;
		private StringBuilder mText = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// The buffer is reset at every start tag, so at an end tag it holds only the text
			// since the last start tag; for leaf elements such as key and error, that is exactly
			// their own text.
			mText.setLength(0);
			if ("lfm".equals(qName)) {
				status = attributes.getValue("status");
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			mText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("key".equals(qName)) {
				// Trimmed so whitespace around the element's text is not stored as part of the
				// key.
				key = mText.toString().trim();
			} else if ("error".equals(qName)) {
				error = mText.toString().trim();
			}
		}
	}
}
