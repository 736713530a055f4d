package app.ss.multi.adapters.others;

import android.content.Context;

import app.ss.multi.adapters.Retailer.complain_retailer_adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the complaint list of the other roles; the rows are the retailer's complaint rows.
 */
public class complain_other_adapter extends complain_retailer_adapter {

    public complain_other_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        super(context, list);
    }
}
