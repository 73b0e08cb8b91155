/*
 * Lists chat room members, each row showing a nickname, a Glide-loaded avatar, a badge and a
 * divider. The list is held as given and read on every bind, so the caller must notify the adapter
 * after changing it. Each holder keeps its avatar both as a strong field and behind a weak
 * reference, and binding reads it through the weak reference.
 */
package app.recycler2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltarix.R;
import com.zaltarix.view.CircleImageView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChatRoomMember> members;
    private Context context;

    public ChatMemberAdapter(Context context, List<ChatRoomMember> members) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatRoomMember member = members.get(position);
        ChatMemberViewHolder viewHolder = (ChatMemberViewHolder) holder;
        // The nickname and avatar URL come straight from the chat room SDK's member object.
        String nick = member.getNick();

        // An empty or null nickname is shown as blank text, so a recycled row never keeps the
        // previous member's name.
        if (TextUtils.isEmpty(nick)) {
            viewHolder.nickView.setText("");
        } else {
            viewHolder.nickView.setText(nick);
        }

        // If the weak reference has been cleared, it is rebuilt from the holder's strong
        // avatarView field, so Glide is always given the row's own avatar view.
        CircleImageView avatarView = viewHolder.avatarRef.get();

        if (avatarView == null) {
            viewHolder.avatarRef = new WeakReference<>(viewHolder.avatarView);
            avatarView = viewHolder.avatarRef.get();
        }

        // Animation is disabled for the load. If loading fails, the default avatar drawable is
        // shown instead.
        Glide.with(context).load(member.getAvatar())
                .dontAnimate()
                .error(R.drawable.default_avatar_2)
                .into(avatarView);

        // The badge is hidden for every member on every bind.
        viewHolder.badgeView.setVisibility(View.GONE);

        // The last row hides its divider; with four members, only position 3 has none.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_chatroom_member_item, parent, false);
        return new ChatMemberViewHolder(view);
    }

    private static class ChatMemberViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView nickView;
        ImageView badgeView;
        CircleImageView avatarView;
        WeakReference<CircleImageView> avatarRef;

        ChatMemberViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.slide_divider);
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            nickView = (TextView) itemView.findViewById(R.id.user_name);
            badgeView = (ImageView) itemView.findViewById(R.id.member_badge);
            avatarRef = new WeakReference<>(avatarView);
        }
    }
}
