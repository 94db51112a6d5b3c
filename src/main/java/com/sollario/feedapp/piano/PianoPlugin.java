/*
 * Bridges a Flutter method channel to a native login screen. A "login" or "signup" call stores the
 * Dart reply handle and starts PianoActivity for a result. The reply is sent later, when
 * completeLogin reads the tokens saved in a private SharedPreferences file. The channel can be
 * wired through the static registerWith path or through onAttachedToEngine. The pending reply and
 * the activity are instance state, while the channel and the latest instance are static, so each
 * newly built plugin replaces the one getInstance returns.
 */
package com.sollario.feedapp.piano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sollario.feedapp.PianoActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * MethodChannel that receives calls from Dart through the
 * plugin registry and redirects to activity that handles piano login.
 **/

public class PianoPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

	/**
	 * Intent request identifier for starting the Piano activity
	 */
	public static final int REQUEST_LOGIN = 54321;

	/**
	 * Intent return / on the resolution of the method channel
	 */
	public static final String PARCEL_TOKEN_ACCESS = "accessToken";
	/**
	 * Intent return / on the resolution of the method channel
	 */
	public static final String PARCEL_TOKEN_REFRESH = "refreshToken";
	/**
	 * Intent return / on the resolution of the method channel
	 */
	public static final String PARCEL_TOKEN_EXPIRES = "expiresIn";
	/**
	 * Local SharedPreferences store of returned tokens
	 */
	public static final String FILE_PIANO_TOKEN = "pianoToken";
	public static final String CHANNEL_NAME = "PianoPlugin";
	/**
	 * Static, so the channel made by either registration path replaces the previous one.
	 */
	private static MethodChannel channel;
	private static PianoPlugin sInstance;
	public Activity appCompatActivity;
	/**
	 * Allow us to cache the task result for supplying later
	 */
	protected MethodChannel.Result mCachedResult;

	public PianoPlugin(Activity appCompatActivity) {
		this.appCompatActivity = appCompatActivity;
		sInstance = this;
	}

	/**
	 * Registrar-based wiring: builds the channel on the registrar's messenger and routes calls to
	 * a new plugin bound to the given activity.
	 */
	public static void registerWith(PluginRegistry.Registrar registrar, Activity activity) {
		channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
		sInstance = new PianoPlugin(activity);
		channel.setMethodCallHandler(sInstance);
	}

	public static PianoPlugin getInstance() {
		return sInstance;
	}

	@Override
	public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
		try {
			// Both handlers catch their own throwables, so this catch reports to Dart, as a
			// channel error, only failures outside them, such as switching on a null method name.
			switch (call.method) {
				case "login":
					handleLoginRequest(call, result);
					break;
				case "signup":
					handleSignUpRequest(call, result);
					break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			result.error("IOException encountered", call.method, t);
		}
	}

	/**
	 * Uses the same activity and request code as login but adds isSignUp. A missing endpoint
	 * argument becomes an empty string instead of login's fixed default.
	 */
	protected void handleSignUpRequest(MethodCall call, @NonNull MethodChannel.Result result) {
		try {
			// The reply is cached before the arguments are read, so it stays pending even if a
			// later step throws and the activity never starts.
			this.mCachedResult = result;

			String pianoAppId = "";
			if (call.argument("pianoAID") != null) {
				pianoAppId = (String) call.argument("pianoAID");
			}

			String pianoEndPointUrl = "";
			if (call.argument("pianoEndPointUrl") != null) {
				pianoEndPointUrl = (String) call.argument("pianoEndPointUrl");
			}

			Intent paywallIntent = new Intent(appCompatActivity, PianoActivity.class);
			paywallIntent.putExtra("isSignUp", true);
			paywallIntent.putExtra("pianoId", pianoAppId);
			paywallIntent.putExtra("pianoEndPointUrl", pianoEndPointUrl);

			appCompatActivity.startActivityForResult(paywallIntent, REQUEST_LOGIN);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void handleLoginRequest(MethodCall call, @NonNull MethodChannel.Result result) {

		try {
			String pianoAppId = "";
			if (call.argument("pianoAID") != null) {
				pianoAppId = (String) call.argument("pianoAID");
			}

			String pianoEndPointUrl = "https://buy.tinypass.com";
			if (call.argument("pianoEndPointUrl") != null) {
				pianoEndPointUrl = (String) call.argument("pianoEndPointUrl");
			}

			// Cached only after both arguments are read; if a cast throws, the earlier reply
			// handle is kept.
			this.mCachedResult = result;

			Intent paywallIntent = new Intent(appCompatActivity, PianoActivity.class);
			paywallIntent.putExtra("pianoId", pianoAppId);
			paywallIntent.putExtra("pianoEndPointUrl", pianoEndPointUrl);

			appCompatActivity.startActivityForResult(paywallIntent, REQUEST_LOGIN);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Answers the pending call with the access and refresh tokens from the FILE_PIANO_TOKEN
	 * preferences, using an empty string for a token never stored. Does nothing when no call is
	 * pending.
	 */
	public void completeLogin() {
		try {
			if (mCachedResult != null) {
				SharedPreferences tokenStore = appCompatActivity.getSharedPreferences(FILE_PIANO_TOKEN, Context.MODE_PRIVATE);
				Map<String, String> tokenMap = new HashMap<String, String>();
				tokenMap.put(PARCEL_TOKEN_ACCESS, tokenStore.getString(PARCEL_TOKEN_ACCESS, ""));
				tokenMap.put(PARCEL_TOKEN_REFRESH, tokenStore.getString(PARCEL_TOKEN_REFRESH, ""));
				mCachedResult.success(tokenMap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
		try {
			channel = new MethodChannel(
					binding.getBinaryMessenger(), CHANNEL_NAME);
			// Reuses this instance, so appCompatActivity is whatever its constructor received.
			channel.setMethodCallHandler(this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

	}
}
