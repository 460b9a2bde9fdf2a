/*
 * Lets buttons inside each row of a slide-expandable list report clicks to one listener.
 * setAdapter wraps the given adapter. Each time a row is produced, the row is searched for views
 * tagged with every registered id, and a click listener is attached to each match. Ids registered
 * later only reach rows produced after that.
 */
package com.tjerkw.slideexpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionSlideExpandableListView extends SlideExpandableListView {
	
	private List<String> buttonIds = new ArrayList<String>();
	private OnActionClickListener listener;
	
	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemActionListener(OnActionClickListener listener, String ...buttonIds) {
		this.listener = listener;
		// Appends every id as given, duplicates included; addButton is the variant that skips ids
		// already present.
		Collections.addAll(this.buttonIds, buttonIds);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new WrapperListAdapterImpl(adapter) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The wrapped adapter's row view must be a LinearLayout, or this cast throws
				// ClassCastException.
				final LinearLayout listView = (LinearLayout) wrapped.getView(position, convertView, parent);
				
				if (ActionSlideExpandableListView.this.buttonIds != null && listView != null) {
					// find the buttons on the template
					for(String buttonId : ActionSlideExpandableListView.this.buttonIds) {

						View buttonView = listView.findViewWithTag(buttonId);
						
						if (buttonView != null) {
							// This is the button's index among its parent's children, not the
							// row's list position. For example, a button that is the third child
							// gives 2, and that is what the listener receives. The parent must
							// itself be a LinearLayout.
							int actualPosition = LinearLayout.class.cast(buttonView.getParent()).indexOfChild(buttonView);
							
							buttonView.findViewWithTag(buttonId).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									// The listener field is read at click time, so a listener set
									// after the row was built is still called.
									if(ActionSlideExpandableListView.this.listener != null) {
										ActionSlideExpandableListView.this.listener.onClick(listView, button, actualPosition);
									}
								}
							});
						}
					}
				}
				return listView;
			}
		});
	}

	public void addButton(String buttonId) {
		if(!buttonIds.contains(buttonId)) {
			buttonIds.add(buttonId);
		}
	}

	public static interface OnActionClickListener {
		public abstract void onClick(View listView, View buttonview, int position);
	}

}
