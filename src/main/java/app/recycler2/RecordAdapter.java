/*
 * Supplies the data rows of a LoadMoreAdapter from a list of ride records, each row showing a
 * start time and a distance. The superclass asks for the row count, view holders and binding
 * through the three overrides. It also holds the context and the item click listener that these
 * use.
 */
package app.recycler2;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.RecordItemBean;

import java.util.List;

import app.util3.NumberFormatUtils;

/**
 * The ride list's rows (start time and distance) with the load-more footer; a tap opens a ride,
 * a long press offers to delete it.
 */
public class RecordAdapter extends LoadMoreAdapter {
    private final List<RecordItemBean> records;

    public RecordAdapter(Context context, RecyclerView recyclerView, List<RecordItemBean> records) {
        super(context, recyclerView);
        this.records = records;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_record_item, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordItemBean item = records.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_record_time))
                .setText(DateFormat.format("yyyy-MM-dd HH:mm", item.startTime * 1000));
        ((TextView) holder.itemView.findViewById(R.id.tv_record_distance))
                .setText(NumberFormatUtils.formatTwoDecimals(item.dis) + context.getString(R.string.unit_km));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // getAdapterPosition is read at tap time, so the reported position follows later
                // inserts and removals rather than the position that was bound.
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so the ordinary click does not fire as well.
            return true;
        });
    }

    @Override
    protected int getDataCount() {
        // A null list counts as empty.
        return records == null ? 0 : records.size();
    }
}
