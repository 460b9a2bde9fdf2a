/*
 * Dashboard page showing one premiere movie picked at random from a premiere request, with a
 * blurred poster backdrop and a trailer button, plus the first three movies of a top box request
 * as cards. onCreate writes the premiere date window into the arguments and restores an earlier
 * chosen premiere id. onViewCreated wires the two "see more" links and, when an id is present,
 * reloads that movie from the local DAO; onStart issues the requests. Results arrive in
 * treatResponse, which tells the two requests apart by their calling class. The arguments bundle
 * is the shared state: the premiere id stored there survives recreation through
 * onSaveInstanceState and keeps onStart from requesting another premiere.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.npi.blureffect.Blur;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.Log;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.CustomTypefaceSpan;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.services.content.GetTopBoxRequest;
import pt.sapo.mobile.android.cinema.services.content.PremiereRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.VideoDetailFragment;
import pt.sapo.mobile.android.cinema.ui.views.BetterTextView;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class DestaquesFragment extends Fragment implements ContentRequest.ContentResponseListener {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Premiere is available for 1 week
        Bundle args = getArguments();
        Date today = Utils.stripTime(new Date(System.currentTimeMillis()));
        Date cinemaWeek = Utils.getCinemaWeek(today);
        long end = cinemaWeek.getTime();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before the cinema week date of today's date
        // with its time removed.
        long start = end - (7 * 24 * 60 * 60 * 1000L); // 1 week

        args.putLong(getString(R.string.premiere_start_date), start);
        // The end stored is the current time, not the cinema week date, so the window runs from
        // seven days before that date up to now.
        args.putLong(getString(R.string.premiere_end_date), System.currentTimeMillis());

        // The chosen premiere id is restored so onStart skips a new premiere request and the same
        // movie is shown again. Without a saved id the premiere is requested again.
        String premiereIdKey = getString(R.string.premiere_movie_id);
        if (savedInstanceState != null && savedInstanceState.containsKey(premiereIdKey)) {
            getArguments().putLong(premiereIdKey, savedInstanceState.getLong(premiereIdKey));
        }

        // Analytics are sent only while attached, and the cast requires the host to be a
        // MainFragmentActivity; onResume follows the same rule.
        if (getActivity() != null) {
            MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
            mainActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Destaques", "", "", AnalyticsMetrics.ActionType.Click, "", "", "");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String premiereMovieIdKey = getString(R.string.premiere_movie_id);
        if (getArguments().containsKey(premiereMovieIdKey)) {
            outState.putLong(premiereMovieIdKey, getArguments().getLong(premiereMovieIdKey));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
            mainActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Destaques", "", "", AnalyticsMetrics.ActionType.Click, "", "", "");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout estreiasSeeMore = (LinearLayout) view.findViewById(R.id.estreias_see_more);
        ((TextView) estreiasSeeMore.findViewById(R.id.title)).setText("Última Estreia");
        View seeMoreEstreias = estreiasSeeMore.findViewById(R.id.see_more);
        seeMoreEstreias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
                    // Hands the activity's category at index 1 to setCategory, with 0 and true;
                    // the cartaz link below uses index 2.
                    mainActivity.setCategory(mainActivity.getCategories().get(1), 0, true);
                }
            }
        });

        LinearLayout cartazSeeMore = (LinearLayout) view.findViewById(R.id.cartaz_see_more);
        TextView cartazTitle = (TextView) cartazSeeMore.findViewById(R.id.title);

        Spannable span = new SpannableString("Em Cartaz" + "\n" + "Os mais vistos");
        // Styles only the second line: the span starts at "Em Cartaz".length() + 1 = 10, just past
        // the newline, and ends at span.length().
        span.setSpan(new CustomTypefaceSpan(BetterTextView.obtainTypeface(getActivity(), BetterTextView.ROBOTO_WEIGHT.REGULAR), Utils.dipToPX(16),
                getResources().getColor(R.color.highlight_color)), "Em Cartaz".length() + 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        View seeMoreCartaz = cartazSeeMore.findViewById(R.id.see_more);
        seeMoreCartaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
                    mainActivity.setCategory(mainActivity.getCategories().get(2), 0, true);
                }
            }
        });

        cartazTitle.setText(span);

        String premiereIdKey = getString(R.string.premiere_movie_id);
        // Only a restored or already picked id leads to this synchronous local lookup. If the
        // query finds no row, unique() gives null and populateEstreia does nothing.
        if (getArguments().containsKey(premiereIdKey) && getArguments().get(premiereIdKey) != null) {
            Long premiereId = getArguments().getLong(premiereIdKey);
            // The stored id is the chosen movie's own id, which the query matches.
            Movie estreia = CinemaApp.getDaoSession().getMovieDao().queryBuilder().where(MovieDao.Properties.Id.eq(premiereId)).unique();
            populateEstreia(estreia);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        try {

            // The premiere request runs only when no premiere id is stored, while the top box
            // request runs on every start.
            if (!getArguments().containsKey(getString(R.string.premiere_movie_id))) {
                // If not already exists perform premiere request
                PremiereRequest.perform(PremiereRequest.class, this, ContentRequest.REQUEST_METHOD.NEW, Request.Priority.IMMEDIATE);
            }

            // Always request top Box
            GetTopBoxRequest.perform(GetTopBoxRequest.class, this, ContentRequest.REQUEST_METHOD.NEW, Request.Priority.IMMEDIATE);

        } catch (NoSuchMethodException e) {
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
    public void treatResponse(List response, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType, ContentRequest.RESPONSE_STATUS responseStatus, Class<? extends ContentRequest> callingClass) {
        // Only a successful, non-empty response that arrives while attached changes anything;
        // other responses leave the screen as it is.
        if (responseStatus == ContentRequest.RESPONSE_STATUS.SUCCESS && (response != null && !response.isEmpty()) && isAdded()) {
            View view = getView();

            if (callingClass.equals(PremiereRequest.class)) {

                // Seeded with the current time; nextInt(size) picks an index from 0 to size − 1,
                // e.g. 0 to 4 for five movies. Storing the id makes later starts skip the premiere
                // request.
                Random random = new Random(System.currentTimeMillis());
                Movie estreia = (Movie) response.get(random.nextInt(response.size()));
                getArguments().putLong(getString(R.string.premiere_movie_id), estreia.getId());
                populateEstreia(estreia);
            } else {

                // Any response that is not from PremiereRequest is handled as top box. Exactly the
                // first three items fill the first three children of the row, so both need at
                // least three entries and each child must be a CardView.
                LinearLayout topBoxRow = (LinearLayout) view.findViewById(R.id.top_box_row);
                for (int i = 0; i < 3; i++) {
                    Movie movie = (Movie) response.get(i);
                    CardView card = (CardView) topBoxRow.getChildAt(i);
                    PriorityNetworkImageView cardImage = (PriorityNetworkImageView) card.findViewById(R.id.image);
                    TextView text = (TextView) card.findViewById(R.id.info_text);
                    cardImage.setDefaultImageResId(R.color.cover_placeholder);
                    cardImage.setImageUrl(movie.getPosterURL(), Request.Priority.HIGH, Utils.dipToPX(161), 0);
                    text.setText(movie.getAltTitle());
                    // A tap on each card opens that movie's detail.
                    setMovieDetailOnClick(card, movie);
                }

            }

            Log.e("Cinema", "TEST");
        }
    }

    private void populateEstreia(final Movie estreia) {
        // Returns early when there is no view, for example when a response arrives after the view
        // was destroyed; a null movie or a detached fragment also does nothing.
        if(getView() == null){
            return;
        }
        if (estreia != null && isAdded()) {
            View view = getView();


            final PriorityNetworkImageView estreiaBackground = (PriorityNetworkImageView) view.findViewById(R.id.estreia_background);
            final ImageView estreiaCartaz = (ImageView) view.findViewById(R.id.estreia_cartaz);
            TextView estreiaTitle = (TextView) view.findViewById(R.id.estreia_title);
            TextView estreiaTitleAlt = (TextView) view.findViewById(R.id.estreia_title_alt);

            // When the poster bitmap arrives, the sharp copy goes into the cartaz image and a copy
            // blurred with radius 8 becomes the background; the background is set in a Runnable
            // posted to that view.
            estreiaBackground.setOnImageFetchCompletedListener(new PriorityNetworkImageView.OnImageFetchCompletedListener() {
                @Override
                public boolean imatgeFetchCompleted(Bitmap bitmap) {
                    final Bitmap fastblur = Blur.fastblur(CinemaApp.getAppContext(), bitmap, 8);

                    estreiaCartaz.setImageBitmap(bitmap);
                    estreiaBackground.post(new Runnable() {

                        @Override
                        public void run() {
                            estreiaBackground.setImageBitmap(fastblur);

                        }
                    });
                    return true;

                }
            });

            estreiaBackground.setDefaultImageResId(R.drawable.polygonal_pattern);
            estreiaBackground.setImageUrl(estreia.getPosterURL(), Request.Priority.IMMEDIATE, 0, 720);

            setMovieDetailOnClick(estreiaBackground, estreia);
            setMovieDetailOnClick(estreiaCartaz, estreia);

            estreiaTitle.setText(estreia.getAltTitle());

            // The alternate title is blank when the production country equals "Portugal", and
            // holds the original title otherwise.
            estreiaTitleAlt.setText(estreia.getProductionCountry().equals("Portugal") ? "" : estreia.getTitle());

            View trailerButton = view.findViewById(R.id.trailer_button);

            // The trailer button shows only when the movie has a trailer URL; otherwise GONE
            // removes it from the layout.
            if (estreia.getTrailerURl() != null) {
                trailerButton.setVisibility(View.VISIBLE);
                trailerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
                            Bundle args = new Bundle();

                            // If the content lookup throws, the trace is printed and the
                            // transaction still runs with only the referral and category entries.
                            try {
                                Category.Content videoDetail = Category.Content.fromId("detail_video");
                                args.putAll(videoDetail.getExtra());
                                // The trailer path is appended to the video site base and then
                                // passed through Utils.getFormattedVideoUrl.
                                args.putString("videoUrl", Utils.getFormattedVideoUrl("http://videos.sapo.pt/" + estreia.getTrailerURl()));
                                args.putString("thumbUrl", estreia.getPosterURL());
                                args.putString("videoTitle", estreia.getAltTitle());
                                args.putBoolean("autoPlay", true);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            args.putString(getResources().getString(R.string.referral_id), "destaques");
                            args.putString(getResources().getString(R.string.category_id), "destaques");

                            mainActivity.performFragmentTransaction(DestaquesFragment.this, VideoDetailFragment.class, args);

                            mainActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Destaques", "", estreia.getAltTitle(), AnalyticsMetrics.ActionType.Click, "play", "", "");

                        }
                    }
                });

            } else {
                trailerButton.setVisibility(View.GONE);
            }
        }
    }

    private void setMovieDetailOnClick(View view, final Movie movie) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && movie != null) {
                    MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
                    // Opens the main version when the movie has one, otherwise the movie itself.
                    long movieId = movie.getMainVersionId() != null ? movie.getMainVersionId() : movie.getId();
                    Bundle bundle = new Bundle();
                    try {
                        Category.Content detailMovie = Category.Content.fromId("detail_movie");
                        bundle.putAll(detailMovie.getExtra());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bundle.putString(getResources().getString(R.string.referral_id), "destaques");
                    bundle.putString(getResources().getString(R.string.category_id), "destaques");
                    bundle.putLong(getResources().getString(R.string.detail_movie_id), movieId);

                    // The analytics call runs after the detail transaction has been requested,
                    // using the same movie's alt title.
                    mainActivity.performFragmentTransaction(DestaquesFragment.this, MovieDetailFragment.class, bundle);
                    mainActivity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Destaques", "Detalhe de filme", movie.getAltTitle(), AnalyticsMetrics.ActionType.Click, "play","Destaques", "filme");

                }

            }
        });
    }

    @Override
    public int getOffset(ContentRequest.REQUEST_METHOD method) {
        // Returns 0 for every request method.
        return 0;
    }

    @Override
    public int getLimit() {
        // Also 0 for both requests made here.
        return 0;
    }

    @Override
    public Long getTTL() {

        // Two hours in milliseconds: 2 × 3600 × 1000 = 7,200,000.
        return 2L * 3600L * 1000L;
    }


}
