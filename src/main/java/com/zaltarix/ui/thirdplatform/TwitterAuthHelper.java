/*
 * Runs Twitter login and tweet composing for the hosting activity. login stores the listener,
 * signals onStart and starts authorization with this object as callback. The activity must forward
 * the matching result to getAuthClient(). The SDK then calls success with an openid and nickname
 * map, or failure with code -1, on the stored listener.
 */
package com.zaltarix.ui.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.share.ShareAuthListener;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import com.norrero.FileProviderUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterAuthHelper extends Callback<TwitterSession> {
	private ShareAuthListener authCallback;

	private TwitterAuthClient authClient;

	@Override
	public void failure(TwitterException ex) {
		ShareAuthListener authCallback = this.authCallback;
		if (authCallback != null) {
			authCallback.onFailure(-1, ex.getMessage());
		}
	}

	@Override
	public void success(Result<TwitterSession> result) {
		ShareAuthListener authCallback = this.authCallback;
		if (authCallback != null) {
			Map<String, String> infos = new HashMap<>();
			// The numeric user id is turned into text for the openid entry.
			infos.put("openid", "" + result.data.getUserId());
			String nickname = result.data.getUserName();
			infos.put("nickname", !TextUtils.isEmpty(nickname) ? nickname : "");
			authCallback.onSuccess(infos);
		}
	}

	void login(Activity activity, ShareAuthListener authListener) {
		authCallback = authListener;
		authListener.onStart();
		getAuthClient().authorize(activity, this);
	}

	/**
	 * Created lazily and then kept, so onActivityResult reaches the same client whose request code
	 * it compares.
	 */
	TwitterAuthClient getAuthClient() {
		if (authClient == null) {
			authClient = new TwitterAuthClient();
		}
		return authClient;
	}

	/**
	 * The outcome reaches the caller's onActivityResult under requestCode. TITLE becomes the tweet
	 * text, and CONTENT_IMG_LOCAL_URL is required because a null path makes the File constructor
	 * throw.
	 */
	void compose(Activity activity, Map<String,String> params, int requestCode) {
		String text = params.get("TITLE");
		String localPath = params.get("CONTENT_IMG_LOCAL_URL");
		Uri bitmapUri;
		bitmapUri = FileProviderUtils.getUriForFile(activity, new File(localPath));
		Intent intent = new TweetComposer.Builder(activity)
				.text(text)
				.image(bitmapUri)
				.createIntent();
		activity.startActivityForResult(intent, requestCode);
	}
}
