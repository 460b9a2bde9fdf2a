/*
 * Shows one movie's detail screen. treatResponse receives movie lists from content requests and
 * keeps the accepted movie in mMovie. setHeader fills the header views from mMovie, querying the
 * local database for directors and synopsis. On the first accepted response, fetchAltVersions
 * requests every other stored version of the movie, and those replies come back through
 * treatResponse. The movie's theaters for the current cinema week go to the superclass as the list
 * content. Scrolling the indicator scroller drives the action bar alpha and a parallax offset of
 * the header, and the share intent is set from mMovie by whichever of onCreateOptionsMenu and
 * setHeader runs later.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;

import de.greenrobot.dao.query.LazyList;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ActionType;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.Category.Content;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Contributor;
import pt.sapo.mobile.android.cinema.db.src_gen.ContributorDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieAltVersion;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieAltVersionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContribution;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContributionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsis;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsisDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheaterDao;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.RESPONSE_STATUS;
import pt.sapo.mobile.android.cinema.services.content.GetMovieRequest;
import pt.sapo.mobile.android.cinema.services.content.MoviesContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.PullToRefreshControllerFragment;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;
import pt.sapo.mobile.android.cinema.ui.views.TopOnlySwipeRefreshLayout;

public class MovieDetailFragment extends PullToRefreshControllerFragment implements
		ContentRequest.ContentResponseListener, ViewPagerFragment.Child {

	/**
	 * Formats release dates as day/month/year with zero padding, as in 05/03/2015 style output.
	 */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Vertical offset of this scroller drives the header effects; it is null until setHeader has
	 * run with a view.
	 */
	private ScrollView mIndicatorScroller;
	/**
	 * Movie currently shown. It is null before the first accepted response and after a refresh,
	 * and isLoaded, bInit and most guards depend on that.
	 */
	private Movie mMovie;
	/**
	 * Set in onCreateOptionsMenu, so it is null until the menu exists; setHeader checks it before
	 * use.
	 */
	private ShareActionProvider mShareActionProvider;

	/**
	 * Loads the "detail_movie" content configuration and passes it to init. Its extras are merged
	 * only when arguments already exist, and if loading throws, the trace is printed and init is
	 * not called.
	 */
	public MovieDetailFragment() {
		super();

		try {
			Content detailMovie = Category.Content.fromId("detail_movie");
			if (detailMovie.getExtra() != null && this.getArguments() != null) {
				this.getArguments().putAll(detailMovie.getExtra());
			}
			this.init(detailMovie);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isLoaded() {
		// Not loaded until a movie is held, even when the superclass reports its content as
		// loaded.
		return mMovie != null && super.isLoaded(); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the share item and its provider
		// never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return to the fragment, redraws the header and title from the held movie; the guards
		// keep it from touching views or the activity while detached.
		if (mMovie != null && this.isAdded() && this.getView() != null && this.getActivity() != null) {
			this.setHeader();
			MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(this.getActivity());
			mainFragmentActivity.setTitles("", mMovie.getAltTitle());
		}
		this.setPullToRefreshLayout();	
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Clearing the movie makes the next response count as the first one: bInit is set again
		// and alternate versions are fetched again.
		this.mMovie = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void treatResponse(@SuppressWarnings("rawtypes") final List response, final REQUEST_METHOD method, 
							  final REQUEST_TYPE requestType, final RESPONSE_STATUS responseStatus, final Class<? extends ContentRequest> callingClass) {
		// Captured before mMovie may be assigned below, so it tells whether this is the first
		// response since creation or refresh.
		boolean bInit;
        if (mMovie == null) {
	       	bInit = true;
        } else {
        	bInit = false;
        }

		// Only the first element of a response is used, and responses arriving without an attached
		// view skip straight to the progress footer check.
		if (response != null && !response.isEmpty() && isAdded() && getView() != null) {
			
			Movie m = ((Movie) response.get(0));
			MovieTheaterDao movietheaterDao = CinemaApp.getDaoSession().getMovieTheaterDao();
				
				if (m != null) {
					// Theaters showing this movie in the cinema week that Utils.getCinemaWeek
					// derives from the current time.
					LazyList<MovieTheater> lm = movietheaterDao.queryBuilder().
							where(MovieTheaterDao.Properties.MovieId.eq(m.getId()), 
								  MovieTheaterDao.Properties.Date.eq(Utils.getCinemaWeek(new Date(System.currentTimeMillis()))
								 )).listLazy();
					// The status becomes SUCCESS only when the request did not fail and at least
					// one theater was found; otherwise the original status passes through
					// unchanged, so a FAILURE stays FAILURE even with stored theaters.
					super.treatResponse(lm, method, requestType, 
										(responseStatus != RESPONSE_STATUS.FAILURE && !lm.isEmpty()) ? ContentRequest.RESPONSE_STATUS.SUCCESS : responseStatus,
											callingClass);
				}
			
				// A response replaces the shown movie when it is the main version, or when the
				// shown movie has no trailer and this one has a trailer. For example, a shown main
				// version without a trailer is replaced by an alternate version that has one.
				if (((Movie) response.get(0)).getIsMainVersion() != null  && ((Movie) response.get(0)).getIsMainVersion()  
					|| (mMovie != null && mMovie.getTrailerURl() == null && ((Movie) response.get(0)).getTrailerURl() != null)) {
					
					mMovie = (Movie) response.get(0);
					
					final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
					mainFragmentActivity.setTitles("", mMovie.getAltTitle());
					this.setHeader();
					
					// Alternate versions are fetched only for the first accepted movie, so replies
					// to those requests do not start further fetches.
					if (bInit) {
						this.fetchAltVersions(mMovie);
					}
					
					if (this.getActivity() != null && mMovie != null) {
						
						String referralKey = getString(R.string.referral_id);
						// The referral is reported once with this page view, then cleared so later
						// page views for this fragment send an empty referral.
						String referral = getArguments().getString(referralKey, "");
						
						mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, 
								mainFragmentActivity.getActiveCategory().getName(), "detalhe filme", mMovie.getAltTitle(), 
								ActionType.Click, "", referral, "filme");
						
						//forget about the referral because this was not called from a referral anymore.
						getArguments().putString(referralKey, "");
					}
				} else if (mMovie == null) {
					// A first response that is not the main version is not shown. Its alternate
					// versions, including the main one, are requested instead, and the main
					// version's reply is accepted by the branch above.
					fetchAltVersions(Movie.class.cast(response.get(0)));
				}
		}

		// The progress footer added in fetchAltVersions is removed once the request queue reports
		// nothing active for this fragment, normally after the last alternate reply.
		if (!CinemaApp.getRequestQueue().isActive(this) && getViewFragment() != null && getViewFragment().isAdded() && getViewFragment().getListView() != null) {
			getViewFragment().removeProgressFooter(getViewFragment().getListView());
		}

	}
	
	private void fetchAltVersions(Movie m) {
		long movieId;
		// Alternate versions are keyed by the main version's id, so a non-main movie is resolved
		// to its main id first. A movie stored without versions (no flag, no main id) is its own
		// key.
		if(Boolean.TRUE.equals(m.getIsMainVersion()) || m.getMainVersionId() == null) {
			movieId = m.getId();
		} else {
			movieId = m.getMainVersionId();
		}
		
		try {
			MovieAltVersionDao altVersionDao = CinemaApp.getDaoSession().getMovieAltVersionDao();
			// All stored versions sharing the main id, which may include the movie passed in.
			List<MovieAltVersion> alts = altVersionDao.queryBuilder().where(MovieAltVersionDao.Properties.MovieId.eq(movieId)).list();
			
			if(alts != null && !alts.isEmpty() && getViewFragment() != null && getViewFragment().isAdded() && getViewFragment().getListView() != null) {
				// Shows a progress footer on the list while the alternate requests run; adding it
				// is posted to the list fragment's view rather than done in this call.
				this.getViewFragment().getView().post(new Runnable() {				
	
					@Override
	                public void run() {
						getViewFragment().addProgressFooter(getViewFragment().getListView(), LayoutInflater.from(CinemaApp.getAppContext()));							
	                }
				});
			}
			
			
			for(final MovieAltVersion movie : alts) {
				
				// The version passed in is skipped because it is already held. Each other version
				// gets a MORE request at high priority, with its id overriding the detail movie id
				// argument.
				if(!movie.getId().equals(m.getId())) {
					Bundle overrideArgs = new Bundle();			
					overrideArgs.putLong(this.getString(R.string.detail_movie_id), movie.getId());
					
					GetMovieRequest.perform(GetMovieRequest.class, this, REQUEST_METHOD.MORE, Request.Priority.HIGH, overrideArgs);
				}
				
			}
		} catch (NoSuchMethodException e) {
			// The try wraps the whole loop, so an exception from perform stops it and later
			// versions are not requested.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	protected int getPullToRefreshLayoutResId() {
		return R.id.pull_to_refresh_root;
	}
	
	/**
	 * Fills every header view from mMovie and does nothing without a movie or a view. It runs
	 * again from onResume and on each accepted response, replacing texts and click listeners each
	 * time.
	 */
	private void setHeader() {
		final View v = this.getView();
		
		if (mMovie != null && v != null) {
			
			if (this.getViewFragment() != null && this.getViewFragment().getListView() != null) {
				TopOnlySwipeRefreshLayout topOnlySwipeRefreshLayout = (TopOnlySwipeRefreshLayout) v.findViewById(getPullToRefreshLayoutResId());
				// Links the swipe refresh layout to the list fragment, which is only done when the
				// list view already exists.
				topOnlySwipeRefreshLayout.setListView(this.getViewFragment());
			}
			
			TextView movieDetailTitle = (TextView) v.findViewById(R.id.movie_detail_title);
			TextView movieDetailSubTitle = (TextView) v.findViewById(R.id.movie_detail_sub_title);
			
			// Get directors
			MovieContributionDao contributionDao = CinemaApp.getDaoSession().getMovieContributionDao();
			ContributorDao contributorDao = CinemaApp.getDaoSession().getContributorDao();

			LazyList<MovieContribution> directorsL = 
					contributionDao.queryBuilder().
						where(MovieContributionDao.Properties.MovieId.eq(mMovie.getId()), 
						MovieContributionDao.Properties.RoleId.eq(MoviesContentRequest.DIRECTOR_ROLE_ID)
						).listLazy();

			// Directors
			String directors = "";
			// Runs one unique query per director contribution to look up that contributor's name.
			for (MovieContribution mc : directorsL) {

				Contributor cont = contributorDao.queryBuilder().
						where(ContributorDao.Properties.Id.eq(mc.getContributorId())).unique();
				
				directors += (directors.length() == 0 ? "" : ", ") + cont.getName();
			}
			// Two directors A and B give "Realizadores: A, B"; with none, the text is "Realizador:
			// " and nothing more.
			directors = "Realizador" + (directorsL.size() > 1 ? "es" : "") + ": " + directors;
			String altTitle  = mMovie.getAltTitle();
			Spannable span = new SpannableString(altTitle);
			movieDetailTitle.setText(span);
			movieDetailSubTitle.setText(directors);

			TextView movieDetailReleaseDate = (TextView) v.findViewById(R.id.movie_detail_release_date);
			TextView movieDetailOriginalTitle = (TextView) v.findViewById(R.id.movie_detail_original_title);

			// A release date later than now gives "Estreia a " plus the date, and any other date
			// gives "Estreou a "; without a date, the view is hidden.
			movieDetailReleaseDate.setText(
					(mMovie.getReleaseDate() != null ?
							(mMovie.getReleaseDate().after(new Date(System.currentTimeMillis())) ? "Estreia" : "Estreou")
							+ " a " + SIMPLE_DATE_FORMAT.format(mMovie.getReleaseDate()) : ""));
			movieDetailReleaseDate.setVisibility(mMovie.getReleaseDate() != null ? View.VISIBLE : View.GONE);

			// The original title is left empty for movies whose production country is exactly
			// "Portugal".
			movieDetailOriginalTitle.setText(mMovie.getProductionCountry() != null && mMovie.getProductionCountry().equals("Portugal") ? "" : mMovie.getTitle());

			TextView movieDetailMisc = (TextView) v.findViewById(R.id.movie_detail_misc);
			// Values are joined with four spaces; a runtime of 120 ends the line with "120
			// minutos".
			movieDetailMisc.setText(mMovie.getGenre() + "    " + mMovie.getAgeRating() + "    " + mMovie.getRuntime() + " minutos");

			//Capa image
			final PriorityNetworkImageView movieDetailBackground = (PriorityNetworkImageView) v.findViewById(R.id.movie_detail_background);
			final ImageView movieDetailCapa = (ImageView) v.findViewById(R.id.movie_detail_capa);

			//when the image is fetched, show it both as the cover and as the background.
			movieDetailBackground.setOnImageFetchCompletedListener(new PriorityNetworkImageView.OnImageFetchCompletedListener() {

				@Override
				public boolean imatgeFetchCompleted(Bitmap bitmap) {
					movieDetailCapa.setImageBitmap(bitmap);
					// The cover and the background each get their own bitmap, and setting the
					// background is posted to its view's queue instead of done inside the
					// callback.
					final Bitmap otherbitmap = Bitmap.createBitmap(bitmap);
					movieDetailBackground.post(new Runnable() {

						@Override
						public void run() {
							movieDetailBackground.setImageBitmap(otherbitmap);
						}
					});

					return true;
				}
			});

			//set the default resource for if an httpimageerror occurs.
			movieDetailBackground.setDefaultImageResId(R.drawable.polygonal_pattern);


			// The placeholder colour is applied only while the cover has no image, so redrawing
			// the header keeps an already fetched cover.
			if(movieDetailCapa.getDrawable() == null) {
				movieDetailCapa.setImageResource(R.color.cover_placeholder);
			}

			movieDetailBackground.setImageUrl(mMovie.getPosterURL(), Request.Priority.IMMEDIATE, 0, 720);

			// Get Synopsis
			MovieSynopsisDao synopsisDao = CinemaApp.getDaoSession().getMovieSynopsisDao();
			MovieSynopsis synopsis = synopsisDao.queryBuilder().
					where(MovieSynopsisDao.Properties.MovieId.eq(mMovie.getId())).unique();

			// Synopsis
			TextView movieSynopsis = (TextView) v.findViewById(R.id.movie_synopsis);
			// An empty text is shown when no synopsis row exists for the movie.
			movieSynopsis.setText(synopsis != null ? synopsis.getSynopsis() : "");

			View verMais = v.findViewById(R.id.ver_mais);

			verMais.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MovieDetailFragment.this.getActivity() != null && mMovie != null) {

						final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
						Bundle args = new Bundle();
						// The synopsis screen receives only the movie id under the detail movie id
						// key.
						args.putLong(getResources().getString(R.string.detail_movie_id), mMovie.getId());
						mainFragmentActivity.performFragmentTransaction(MovieDetailFragment.this, MovieSynopsisDetailFragment.class, args);

						mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, 
								mainFragmentActivity.getActiveCategory().getName(), "detalhe filme", mMovie.getAltTitle(), 
								ActionType.Click, "ver mais", "", "filme");

					}
				}
			});

			View seeTrailer = v.findViewById(R.id.play_button);
			
			View playTrailerCaption = v.findViewById(R.id.play_trailer_caption);
			// Trailer controls are shown, and given a listener, only when the movie has a trailer
			// URL.
			if (mMovie.getTrailerURl() != null) {
				playTrailerCaption.setVisibility(View.VISIBLE);
				seeTrailer.setVisibility(View.VISIBLE);

				seeTrailer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MovieDetailFragment.this.getActivity() != null) {
							final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());

							Bundle args = new Bundle();

							try {
								// Video arguments start from the "detail_video" content extras. If
								// loading that content throws, none of the video keys are set, and
								// only the referral and category below reach the video fragment.
								Content videoDetail = Category.Content.fromId("detail_video");
								args.putAll(videoDetail.getExtra());
								// The stored trailer value is a path appended to the video host
								// and then passed through Utils.getFormattedVideoUrl.
								args.putString("videoUrl", Utils.getFormattedVideoUrl("http://videos.sapo.pt/" + mMovie.getTrailerURl()));
								args.putString("thumbUrl", mMovie.getPosterURL());
								args.putString("videoTitle", mMovie.getAltTitle());
								args.putBoolean("autoPlay", true);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							args.putString(MovieDetailFragment.this.getResources().getString(R.string.referral_id), "detail_movie");
							args.putString(getResources().getString(R.string.category_id), "detail_movie");

							mainFragmentActivity.performFragmentTransaction(
									MovieDetailFragment.this, VideoDetailFragment.class,
									args);

							mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, 
									mainFragmentActivity.getActiveCategory().getName(), "detalhe filme", mMovie.getAltTitle(), 
									ActionType.Click, "play", "", "");

						}
					}
				});
			} else {
				playTrailerCaption.setVisibility(View.GONE);
				seeTrailer.setVisibility(View.GONE);
			}

			// The cover opens the poster screen with a copy of this fragment's arguments only when
			// a poster URL exists; otherwise any earlier listener is cleared.
			if (mMovie != null && mMovie.getPosterURL() != null) {
				movieDetailCapa.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MovieDetailFragment.this.getActivity() != null && mMovie != null) {
							final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
							Bundle args = new Bundle();
							args.putAll(getArguments());
							mainFragmentActivity.performFragmentTransaction(
									MovieDetailFragment.this, PosterDetailFragment.class,
									args);

							mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, 
									mainFragmentActivity.getActiveCategory().getName(), "detalhe filme", mMovie.getAltTitle(), 
									ActionType.Click, "poster", "", "filme");
						}
					}
				});
			} else {
				movieDetailCapa.setOnClickListener(null);
			}

			mIndicatorScroller = (ScrollView) v.findViewById(R.id.indicator_scroller);

			// Covers the case where the menu was created before the movie arrived;
			// onCreateOptionsMenu covers the opposite order.
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(getShareIntent());
			}
		}
	}

	/**
	 * This fragment acts as a standalone page: it always reports itself active, has no parent
	 * pager, and ignores becoming active or hidden.
	 */
	@Override
	public boolean isActivePage() {
		return true;
	}

	@Override
	public ViewPagerFragment getParent() {
		return null;
	}

	@Override
	public void becameActive() {
	}

	@Override
	public void becameHidden() {
	}

	@Override
	public void scrollIndicatorTo(int y) {
		// Indicator scrolling applies only on phones and only after setHeader has found the
		// scroller.
		if(Utils.isPhone(getActivity()) && mIndicatorScroller != null){
			mIndicatorScroller.scrollTo(0, y);
			notifyIndicatorScrolled();
		}
	}

	@Override
	public int getIndicatorScroll() {
		return mIndicatorScroller.getScrollY();
	}

	@Override
	public void scrollIndicatorBy(int y) {
		if(Utils.isPhone(getActivity()) && mIndicatorScroller != null){
			mIndicatorScroller.scrollBy(0, y);
			notifyIndicatorScrolled();
		}
	}

	@Override
	public void notifyIndicatorScrolled() {
		final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
		final float headerScrollPercentage = getHeaderScrollPercentage();
		// The ratio is the scroll offset over 250dp. An offset of 125dp gives 0.5 and alpha 127,
		// and any offset at or past 250dp gives 255.
		mainFragmentActivity.setActionBarAlpha((int) (255 *  Math.min(1f, headerScrollPercentage)));
		// The detail title gets the unclamped ratio, which can exceed 1 beyond 250dp.
		mainFragmentActivity.setDetailTitle(headerScrollPercentage);

		final Rect r = new Rect();
		final View root = this.getView();

		if (root != null) {
			final View headerRoot = root.findViewById(R.id.movie_detail_background);

			final RelativeLayout seeTrailerContainer = (RelativeLayout) root.findViewById(R.id.see_trailer_container); 

			if (headerRoot != null) {
				// parallax: header and trailer button move slower than the scroll
				final View parentView = (View) headerRoot.getParent();
				parentView.getLocalVisibleRect(r);

				// With the parent's visible rect starting at 100px, the header is placed at y 60
				// and the trailer container at y 40, so both lag the scroll.
				final float movieDetailCapaWantedY = r.top*0.6f;
				headerRoot.setY(movieDetailCapaWantedY);

				seeTrailerContainer.setY(r.top*0.4f);
			}
		}
	}

	private float getHeaderScrollPercentage() {
		// The ratio is not clamped here, so callers that need at most 1 clamp it themselves.
		return getIndicatorScroll()/(float)Utils.dipToPX(250);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
		MenuItem shareItem = menu.findItem(R.id.share);
		// Kept so setHeader can update the share intent when the movie arrives after the menu.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		if (mMovie != null) {
			// The intent is built only when a movie is already held, since getShareIntent reads
			// mMovie.
			mShareActionProvider.setShareIntent(getShareIntent());
		}
	}

	/**
	 * The movie's share intent. The provider opens its list of apps by itself, so setHeader and
	 * onCreateOptionsMenu give it the intent before any selection.
	 */
	private Intent getShareIntent() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SAPO Cinema \u2013 sugest\u00e3o de filme");
		// The text is the display title, the movie URL, then a fixed closing line, each separated
		// by line breaks.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mMovie.getAltTitle() + "\n" + mMovie.getUrl() + "\n\nSaiba mais em: cinema.sapo.pt");
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a movie, every item, including share, is left to the superclass.
		if(mMovie == null){
			return super.onOptionsItemSelected(item);
		}

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.share:
          //send analytics data 
			if (this.getActivity() != null && mMovie != null) {
				final MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
				mainFragmentActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, 
						mainFragmentActivity.getActiveCategory().getName(), "detalhe filme", mMovie.getAltTitle(), 
						ActionType.Share, "Share", "", "filme");
			}

			// Sharing itself is done by the action provider, so this case only sends analytics and
			// consumes the selection.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


}
