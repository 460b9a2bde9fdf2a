package pt.sapo.android.sapokit.mediaplayer.ui;

/**
 * Implemented by the activity hosting the media player: the player asks it to show or hide its
 * action bar, to adapt its layout to the orientation, and tells it about the end of a video or a
 * missing video URL.
 */
public interface MediaPlayerControllerInterface {

	/**
	 * Called when a video plays to its end.
	 */
	void playNextVideo();

	void showActionBar();

	void hideActionBar();

	void setLandscapeMeasures();

	void setPortraitMeasures();

	/**
	 * Called in place of playback when the video URL is null or empty.
	 */
	void noVideoUrlDefined();

	/**
	 * @return true when the host wants its own behaviour for the videos of the video platform
	 */
	boolean changeBehaviorOnSapoVideos();
}
