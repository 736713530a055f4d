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
 * Drop-down of an AutoCompleteTextView listing company names. Typed text keeps the names that
 * contain it, and picking a row puts the name in the field.
 */
public class suggestion_adapter_name extends BaseAdapter implements Filterable {

    Context context;
    int layout;
    List<String> companyNames;
    /**
     * The names on display.
     */
    List<String> shown;
    Filter filter;

    public suggestion_adapter_name(Context context, int layout, List<String> companyNames) {
        this.context = context;
        this.layout = layout;
        // A copy: the caller clears and refills its list on every reply, while the filter reads
        // this one on its own thread.
        this.companyNames = new ArrayList<>(companyNames);
        this.shown = new ArrayList<>(companyNames);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            // Rows of this adapter carry no mobile number.
            convertView.findViewById(R.id.tv_suggestion_mobile).setVisibility(View.GONE);
        }
        TextView company = (TextView) convertView.findViewById(R.id.tv_suggestion_company);
        company.setText(shown.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                    List<String> matches = new ArrayList<>();
                    for (String name : companyNames) {
                        if (name.toLowerCase().contains(typed)) {
                            matches.add(name);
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
                    shown = (List<String>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
