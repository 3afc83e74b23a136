/*
 * Wraps one GoogleApiClient for an activity: setup builds the client, onStart and onStop connect
 * and disconnect it, and the client's callbacks end in the listener's onSignInSucceeded or
 * onSignInFailed. The flag mUserInitiatedSignIn is set by beginUserInitiatedSignIn and cleared on
 * every outcome; it decides whether a failed connection opens a resolution screen or gives up with
 * an error dialog. mSignInFailureReason holds the last failure until the next attempt or a
 * connection clears it.
 */
package com.torveria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.dalbevik.google.desertcave_zhtw.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Play Games connection of one activity and reports sign-in to its listener. Sign-in
 * that the player starts may show Play's resolution screen, whose answer must be handed to
 * onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";
	/** Request code under which a sign-in resolution is started. */
	static final int RC_RESOLVE = 9001;
	/**
	 * Recorded when a failure happened without any resolution screen; being -100 it cannot match
	 * RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	static final int NO_ACTIVITY_RESULT_CODE = -100;
	/**
	 * Bit in clientsToUse; setup adds the Games API only when this bit is set.
	 */
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Why sign-in failed: the service's error code, and the resolution screen's result code when
	 * one ran.
	 */
	public static class SignInFailureReason {
		int mServiceErrorCode;
		int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}
	}

	Activity mActivity;
	int mRequestedClients;
	boolean mDebugLog = false;
	/**
	 * When false, onStart does not connect, and only beginUserInitiatedSignIn or reconnectClient
	 * do.
	 */
	boolean mConnectOnStart = true;
	boolean mUserInitiatedSignIn = false;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	/**
	 * Last failed connection, kept so that onActivityResult can report its error code when the
	 * resolution screen ends with an unexpected result.
	 */
	ConnectionResult mConnectionResult;
	SignInFailureReason mSignInFailureReason;
	/**
	 * Taken from the latest connection hint that carried one; a later connection without it leaves
	 * the old value.
	 */
	String mInvitationId;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	/**
	 * Builds the client for the requested clients. Call once, before onStart.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		// This helper is both callback and failure listener, so every connect attempt ends in
		// onConnected or onConnectionFailed.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void onStart(Activity act) {
		// The newest activity replaces the one given at construction, so resolution screens and
		// dialogs attach to it.
		mActivity = act;
		if (mConnectOnStart) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		debugLog("Starting user-initiated sign-in");
		// The flag lets onConnectionFailed open a resolution screen, and dropping the old reason
		// makes hasSignInError describe only this attempt.
		mUserInitiatedSignIn = true;
		mSignInFailureReason = null;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		if (isSignedIn()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void reconnectClient() {
		mGoogleApiClient.reconnect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("Connected");
		if (connectionHint != null && connectionHint.getString("invitation_id") != null) {
			mInvitationId = connectionHint.getString("invitation_id");
		}
		mUserInitiatedSignIn = false;
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("Connection failed, error " + result.getErrorCode());
		mConnectionResult = result;
		// Only a player-started sign-in opens a resolution; a failed automatic connect from
		// onStart goes straight to giveUp, which also shows a dialog.
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				// The resolution screen is gone; try again.
				mGoogleApiClient.connect();
			}
			return;
		}
		giveUp(new SignInFailureReason(result.getErrorCode(), NO_ACTIVITY_RESULT_CODE));
	}

	/**
	 * Takes the resolution screen's answer: OK connects again, a cancel gives up quietly.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		// OK leaves mUserInitiatedSignIn set, so if this connect fails again another resolution
		// screen may open.
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else if (responseCode == Activity.RESULT_CANCELED) {
			// No reason is stored here, so hasSignInError stays false after a cancel.
			mUserInitiatedSignIn = false;
			mListener.onSignInFailed();
		} else {
			// Any other result code, e.g. RESULT_FIRST_USER (1), is stored beside the earlier
			// connection error.
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	/**
	 * Clears the sign-in flag, stores the reason, shows a one-line dialog, then tells the
	 * listener; e.g. ConnectionResult.SIGN_IN_FAILED shows gamehelper_sign_in_failed, and any code
	 * not listed shows gamehelper_unknown_error.
	 */
	void giveUp(SignInFailureReason reason) {
		mUserInitiatedSignIn = false;
		mSignInFailureReason = reason;
		int message;
		switch (reason.getServiceErrorCode()) {
			case ConnectionResult.DEVELOPER_ERROR:
				message = R.string.gamehelper_app_misconfigured;
				break;
			case ConnectionResult.LICENSE_CHECK_FAILED:
				message = R.string.gamehelper_license_failed;
				break;
			case ConnectionResult.SIGN_IN_FAILED:
				message = R.string.gamehelper_sign_in_failed;
				break;
			default:
				message = R.string.gamehelper_unknown_error;
		}
		makeSimpleDialog(mActivity.getString(message)).show();
		mListener.onSignInFailed();
	}

	public Dialog makeSimpleDialog(String text) {
		// The dialog is only created; the OK button has no listener, so pressing it just
		// dismisses.
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
