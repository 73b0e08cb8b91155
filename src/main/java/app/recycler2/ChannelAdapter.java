/*
 * Displays a list of channel entries, each row showing a name, an optional value, a check mark
 * when the entry is selected, and a divider between rows. The caller supplies the list and two
 * optional listeners. Binding reads each ChannelBean and reports clicks and long presses by
 * adapter position. setHideIndicator only affects rows bound after it is called, so visible rows
 * change only once the caller notifies the adapter.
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

import com.zaltarix.R;
import com.zaltarix.data.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 信道
 *
 */

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnChannelClickListener clickListener;
    private OnChannelLongClickListener longClickListener;
    private List<ChannelBean> channels;
    /**
     * When true, every bound row hides its value text.
     */
    private boolean hideIndicator;

    /**
     * A null list is replaced by an empty one so getItemCount never dereferences null. A non-null
     * list is kept by reference, so the caller's later changes show up after a notify call.
     */
    public ChannelAdapter(Context context, List<ChannelBean> channels) {
        this.inflater = LayoutInflater.from(context);

        if (channels == null) {
            this.channels = new ArrayList<>();
        } else {
            this.channels = channels;
        }
    }

    public void setHideIndicator(boolean hide) {
        this.hideIndicator = hide;
    }

    public void setOnItemClickListener(OnChannelClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnChannelLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChannelBean channel = channels.get(position);
        final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;

        // Visibility is set in both branches because holders are recycled, and a row must not
        // inherit the hidden or shown state of the channel it showed before.
        if (hideIndicator) {
            channelHolder.valueView.setVisibility(View.GONE);
        } else {
            channelHolder.valueView.setVisibility(View.VISIBLE);
        }

        channelHolder.checkIcon.setVisibility(channel.isSelected ? View.VISIBLE : View.GONE);
        // Both texts are cleared first so that a recycled row whose new channel has an empty name
        // or value does not keep the previous channel's text.
        channelHolder.nameView.setText("");
        channelHolder.valueView.setText("");

        if (!TextUtils.isEmpty(channel.channelName)) {
            channelHolder.nameView.setText(channel.channelName);
        }

        if (!TextUtils.isEmpty(channel.channelValue)) {
            channelHolder.valueView.setText(channel.channelValue);
        }

        // The last row hides its divider; with three channels, only position 2 has no divider.
        if (position == getItemCount() - 1) {
            channelHolder.divider.setVisibility(View.GONE);
        } else {
            channelHolder.divider.setVisibility(View.VISIBLE);
        }

        // The position captured at bind time is the one reported; each bind replaces the listener,
        // so a recycled row reports its new position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                }
                // Returning false leaves the long press unconsumed, so the click listener can also
                // fire when the touch ends.
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View channelView;
        RecyclerView.ViewHolder holder;

        // View type 2 inflates the title layout. Every other type gets the channel row, which is
        // the holder type onBindViewHolder casts to.
        if (viewType == 2) {
            channelView = inflater.inflate(R.layout.layout_channel_title, parent, false);
            holder = new ChannelTitleHolder(channelView);
        } else {
            channelView = inflater.inflate(R.layout.layout_channel_item, parent, false);
            holder = new ChannelViewHolder(channelView);
        }

        return holder;
    }

    /**
     * Holds the title and subtitle views of the title layout; onBindViewHolder does not fill them.
     */
    private static class ChannelTitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        ChannelTitleHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.channel_title);
            subtitleView = (TextView) itemView.findViewById(R.id.channel_subtitle);
        }
    }

    private static class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        ImageView checkIcon;
        View divider;

        ChannelViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.channel_name);
            valueView = (TextView) itemView.findViewById(R.id.channel_value);
            checkIcon = (ImageView) itemView.findViewById(R.id.channel_check);
            divider = itemView.findViewById(R.id.slide_divider);
        }
    }

    public interface OnChannelClickListener {
        void onItemClick(int position);
    }

    public interface OnChannelLongClickListener {
        void onItemLongClick(int position);
    }
}
