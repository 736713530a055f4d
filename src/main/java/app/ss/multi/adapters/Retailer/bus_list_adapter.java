package app.ss.multi.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.Retailer.bus_details;

/**
 * Bus search results. bus_list passes no data, so every row is the same sample bus from the row
 * layout; a tap on a row opens the seat picker.
 */
public class bus_list_adapter extends RecyclerView.Adapter<bus_list_adapter.ViewHolder> {

    /**
     * Number of sample rows shown.
     */
    private static final int SAMPLE_ROWS = 10;

    Context context;

    public bus_list_adapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_bus_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) context).load_fragment(new bus_details());
            }
        });
    }

    @Override
    public int getItemCount() {
        return SAMPLE_ROWS;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
