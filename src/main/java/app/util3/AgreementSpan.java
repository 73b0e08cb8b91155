/*
 * Makes a span of text open a page in WebViewActivity when tapped: the user agreement for type 1
 * or the privacy policy for type 2. The page is Chinese or English depending on the device locale.
 * With no network it shows a failure toast instead, and any other type does nothing.
 */
package app.util3;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.ui.html.WebViewActivity;

/**
 * 协议点击事件
 *
 */
public class AgreementSpan extends ClickableSpan {
    /**
     * Set once by the constructor; only 1 and 2 lead anywhere.
     */
    private int type =0;

    public AgreementSpan(int tp) {
        type = tp;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The network check comes first, so no activity is started while offline.
        if (!NetworkUtils.isNetworkAvailable(SkiApplication.appContext)) {
            Context context = SkiApplication.appContext;
            ToastUtils.showToast(context, context.getString(R.string.open_web_failure));
            return;
        }

        if (type == 1){//用户协议
            Intent intent = new Intent(SkiApplication.appContext, WebViewActivity.class);
            // NEW_TASK is required because the start comes from the application context rather
            // than an Activity, which Android otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = LocaleUtils.isChinese(SkiApplication.appContext)
                    ? "https://resources.vendor.example/app/skiing/SkiApp_cn.html" :
                    "https://resources.vendor.example/app/skiing/SkiApp_en.html";
            // Both branches put the same three extras and differ only in the pair of page
            // addresses.
            intent.putExtra("KEY_START_FROM_WEB_VIEW", true);
            intent.putExtra("add_lg", false);
            intent.putExtra("url", url);

            SkiApplication.appContext.startActivity(intent);
        }else if(type == 2){//隐私政策
            Intent intent = new Intent(SkiApplication.appContext, WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = LocaleUtils.isChinese(SkiApplication.appContext)
                    ? "https://resources.vendor.example/html/skiing_privacy.v0.1.html" :
                    "https://resources.vendor.example/html/skiing_en.v0.1.html";
            intent.putExtra("KEY_START_FROM_WEB_VIEW", true);
            intent.putExtra("url", url);
            intent.putExtra("add_lg", false);

            SkiApplication.appContext.startActivity(intent);
        }
    }

    /**
     * Left empty so ClickableSpan's default link colour and underline are not applied; the text
     * keeps the style around it.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {

    }
}
