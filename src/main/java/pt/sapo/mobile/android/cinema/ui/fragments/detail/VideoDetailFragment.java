/*
 * Hosts a video player as a child fragment inside a scrolling page. On every start it puts the
 * player into the container. The player is reused when the child fragment manager already holds it
 * under its class-name tag. On phones, screen rotation is unlocked while the page is visible and
 * the active page, and locked to portrait when it pauses or is hidden. At the same times the
 * player is resumed or paused.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.views.MediaPlayerVideoFragment;

public class VideoDetailFragment extends ViewPagerScrollingFragment{
	private MediaPlayerVideoFragment mMediaPlayer;

	
	@Override
	public void onStart() {
		super.onStart();
		createChildren();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the window's fullscreen flag on stop, so the activity is not left fullscreen
		// after the video screen goes away.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isTopLevel = getParent() == null;

		// Rotation is unlocked only on phones, and only when this fragment has no parent or is the
		// parent's active page.
		if( Utils.isPhone(CinemaApp.getAppContext()) && (isTopLevel || isActivePage()) ) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		if(getActivity() != null) {
			MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
			// The activity title comes from the "videoTitle" argument.
			act.setTitle(getArguments().getString("videoTitle"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(getActivity() != null) {
			if( Utils.isPhone(CinemaApp.getAppContext()) ) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	private void createChildren(){

        if( getMediaPlayer() == null ){
            mMediaPlayer = new MediaPlayerVideoFragment();
            // The player gets a copy of this fragment's arguments with "autoPlay" forced to true,
            // so this fragment's own arguments are not changed.
            Bundle args = new Bundle(getArguments());
            args.putBoolean("autoPlay", true);
            mMediaPlayer.setArguments(args);
        }
		FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The class-name tag is what getMediaPlayer searches for, so a player restored by the
        // child fragment manager is found and reused instead of being created again.
        ft.replace(R.id.media_player_container, mMediaPlayer, MediaPlayerVideoFragment.class.getName());
        ft.commit();
	}

	public MediaPlayerVideoFragment getMediaPlayer() {
        // When the field is empty, for example after recreation, the player is looked up by its
        // tag. It can still be null if no transaction has added it yet.
        if( mMediaPlayer == null )
            mMediaPlayer = (MediaPlayerVideoFragment) getChildFragmentManager().findFragmentByTag(MediaPlayerVideoFragment.class.getName());
        return mMediaPlayer;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
	
		if(isPortrait){

		}
		else {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detail_video, container, false);
	}


	@Override
	public void becameActive() {
		super.becameActive();
		// becameActive resumes the player, and becameHidden pauses it.
		getMediaPlayer().resume();
		if(getActivity() != null) {
			if( Utils.isPhone(CinemaApp.getAppContext()) ) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}
	}
	
	@Override
	public void resetScroll() {
		// The inflated detail_video layout's root is treated as a ScrollView, so the cast depends
		// on that layout.
		ScrollView scroll = (ScrollView) getView();
		scroll.smoothScrollTo(0, 0);
	}
	
	@Override
	public void becameHidden() {
		super.becameHidden();
		if(getActivity() != null) {
			if( Utils.isPhone(CinemaApp.getAppContext()) ) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		getMediaPlayer().pause();
	}

}
