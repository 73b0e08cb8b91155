/*
 * Binds a list of key labels to a keypad grid and forwards each key tap to one listener that is
 * set after construction. onBindViewHolder fills each inflated key with its text, adds a delete
 * icon at position 11 only, and attaches a click handler. Taps are ignored until setListener is
 * called.
 */
package app.recycler2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;

import java.util.List;

/**
 * The 12 keys of the team-code keypad (3 columns): position 10 is the 0 key, position 11 deletes.
 * A click reports the position as the key code and the key's label as its digit.
 */
public class KeypadAdapter extends RecyclerView.Adapter<KeypadAdapter.KeyViewHolder> {
    private final List<String> labels;
    private final Context context;
    private KeypadListener listener;

    public KeypadAdapter(List<String> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    public void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_keypad_item, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        // Position 10 always shows "0" whatever its label, and the other keys show their label.
        // Reaching positions 10 and 11 therefore needs at least 12 labels.
        holder.keyText.setText(position == 10 ? "0" : labels.get(position));
        // Resource 0 clears the icon, so a recycled holder that once showed the delete key does
        // not keep it.
        holder.keyIcon.setImageResource(position == 11 ? R.drawable.ic_key_delete : 0);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is captured at bind time. The reported digit is the list's label,
                // not the shown text, so at position 10 it is labels.get(10).
                listener.onKeyClick(position, labels.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        final TextView keyText;
        final ImageView keyIcon;

        KeyViewHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.tv_key);
            keyIcon = itemView.findViewById(R.id.iv_key);
        }
    }

    public interface KeypadListener {
        void onKeyClick(int keyCode, String digit);
    }
}
