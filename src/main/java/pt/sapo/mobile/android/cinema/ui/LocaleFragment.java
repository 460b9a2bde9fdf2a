/*
 * A list of districts from which the user picks one or more locations, with row 0 acting as "all"
 * and stored as id "00". The selection is held in mLocations. onStart seeds it from the app's
 * stored comma-separated choices, and checkSelection mirrors it into the list's checked rows on
 * resume and when the fragment becomes visible. Every click rebuilds it from the checked rows and
 * writes it back to the activity. Used as a top-level screen, it sends analytics, pads for the
 * status bar and sets the title. When nested, it flags changed locations and refreshes a
 * MenuFragment parent's label.
 */
package pt.sapo.mobile.android.cinema.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.MenuFragment;

public class LocaleFragment extends ListFragment {
    /**
     * The same separator joins the ids on save and splits them in onStart. ["01","03"] is saved as
     * "01,03,", and split drops the trailing empty piece, so it reads back as ["01","03"].
     */
    public static final String LOCATION_SEPERATOR = ",";
    /**
     * Selected district ids. The list is created in onStart, so checkSelection, getView and the
     * click handlers depend on onStart having run first.
     */
    private List<String> mLocations;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getActivity() != null) {
            MainFragmentActivity mainFragmentActivity =
                    MainFragmentActivity.class.cast(getActivity());

            // The page request is sent only for the top-level screen, while the page view is sent
            // in both cases.
            if(getParentFragment() == null)
                mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST,
                        "Localização", "", "",
                        AnalyticsMetrics.ActionType.Click, "", "", "");

            mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW,
                    "Localização", "", "",
                    AnalyticsMetrics.ActionType.Click, "", "", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.picker_dialog, container, false);

        // Only the top-level screen on KitKat or later gets top padding equal to the status bar
        // height.
        if(getParentFragment() == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            root.setPadding(0,Utils.getStatusBarHeight(getResources()),0,0);
        }

        TextView confirmButton = (TextView) root.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentActivity mainFragmentActivity =
                        MainFragmentActivity.class.cast(LocaleFragment.this.getActivity());
                // If the activity has no active locale id yet, the current selection is saved
                // before init runs.
                if(mainFragmentActivity.getActiveLocaleId() == null)
                    setActiveLocationChoices((MainFragmentActivity) LocaleFragment.this.getActivity());
                mainFragmentActivity.init(null, LocaleFragment.this.getActivity().
                        getSupportFragmentManager());

                //Analytics
                if(getParentFragment() == null)
                    mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW,
                        "Localização", "", "",
                        AnalyticsMetrics.ActionType.Close, Utils.getFormattedLocations(null, 0), "", "");
            }
        });
        return root;

    }

    private void setActiveLocationChoices(MainFragmentActivity mainFragmentActivity) {
        // Each id is followed by the separator, including the last one.
        String locations = new String();
        for(String location: mLocations) {
            locations += location + LOCATION_SEPERATOR;
        }
        mainFragmentActivity.setActiveLocationChoicesIds(locations);
        // Only the nested form marks the locations as changed on the activity.
        if(getParentFragment() != null)
            mainFragmentActivity.setChangedLocations();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter's items are district ids. The visible labels come from the Districts array
        // at the same position, so the two arrays must stay parallel.
        String [] districtIds = getResources().getStringArray(R.array.DistrictsId);

        SampleAdapter adapter = new SampleAdapter(CinemaApp.getAppContext(), R.layout.alt_match_set_selection_entry,
                    districtIds);
        setListAdapter(adapter);
        String activeLocationChoices = CinemaApp.getActiveLocationChoices();


        // With no stored choices the selection defaults to "00", meaning all. The fixed-size
        // Arrays.asList result is copied into an ArrayList so the clear and add calls in
        // onListItemClick work.
        mLocations = new ArrayList<String>(Arrays.asList
                ((activeLocationChoices != null)?
                        activeLocationChoices.split(LOCATION_SEPERATOR):
                        new String[]{"00"} //default
                ));

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isAdded()) {
            if (isVisibleToUser)
                checkSelection();
            else {
                ListView listView = getListView();
                //Force check a position outside the list to reset the checked state
                listView.setItemChecked(-1, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Resuming re-applies the selection, since a rebuilt list view starts with nothing
        // checked.
        checkSelection();

        if(getParentFragment() == null) {
            MainFragmentActivity mainFragmentActivity =
                    MainFragmentActivity.class.cast(getActivity());
            mainFragmentActivity.setActionBarTitle("Localização");

        }

    }

    public class SampleAdapter extends ArrayAdapter<String> {



        public SampleAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(CinemaApp.getAppContext())
                                        .inflate(R.layout.alt_match_set_selection_entry, parent, false);
            }

            int resId = android.R.id.text1;
            GenericViewHolder viewHolder = GenericViewHolder.fromTag(convertView, resId);
            CheckedTextView text = viewHolder.get(android.R.id.text1);
            // The label and the id are both read by position from the parallel resource arrays on
            // every bind.
            text.setText(getResources().getStringArray(R.array.Districts)[position]);


            boolean haveSelection = false;
            String districtId = getResources().getStringArray(R.array.DistrictsId)[position];
            for(String location: mLocations) {
                if(districtId.equals(location)) {
                   haveSelection = true;
                   break;
                }
            }


            // A row is checked when its id is in mLocations. On Jelly Bean and later, the check
            // mark is also tinted with one of two colours depending on that state.
            text.setChecked(haveSelection);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Drawable checkMarkDrawable = text.getCheckMarkDrawable();
                checkMarkDrawable.setColorFilter(getResources().getColor((haveSelection)?
                                R.color.action_bar_main : R.color.alertas_subtitle),
                        PorterDuff.Mode.SRC_IN);
            }

            return convertView;
        }

    }



    private void checkSelection() {
        ListView listView = getListView();

        if(mLocations.size() ==1 && mLocations.get(0).equals("00")) //All
            listView.setItemChecked(0, true);
        else {

            // Each stored id is mapped to its index in DistrictsId and that row is checked.
            for(String location: mLocations) {
                int position = Arrays.asList(getResources().getStringArray(R.array.DistrictsId)).indexOf(location);
                listView.setItemChecked(position, true);
            }

            listView.setItemChecked(0, false); //Uncheck the All

        }


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListView listView = getListView();

        if(position == 0) { //All
            // Clicking "all" toggles it and unchecks every previously selected district. Clicking
            // any other row only unchecks "all".
            listView.setItemChecked(0, !listView.isItemChecked(0));

            List<String> districtIds =
                    Arrays.asList(getResources().getStringArray(R.array.DistrictsId));

            for(String location: mLocations) {
                listView.setItemChecked(
                        districtIds.indexOf(location), false);
            }

        } else {
           listView.setItemChecked(0, false); //Uncheck the all item
        }

        // The selection is rebuilt from scratch by walking every adapter position and keeping the
        // ids of checked rows. For example, checked rows 2 and 5 give [id at 2, id at 5].
        mLocations.clear();

        for(int i = 0; i < getListAdapter().getCount(); ++i) {
            if(listView.isItemChecked(i)) {
                mLocations.add((String) getListAdapter().getItem(i));
            }
        }

        // Nothing may stay selected, so an empty result falls back to "all". For example,
        // unchecking the only selected district reselects row 0.
        if(mLocations.isEmpty()) {
            listView.setItemChecked(0, true);
            mLocations.add((String) getListAdapter().getItem(0));
        }

        // Saves the selection first, then refreshes the label of a MenuFragment parent, which
        // presumably reads the saved value.
        setActiveLocationChoices((MainFragmentActivity) getActivity());
        if(getParentFragment() != null &&  getParentFragment() instanceof MenuFragment) //Set button text
            MenuFragment.class.cast(getParentFragment()).setLocationLabelText();
    }


}
