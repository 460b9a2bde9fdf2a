/*
 * Shows one promotion, read from the "AP" extra of this activity's intent, in a retained dialog
 * fragment whose AlertDialog this activity builds in buildDialog. The dialog's button and image
 * clicks call the AutoPromotionDialogActions methods this activity implements: they report clicks
 * to analytics, open the target URL, send the view URL through AutoPromotionWorker and finish the
 * activity. The tracker created in onCreate is shared by every reporting path and dispatched in
 * onStop, so onCreate must run first.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.URISyntaxException;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.ads.AdsAnalyticsFacade;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;

public class AutoPromotionActivity extends FragmentActivity implements AutoPromotionDialogActions<AutoPromotionActivity> {

	private static final String TAG = AutoPromotion.AUTO_PROMOTION_TAG_PREFIX + AutoPromotionActivity.class.getSimpleName();

	/**
	 * Holds the dialog last built by buildDialog; the click listeners dismiss through this field,
	 * not through the dialog passed to their callbacks.
	 */
	private AlertDialog alertDialog;
	/**
	 * Created before the bean is checked, so the error paths that finish the activity can still
	 * report.
	 */
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init tracker
		SapoAnalytics analytics = SapoAnalytics.getInstance(this);
		tracker = analytics.getTracker(getString(R.string.sapokit_analytics_domain));

		// Initialize this activity with the AutoPromotionBean Object
		AutoPromotionBean autoPromotionBean = getIntent().getParcelableExtra("AP");
		
		if (autoPromotionBean != null) {
			// buildDialog relies on setOnShowListener, which Android offers from API 8 (Froyo), so
			// older devices end here without any dialog.
			if (VersionCodes.SUPPORTS_FROYO) {
				Log.v(TAG, "onCreate() - Android version is Froyo or above.");
				// Only the banner id is passed; the dialog fragment reads the full bean again from
				// the activity's intent. A recreated activity (rotation) has its dialog fragment
				// back already, so it is neither shown nor reported again.
				if (savedInstanceState == null) {
					showDialog(autoPromotionBean.getBannerid());
				}
			} else {
				Log.v(TAG, "onCreate() - Android version is below Froyo. Does not support AutoPromotion. Exiting");
				// Below Froyo, the error is reported as UserOffline with the VersionNotSupported
				// detail, and the activity closes at once.
				AdsAnalyticsFacade.sendAutoPromotionError(tracker, AnalyticsMetrics.ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.VersionNotSupported);
				finish();
			}
		} else {
			Log.w(TAG, "onCreate() - AutoPromotionBean is null. Exiting.");
			// Reached when the intent has no "AP" extra; the error is reported as NetworkError
			// with no detail before closing.
			AdsAnalyticsFacade.sendAutoPromotionError(tracker, AnalyticsMetrics.ErrorType.NetworkError, null); // This should not happen
			finish();
		}		
	}
	
	@Override
	public void onStop() {
		// Sends the analytics events queued while the dialog was up, so none stay behind after the
		// activity stops.
		super.onStop();
		// Dispatch tracker information
		SapoAnalytics.getInstance(this).dispatch();		
	}

	
	@Override
	public void doPositiveClick(String actionUrl, String bannerid, String appName) {
		// Track Analytics information
		AdsAnalyticsFacade.sendAutoPromotionButtonClick(tracker, true,bannerid, appName);
		// The click was already reported above, so a null URL still counts as a positive click
		// even though nothing opens.
		if (actionUrl == null) {
			Log.w(TAG, "doPositiveClick() - actionUrl is NULL. Do nothing.");
		} else {
			try {
				Log.v(TAG, "doPositiveClick() - actionUrl=" + actionUrl);
				// Flags 0 make a plain URL without a "#Intent;" part into an ACTION_VIEW intent on
				// that URL, while an intent URI can carry its own action and extras.
				Intent intent = Intent.parseUri(actionUrl, 0);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// The browsable category and the cleared component keep a component named inside
				// the URI from choosing the target; setSelector exists only from API 15, hence the
				// version check.
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				}
				startActivity(intent);
			} catch (URISyntaxException e) {
				// Failures are only logged; the caller still dismisses the dialog, so the activity
				// closes either way.
				Log.e(TAG, "doPositiveClick() - Unable to parse actionUrl=" + actionUrl);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "doPositiveClick() - No activity to open actionUrl=" + actionUrl);
			}
		}
	}

	@Override
	public void doNegativeClick(String bannerid, String appName) {
		Log.d(TAG, "doNegativeClick() - Start");
		// Track Analytics information
		AdsAnalyticsFacade.sendAutoPromotionButtonClick(tracker, false, bannerid, appName);		
	}

	@Override
	public void doDismiss() {
		Log.d(TAG, "doDismiss() - Start");
		AutoPromotionActivity.this.finish();
	}

	@Override
	public void doPrintPromotion(String printPromotionUrl) {
		AutoPromotionWorker.sendPrintPromotionMessage(printPromotionUrl);
	}

	@Override
	public AutoPromotionActivity getCastedActivity() {
		return AutoPromotionActivity.this;
	}

	/**
	 * Any fragment already tagged "AutoPromotionDialog" is removed in the same transaction that
	 * adds the new one, so two copies never stack; show() commits that transaction.
	 */
	private void showDialog(String bannerId) {
		Log.d(TAG, "showDialog() - Start with bannerId=" + bannerId);
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("AutoPromotionDialog");
		if (previousDialog != null) {
			Log.d(TAG, "showDialog() - Removing previous AutoPromotionDialog");
			fragmentTransaction.remove(previousDialog);
		}
		fragmentTransaction.addToBackStack(null);

		Log.d(TAG, "showDialog() - Creating and show new AutoPromotionDialog");
		AutoPromotionDialog autoPromotionDialog = AutoPromotionDialog.newInstance();
		autoPromotionDialog.show(fragmentTransaction, "AutoPromotionDialog");

		// The impression is reported right after show() commits, once per showDialog call, not
		// when the dialog is drawn on screen.
		String appName = getString(R.string.sapokit_analytics_app_name);
		// Sending impression Analytics after dialog being shown
		AdsAnalyticsFacade.sendAutoPromotionImpression(tracker, bannerId, appName);
	}
	 
	/**
	 * Builds the dialog that AutoPromotionDialog shows. Every button, image click or other dismiss
	 * ends in doDismiss, which finishes this activity. The view URL is reported when the dialog is
	 * first built, not when it is rebuilt from saved state (rotation).
	 */
	@TargetApi(8)					
	private AlertDialog buildDialog(final AutoPromotionDialogActions<?> actions, AutoPromotionBean autoPromotionBean, Bundle savedInstanceState) { 
		final Activity activity = actions.getCastedActivity();
		    	
		final String title = autoPromotionBean.getTitle();
		final String positiveText = autoPromotionBean.getAction();
		final String actionUrl = autoPromotionBean.getTargetUrl();
		final String bannerId = autoPromotionBean.getBannerid();
		final String appName = getString(R.string.sapokit_analytics_app_name);
		
		// A throwaway parent lets inflate resolve the layout's root parameters; attachToRoot false
		// keeps mainView detached so setView can take it.
		LinearLayout simulateRoot = new LinearLayout(activity);
		ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		simulateRoot.setLayoutParams(params);
	
		LayoutInflater inflater = activity.getLayoutInflater();
		View mainView = inflater.inflate(R.layout.sapokit_auto_promotion, simulateRoot, false);
		ImageView imageView = ((ImageView) mainView.findViewById(R.id.image_view_auto_promotion));
	
		// A null bitmap leaves the image view empty and without a click listener, so only the two
		// buttons remain.
		Bitmap bitmap = autoPromotionBean.getAutopromotionBitmap(actions.getCastedActivity());
        
        
		// The positive button shows the bean's action text; the negative label comes from
		// resources.
		alertDialog = new AlertDialog.Builder(actions.getCastedActivity())
			.setTitle(title)
			.setView(mainView)
			.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.d(TAG, "dialog.PositiveButton.onClick() - Start. Do positive click on actionUrl=" + actionUrl);
					actions.doPositiveClick(actionUrl, bannerId, appName);
					// Dismissing here runs the dismiss listeners, which finish the activity.
					alertDialog.dismiss();
				}
			})
			.setNegativeButton(activity.getString(R.string.autopromotion_dialog_negative_button), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "dialog.NegativeButton.onClick() - Start. Do negative click on actionUrl=" + actionUrl);
					actions.doNegativeClick(bannerId, appName);
					alertDialog.dismiss();
				}
			})
			.create();
		
		// Force buttons to take full width and height
		if (VersionCodes.SUPPORTS_FROYO) {
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					// Force set weight of positive and negative button 
					Button positive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
					Button negative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
					
					// The cast assumes the buttons sit in a LinearLayout; weight 1 on both splits
					// the bar evenly between them.
					LinearLayout.LayoutParams positiveLayoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
					positiveLayoutParams.weight = 1;
					positiveLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
					positiveLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
					
					LinearLayout.LayoutParams negativeLayoutParams = (LinearLayout.LayoutParams) negative.getLayoutParams();
					negativeLayoutParams.weight = 1;
					negativeLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
					negativeLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
					
					positive.setLayoutParams(positiveLayoutParams);
					negative.setLayoutParams(negativeLayoutParams);
				}
			});
		}
	
		// Initialize ImageView
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "imageView.onClick() - Start. Do positive click on actionUrl=" + actionUrl);
					actions.doPositiveClick(actionUrl, bannerId, appName);
					alertDialog.dismiss();
				}
			});
		}
	
		alertDialog.setCancelable(false);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(TAG, "dialog.onDismiss() - Start");
				actions.doDismiss();
			}
		});
		
		// Print promotion
		if (savedInstanceState == null) {
			actions.doPrintPromotion(autoPromotionBean.getViewUrl());
		}
		return alertDialog;
	}
	 
	 
	/**
	 * Dialog fragment that displays the AutoPromotion as an AlertDialog built by the hosting activity.
	 * 
	 * @see AutoPromotionDialogActions
	 */
	public static class AutoPromotionDialog extends DialogFragment {

		/**
		 * Takes no arguments: the bean is read from the host activity's intent when the dialog is
		 * created.
		 */
		static public AutoPromotionDialog newInstance() {
			return new AutoPromotionDialog();
		}

		public AutoPromotionDialog() {
			super();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fragment is kept across configuration changes; on rotation its dialog is rebuilt
			// from saved state, which is not reported again.
			setRetainInstance(true);
		}
	    
		@Override
		public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = null;
			
			if (getActivity() instanceof AutoPromotionDialogActions) {
				// Reading the bean from the host intent again lets the dialog be rebuilt after
				// rotation without saving it in fragment arguments.
				AutoPromotionBean autoPromotionBean = getActivity().getIntent().getParcelableExtra("AP");
				dialog = ((AutoPromotionActivity) getActivity()).buildDialog((AutoPromotionDialogActions<?>) getActivity(), autoPromotionBean, savedInstanceState);
			} else {
				// A host that does not implement the actions gets the plain dialog from
				// DialogFragment.
				dialog = super.onCreateDialog(savedInstanceState);
			}
			return dialog;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.d(TAG, "onDismiss() - Start");
			// Closing the dialog also finishes the host activity, so the activity never stays open
			// on its own.
			if (getActivity() != null) {
				try {
					getActivity().finish();
				} catch (Exception e) {
					Log.e(TAG, "onDismiss() - Unable to dismiss dialog. No Activity found");
				}
			}
		}
		
	    @Override
	    public void onStart() {
	    	super.onStart();
	  	  // Color the title divider with the themed divider color
	  	  int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
	  	  View divider = getDialog().findViewById(dividerId);
	  	  if (divider != null) {
		    	TypedValue typedValue = new TypedValue();
	
		    	int[] dividerColorAttr = new int[] { R.attr.auto_promotion_divider_color };
		    	TypedArray a = getActivity().obtainStyledAttributes(
		    			typedValue.data, dividerColorAttr);
		    	// Falls back to 0 when the theme does not set auto_promotion_divider_color.
		    	int dividerColor = a.getColor(0, 0);
		    	a.recycle();
		    	divider.setBackgroundColor(dividerColor);
	  	  }
	    }

		@Override
		public void onDestroyView() {
			// For a retained fragment, clearing the dismiss message stops the teardown on rotation
			// from dismissing through the fragment, which would run onDismiss and finish the
			// activity.
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();
		}
	}

}
