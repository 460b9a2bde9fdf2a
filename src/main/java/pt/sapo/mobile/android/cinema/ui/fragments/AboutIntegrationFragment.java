/*
 * Shows the about screen, merging the extras of the "settings" content entry into its own
 * arguments on creation and setting the host activity's title to "SOBRE" each time it resumes.
 */
package pt.sapo.mobile.android.cinema.ui.fragments;

import android.os.Bundle;

import java.io.IOException;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.sapokit.about.AboutFragment;

public class AboutIntegrationFragment extends AboutFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Extras are merged only when both bundles exist; a failed lookup is printed and the
            // fragment keeps its original arguments.
            Category.Content content = Category.Content.fromId("settings");
            if (content.getExtra() != null && getArguments() != null)
                getArguments().putAll(content.getExtra());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so it comes back when returning from another screen;
        // the cast throws ClassCastException under any other host activity.
        MainFragmentActivity.class.cast(getActivity()).setTitles("SOBRE", null);
    }
}
