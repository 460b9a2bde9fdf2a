/*
 * Checks that a click on a tagged row button reaches the item action listener: the listener is set
 * for the tags play and share, the adapter builds rows of a title and one button per tag, and
 * after layout the test clicks share in the second row and checks what the listener received.
 */
package com.tjerkw.slideexpandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A tagged button in a row of the wrapped adapter reports its row and its place in the row to the
 * item action listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSlideExpandableListViewTest {

	@Test
	public void rowButtonsCallTheItemActionListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionSlideExpandableListView list = new ActionSlideExpandableListView(activity);
		List<Object> clicks = new ArrayList<>();
		list.setItemActionListener((row, button, position) -> {
			clicks.add(row);
			clicks.add(button);
			clicks.add(position);
		}, "play", "share");
		// Resource id 0 is never inflated, as getView builds every row itself.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("Rio", "Up", "Cars")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(parent.getContext());
				TextView title = new TextView(parent.getContext());
				title.setText(getItem(position));
				row.addView(title);
				for (String tag : new String[] { "play", "share" }) {
					Button button = new Button(parent.getContext());
					button.setTag(tag);
					row.addView(button);
				}
				return row;
			}
		});
		activity.setContentView(list);
		// Runs the pending main-thread work so the list has laid out its rows before getChildAt
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, list.getAdapter().getCount());
		LinearLayout row = (LinearLayout) list.getChildAt(1);
		View share = row.findViewWithTag("share");
		share.performClick();
		assertSame(row, clicks.get(0));
		assertSame(share, clicks.get(1));
		// Expects 2, the share button's index among the row's children: title 0, play 1, share 2.
		assertEquals(2, clicks.get(2));
	}
}
