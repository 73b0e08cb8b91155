/*
 * Renders an alphabetical country list for the dialing code picker. Each row shows a country name,
 * its "+" zone code, a letter header on the first row of each letter, and a divider between rows
 * of the same letter. findPositionByLetter and letterAt work together to decide headers and
 * dividers. A tap returns the chosen name and code as the result of the hosting
 * NationalAreaActivity and closes it.
 */
package app.recycler2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.CountryBean;
import com.zaltarix.ui.login.NationalAreaActivity;

import app.util3.ClickThrottle;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {
    private Context context;
    /**
     * The index of the row whose name is drawn in the theme color. It is set only by the
     * constructor.
     */
    private int selectedIndex;
    private ArrayList<CountryBean> countries;

    public CountryCodeAdapter(Context context, ArrayList<CountryBean> countries, int select) {
        this.context = context;
        this.countries = countries;
        this.selectedIndex = select;
    }

    /**
     * Scans linearly and returns the first index whose first letter, uppercased, equals the given
     * character, or -1 if none does; empty letters are skipped. For letters A, A, B and 'B', it
     * returns 2.
     */
    private int findPositionByLetter(int letterChar) {
        int count = getItemCount();

        for (int i = 0; i < count; i++) {
            String firstChar = countries.get(i).getFirstLeter();

            if (TextUtils.isEmpty(firstChar)) {
                continue;
            }

            if (firstChar.toUpperCase().charAt(0) == letterChar) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Maps a row's first letter to its section character. Anything that is not exactly one
     * uppercase A–Z letter, such as "ab" or "1", becomes '#'.
     */
    private int letterAt(int position) {
        String letter = countries.get(position).getFirstLeter();

        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }

        return letter.charAt(0);
    }

    public ArrayList<CountryBean> getCountries() {
        return countries;
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, int position) {
        final CountryBean country = countries.get(position);

        // A header shows only on the first row of its letter. For letters A, A, B, rows 0 and 2
        // get headers and row 1 does not. Each bind scans from the start, so the cost grows with
        // the size of the list.
        if (position != findPositionByLetter(letterAt(position))) {
            holder.letterHeader.setVisibility(View.GONE);
        } else {
            holder.letterView.setText(country.getFirstLeter());
            holder.letterHeader.setVisibility(View.VISIBLE);
        }

        // The divider shows only when the next row has the same letter, so the last row of each
        // section and of the list has none. For A, A, B, only row 0 gets a divider.
        if (position + 1 < countries.size()) {
            int letterChar = letterAt(position + 1);

            if (country.getFirstLeter().toUpperCase().charAt(0) == letterChar) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        holder.ruleView.setText(countries.get(position).getRule());
        holder.zoneView.setText("+" + countries.get(position).getZone());

        // Both colors are set explicitly so that a recycled row loses the highlight when it is no
        // longer the selected index.
        if (selectedIndex == position) {
            holder.ruleView.setTextColor(context.getResources().getColor(R.color.apptheme_primary_color));
        } else {
            holder.ruleView.setTextColor(context.getResources().getColor(R.color.text_color_1));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps that fall within the throttle's window are dropped.
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("COUNTRY_NAME", country.getRule());
                intent.putExtra("COUNTRY_CODE", country.getZone());
                // The context must be a NationalAreaActivity, otherwise this cast throws. The name
                // and code are sent back under COUNTRY_NAME and COUNTRY_CODE.
                NationalAreaActivity activity = (NationalAreaActivity) context;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contry_item, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView ruleView;
        TextView zoneView;
        TextView letterView;
        LinearLayout letterHeader;
        RelativeLayout itemLayout;
        private View divider;

        CountryViewHolder(View view) {
            super(view);

            ruleView = (TextView) view.findViewById(R.id.country_name);
            zoneView = (TextView) view.findViewById(R.id.country_code);
            letterView = (TextView) view.findViewById(R.id.bar_text);
            letterHeader = (LinearLayout) view.findViewById(R.id.section_bar);
            itemLayout = (RelativeLayout) view.findViewById(R.id.line);
            divider = view.findViewById(R.id.country_divider);
        }
    }
}
