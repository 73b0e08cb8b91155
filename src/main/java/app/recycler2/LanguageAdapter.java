/*
 * Lists selectable languages, with a check mark on selected entries and a divider between rows.
 * Taps are reported through LoadMoreAdapter's listener interface with the tapped view and its
 * position. Selection state comes from each LanguageBean, so the caller must update the beans and
 * notify the adapter to move the check.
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
import com.zaltarix.data.LanguageBean;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LoadMoreAdapter.OnItemClickListener listener;
    private List<LanguageBean> languages;

    public LanguageAdapter(Context context, List<LanguageBean> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setOnItemClickListener(LoadMoreAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached without a list.
        return languages == null ? 0 : languages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
        LanguageBean languageBean = languages.get(position);

        // Unselected rows clear the image so that a recycled row does not keep the previous row's
        // check mark.
        if (languageBean.isSelected) {
            languageHolder.checkIcon.setImageResource(R.drawable.bbs_deal_ing);
        } else {
            languageHolder.checkIcon.setImageDrawable(null);
        }

        // The last row hides its divider; with three languages, position 2 has none.
        if (position == getItemCount() - 1) {
            languageHolder.divider.setVisibility(View.GONE);
        } else {
            languageHolder.divider.setVisibility(View.VISIBLE);
        }

        languageHolder.nameView.setText(languageBean.name);

        // Only onItemClick is invoked here. The position captured at bind time is the one
        // reported.
        languageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(v, position);
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_language_item, parent, false);
        return new LanguageViewHolder(view);
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkIcon;
        View divider;

        LanguageViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.language_name);
            checkIcon = (ImageView) itemView.findViewById(R.id.language_check);
            divider = itemView.findViewById(R.id.language_divider);
        }
    }
}
