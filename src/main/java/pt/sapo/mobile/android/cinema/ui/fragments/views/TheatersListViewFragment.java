/*
 * Shows the theaters tab through a theater adapter that uses the controller's row layout.
 * populateArgs always returns null, so taps carry no arguments bundle.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;

import java.util.ArrayList;

import pt.sapo.mobile.android.cinema.ui.adapters.TheaterListAdapter;

public class TheatersListViewFragment extends TabListContentFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new TheaterListAdapter(getActivity(), getController().getViewFragmentLayoutResId(), new ArrayList<>(), this));
    }

    @Override
    public Bundle populateArgs(Object object){
        return null;
    }


}
