/*
 * Wraps the Facebook SDK for login and photo sharing on behalf of one Activity. init must run
 * first: it stores the Activity and creates the CallbackManager on which login and share register
 * their callbacks. The hosting Activity must pass its activity results to that manager, or no
 * callback fires. A successful login becomes a Graph "me" request, and its JSON reply is reduced
 * to an openid and nickname map for the stored ShareAuthListener. Every auth failure reaches that
 * listener with code -1.
 */
package com.zaltarix.ui.thirdplatform;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import app.share.ShareAuthCallback;
import app.share.ShareAuthListener;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import com.norrero.FileProviderUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class FacebookAuthHelper implements FacebookCallback<LoginResult> {
	private Activity activity;
	/**
	 * Set by login and read by each SDK callback; while it is null, results are dropped.
	 */
	private ShareAuthListener authCallback;
	private CallbackManager callbackManager;

	/**
	 * Outcomes: an SDK error calls onFailure with its message, and HTTP 200 with non-empty JSON
	 * calls onSuccess. Any other status calls onFailure with the status code as text. A missing
	 * "name" key makes getString throw, and the catch turns that into onFailure.
	 */
	private void requestProfile(AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				try {
					if (response.getError() != null) {
						if (authCallback != null) {
							authCallback.onFailure(-1, response.getError().getErrorMessage());
						}
					} else if (response.getConnection().getResponseCode() == 200) {
						String jsonString = object.toString();
						if (authCallback != null) {
							if (!TextUtils.isEmpty(jsonString)) {
								String id;
								Map<String, String> infos = new HashMap<>();
								// The test searches the whole JSON text, so "cl_id" wins whenever
								// that text appears anywhere; when neither text matches, the map
								// gets no openid entry.
								if (jsonString.contains("cl_id")) {
									id = object.getString("cl_id");
									infos.put("openid", id);
								}else if(jsonString.contains("id")){
									id = object.getString("id");
									infos.put("openid", id);
								}
								String nickname = object.getString("name");
								infos.put("nickname", !TextUtils.isEmpty(nickname) ? nickname : "");
								authCallback.onSuccess(infos);
							} else {
								authCallback.onFailure(-1, "" + response.getConnection().getResponseCode());
							}
						}
					} else {
						if (authCallback != null) {
							authCallback.onFailure(-1, "" + response.getConnection().getResponseCode());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (authCallback != null) {
						authCallback.onFailure(-1, e.getMessage());
					}
				}
			}
		});

		request.executeAsync();
	}

	private void clearLoginSession() {
		LoginManager.getInstance().logOut();
	}

	void login(String scope, ShareAuthListener authListener) {
		authCallback = authListener;
		// Makes this helper the receiver for the login result delivered through callbackManager;
		// init must have run so that callbackManager and activity are set.
		LoginManager.getInstance().registerCallback(callbackManager, this);
		authListener.onStart();
		List<String> permissions;
		// A null scope falls back to public_profile; otherwise exactly one permission, the given
		// scope, is requested.
		if (scope == null) {
			permissions = Collections.singletonList("public_profile");
		} else {
			permissions = Collections.singletonList(scope);
		}
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}

	void logout() {
		clearLoginSession();
	}

	CallbackManager getCallbackManager() {
		return callbackManager;
	}

	void init(Activity activity) {
		this.activity = activity;
		// sdkInitialize runs once per process, but each init call still creates a new
		// CallbackManager.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
		}
		FacebookSdk.setIsDebugEnabled(false);
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		requestProfile(loginResult.getAccessToken());
	}

	void share(Map<String, String> map, final ShareAuthCallback callback) {

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				callback.onSuccess();
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				// Share errors use code 100, unlike the -1 sent when the dialog cannot show.
				callback.onError(100,error.getMessage());
			}
		});

		// When canShow is false, -1 is reported and nothing is shown. The map must carry
		// CONTENT_IMG_LOCAL_URL, since a null path makes the File constructor throw.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			String localPath = map.get("CONTENT_IMG_LOCAL_URL");
			Uri bitmapUri;
			bitmapUri = FileProviderUtils.getUriForFile(activity, new File(localPath));
			SharePhoto photo = new SharePhoto.Builder()
					.setImageUrl(bitmapUri)
					.build();

			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();

			shareDialog.show(content);
		} else {
			callback.onError(-1,"ShareDialog.canShow false");
		}
	}

	@Override
	public void onCancel() {
		if (authCallback != null) {
			authCallback.onCancel();
		}
	}

	@Override
	public void onError(FacebookException error) {
		if (authCallback != null) {
			authCallback.onFailure(-1, error.getMessage());
		}
	}
}
