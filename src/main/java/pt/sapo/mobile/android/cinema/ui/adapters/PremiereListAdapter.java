/*
 * Builds the rows and the single sticky header of a premiere list of movies. Each row gets a
 * poster, a title block and an italic genre-and-rating line. The title block shows the alternative
 * title and, for productions from a country other than Portugal, a smaller, highlighted, italic
 * original title on a second line. Every row reports header id 0, so one header covers the whole
 * list, and that header shows the start date read from the fragment arguments plus one day.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.Constants;
import pt.sapo.mobile.android.cinema.CustomTypefaceSpan;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.cinema.ui.views.BetterTextView;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class PremiereListAdapter extends StickyListContentAdapter<Movie> {

	/**
	 * Shared by all instances; it formats with full Portuguese month names and puts the literal
	 * word de after the day.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("d 'de' MMMM yyyy", new Locale("pt", "PT"));

	public PremiereListAdapter(Activity activity, int textViewResourceId, List<Movie> objects, ListContentFragment fragment) {
		super(activity, textViewResourceId, objects, fragment);
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing one is inflated, and that uses the
		// application context rather than the activity.
		if (convertView == null) {
			convertView = LayoutInflater.from(CinemaApp.getAppContext()).inflate(R.layout.movie_linear_entry, parent, false);
		}
		GenericViewHolder viewHolder = GenericViewHolder.fromTag(convertView);
		Movie movie = getItem(position);

		PriorityNetworkImageView movieThumbnail = (PriorityNetworkImageView) viewHolder.get(R.id.movie_thumbnail);
		// Passes 0 as the default image, where the theater adapters pass the cover placeholder
		// color.
		movieThumbnail.setDefaultImageResId(0);
		movieThumbnail.setImageUrl(movie.getPosterURL(), getPriority(), Utils.dipToPX(90), 0);

		TextView movieInfo = (TextView) viewHolder.get(R.id.movie_info);

		String formattedText = movie.getAltTitle();
		
		// A null country keeps the text to one line. For alternative title Alt, country Spain and
		// title Orig, the text becomes Alt, a line break, then Orig.
		if (movie.getProductionCountry()!=null && !movie.getProductionCountry().equals("Portugal")) formattedText = formattedText + "\n" + movie.getTitle();		
		
		StyleSpan italicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
		SpannableString formattedSpan = new SpannableString(formattedText);

		// The text only grows when the second line was added. Both spans start one past the
		// alternative title to skip the line break; with Alt and Orig they run from index 4 to
		// length 8.
		if (formattedText.length() > movie.getAltTitle().length()) {
			formattedSpan.setSpan(new CustomTypefaceSpan(BetterTextView.obtainTypeface(getActivity(),
					BetterTextView.ROBOTO_WEIGHT.REGULAR), Utils.dipToPX(12), getResources().getColor(R.color.highlight_color)),
					movie.getAltTitle().length() + 1, formattedSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			formattedSpan.setSpan(italicSpan, movie.getAltTitle().length() + 1, formattedSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		movieInfo.setText(formattedSpan);

		TextView movieMisc = (TextView) viewHolder.get(R.id.movie_misc);

		String genreAndRating = movie.getGenre() + "  " + movie.getAgeRating();

		SpannableString miscSpan = new SpannableString(genreAndRating);

		// The whole genre and rating line is italic, using the same span object as the title
		// block.
		miscSpan.setSpan(italicSpan, 0, miscSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		movieMisc.setText(miscSpan);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.premiere_date_header, parent, false);
		}
		TextView title = (TextView) convertView;

		long date = getArguments().getLong(getResources().getString(R.string.premiere_start_date));

		// The header shows the day after the stored start date, one DAY_IN_MS later.
		date += Constants.DAY_IN_MS;

		if (title != null)
			title.setText(DF.format(new Date(date)));

		return convertView;
	}

	/**
	 * A constant id puts every row under the one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

}
