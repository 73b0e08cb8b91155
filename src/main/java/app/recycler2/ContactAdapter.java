/*
 * Shows contacts as rows with a name and a mobile number, and reports taps and long presses to a
 * single listener by position. The list is held by reference and read on each bind, so the caller
 * must notify the adapter after changing it. Without a listener, both gestures are ignored and the
 * long press is left unconsumed.
 */
package app.recycler2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ContactData> contacts;
    private OnContactClickListener listener;
    private final LayoutInflater inflater;

    public ContactAdapter(Context context, List<ContactData> contacts) {
        this.contacts = contacts;
        // The inflater is created once from the given context and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContactData contact = contacts.get(position);
        ContactViewHolder viewHolder = (ContactViewHolder) holder;

        // Both texts are overwritten on every bind, so a recycled row shows only the current
        // contact's values.
        viewHolder.mobileView.setText(contact.getMobile());
        viewHolder.nameView.setText(contact.getName());

        // Each bind replaces both listeners, so a recycled row reports the position it is
        // currently bound to rather than an earlier one.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (listener != null) {
                    listener.onContactLongClick(position);
                }

                // The long press is consumed when a listener is set, so onContactClick does not
                // also fire.
                return listener != null;
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is forwarded only when a listener is set; otherwise nothing happens.
                if (listener != null) {
                    listener.onContactClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_contacts_item, parent, false);
        return new ContactViewHolder(view);
    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView mobileView;

        ContactViewHolder(View parent) {
            super(parent);

            nameView = (TextView) parent.findViewById(R.id.contact_name);
            mobileView = (TextView) parent.findViewById(R.id.contact_mobile);
        }
    }

    /**
     * A single listener receives both gestures. Callers get only a position and must look up the
     * contact in the list they passed in.
     */
    public interface OnContactClickListener {
        void onContactClick(int position);

        void onContactLongClick(int position);
    }
}
