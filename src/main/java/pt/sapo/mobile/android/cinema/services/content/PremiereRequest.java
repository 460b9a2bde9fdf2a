/*
 * Requests the premieres of a date window and parses them with the inherited movie parser, leaving
 * out theaters and sessions. The window comes from two Long arguments in epoch milliseconds. The
 * same bounds serve both the network query, formatted as plain dates, and the local query, which
 * selects main-version movies whose release date falls in the window.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.query.WhereCondition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;

public class PremiereRequest extends MoviesContentRequest {

	/**
	 * English locale, so the digits are ASCII whatever the device's default locale.
	 */
	private static final SimpleDateFormat onlyDateDbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


	protected PremiereRequest(ContentListener response, Resources resources, Bundle arguments, REQUEST_METHOD method, REQUEST_TYPE requestType) {
		super(response, resources, arguments, method, requestType);
	}

	@Override
	protected boolean shouldFetchSessions() {
		// Theaters and sessions are not parsed, matching the request's sessions flag of false.
		return false;
	}

	@Override
	protected String buildNetworkRequestURL() {
		Resources res = getResources();
		// Example: an end argument at the midnight that starts a new week becomes 23:59:59.999 of
		// the day before, so the end date parameter names that previous day.
		return Utils.composeRequest(res.getString(R.string.premiere),
				res.getString(R.string.json_param),
				new StringBuilder(res.getString(R.string.cinema_include_contributors)).append(Boolean.toString(true)).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_synopsis)).append(Boolean.toString(false)).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_media)).append(Boolean.toString(true)).toString(),
				new StringBuilder(res.getString(R.string.get_movie_include_sessions)).append(Boolean.toString(false)).toString(),
				new StringBuilder(res.getString(R.string.premiere_start_date_param)).append(onlyDateDbFormat.format(getStartDate())).toString(),
				new StringBuilder(res.getString(R.string.premiere_end_date_param)).append(onlyDateDbFormat.format(getEndDate())).toString()

		);
	}

	private Object getStartDate() {
		// The argument must be a Long holding epoch milliseconds.
		Long startDate = (Long) getArgument(R.string.premiere_start_date);
		return new Date(startDate);
	}

	private Object getEndDate() {
		Long endDate = (Long) getArgument(R.string.premiere_end_date);
		// The end bound is exclusive (a week tab ends where the next one starts), so the next
		// week's first day is not listed in both tabs.
		return new Date(endDate - 1);
	}

	@Override
	protected List<WhereCondition> getConditions() {
		return new ArrayList<WhereCondition>() {
			{
				add(MovieDao.Properties.ReleaseDate.isNotNull());
				// greenDAO's between includes both ends, so with the end moved back one
				// millisecond a release at the next window's start is left out.
				add(MovieDao.Properties.ReleaseDate.between(getStartDate(), getEndDate()));
				add(MovieDao.Properties.IsMainVersion.eq(true));
			}
		};
	}
}
