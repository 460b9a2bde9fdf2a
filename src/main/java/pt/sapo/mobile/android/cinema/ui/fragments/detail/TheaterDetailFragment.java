/*
 * Shows one theater as a header plus a pager of session tabs. onCreate loads the theater by the id
 * argument into mTheater, which the header, the titles and the analytics calls all read. When no
 * references exist, onStart calls load, which builds three tabs named "Todas", "Agora" and "Hoje".
 * The tabs share one content entry and differ only in their date-range arguments. initHeaderLayout
 * fills the static map, name, address, phone and site views and makes the map, phone and site
 * clickable.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.Constants;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.TabFactory;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class TheaterDetailFragment extends DetailViewPagerFragment {

    /**
     * Set once in onCreate. It stays null when no stored theater matches the id.
     */
    private Theater mTheater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheaterDao theaterDao = CinemaApp.getDaoSession().getTheaterDao();
		
		Bundle args = getArguments();
		
		// Assumes the arguments exist and carry the theater id under the key named by the string
		// resource.
		long theaterId = args.getLong(getResources().getString(R.string.detail_theater_id) );
		mTheater = theaterDao.queryBuilder().where(TheaterDao.Properties.Id.eq(theaterId)).unique();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Tabs are built only when none are held yet, so a later restart keeps the existing tabs.
		// load clears references before setting new tabs.
		if(getReferenceSize() == 0) {
			try {
				load();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		if(getActivity() != null) {
			MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
			// A page-view event naming the theater is sent on every resume.
			act.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW , "Salas","detalhe sala", mTheater.getName(),AnalyticsMetrics.ActionType.Click,"","","sala");
		}
	}

	private void load() throws IOException, ClassNotFoundException {
		clearReferences();

		Category.Content content = Category.Content.fromId("detail_theater_sessions");
		Bundle allSessionsArgs = new Bundle();
		Bundle nowSessionsArgs = new Bundle();
		Bundle todaySessionsArgs = new Bundle();
        
		// Each bundle takes the content extras first and the fragment arguments second. Because
		// putAll overwrites, an argument wins over an extra with the same key. The date keys
		// written below then override both.
		if(content.getExtra() != null) {
            allSessionsArgs.putAll(content.getExtra());
            nowSessionsArgs.putAll(content.getExtra());
            todaySessionsArgs.putAll(content.getExtra());
		}
		
		allSessionsArgs.putAll(getArguments());
		nowSessionsArgs.putAll(getArguments());
		todaySessionsArgs.putAll(getArguments());
		
		String startDateKey = getResources().getString(R.string.start_date);
		String endDateKey = getResources().getString(R.string.end_date);
		
		// from 15 minutes ago up to 3 hours ahead
		nowSessionsArgs.putLong(startDateKey, System.currentTimeMillis() - (15 * 60 * 1000));
		// Example: at 12:00 the "Agora" range runs from 11:45 to 15:00.
		nowSessionsArgs.putLong(endDateKey, System.currentTimeMillis() + (3 * 60 * 60 * 1000));
		
		Date todayDate = Utils.stripTime(new Date(System.currentTimeMillis()));
		
		// from midnight until 6 AM of the next day
		todaySessionsArgs.putLong(startDateKey, todayDate.getTime());
		// DAY_IN_MS is 24 hours and 21600000 ms is 6 hours, so sessions just past midnight still
		// count as today.
		todaySessionsArgs.putLong(endDateKey, todayDate.getTime() + Constants.DAY_IN_MS + 21600000L);
		

		// "Todas" gets no date range here and keeps whatever the extras or arguments carry.
		TabFactory.Tab tabs[] = new TabFactory.Tab[] {
				new TabFactory.Tab("Todas", 0, allSessionsArgs, content),
				new TabFactory.Tab("Agora", 0, nowSessionsArgs, content),
				new TabFactory.Tab("Hoje", 0, todaySessionsArgs, content)
		};
		
		setTabs(tabs);
		// The pager adapter is told about the new tabs right after they are set, so the pages are
		// rebuilt.
		notifyDataSetChanged();
	}

	@Override
	protected int getHeaderResId() {
		return R.layout.theater_detail_header_layout;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.detail_pager;
	}

	@Override
	protected void initHeaderLayout() {
		super.initHeaderLayout();

		View root = getView();
		GenericViewHolder holder = GenericViewHolder.fromTag(root);
		
		PriorityNetworkImageView marker = (PriorityNetworkImageView) holder.get(R.id.map_view);

		// The map image is requested at 130 by 95 dp converted to pixels, from the theater's
		// latitude and longitude as strings.
		String url = Utils.getStaticMapsURL(CinemaApp.getAppContext(), String.valueOf(mTheater.getLatitude()), String.valueOf(mTheater.getLongitude()), Utils.dipToPX(130), Utils.dipToPX(95));
		marker.setImageUrl(url, Request.Priority.IMMEDIATE, 95, 130, false, true);

		marker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: latitude 38.7, longitude -9.1 and name "Cinema X" give
				// "geo:38.7,-9.1?z=17&q=38.7,-9.1(Cinema%20X)". The name is encoded so that spaces
				// and brackets don't break the query.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" +
						 mTheater.getLatitude() + "," + 
						 mTheater.getLongitude() + "?z=17&q=" +
						 mTheater.getLatitude() + "," + 
						 mTheater.getLongitude() + "(" +  
                         Uri.encode(mTheater.getName()) + ")"));
				startActivity(intent);

				if(getActivity() != null && mTheater != null) {
					MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
					act.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Salas","detalhe sala", mTheater.getName(),AnalyticsMetrics.ActionType.Click,"ver no mapa","","sala");
				}
			}
		});

		TextView theaterName = (TextView) holder.get(R.id.theater_name);
		theaterName.setText(mTheater.getName());
		TextView theaterAddress = (TextView) holder.get(R.id.theater_address);
		// Only a null address hides the view. An empty string leaves it visible but blank.
		theaterAddress.setVisibility(mTheater.getAddress() != null ? View.VISIBLE : View.GONE);
		theaterAddress.setText(mTheater.getAddress());
		TextView theaterPhone = (TextView) holder.get(R.id.theater_phone);
		String theaterPhoneNumber = mTheater.getContactPhone();
		theaterPhone.setVisibility(theaterPhoneNumber != null ? View.VISIBLE : View.GONE);
		// The first run of seven or more digits, with an optional leading plus, is taken as the
		// number. Example: "Tel: +351 213456789" yields "213456789", because "+351" has only three
		// digits. With no match the text is cleared and the click listener removed.
		if( theaterPhoneNumber != null && theaterPhoneNumber.length() > 0 ){ 
			Matcher m = PHONE_NUMBER_PATTERN.matcher(theaterPhoneNumber);
			if( m.find() )
				theaterPhoneNumber = m.group(0);
			else
				theaterPhoneNumber = null;
			theaterPhone.setText(theaterPhoneNumber);
			if( theaterPhoneNumber != null && theaterPhoneNumber.length() > 0 ){
				final String finalTheaterPhoneNumber = theaterPhoneNumber;
				theaterPhone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent dialIntent = new Intent(Intent.ACTION_DIAL, 
								  Uri.parse("tel:" + finalTheaterPhoneNumber));
						startActivity(dialIntent);
					}
				});
			}
			else
				theaterPhone.setOnClickListener(null);
		 }

		TextView theaterSite = (TextView) holder.get(R.id.theater_site);
		String siteUrl = mTheater.getContactSite();
		siteUrl = siteUrl != null ? 
				(siteUrl.startsWith("http://") || siteUrl.startsWith("https://") ? siteUrl : "http://" + siteUrl) 
				: null;
		theaterSite.setVisibility(siteUrl != null ? View.VISIBLE : View.GONE);
		theaterSite.setText(siteUrl);

		if( siteUrl != null && siteUrl.length() > 0 ){
			final String finalUrl = siteUrl;
			theaterSite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent urlIntent = new Intent(Intent.ACTION_VIEW,
							  Uri.parse(finalUrl));
					startActivity(urlIntent);
				}
			});
		}
		else
			theaterSite.setOnClickListener(null);

	}
	
	
	/**
	 * Matches an optional "+" followed by at least seven digits. find() returns the first such run
	 * anywhere in the string.
	 */
	private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("[+]{0,1}[0-9]{7,}",Pattern.MULTILINE);
	
	@Override
	protected float getHeaderScrollPercentage() {
		// Maps the tab indicator's scroll to a header fraction. Example: a scroll of 26 dp in
		// pixels gives 0.5. The result is not clamped here.
		return (float) getIndicatorScroll() / Utils.dipToPX(52);
	}

	@Override
	protected void setTitles() {
		if(getActivity() != null && mTheater != null) {
			MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
			// The first title is left empty and the theater name goes in the second.
			act.setTitles("", mTheater.getName());
		}
	}
	
	@Override
	public void showFloatingNotification(String message) {
		// DO NOTHING - INTENTIONALLY
	}

}
