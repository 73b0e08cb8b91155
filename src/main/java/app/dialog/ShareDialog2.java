/*
 * Supplies ShareDialog3 with its style, its share items and its item-click behavior. initArguments
 * reads the share text from the arguments and rebuilds the item list, whose first two entries
 * depend on AppConfig.debugMode. A click copies the share text into the chosen ShareBean, hands it
 * to shareListener and then dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import altitude.config.AppConfig;
import com.zaltarix.data.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends ShareDialog3 {

    /**
     * Empty string when newInstance got no text.
     */
    private String shareText;
    private List<ShareBean> shareItems2;

    @Override
    protected void configureStyle() {
        setStyle(DialogFragment.STYLE_NO_FRAME, 2131951899);
    }

    @Override
    protected void bindItemClick(ShareViewHolder vh, ShareBean item) {
        vh.itemView.setOnClickListener(view -> onShareItemClicked(item, view));
    }

    private void onShareItemClicked(ShareBean item, View view) {
        if (shareListener != null) {
            // The clicked ShareBean itself is changed, so it carries the text to the listener.
            item.shareText = shareText;
            shareListener.onShareSelected(item);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }

    private void addShareItems2() {
        // With debugMode off the list gets types 0 and 1; with it on, types 2 and 3. Types 4 and 5
        // are always appended, giving four items either way.
        if (!AppConfig.debugMode) {
            shareItems2.add(createShareBean(2131231346, getString(2131886742), 0));
            shareItems2.add(createShareBean(2131231135, getString(2131886554), 1));
        } else {
            shareItems2.add(createShareBean(2131231013, getString(2131886343), 2));
            shareItems2.add(createShareBean(2131231309, getString(2131886659), 3));
        }
        shareItems2.add(createShareBean(2131231158, getString(2131886610), 4));
        shareItems2.add(createShareBean(2131231157, getString(2131886274), 5));
    }

    @Override
    protected ShareBean getShareItem(int position) {
        // Relies on initArguments having built the list; countShareItems reports 0 before that.
        return shareItems2.get(position);
    }

    @Override
    protected int countShareItems() {
        return shareItems2 != null ? shareItems2.size() : 0;
    }

    @Override
    protected ShareBean createShareBean(int iconResId, String name, int type) {
        ShareBean item = new ShareBean();
        item.iconResId = iconResId;
        item.name = name;
        item.shareType = type;
        return item;
    }

    @Override
    protected void initArguments() {
        Bundle bundle = getArguments();
        this.shareText = "";
        if (bundle != null) {
            this.shareText = bundle.getString("KEY_SHARE_TEXT", "");
        }
        // A fresh list on each call, so running initArguments again replaces the entries instead
        // of duplicating them.
        shareItems2 = new ArrayList<>();
        addShareItems2();
    }

    public static ShareDialog2 newInstance(String shareText) {
        ShareDialog2 d = new ShareDialog2();
        // Null or empty text sets no arguments, which initArguments reads as "".
        if (!TextUtils.isEmpty(shareText)) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SHARE_TEXT", shareText);
            d.setArguments(bundle);
        }
        return d;
    }
}
