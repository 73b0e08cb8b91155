/*
 * Shows call participants as a grid of cells, each a quarter of the screen wide. A member with
 * user info shows a nickname, an avatar, an action icon, and a border when it is the creator. A
 * member without user info is a placeholder whose action value picks an add or recall image. Taps
 * go to a LoadMoreAdapter.OnItemClickListener with the position, and notifyMemberChanged redraws a
 * single cell by account.
 */
package app.recycler2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.CallData;
import com.zaltarix.data.MemberModel;
import com.zaltarix.view.CircleImageView;

import java.util.List;

import com.bumptech.glide.Glide;
import app.util3.AndroidUtils;

public class MemberGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LoadMoreAdapter.OnItemClickListener listener;
    private List<MemberModel> members;

    public MemberGridAdapter(Context context, List<MemberModel> members) {
        this.members = members;
        this.context = context;
    }

    private void dispatchClick(int position, View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, position);
        }
    }

    public void setOnItemClickListener(LoadMoreAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only the first member whose account matches, and does nothing if none does.
     * TextUtils.equals treats two nulls as equal, so a null account matches a member whose account
     * is null.
     */
    public void notifyMemberChanged(String account) {

        for (int i = 0; i < members.size(); i++) {
            MemberModel memberModel = members.get(i);

            if (TextUtils.equals(memberModel.account, account)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MemberGridViewHolder gridViewHolder = (MemberGridViewHolder) holder;
        MemberModel member = members.get(position);
        CallData.SimpleUserInfo simpleUserInfo = member.roomMember;

        if (simpleUserInfo != null) {
            String nick = simpleUserInfo.getNick();

            if (TextUtils.isEmpty(nick)) {
                gridViewHolder.nameView.setText("");
            } else {
                gridViewHolder.nameView.setText(nick);
            }

            // An action of 0 hides the icon and any other value shows it. The icon's selected
            // state follows isSelected.
            if (member.action == 0) {
                gridViewHolder.actionIcon.setVisibility(View.GONE);
            } else {
                gridViewHolder.actionIcon.setVisibility(View.VISIBLE);
            }

            gridViewHolder.actionIcon.setSelected(member.isSelected);

            // Creators get a 5-wide border; others are reset to no border and a transparent color,
            // so a recycled cell does not keep a creator's ring.
            if (member.isCreator) {
                gridViewHolder.avatarView.setBorderWidth(5);
                gridViewHolder.avatarView.setBorderColor(Color.parseColor("#40BDEE"));
            } else {
                gridViewHolder.avatarView.setBorderWidth(0);
                gridViewHolder.avatarView.setBorderColor(Color.TRANSPARENT);
            }

            // The default avatar shows while loading and also if the load fails; the image is
            // center-cropped into the circle.
            Glide.with(context)
                    .load(simpleUserInfo.getAvatar())
                    .placeholder(R.drawable.default_avatar_2)
                    .error(R.drawable.default_avatar_2)
                    .dontAnimate()
                    .centerCrop()
                    .into(gridViewHolder.avatarView);
        } else {
            // Placeholder cells never have a border.
            gridViewHolder.avatarView.setBorderWidth(0);
            gridViewHolder.avatarView.setBorderColor(Color.TRANSPARENT);

            // Glide.clear cancels any pending avatar load for this recycled view so it cannot
            // later overwrite the static image. Action 2 shows the add image and action 1 shows
            // the recall image.
            if (2 == member.action) {
                gridViewHolder.actionIcon.setVisibility(View.GONE);
                gridViewHolder.nameView.setText("");
                Glide.clear(gridViewHolder.avatarView);
                gridViewHolder.avatarView.setImageResource(R.drawable.call_add);
            } else if (1 == member.action) {
                gridViewHolder.actionIcon.setVisibility(View.GONE);
                gridViewHolder.nameView.setText("");
                Glide.clear(gridViewHolder.avatarView);
                gridViewHolder.avatarView.setImageResource(R.drawable.call_recall);
            }
        }

        // The click reports the position captured at this bind.
        gridViewHolder.itemView.setOnClickListener((v) -> dispatchClick(position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_member_grid_item, parent, false);

        // The cell width is a quarter of the screen width, with integer division; a 1080 px screen
        // gives 270 px cells. The layout params are non-null because the view is inflated against
        // the parent.
        int screenWidth = AndroidUtils.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = screenWidth / 4;
        view.setLayoutParams(layoutParams);

        return new MemberGridViewHolder(view);
    }

    private static class MemberGridViewHolder extends RecyclerView.ViewHolder {
        ImageView actionIcon;
        CircleImageView avatarView;
        TextView nameView;

        MemberGridViewHolder(View itemView) {
            super(itemView);

            actionIcon = (ImageView) itemView.findViewById(R.id.member_delete);
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_nick_name);

        }
    }
}
