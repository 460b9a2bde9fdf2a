/*
 * Builds the four tabs of the premieres pager, each a one-week window of the "estreia" category
 * written into a Bundle under the premiere start and end date keys. The windows are anchored on
 * the cinema week containing today, computed by Utils.getCinemaWeek from a time-stripped date, and
 * stepped in fixed seven-day millisecond blocks. The tab for the current week is selected. If the
 * category lookup throws, the error is printed and no tabs are set.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.os.Bundle;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.Date;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.TabFactory;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.TabsViewPagerFragment;

public class PremieresControllerFragment extends TabsViewPagerFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Category.Content estreiasCategory = Category.Content.fromId("estreia");
            Bundle extraLastWeek = new Bundle();
            Bundle extraArgs = new Bundle();
            Bundle extraNextWeek = new Bundle();
            Bundle extraComingSoonArgs = new Bundle();

            String dateIni = getString(R.string.premiere_start_date);
            String dateEnd = getString(R.string.premiere_end_date);

            Date cinemaWeek = Utils.getCinemaWeek(Utils.stripTime(new Date(System.currentTimeMillis())));

            // 7 × 86,400,000 = 604,800,000 ms per window.
            long oneWeek = DateUtils.DAY_IN_MILLIS * 7;

            long thisWeekStartDate = cinemaWeek.getTime();
            // Adjacent windows share boundaries. With S the current cinema week start and W one
            // week, the windows are last week [S−W, S], this week [S, S+W], next week [S+W, S+2W]
            // and coming soon [S+2W, S+3W].
            long lastWeekStartDate = thisWeekStartDate - oneWeek;

            //last week
            extraLastWeek.putLong(dateIni, lastWeekStartDate);
            extraLastWeek.putLong(dateEnd, thisWeekStartDate);

            //this week
            extraArgs.putLong(dateIni, thisWeekStartDate);
            extraArgs.putLong(dateEnd, thisWeekStartDate + oneWeek);

            //next week
            extraNextWeek.putLong(dateIni, thisWeekStartDate + oneWeek);
            extraNextWeek.putLong(dateEnd, thisWeekStartDate + (oneWeek * 2));

            //coming soon
            extraComingSoonArgs.putLong(dateIni, (thisWeekStartDate + (oneWeek * 2)));
            extraComingSoonArgs.putLong(dateEnd, thisWeekStartDate + (oneWeek * 3));

            // All four tabs share the same category object and differ only in their date-range
            // Bundle.
            TabFactory.Tab tabs[] = new TabFactory.Tab[]{
                    new TabFactory.Tab("SEMANA PASSADA", 0, extraLastWeek, estreiasCategory),
                    new TabFactory.Tab("ESTA SEMANA", 0, extraArgs, estreiasCategory),
                    new TabFactory.Tab("PRÓXIMA SEMANA", 0, extraNextWeek, estreiasCategory),
                    new TabFactory.Tab("BREVEMENTE", 0, extraComingSoonArgs, estreiasCategory)
            };

            setTabs(tabs);
            // Index 1 is "ESTA SEMANA", so the pager opens on the current week rather than the
            // first tab.
            setActiveTab(1);
            notifyDataSetChanged();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
