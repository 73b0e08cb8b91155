/*
 * Shows a bottom-sheet share dialog with a four-column grid of share targets for the file named by
 * the "KEY_SHARE_FILE_PATH" argument. onCreate runs the overridable configureStyle and
 * initArguments, which builds the target list. onViewCreated attaches an adapter that reads items
 * only through countShareItems and getShareItem. A tapped item either opens the system share sheet
 * for the file or goes to the hosting activity's ShareClickListener, and the dialog closes in
 * every case.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import altitude.config.AppConfig;
import app.util3.AndroidUtils;
import app.util3.CountryUtils;
import app.util3.ShareUtils;

import com.zaltarix.R;
import com.zaltarix.data.ShareBean;
import com.xiwi.shareauth.ShareAuthPlatformType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Bottom-sheet style share dialog with a grid of share targets.
 * Subclasses can override methods to customize items and styling.
 */
public class ShareDialog3 extends  BaseDialogFragment {
    /**
     * Filled by initArguments; onDestroy clears it and sets it to null, and countShareItems then
     * reports 0.
     */
    private List<ShareBean> shareItems;
    private RecyclerView recyclerView;
    private String filePath;
    private Set<String> sharedKeys;
    protected ShareClickListener shareListener;
    private boolean usePackageShare;

    // share type 1: snapshot, 0: more (system share)
    private void addShareItems() {
        // Snapshot always comes first and the system-share item last. The middle holds two
        // platform targets in debug mode and five otherwise, so the grid has 4 or 7 items.
        shareItems.add(createShareBean(R.drawable.share_snapshot, getString(R.string.label_snapshot), 1));

        if (AppConfig.debugMode) {
            shareItems.add(createShareBean(R.drawable.share_facebook, getString(R.string.label_facebook), ShareAuthPlatformType.Facebook.getShareType()));
            shareItems.add(createShareBean(R.drawable.share_twitter, getString(R.string.label_twitter), ShareAuthPlatformType.Twitter.getShareType()));
        } else {
            shareItems.add(createShareBean(R.drawable.share_wechat, getString(R.string.label_wechat), ShareAuthPlatformType.Wechat.getShareType()));
            shareItems.add(createShareBean(R.drawable.share_wxcircle, getString(R.string.label_wxcircle), ShareAuthPlatformType.WechatCircle.getShareType()));
            shareItems.add(createShareBean(R.drawable.share_qq, getString(R.string.label_qq), ShareAuthPlatformType.QQ.getShareType()));
            shareItems.add(createShareBean(R.drawable.share_qqspace, getString(R.string.label_qzone), ShareAuthPlatformType.Qzone.getShareType()));
            shareItems.add(createShareBean(R.drawable.share_weibo, getString(R.string.label_xinlang), ShareAuthPlatformType.Sina.getShareType()));
        }

        shareItems.add(createShareBean(R.drawable.collection_more, getString(R.string.label_more), 0));
    }

    /**
     * Type 0 shares the file through the system sheet with no target package. Type 1 goes straight
     * to the listener. Any other type reaches the listener only if CountryUtils reports that app
     * as installed. When the app is not installed, the dialog still closes without sharing.
     */
    private void onShareItemClicked(ShareBean shareBean,View v) {
        if (usePackageShare) {
            ShareUtils.shareImageFile(getContext(), filePath, shareBean.actPackageName);
        } else {
            switch (shareBean.shareType) {
                case 0:
                    ShareUtils.shareImageFile(getContext(), filePath, null);
                    break;
                case 1:
                    if (shareListener != null) {
                        shareListener.onShareSelected(shareBean);
                    }
                    break;
                default:
                    if (shareListener != null && CountryUtils.checkShareAppInstalled(getContext(), shareBean.shareType)){
                        shareListener.onShareSelected(shareBean);
                    }
                    break;
            }
        }
        dismiss();
    }

    public static ShareDialog3 newInstance(Bundle bundle) {
        ShareDialog3 dialog = new ShareDialog3();

        if (bundle != null) {
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    /**
     * Subclasses can override to initialize arguments.
     */
    protected void initArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Must run before addShareItems, because createShareBean copies filePath into each
            // bean; reversing the order would give every bean a null path.
            filePath = bundle.getString("KEY_SHARE_FILE_PATH");
        }

        shareItems = new ArrayList<>();
        addShareItems();
    }

    /**
     * Subclasses can override to configure dialog style.
     */
    protected void configureStyle() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogStyle);
    }

    /**
     * Subclasses can override to bind items click.
     */
    protected void bindItemClick(ShareViewHolder shareViewHolder, ShareBean shareBean) {
        // Runs on every bind, so a recycled holder's old click handler is replaced with one for
        // its new item.
        shareViewHolder.itemView.setOnClickListener(v -> {
            ShareDialog3.this.onShareItemClicked(shareBean, v);
        });
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        // Checks the activity rather than the context argument, and throws if the activity does
        // not implement ShareClickListener.
        if (getActivity() instanceof ShareClickListener) {
            shareListener = (ShareClickListener)getActivity();
        } else {
            throw  new IllegalStateException("activity没有实现OnShareItemClickListener接口");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both steps run in onCreate, which is before the dialog is built, so the style applies
        // and the list exists before the adapter asks for it.
        configureStyle();
        initArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    public void onDestroy() {
        super.onDestroy();

        shareListener = null;

        if (shareItems != null) {
            shareItems.clear();
            shareItems = null;
        }
        if (sharedKeys != null) {
            sharedKeys.clear();
            sharedKeys = null;
        }
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();

            if (window != null) {
                window.setWindowAnimations(R.style.dialogWindowAnim);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.x = 0;
                wlp.y = AndroidUtils.getScreenHeight(getContext());
                // Unlike the other dialogs, this one sets full width and content height directly
                // on the window attributes.
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.onWindowAttributesChanged(wlp);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.share_items);
        // With four columns, seven items fill two rows, the second holding three.
        GridLayoutManager lyManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        ShareAdapter adapter = new ShareAdapter();

        recyclerView.setLayoutManager(lyManager);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Copies whatever filePath holds when it is called, so later changes to the field do not reach
     * beans already built.
     */
    protected ShareBean createShareBean(int iconResId, String name, int shareType) {
        ShareBean shareBean = new ShareBean();
        shareBean.iconResId = iconResId;
        shareBean.name = name;
        shareBean.shareType = shareType;
        shareBean.filePath = filePath;
        return shareBean;
    }

    protected int countShareItems() {
        return shareItems == null ? 0 : shareItems.size();
    }

    /**
     * Does no bounds check; positions come from the adapter, whose count comes from
     * countShareItems.
     */
    protected ShareBean getShareItem(int position) {
        return shareItems.get(position);
    }

    public interface ShareClickListener {
        void onShareSelected(ShareBean bean);
    }

    private final class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            ShareBean shareBean = getShareItem(position);
            holder.titleView.setText(shareBean.name);
            // A drawable set on the bean takes priority over the resource id.
            if (shareBean.iconDrawable != null) {
                holder.iconView.setImageDrawable(shareBean.iconDrawable);
            } else {
                holder.iconView.setImageResource(shareBean.iconResId);
            }
            bindItemClick(holder, shareBean);
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.share_item, parent, false);
            ShareViewHolder holder = new  ShareViewHolder(viewItem);
            return holder;
        }

        @Override
        public int getItemCount() {
            return countShareItems();
        }
    }

    protected static class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        ShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgIcon);
            titleView = itemView.findViewById(R.id.txtTitle);
        }
    }
}
