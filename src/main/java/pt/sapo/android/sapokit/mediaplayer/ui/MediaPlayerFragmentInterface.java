package pt.sapo.android.sapokit.mediaplayer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by the fragments holding the media player (MediaPlayerCommons); the hosting activity
 * hands them the back key and the request for the next video.
 */
public interface MediaPlayerFragmentInterface {

	/**
	 * Inflates the player's views.
	 *
	 * @param resourceLayoutId a custom layout, or 0 for the player's own
	 */
	View initializeViews(LayoutInflater layoutInflater, ViewGroup viewGroup, int resourceLayoutId);

	/**
	 * Sets the player up once its views are laid out.
	 */
	void initializeComponents(boolean isStreaming, boolean autoPlay, boolean enableHD, boolean enableVideoReport,
			MediaPlayerCommons.VideoPlayerHeight videoPlayerHeight, MediaPlayerCommons.ActionBarInterface actionBarInterface);

	/**
	 * Loads the video at videoUrl; videoThumbnail is the image shown over the player until it
	 * starts.
	 */
	void playVideo(String videoUrl, String videoTitle, String videoId, String videoThumbnail, String videoThumbnailId,
			boolean playInHd, boolean enablePreroll, String cpid);

	/**
	 * Asked for by the hosting activity to move on to the next video.
	 */
	void playNextVideo();

	/**
	 * The hosting activity hands the back key here.
	 */
	void onBackPressed();

	/**
	 * Stops the video and brings the player back to its first state.
	 */
	void resetVideoPlayer();
}
