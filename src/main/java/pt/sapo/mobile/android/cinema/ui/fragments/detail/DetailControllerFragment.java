/*
 * A detail controller that only inherits pull-to-refresh behaviour unchanged.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import pt.sapo.mobile.android.cinema.ui.fragments.controller.PullToRefreshControllerFragment;

public class DetailControllerFragment extends PullToRefreshControllerFragment {

}
