/*
 * Runs one third-party auth or share request described by its launch Intent, reports the outcome
 * as a broadcast, then finishes. The Intent action picks the flow ("auth", "share" or
 * "login_auth") and the SHARE_TYPE extra picks the platform. For login_auth and share, Facebook
 * and Twitter use their helper classes; other cases use the ShareAuthManager built in
 * initFromIntent. For Wechat, Sina and QQ, handleAuthResult keeps the openid and token, then
 * authListener receives the profile and broadcasts everything. The finished flag, set in
 * onDestroy, makes each callback ignore results that arrive afterwards.
 */
package com.zaltarix.ui.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.BaseDialogFragment;
import app.dialog.LoadingDialog;
import app.util3.TagLogger;
import app.share.ShareAuthCallback;
import app.share.ShareAuthListener;
import app.share.ShareAuthManager;
import app.share3.ShareBuilder;

import com.xiwi.shareauth.ShareAuthPlatformType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformActivity extends AppCompatActivity {

    /**
     * Platform code from the SHARE_TYPE extra; -1 when the extra is absent.
     */
    private int shareType = -1;
    /**
     * Set once in onDestroy and checked first in each callback, so late results neither broadcast
     * nor finish again.
     */
    private boolean finished;
    private String action;

    /**
     * Fixed in initFromIntent; handleAuthResult and authListener choose which map keys to read by
     * this value.
     */
    ShareAuthPlatformType platformType = null;
    private app.share2.ShareAuthManager authManager = null;
    /**
     * These fields are filled across two callbacks: openid and token in handleAuthResult, then
     * avatar, gender and nickname in authListener.onComplete. Each stays null until set.
     */
    private String accessToken = null;
    /**
     * Kept at 1 when no platform reply supplies a gender.
     */
    private int gender = 1;
    private String openId = null;
	private String headIconUrl = null;
	private String nickname = null;
    private TagLogger logger = new TagLogger("ShareActivity");
    private FacebookAuthHelper facebookHelper;
    private TwitterAuthHelper twitterHelper;
    private ShareAuthManager shareClient;

    private void closeActivity() {
        logger.errorIfDebug("finish_----------");
        finish();
        // Zero animation resources remove the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * action is non-empty here because initFromIntent returns earlier otherwise; an action outside
     * the three cases starts nothing.
     */
    private void handleAction() {
        ShareAuthPlatformType platform = platformOf(shareType);
        switch (action) {
            case "auth":
                shareClient.authorize(platform);
                break;
            case "share"://分享
                shareContent();
                break;
			// Twitter and Facebook logins go through the helpers, which report straight to
			// authCallback; every other platform goes through shareClient, as plain auth does.
			case "login_auth":
				if (ShareAuthPlatformType.Twitter == platform) {
					authWithTwitter();
				}
				else if (ShareAuthPlatformType.Facebook == platform) {
					authWithFacebook();
				}
				else {
					shareClient.authorize(platform);
				}
				break;

        }
    }

    private void initFromIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            action = mIntent.getAction();

            // Without an action there is nothing to run, so the activity finishes before any
            // client is built.
            if (TextUtils.isEmpty(action)) {
                finish();
                return;
            }
            shareType = mIntent.getIntExtra("SHARE_TYPE", -1);
            platformType = platformOf(shareType);
            // The client needs both listeners attached before handleAction runs, because auth and
            // share results are reported through them.
            shareClient = ShareBuilder.of(this).build();
            shareClient.addListener(authCallback);
            shareClient.setCallback(shareListener);
            handleAction();
        } else {
            finish();
        }
    }

    private void authWithFacebook() {
        facebookHelper = new FacebookAuthHelper();
        facebookHelper.init(this);
        // Logging out first drops any cached Facebook session, so login starts a fresh
        // authorization.
        facebookHelper.logout();
        // A null scope makes the helper request public_profile.
        facebookHelper.login(null, authCallback);
    }


    private void authWithTwitter() {
        twitterHelper = new TwitterAuthHelper();
        twitterHelper.login(this, authCallback);
    }



    /**
     * First step for logins outside Facebook and Twitter. Key names differ by platform: Sina uses
     * uid and userName, while QQ and Wechat use openid. Null values become empty strings. The
     * second step asks the app.share2 manager for profile info, which arrives in authListener. An
     * empty or null map is broadcast as an auth failure instead.
     */
    private void handleAuthResult(Map<String,String> map) {
        if (map != null && map.size() > 0) {
            String result = "";
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // only the keys are logged, the values may hold tokens
                result += (key + "\n");
            }
            logger.errorIfDebug( "result ==" + result);
            if (platformType == ShareAuthPlatformType.Wechat) {
                if (map.containsKey("openid")) {
                    openId = map.get("openid");
                    if (openId == null) {
                        openId = "";
                    }
                }
                if (map.containsKey("access_token")) {
                    accessToken = map.get("access_token");
                    if (accessToken == null) {
                        accessToken = "";
                    }
                }
            } else if (platformType == ShareAuthPlatformType.Sina) {
                if (map.containsKey("userName")) {
                    nickname = map.get("userName");
                    if (nickname == null) {
                        nickname = "";
                    }
                }
                if (map.containsKey("access_token")) {
                    accessToken = map.get("access_token");
                    if (accessToken == null) {
                        accessToken = "";
                    }
                }
                if (map.containsKey("uid")) {
                    openId = map.get("uid");
                    if (openId == null) {
                        openId = "";
                    }
                }
            } else if (platformType == ShareAuthPlatformType.QQ) {
                if (map.containsKey("openid")) {
                    openId = map.get("openid");
                    if (openId == null) {
                        openId = "";
                    }
                }
                if (map.containsKey("access_token")) {
                    accessToken = map.get("access_token");
                    if (accessToken == null) {
                        accessToken = "";
                    }
                }
            }
            // If the manager is unavailable, the activity closes without any broadcast.
            authManager = app.share2.ShareAuthManager.getInstance(getApplicationContext());
            if (null != authManager) {
                authManager.requestAuthInfo(this, platformType, authListener);
            } else {
                closeActivity();
            }
            logger.errorIfDebug( "parseParams =access_token==" + (accessToken != null ? "***" : null));
        } else {
            Intent intent = new Intent("com.zaltarix.AUTH_FAILED_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }
    }


    /**
     * 除facebook ，twitter 以外
     */
    private final app.share3.ShareAuthListener authListener = new app.share3.ShareAuthListener() {
        @Override
        public void onStart(final ShareAuthPlatformType platform) {
            logger.errorIfDebug( "onStart ==============");
        }

        // Merges the profile reply into the fields set by handleAuthResult and broadcasts them; a
        // null map is a failure. Gender is mapped per platform: for Wechat "0" gives 0 and
        // anything else 1. For Sina "m" gives 1 and anything else 0. For QQ "男" gives 1 and
        // anything else 0.
        @Override
        public void onComplete(final ShareAuthPlatformType platform, int i, Map<String, String> map) {
            if (finished) return;
            if (null != map) {
                if (platformType == ShareAuthPlatformType.Wechat) {
                    if (map.containsKey("profile_image_url")) {
                        headIconUrl = map.get("profile_image_url");
                        if (headIconUrl == null) {
                            headIconUrl = "";
                        }
                    }
                    if (map.containsKey("gender")) {
                        String sex = map.get("gender");
                        gender = "0".equals(sex) ? 0 : 1;
                    }
                    // openid is taken from the profile only if handleAuthResult left it null; the
                    // nickname falls back to screen_name.
                    if (openId == null && map.containsKey("openid")) {
                        openId = map.get("openid");
                    }

                    if (map.containsKey("nickname")) {
                        nickname = map.get("nickname");
                        if(TextUtils.isEmpty(nickname)) {
                            nickname ="";
                        }
                    } else if (map.containsKey("screen_name")) {
                        nickname = map.get("screen_name");
                    }

                } else if (platformType == ShareAuthPlatformType.Sina) {
                    if (map.containsKey("result")) {
                        String reString = map.get("result");
                        if (reString != null) {
                            //解析数据
                            try {
                                // A missing avatar_large or gender key throws JSONException. The
                                // avatar may already be set when gender is missing, and the
                                // broadcast below still goes out either way.
                                JSONObject mJSONObject = new JSONObject(reString);
                                headIconUrl = mJSONObject.getString("avatar_large");
                                if (headIconUrl == null) {
                                    headIconUrl = "";
                                }
                                String sex = mJSONObject.getString("gender");
                                gender = "m".equals(sex) ? 1 : 0;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } else if (platformType == ShareAuthPlatformType.QQ) {
                    if (map.containsKey("profile_image_url")) {
                        headIconUrl = map.get("profile_image_url");
                        if (headIconUrl == null) {
                            headIconUrl = "";
                        }
                    }
                    if (map.containsKey("screen_name")) {
                        nickname = map.get("screen_name");
                        if (nickname == null) {
                            nickname = "";
                        }
                    }
                    if (map.containsKey("gender")) {
                        String sex = map.get("gender");
                        gender = sex.equals("男") ? 1 : 0;
                    }
                }
                logger.log( "onComplete: nickname=" + nickname+",gender="+gender+",access_token="+(accessToken != null ? "***" : null)+",openid="+openId+",head_icon_url="+headIconUrl);
                // The token extra is never null in the broadcast; the other extras may still be
                // null.
                if(accessToken == null){
                    accessToken = "";
                }
                Intent intent = null;
                // Only login_auth and auth broadcast a result here; with any other action the
                // activity just closes.
                if("login_auth".equals(action)){//登录成功
                    intent = new Intent("com.zaltarix.AUTH_LOGIN_SUCCESS_ACTION");
                }
                else if("auth".equals(action)){//获取授权成功
                    intent = new Intent("com.zaltarix.AUTH_SUCCESS_ACTION");
                }

                if(intent != null) {
                    // setPackage limits this success broadcast to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("AUTH_NICKNAME_KEY", nickname);
                    intent.putExtra("AUTH_GENDER_KEY", gender);
                    intent.putExtra("AUTH_TOKEN_KEY", accessToken);
                    intent.putExtra("AUTH_OPENID_KEY", openId);
                    intent.putExtra("AUTH_HEAD_ICON_KEY", headIconUrl);
                    sendBroadcast(intent);
                }
                logger.errorIfDebug("send1----------");
                closeActivity();
            } else {
                Intent intent = new Intent("com.zaltarix.AUTH_FAILED_ACTION");
                sendBroadcast(intent);
                closeActivity();
            }
        }

        @Override
        public void onError(ShareAuthPlatformType platform, int errCode, Throwable throwable) {
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.AUTH_FAILED_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }

        @Override
        public void onCancel(ShareAuthPlatformType platform, int errCode) {
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.AUTH_CANCEL_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }
    };

    /**
     * Passed to both helpers and added as a listener on shareClient. For Twitter and Facebook
     * codes, the helper's openid and nickname map is the final result: it is broadcast at once
     * with only those two extras. Other platforms continue into handleAuthResult.
     */
    private final ShareAuthListener authCallback = new ShareAuthListener() {
        @Override
        public void onSuccess(Map<String, String> info) {
            logger.errorIfDebug( "onAuthSuccess");
            if (finished) return;
			if (shareType == ShareAuthPlatformType.Twitter.getCode() || shareType == ShareAuthPlatformType.Facebook.getCode()) {
				String id = info.get("openid");
				String nickname = info.get("nickname");
				Intent intent = new Intent("com.zaltarix.AUTH_LOGIN_SUCCESS_ACTION");
				intent.setPackage(getPackageName());
				intent.putExtra("AUTH_NICKNAME_KEY", nickname);
				intent.putExtra("AUTH_OPENID_KEY", id);
				sendBroadcast(intent);
				closeActivity();

			} else {
				handleAuthResult(info);
			}
        }


        @Override
        public void onFailure(int errCode, String msg) {
            logger.errorIfDebug( "onAuthFail errorCode ==" + errCode+"; errorMsg ==" + msg);
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.AUTH_FAILED_ACTION");
            sendBroadcast(intent);
            closeActivity();

        }

        @Override
        public void onCancel() {
            logger.errorIfDebug( "onAuthCancel");
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.AUTH_CANCEL_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }

        @Override
        public void onStart() {
            logger.errorIfDebug( "onStart");
            if (finished) return;
            showLoadingDialog();
        }
    };

    /**
     * Gets share results from shareClient, from the Facebook helper and, through onActivityResult,
     * from the Twitter composer. Each outcome becomes one SHARE_* broadcast and closes the
     * activity.
     */
    private final ShareAuthCallback shareListener = new ShareAuthCallback() {
        @Override
        public void onSuccess() {
            logger.errorIfDebug( "onShareSuccess");
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.SHARE_SUCCESS_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }

        @Override
        public void onError(int errCode, String msg) {
            logger.errorIfDebug( "onShareFail errorCode==" + errCode + "; errorMsg ==" + msg);
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.SHARE_FAILED_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }

        @Override
        public void onCancel() {
            logger.errorIfDebug( "onShareCancel");
            if (finished) return;
            Intent intent = new Intent("com.zaltarix.SHARE_CANCEL_ACTION");
            sendBroadcast(intent);
            closeActivity();
        }

        @Override
        public void onStart() {
            logger.errorIfDebug( "onStart");
            if (finished) return;
            showLoadingDialog();
        }
    };

    /**
     * Copies only the extras that are present, keeping the key names that the helpers and
     * shareClient read. Twitter and Facebook share through their helpers; every other code goes
     * through shareClient with the mapped platform.
     */
    private void shareContent() {
        Intent mIntent = getIntent();
        String title = mIntent.getStringExtra("TITLE");
        String content = mIntent.getStringExtra("CONTENT_TEXT");
        String contentUrl = mIntent.getStringExtra("CONTENT_LINK");
        String imageUrl = mIntent.getStringExtra("CONTENT_IMG_WEB_URL");
        String localUrl = mIntent.getStringExtra("CONTENT_IMG_LOCAL_URL");
        Map<String,String> map = new HashMap<>();
        if (localUrl != null) {
            map.put("CONTENT_IMG_LOCAL_URL",localUrl);
        }
        if (title != null) {
            map.put("TITLE",title);
        }
        if (content != null) {
            map.put("CONTENT_TEXT",content);
        }
        if (contentUrl != null) {
            map.put("CONTENT_LINK",contentUrl);
        }
        if (imageUrl != null) {
            map.put("CONTENT_IMG_WEB_URL",imageUrl);
        }

        if (shareType == ShareAuthPlatformType.Twitter.getCode()) {
            shareWithTwitter(map);
        } else if (shareType == ShareAuthPlatformType.Facebook.getCode()) {
            shareWithFacebook(map);
        }
        else {
            shareClient.share(platformOf(shareType),map);
        }
    }

    private void shareWithFacebook(Map<String, String> params) {
        facebookHelper = new FacebookAuthHelper();
        facebookHelper.init(this);
        facebookHelper.share(params, shareListener);
    }

    private void shareWithTwitter(Map<String, String> params) {
        twitterHelper = new TwitterAuthHelper();
        // 1120 is the request code that onActivityResult tests to recognise the composer's result.
        twitterHelper.compose(this, params, 1120);
    }



    /**
     * Compares the code with each platform's getCode in turn; an unmatched code yields null.
     */
    private ShareAuthPlatformType platformOf(int shareType) {
        if (shareType == ShareAuthPlatformType.Facebook.getCode()) {
            return ShareAuthPlatformType.Facebook;
        }
        if (shareType == ShareAuthPlatformType.Twitter.getCode()) {
            return ShareAuthPlatformType.Twitter;
        }
        if (shareType == ShareAuthPlatformType.QQ.getCode()) {
            return ShareAuthPlatformType.QQ;
        }
        if (shareType == ShareAuthPlatformType.Sina.getCode()) {
            return ShareAuthPlatformType.Sina;
        }
        if (shareType == ShareAuthPlatformType.Wechat.getCode()) {
            return ShareAuthPlatformType.Wechat;
        }
        if (shareType == ShareAuthPlatformType.Qzone.getCode()) {
            return ShareAuthPlatformType.Qzone;
        }
        if (shareType == ShareAuthPlatformType.WechatCircle.getCode()) {
            return ShareAuthPlatformType.WechatCircle;
        }
        return null;
    }

    /**
     * Cancelling the dialog closes the activity without a broadcast, unless onDestroy already ran.
     */
    private void showLoadingDialog() {

        BaseDialogFragment fragment = LoadingDialog.newInstance(null);
        fragment.setCancelListener(new BaseDialogFragment.CancelListener() {
            @Override
            public void onCancel() {
                if (finished) return;
                closeActivity();
            }
        });
        fragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (finished) return;
        if (twitterHelper != null) {
            if (requestCode == 1120) {
                logger.errorIfDebug( "onActivityResult == resultCode==" + resultCode);
                if (Activity.RESULT_OK == resultCode) {
                    shareListener.onSuccess();
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    shareListener.onSuccess();
                } else {
                    shareListener.onError(101, "fail");
                }
            } else if ("login_auth".equals(action) && twitterHelper.getAuthClient().getRequestCode() == requestCode) {
                twitterHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
            }
        } else if (facebookHelper != null && facebookHelper.getCallbackManager() != null) {
            facebookHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else {
            shareClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the helpers are dropped, so any later callback returns at its finished check.
        finished = true;
        twitterHelper = null;
        facebookHelper = null;
        if (shareClient != null) {
            shareClient.release();
        }
        if (shareClient != null) {
            shareClient.release();
        }
    }
}
