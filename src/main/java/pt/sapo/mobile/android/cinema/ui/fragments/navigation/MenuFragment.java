/*
 * Builds the navigation drawer: a location label that opens and closes a location picker beneath
 * it, and a list of the host activity's categories. onStart fills the list with a fresh adapter.
 * Each row is highlighted when its position equals the activity's active category index, and a
 * click makes the activity switch to that category and send an analytics page request.
 * setLocationLabelText and invalidateEntries let other code refresh the label text and redraw the
 * rows.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.LocaleFragment;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;

public class MenuFragment extends Fragment {
	private ListView mListView;
	private TextView locationLabel;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_layout, container, false);
		GenericViewHolder holder = GenericViewHolder.fromTag(view);

		// From KitKat on, the drawer header is made taller by the status bar height at full width;
		// for example, 150 px plus a 48 px bar gives 198 px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout navDrawer = (RelativeLayout) holder.get(R.id.nav_drawer);
			int height = navDrawer.getLayoutParams().height;
			navDrawer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + Utils.getStatusBarHeight(getResources())));
		}

		if (view != null) {
			locationLabel = (TextView) holder.get(R.id.location_label);
			if (locationLabel != null) {
				setLocationLabelText();
				locationLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentManager fragmentManager = getChildFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						// Whether a fragment tagged "locale" exists decides the toggle. If it is
						// absent, the picker opens in location_frame and the arrow points up; if
						// it is present, the picker is removed and the arrow points down.
						boolean show = fragmentManager.findFragmentByTag("locale") == null;
						if (show) {
							Fragment fragment = new LocaleFragment();
							transaction.replace(R.id.location_frame, fragment, "locale");

							// Only opening the picker is reported to analytics; closing it sends
							// nothing.
							if (getActivity() != null) {
								MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
								act.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST,
												"Localiza\u00e7\u00e3o",
												"menu", "",
												AnalyticsMetrics.ActionType.Click,
												Utils.getFormattedLocations(null, 0), "", "");
							}
						} else {
							Fragment fragment = fragmentManager.findFragmentByTag("locale");
							transaction.remove(fragment);
						}
						locationLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.up_arrow : R.drawable.down_arrow, 0);
						transaction.commit();
					}
				});
			}


			mListView = (ListView) holder.get(android.R.id.list);
		}

		return view;
	}

	/**
	 * The label's own paint and current width are passed so the location text is formatted for
	 * that space. Nothing happens before the label exists or while the fragment is detached.
	 */
	public void setLocationLabelText() {
		if (isAdded() && locationLabel != null) {
			TextPaint paint = locationLabel.getPaint();
			String text = Utils.getFormattedLocations(paint, locationLabel.getWidth());
			locationLabel.setText(text);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is made on every start, so the list shows the categories the activity
		// holds at that moment.
		if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
			if (mListView != null) {
				List<Category> items = MainFragmentActivity.class.cast(getActivity()).getCategories();
				SampleAdapter adapter = new SampleAdapter(CinemaApp.getAppContext(), R.layout.alt_match_set_selection_entry, items);
				mListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Redraws the visible rows, so each one rereads the active category index and updates its
	 * highlight.
	 */
	public void invalidateEntries() {
		if (mListView != null) {
			mListView.invalidateViews();
		}
	}

	public class SampleAdapter extends ArrayAdapter<Category> {
		public SampleAdapter(Context context, int resource, List<Category> objects) {
			super(context, resource, objects);
		}

		// Two row layouts, so the list recycles a row only into a row of the same layout.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Must return 0 or 1 to stay within getViewTypeCount.
			return getItem(position).getId().equals("settings") ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Category category = getItem(position);
			// The entry with id "settings" uses its own layout and keeps that layout's label,
			// getting no name or icon. Its view type keeps its recycled rows apart from the others.
			boolean isSettings = category.getId().equals("settings");
			if (convertView == null) {

				convertView = LayoutInflater.from(CinemaApp.getAppContext()).
								inflate(isSettings ? R.layout.menu_entry_more_apps_layout : R.layout.menu_entry_layout, parent, false);
			}
			final Resources r = getResources();
			GenericViewHolder holder = GenericViewHolder.fromTag(convertView, android.R.id.text1);
			TextView tView = (TextView) holder.get(R.id.category_label);
			// Rows are matched by list position, so the list order must match the activity's
			// category indexing.
			boolean isActive = MainFragmentActivity.class.cast(getActivity()).getActiveCategoryIndex() == position;
			convertView.setBackgroundResource(isActive ? R.drawable.selected_color : R.drawable.desporto_selector);
			if (!isSettings) {
				tView.setText(category.getName());
				// The icon is found by resource name, with "_on" appended for the active row, so
				// an icon name of x needs drawables named x and x_on.
				final int drawable = r.getIdentifier(category.getIconName() + (isActive ? "_on" : ""), "drawable", CinemaApp.getAppContext().getPackageName());
				Drawable d = getResources().getDrawable(drawable);

				if (d != null) {
					// setCompoundDrawables draws with the drawable's own bounds, so they are fixed
					// to a 24 dp square here.
					d.setBounds(0, 0, Utils.dipToPX(24), Utils.dipToPX(24));
				}
				tView.setCompoundDrawables(d, null, null, null);
			}

			// The text colour is set on the settings row too, so that row also follows the
			// highlight.
			tView.setTextColor(getResources().getColor(isActive ? R.color.action_bar_main : R.color.eightyfive_bcolor));

			if (convertView != null) {
				// A new listener is set on every bind, replacing the one a recycled row carried,
				// so a click acts on the category the row now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null && (getActivity() instanceof MainFragmentActivity)) {
							MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
							act.setCategory(category, 0, true);
							act.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST,
											category.getName(),
											"", "",
											AnalyticsMetrics.ActionType.Click,
											"", "", "");


						}
					}
				});
			}

			return (convertView);
		}
	}
}
