/*
 * Plays one video described by the fragment arguments through a media player base fragment. With
 * the fullscreen argument, onCreate hides the activity's action_bar_dummy view. onStop and
 * onDestroy show that view again in every case. onStart starts playback with videoUrl, videoTitle,
 * thumbUrl and the preroll zone id. onResume and onConfigurationChanged reset the video
 * container's top margin to zero.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerCommons;
import pt.sapo.android.sapokit.mediaplayersherlock.ui.MediaPlayerSherlockFragment;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.sapokit.common.Log;

public class MediaPlayerVideoFragment extends MediaPlayerSherlockFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments must be non-null. The key comes from the fullscreen string resource.
		if (getArguments().getBoolean(getString(R.string.fullscreen))){
			getActivity().findViewById(R.id.action_bar_dummy).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Bundle args = getArguments();
		
		// The preroll zone id resource is passed in two argument positions. Playback is requested
		// on every start.
		playVideo(args.getString("videoUrl"), args.getString("videoTitle"), 
						getResources().getString(R.string.preroll_video_zone_id), 
						args.getString("thumbUrl"), null, false, true,
						getResources().getString(R.string.preroll_video_zone_id));
		Log.e("Cinema", "VIDEO URL :" + args.getString("videoUrl"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FrameLayout videoFrameLayout = ( FrameLayout ) getView().findViewById(R.id.videoOuterContainer);
		LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams ) videoFrameLayout.getLayoutParams();
		// The container's parent must be a LinearLayout for this cast. The margin is forced to 0
		// on every resume.
		params.topMargin = 0;
		
		videoFrameLayout.setLayoutParams(params);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Restored both here and in onDestroy, whether or not fullscreen hid it.
		getActivity().findViewById(R.id.action_bar_dummy).setVisibility(View.VISIBLE);
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().findViewById(R.id.action_bar_dummy).setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean getAutoplay() {
		// A missing autoPlay key gives false.
		return getArguments().getBoolean("autoPlay");
	}

	@Override
	public void playNextVideo() {
		
		
	}

	@Override
	public boolean getPlayInHls() {
		return false;
	}

	@Override
	public int getCustomLayoutId() {
		return 0;
	}

	@Override
	public boolean getEnableVideoReport() {
		return true;
	}

	@Override
	public boolean getIsStreaming() {
		return true;
	}
	
	@Override
	public MediaPlayerCommons.VideoPlayerHeight getVideoPlayerHeight() {
		return MediaPlayerCommons.VideoPlayerHeight.ASPECT_RATIO_16_9;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
		final FrameLayout videoFrameLayout = ( FrameLayout ) getView().findViewById(R.id.videoOuterContainer);
		
		// After a configuration change, the container consumes touches and asks its parents not to
		// intercept, so an enclosing scroller does not take the gesture.
		videoFrameLayout.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											videoFrameLayout.requestDisallowInterceptTouchEvent(true);
											return true;
										}
									});
		
		LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams ) videoFrameLayout.getLayoutParams();
		params.topMargin = 0;
		
		videoFrameLayout.setLayoutParams(params);
	}
}
