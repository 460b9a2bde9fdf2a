/*
 * Runs the kit's player activity through a real Robolectric lifecycle. PlayerActivity supplies the
 * layout and adds a Player fragment into its container. The test then finds that fragment by the
 * container id, calls playVideo, and reads the VideoView's state through its Robolectric shadow.
 * Player fixes each setting the kit reads and counts calls to playNextVideo, so the completion
 * callback can be checked without a second video. Screens.settle runs after each step that changes
 * playback and before its checks.
 */
package pt.sapo.android.sapokit.mediaplayersherlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerCommons;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.Screens;

/**
 * An activity built on the player activity, with an action bar over its content, plays through the
 * kit's player: the VideoView gets the video URL and starts while the action bar hides; the end of a
 * video asks the player for the next one; back stops the video, shows the action bar and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerSherlockFragmentActivityTest {

	/**
	 * Fixed settings for the kit's fragment: streaming, autoplay and a 16:9 height, with HLS and
	 * the video report off; getCustomLayoutId returns 0.
	 */
	public static class Player extends MediaPlayerSherlockFragment {
		/**
		 * Counts playNextVideo calls; firing the completion listener once should take it from 0 to
		 * 1.
		 */
		int nextVideos;

		@Override public void playNextVideo() { nextVideos++; }
		@Override public int getCustomLayoutId() { return 0; }
		@Override public boolean getIsStreaming() { return true; }
		@Override public boolean getAutoplay() { return true; }
		@Override public boolean getPlayInHls() { return false; }
		@Override public boolean getEnableVideoReport() { return false; }
		@Override public MediaPlayerCommons.VideoPlayerHeight getVideoPlayerHeight() { return MediaPlayerCommons.VideoPlayerHeight.ASPECT_RATIO_16_9; }
	}

	public static class PlayerActivity extends MediaPlayerSherlockFragmentActivity {
		@Override
		public int getActivityLayout() {
			return R.layout.detail_video;
		}

		@Override
		public Fragment getMediaPlayerFragment() {
			// Adding the fragment under R.id.media_player_container is what lets the test find it
			// by that id after setup.
			Player player = new Player();
			getSupportFragmentManager().beginTransaction().add(R.id.media_player_container, player).commit();
			return player;
		}
	}

	@Test
	public void playsThroughTheKitPlayer() throws Exception {
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class);
		// The theme is set on the activity before setup runs onCreate, so the window and action
		// bar are built with it.
		controller.get().setTheme(android.R.style.Theme_Material_Light);
		PlayerActivity activity = controller.setup().get();
		Player player = (Player) activity.getSupportFragmentManager().findFragmentById(R.id.media_player_container);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY));
		assertTrue(activity.getSupportActionBar().isShowing());

		player.playVideo("http://videos.example/trailer/mov/1", "Trailer", "1", null, null, false, false, null);
		Screens.settle();
		VideoView video = (VideoView) player.getView().findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("http://videos.example/trailer/mov/1", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertFalse(activity.getSupportActionBar().isShowing());

		// Completion is fired straight on the listener the fragment registered on the VideoView,
		// with null passed as the MediaPlayer.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(1, player.nextVideos);

		// Back goes through the activity; after settling, the shadow must report STOP, the bar
		// must show again and the activity must be finishing.
		activity.onBackPressed();
		Screens.settle();
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertTrue(activity.isFinishing());
	}
}
