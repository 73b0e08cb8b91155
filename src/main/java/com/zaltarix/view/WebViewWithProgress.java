/*
 * Wraps a WebView in a RelativeLayout, with an optional horizontal progress bar on top. The
 * two-argument constructor reads the progress style and height from XML attributes before
 * initViews runs, because initViews uses them to decide whether to add the bar. Callers reach the
 * web view and the bar through the getters and drive the bar's progress themselves.
 */
package com.zaltarix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltarix.R;

public class WebViewWithProgress extends RelativeLayout {

    /**
     * Used as a raw pixel value, because it is the fallback passed to getDimensionPixelSize.
     */
    public static int DEFAULT_PROGRESS_HEIGHT=4;

    public enum ProgressStyle {
        Horizontal,
        Circle,
    }

    private WebView webView = null;
    private ProgressBar progressBar = null;
    /**
     * No code shown here ever creates this view, so its getter returns null.
     */
    private RelativeLayout progressBarCircle = null;

    /**
     * Stored as the enum's ordinal, so the progressStyle attribute's integer values must follow
     * the enum order: Horizontal first, then Circle.
     */
    private int progressStyle=ProgressStyle.Horizontal.ordinal();
    private int progressHeight=DEFAULT_PROGRESS_HEIGHT;

    /**
     * Kept because initViews builds its child views with this context.
     */
    private Context context;

    public WebViewWithProgress(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.WebViewWithProgress);
        progressStyle=array.getInt(R.styleable.WebViewWithProgress_progressStyle,ProgressStyle.Horizontal.ordinal());
        progressHeight=array.getDimensionPixelSize(R.styleable.WebViewWithProgress_progressHeight,DEFAULT_PROGRESS_HEIGHT);
        array.recycle();

        initViews();
    }

    private void initViews(){
        webView=new WebView(context);
        LayoutParams lp1= new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The web view is added first so the progress bar, added later, is drawn over its top
        // edge.
        addView(webView,lp1);

        // Only the horizontal style creates a bar; for the Circle style getProgressBar_ returns
        // null.
        if(progressStyle==ProgressStyle.Horizontal.ordinal()){
            progressBar=(ProgressBar)LayoutInflater.from(context).inflate(R.layout.layout_web_progress,null);
            // The bar runs from 0 to 100, matching the range of page-load percentages, and starts
            // empty.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // The bar fills the width and is as tall as progressHeight, in pixels.
            LayoutParams lp2= new LayoutParams(LayoutParams.MATCH_PARENT,progressHeight);
            addView(progressBar,lp2);
        }
    }

    public ProgressBar getProgressBar_() {
        return progressBar;
    }

    public RelativeLayout getProgressBar_circle() {
        return progressBarCircle;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public WebView getWebView() {
        return webView;
    }
}
