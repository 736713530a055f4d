/*
 * Supplies spinner rows for a list of operator maps, showing each map's operatorName. getView
 * refills a recycled row when the spinner passes one and inflates a new one otherwise. getItem
 * returns the whole map and getItemId returns the position itself.
 */
package app.ss.multi.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ss.multi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner adapter over the operator rows the recharge screens read from the local DB. Each row
 * shows its operatorName; position i is row i of the list.
 */
public class operator_adapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> operatorList;
    LayoutInflater inflater;

    public operator_adapter(Context context, ArrayList<HashMap<String, String>> operatorList) {
        this.context = context;
        this.operatorList = operatorList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return operatorList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the full map rather than the name, so a selection listener can read any key of
        // the chosen operator.
        return operatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available. Otherwise the old row is reused,
        // which is why the name is set again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_operator_adapter, parent, false);
        }
        TextView operatorName = convertView.findViewById(R.id.operator_name);
        operatorName.setText(operatorList.get(position).get("operatorName"));
        return convertView;
    }
}
