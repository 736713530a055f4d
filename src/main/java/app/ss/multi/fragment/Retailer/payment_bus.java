/*
 * Inflates the payment layout and returns it as the fragment's view; it reads no data, attaches no
 * listeners and keeps no state beyond the root view.
 */
package app.ss.multi.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.R;

public class payment_bus extends Fragment{
    public payment_bus() {

    }
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.payment, container, false);
        return rootView;
    }
}
