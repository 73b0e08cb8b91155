/*
 * Receives JSON messages from web page script and turns each one into a call on a native handler.
 * onMessage posts the work to the WebView's UI thread and parses call_method, callback_method and
 * params into fields. It then compares call_method against fixed names and invokes the matching
 * method, passing the params string to handlers that take one. Subclasses implement the handlers;
 * onCaptchaCallback is the only one with a default, and that default does nothing. The parsed
 * fields live on the instance and are shared by successive messages.
 */
package app.web.bridge;

import android.webkit.WebView;

import app.util3.TagLogger;
import app.web.js.JsBridgeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 调用本地代码的实现类，接收json信息。
 */
public abstract class JsBridgeHandler implements JsBridgeInterface {
    /**
     * The tag is this base class's simple name, so messages from every subclass are logged under
     * the same tag.
     */
    private TagLogger logger;

    /**
     * These hold the most recent value read for each key; a key absent from a message leaves the
     * earlier value unchanged.
     */
    private String callMethod;
    private String callbackMethod;
    private String params;

    /**
     * Only the logger is created here, so the parsed fields stay null until a message supplies
     * them.
     */
    public JsBridgeHandler() {
        logger = new TagLogger(JsBridgeHandler.class.getSimpleName());
    }

    /**
     * The work runs through view.post, so parsing and every handler execute later on the WebView's
     * UI thread, and onMessage returns before they run.
     */
    @Override
    public void onMessage(WebView view, final String message) {
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed JSON throws here, and then no handler runs.
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("call_method")) {
                        callMethod = jsonObject.getString("call_method");
                    }

                    if (jsonObject.has("callback_method")) {
                        callbackMethod = jsonObject.getString("callback_method");
                    }

                    if (jsonObject.has("params")) {
                        // params is kept as a single string and handed unchanged to whichever
                        // handler takes an argument.
                        params = jsonObject.getString("params");
                    }

                    // The checks are separate ifs, but callMethod can equal only one of these
                    // names, so at most one handler runs per message, and a name that matches none
                    // runs nothing. Some names differ from their methods, for example wxpay calls
                    // payWithWechat, msgBox calls showMsgBox and getGPS calls getGps.
                    if ("wxpay".equals(callMethod)) {
                        payWithWechat(params);
                        logger.infoIfDebug("wxpay--" + params);
                    }

                    // Unlike most cases, this one logs before the call, so the log line appears
                    // even if the handler throws.
                    if ("captchaCallback".equals(callMethod)) {
                        logger.infoIfDebug("captchaCallback==" + params);
                        onCaptchaCallback(params);
                    }


                    if ("share".equals(callMethod)) {
                        share(params);
                        logger.infoIfDebug("share--" + params);
                    }

                    if ("openWebView".equals(callMethod)) {
                        openWebView(params);
                        logger.infoIfDebug("openWebView--" + params);
                    }

                    if ("closeWebView".equals(callMethod)) {
                        closeWebView();
                        logger.infoIfDebug("closeWebView");
                    }

                    if ("showToolsbar".equals(callMethod)) {
                        showToolsbar();
                        logger.infoIfDebug("showToolsbar");
                    }

                    if ("hideToolsbar".equals(callMethod)) {
                        hideToolsbar();
                        logger.infoIfDebug("hideToolsbar");
                    }

                    // getCadence takes no argument, so any params in the message are ignored for
                    // this call.
                    if ("getCadence".equals(callMethod)) {
                        getCadence();
                        logger.infoIfDebug("getCadence");
                    }

                    if ("countDown".equals(callMethod)) {
                        countDown(params);
                        logger.infoIfDebug("countDown--" + params);
                    }

                    if ("showShareBtn".equals(callMethod)) {
                        showShareBtn(params);
                        logger.infoIfDebug("showShareBtn--" + params);
                    }

                    if ("hideShareBtn".equals(callMethod)) {
                        hideShareBtn();
                        logger.infoIfDebug("hideShareBtn");
                    }

                    if ("backClickChange".equals(callMethod)) {
                        backClickChange(params);
                        logger.infoIfDebug("backClickChange--" + params);
                    }
                    if ("backClickRestore".equals(callMethod)) {
                        backClickRestore();
                        logger.infoIfDebug("backClickRestore");
                    }

                    // alipay mirrors wxpay: params go to payWithAlipay and are logged after the
                    // call.
                    if ("alipay".equals(callMethod)) {
                        payWithAlipay(params);
                        logger.infoIfDebug("alipay--" + params);
                    }

                    if ("showProgress".equals(callMethod)) {
                        showProgress(params);
                        logger.infoIfDebug("showProgress--" + params);
                    }

