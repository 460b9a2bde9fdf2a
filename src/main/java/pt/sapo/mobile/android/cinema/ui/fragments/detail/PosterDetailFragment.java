/*
 * Shows a movie's poster in a zoomable image view. It merges the "detail_poster" content extras
 * into the arguments, then darkens the action bar and makes it partly transparent. It loads the
 * poster URL of the movie named by the id argument.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;

public class PosterDetailFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Category.Content content = Category.Content.fromId("detail_poster");
			if(content.getExtra() != null) {
				if(getArguments() != null) {
					// Extras are merged only into an existing arguments bundle. Lookup errors are
					// printed and ignored.
					getArguments().putAll(content.getExtra());
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(getActivity() != null) {
			MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
			act.setActionBarColor(getResources().getColor(android.R.color.black));
			// An alpha of 102 out of 255 makes the black action bar about 40% opaque over the
			// poster.
			act.setActionBarAlpha(102);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageViewTouch view = (ImageViewTouch) inflater.inflate(R.layout.poster_detail_layout, container, false);
		
		MovieDao movieDao = CinemaApp.getDaoSession().getMovieDao();
		
		long movieId = getArguments().getLong(getResources().getString(R.string.detail_movie_id));
		Movie m = movieDao.queryBuilder().where(MovieDao.Properties.Id.eq(movieId)).unique();
		
		// When the movie is gone, the zoom view is returned without an image.
		if(m != null) {
			view.setImageUrl(m.getPosterURL(), Request.Priority.IMMEDIATE, 0, 720);
		}
		
		return view;
	}
	
}
