package app.ss.multi.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.ss.multi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of an AutoCompleteTextView: each row shows a mobile number with its company name.
 * Typed text keeps the rows whose number or name contains it, and picking a row puts the number
 * in the field.
 */
public class suggestion_adapter extends BaseAdapter implements Filterable {

    Context context;
    int layout;
    List<String> mobiles, companyNames;
    /**
     * Positions in mobiles / companyNames of the rows on display.
     */
    List<Integer> shown = new ArrayList<>();
    Filter filter;

    public suggestion_adapter(Context context, int layout, List<String> mobiles, List<String> companyNames) {
        this.context = context;
        this.layout = layout;
        // Copies: the callers clear and refill their lists on every reply, while the filter reads
        // these on its own thread.
        this.mobiles = new ArrayList<>(mobiles);
        this.companyNames = new ArrayList<>(companyNames);
        for (int i = 0; i < this.mobiles.size(); i++) {
            shown.add(i);
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return mobiles.get(shown.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        int index = shown.get(position);
        TextView mobile = convertView.findViewById(R.id.tv_suggestion_mobile);
        TextView company = convertView.findViewById(R.id.tv_suggestion_company);
        mobile.setText(mobiles.get(index));
        company.setText(companyNames.get(index));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                    List<Integer> matches = new ArrayList<>();
                    for (int i = 0; i < mobiles.size(); i++) {
                        if (mobiles.get(i).toLowerCase().contains(typed)
                                || companyNames.get(i).toLowerCase().contains(typed)) {
                            matches.add(i);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<Integer>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // getItem returns the mobile number, which is what goes into the field.
                    return (String) resultValue;
                }
            };
        }
        return filter;
    }
}
