/*
 * Fragment that only inflates the coming_soon layout, keeps it in rootView and returns it, with no
 * views looked up, no listeners and no other state.
 */
package app.ss.multi.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.R;

public class comingsoon extends Fragment {
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coming_soon, container, false);

        return rootView;
    }
}
