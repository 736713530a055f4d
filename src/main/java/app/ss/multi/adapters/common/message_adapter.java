/*
 * Shows one row per message from a list of maps, reading notificationId, addDate and notification.
 * The ViewHolder caches the three TextViews when a row is inflated, and onBindViewHolder fills
 * them from the map at that position. The row count follows the list size, so an empty list shows
 * no rows.
 */
package app.ss.multi.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ss.multi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the message (notification) history.
 */
public class message_adapter extends RecyclerView.Adapter<message_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public message_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_message_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All three fields are set on each bind, so a recycled row never keeps text from an
        // earlier message.
        HashMap<String, String> item = list.get(position);
        holder.notificationId.setText(item.get("notificationId"));
        holder.addDate.setText(item.get("addDate"));
        holder.notification.setText(item.get("notification"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView notificationId, addDate, notification;

        /**
         * The lookups run only when a row is inflated.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            notificationId = itemView.findViewById(R.id.tv_notification_id);
            addDate = itemView.findViewById(R.id.tv_add_date);
            notification = itemView.findViewById(R.id.tv_notification);
        }
    }
}
