package app.ss.multi.adapters.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.R;

import java.util.List;

/**
 * Drop-down of an AutoCompleteTextView listing company names. Typed text keeps the names that
 * contain it, and picking a row puts the name in the field.
 */
public class suggestion_adapter_name extends suggestion_adapter {

    public suggestion_adapter_name(Context context, int layout, List<String> companyNames) {
        // The name stands in the place of the mobile number: it is what is matched and put in
        // the field.
        super(context, layout, companyNames, companyNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Rows of this adapter carry no mobile number.
        row.findViewById(R.id.tv_suggestion_mobile).setVisibility(View.GONE);
        return row;
    }
}
