/*
 * Lists zones from a list of maps with zone_name and zone_code keys and reports a tapped zone to
 * the host activity. Each bind fills the name and code TextViews and sets a listener on the row
 * container. The listener passes the zone's code to Browse_Plans.zoneSelected. The context given
 * to the constructor must be a Browse_Plans, or the cast in the listener throws when a row is
 * tapped.
 */
package app.ss.multi.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Zone list shown by State_code_list. A row click hands its zone_code to the host Browse_Plans,
 * which then loads the plans of that zone.
 */
public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> zoneList;

    public state_code(Context context, ArrayList<HashMap<String, String>> zoneList) {
        this.context = context;
        this.zoneList = zoneList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout zoneRow;
        TextView zoneName, zoneCode;

        public MyViewHolder(View itemView) {
            super(itemView);
            zoneRow = itemView.findViewById(R.id.zone_row);
            zoneName = itemView.findViewById(R.id.zone_name);
            zoneCode = itemView.findViewById(R.id.zone_code);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_state_code, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the listener can capture this position's map. Because the listener is
        // replaced on every bind, a recycled row reports the zone it currently shows.
        final HashMap<String, String> zone = zoneList.get(position);
        holder.zoneName.setText(zone.get("zone_name"));
        // The code is displayed here and also read again from the map when the row is tapped.
        holder.zoneCode.setText(zone.get("zone_code"));
        holder.zoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Browse_Plans) context).zoneSelected(zone.get("zone_code"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return zoneList.size();
    }
}