                    if ("hideProgress".equals(callMethod)) {
                        hideProgress();
                        logger.infoIfDebug("hideProgress");
                    }

                    // Only the name is logged here, unlike the payment and share cases, which also
                    // log params.
                    if ("goRidingByRoadbook".equals(callMethod)) {
                        goRidingByRoadbook(params);
                        logger.infoIfDebug("goRidingByRoadbook");
                    }

                    if ("msgBox".equals(callMethod)) {
                        showMsgBox(params);
                        logger.infoIfDebug("msgBox");
                    }

                    if ("showMsg".equals(callMethod)) {
                        showMsg(params);
                        logger.infoIfDebug("showMsg");
                    }

                    // goLogin and goFeedback take no argument, even when the message carries
                    // params.
                    if ("goLogin".equals(callMethod)) {
                        goLogin();
                        logger.infoIfDebug("goLogin");
                    }

                    if ("goFeedback".equals(callMethod)) {
                        goFeedback();
                        logger.infoIfDebug("goFeedback");
                    }

                    if ("addButton".equals(callMethod)) {
                        addButton(params);
                        logger.infoIfDebug("addButton");
                    }

                    // addButton and removeButton both receive params, but the log records only the
                    // name.
                    if ("removeButton".equals(callMethod)) {
                        removeButton(params);
                        logger.infoIfDebug("removeButton");
                    }

                    if ("goTalk".equals(callMethod)) {
                        goTalk(params);
                        logger.infoIfDebug("goTalk");
                    }

                    if ("getGPS".equals(callMethod)) {
                        getGps();
                        logger.infoIfDebug("getGPS----");
                    }

                    if ("phoneCall".equals(callMethod)) {
                        phoneCall(params);
                        logger.infoIfDebug("phoneCall--- params ===" + params);
                    }

                    //扫码
                    if ("scan".equals(callMethod)) {
                        logger.infoIfDebug("scan -----");
                        scan();
                    }

                    // playVideo, the last name checked, also logs before the call.
                    if ("playVideo".equals(callMethod)) {
                        logger.infoIfDebug("playVideo -----");
                        playVideo(params);
                    }


                } catch (JSONException e) {
                    // Only JSONException is caught here: the stack trace is printed and the
                    // message logged through infoIfDebug, while exceptions thrown by handlers are
                    // not caught.
                    e.printStackTrace();
                    logger.infoIfDebug("catch--" + e.toString());
                }
            }
        });
    }

    /**
     * 验证码验证完成后回调
     */
    protected void onCaptchaCallback(String params) {

    }

    /**
     * 微信支付
     */
    public abstract void payWithWechat(String param);

    /**
     * 调起分享
     */
    public abstract void share(String param);

    /**
     * 调起iWebView
     */
    public abstract void openWebView(String param);

    /**
     * 关闭iWebView
     */
    public abstract void closeWebView();

    /**
     * 显示工具栏
     */
    public abstract void showToolsbar();

    /**
     * 隐藏工具栏
     */
    public abstract void hideToolsbar();

    /**
     * 获取踏频
     */
    public abstract void getCadence();

    /**
     * 调起倒计时
     */
    public abstract void countDown(String param);

    /**
     * 显示分享按钮
     */
    public abstract void showShareBtn(String param);

    /**
     * 隐藏分享按钮
     */
    public abstract void hideShareBtn();

    /**
     * onBackClick改变
     */
    public abstract void backClickChange(String param);

    /**
     * onBackClick恢复
     */
    public abstract void backClickRestore();

    /**
     * 支付宝支付
     */
    public abstract void payWithAlipay(String param);

    /**
     * 显示等待框
     */
    public abstract void showProgress(String param);

    /**
     * 隐藏等待框
     */
    public abstract void hideProgress();

    /**
     * 按路书骑行
     */
    public abstract void goRidingByRoadbook(String param);

    /**
     * 显示消息
     */
    protected abstract void showMsg(String param);

    /**
     * 显示消息框
     */
    protected abstract void showMsgBox(String param);

    /**
     * 跳转登陆页面
     */
    protected abstract void goLogin();

    /**
     * 添加按钮
     */
    protected abstract void addButton(String param);

    /**
     * 删除按钮
     */
    protected abstract void removeButton(String param);

    /**
     * 跳转反馈
     */
    protected abstract void goFeedback();

    /**
     * 聊天
     */
    protected abstract void goTalk(String param);

    /**
     * get GPS
     */
    protected abstract void getGps();

    /**
     * 打电话
     */
    protected abstract void phoneCall(String param);

    /**
     * 扫码
     */
    protected abstract void scan();

    /**
     * 视频播放
     */
    protected abstract void playVideo(String param);
}
