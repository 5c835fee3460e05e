package com.garrero.booiespizza.view.mainscreens;

import android.os.AsyncTask;

import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

/**
 * Logs the stored Google user back in once the splash screen's Google client has connected:
 * fetches the Google OAuth token off the main thread, then logs in with it
 * (GoogleTokenLoginCallback goes on to the Mobile Hub).
 */
class GoogleTokenLoginTask extends AsyncTask<Void, Void, String> {
	final SplashScreenActivity activity;

	GoogleTokenLoginTask(SplashScreenActivity activity) {
		this.activity = activity;
	}

	/** @return the token, "" when there is none, or null while the user is asked for consent */
	@Override
	protected String doInBackground(Void... params) {
		// One space-separated scope list after the "oauth2:" prefix, the form
		// GoogleAuthUtil.getToken takes.
		String scope = "oauth2:" + Scopes.PLUS_LOGIN + " " + Scopes.PLUS_ME + " https://www.googleapis.com/auth/userinfo.email";
		// Stays empty when getToken throws an IOException or a GoogleAuthException, and
		// onPostExecute reports that as a failed refresh.
		String token = "";
		try {
			// This is a blocking network call, so it runs here in the background and never on the
			// main thread.
			token = GoogleAuthUtil.getToken(activity.getApplicationContext(), Plus.AccountApi.getAccountName(activity.mGoogleApiClient), scope);
		} catch (UserRecoverableAuthException userRecoverableException) {
			// the splash screen calls onConnected again when the consent comes back
			activity.startActivityForResult(userRecoverableException.getIntent(), SplashScreenActivity.REQUEST_AUTHORIZATION);
			// Null rather than empty, so onPostExecute does nothing while the consent screen is
			// open.
			token = null;
		} catch (IOException transientEx) {
		} catch (GoogleAuthException authEx) {
		}
		return token;
	}

	@Override
	protected void onPostExecute(String token) {
		if (token == null) {
			return;
		}
		if (token.length() > 0) {
			AppCredentialsController controller = AppCredentialsController.getInstance();
			// The token goes on the shared user before login is called.
			controller.getUser().setGoogleLoginToken(token);
			controller.login(new GoogleTokenLoginCallback(this));
		} else {
			activity.userRefreshFailed();
		}
	}
}
