/*
 * Abstract list-content base that adds no behaviour yet; onViewCreated only delegates to
 * ListContentFragment.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.view.View;

public abstract class PullToRefreshListContentFragment extends ListContentFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }













}
