package pt.sapo.android.sapokit.mediaplayer.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.sapo.mobile.android.sapokit.mediaplayer.R;

/**
 * The player shared by the media player fragments and activities: a VideoView with a
 * MediaController inside the player layout. While a video plays the host's action bar is hidden
 * (through the activity's MediaPlayerControllerInterface); a reset or the back key brings it back.
 */
public class MediaPlayerCommons {

	/**
	 * The host's action bar, as far as the player needs it.
	 */
	public interface ActionBarInterface {

		void setActionBarTransparency(boolean isTransparent);

		/**
		 * @return the height in pixels the action bar takes over the player, 0 if none
		 */
		int getActionBarHeight();
	}

	/**
	 * Height of the player in portrait, relative to its width. In landscape the player fills the
	 * screen.
	 */
	public enum VideoPlayerHeight {
		ASPECT_RATIO_16_9(16, 9);

		private final int widthRatio;
		private final int heightRatio;

		VideoPlayerHeight(int widthRatio, int heightRatio) {
			this.widthRatio = widthRatio;
			this.heightRatio = heightRatio;
		}

		public int getHeight(int width) {
			// Integer division truncates, e.g. a width of 1080 gives 1080 * 9 / 16 = 607.
			return width * heightRatio / widthRatio;
		}
	}

	private final Activity activity;

	private View root;
	private FrameLayout videoOuterContainer;
	private VideoView videoView;
	private ImageView videoThumbnailImage;
	private View videoPlayButton;
	private View videoIndeterminateProgress;
	private View errorView;
	private MediaController mediaController;

	private boolean isStreaming;
	private boolean autoPlay;
	private VideoPlayerHeight videoPlayerHeight;
	private ActionBarInterface actionBarInterface;

	private Uri videoUri;
	private boolean prepared;
	private boolean stopped;
	private boolean playRequested;
	private boolean resumePlaying;
	private int resumePosition;
	private ThumbnailTask thumbnailTask;

	public MediaPlayerCommons(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Inflates the player layout (a custom one must hold the same ids) and wires its play button.
	 */
	public View initializeViews(LayoutInflater layoutInflater, ViewGroup viewGroup, int resourceLayoutId) {
		// A layout id of 0 picks the player's own layout.
		root = layoutInflater.inflate(resourceLayoutId != 0 ? resourceLayoutId : R.layout.fragment_media_player,
				viewGroup, false);

		videoOuterContainer = (FrameLayout) root.findViewById(R.id.videoOuterContainer);
		videoView = (VideoView) root.findViewById(R.id.videoView);
		videoThumbnailImage = (ImageView) root.findViewById(R.id.videoThumbnailImage);
		videoPlayButton = root.findViewById(R.id.videoPlayButton);
		videoIndeterminateProgress = root.findViewById(R.id.videoIndeterminateProgress);

		// The MediaController shows position and progress; the preroll counter, skip button and
		// the layout's own progress bar are not driven by this player.
		hide(root.findViewById(R.id.progressBar));
		hide(root.findViewById(R.id.videoCounter));
		hide(root.findViewById(R.id.videoSkip));

		videoPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback();
			}
		});

		return root;
	}

	/**
	 * Called once the views are laid out: attaches the controls and the player's listeners and
	 * sizes the player for the current orientation.
	 */
	public void initializeComponents(boolean isStreaming, boolean autoPlay, boolean enableHD, boolean enableVideoReport,
									 VideoPlayerHeight videoPlayerHeight, ActionBarInterface actionBarInterface) {
		this.isStreaming = isStreaming;
		this.autoPlay = autoPlay;
		this.videoPlayerHeight = videoPlayerHeight;
		this.actionBarInterface = actionBarInterface;

		mediaController = new MediaController(activity);
		// Anchored to the outer container, so the controls sit over the player area.
		mediaController.setAnchorView(videoOuterContainer);
		videoView.setMediaController(mediaController);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				hide(videoIndeterminateProgress);
				// Preparing alone keeps the thumbnail; it goes only once playback was asked for.
				if (playRequested) {
					hide(videoThumbnailImage);
				}
			}
		});

		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// A streamed video shows the spinner while it buffers.
				if (MediaPlayerCommons.this.isStreaming) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						show(videoIndeterminateProgress);
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						hide(videoIndeterminateProgress);
					}
				}
				// False leaves the event unhandled, so other handling of it still runs.
				return false;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The request ends with the video, so the play button shows again. Whatever plays
				// next is the host's decision.
				playRequested = false;
				show(videoPlayButton);
				MediaPlayerControllerInterface controller = getController();
				if (controller != null) {
					controller.playNextVideo();
				}
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError();
				// Handled here: the VideoView shows no dialog of its own.
				return true;
			}
		});

		// Sizes the player at once, without waiting for a configuration change.
		applyMeasures(activity.getResources().getConfiguration().orientation);
	}

	/**
	 * Loads the video at videoUrl and, with autoplay, starts it; otherwise the thumbnail and the
	 * play button wait for a tap.
	 */
	public void playVideo(String videoUrl, String videoTitle, String videoId, String videoThumbnail, String videoThumbnailId,
						  boolean playInHd, boolean enablePreroll, String cpid) {
		// A null or empty URL leaves the player untouched and only tells the host.
		if (videoUrl == null || videoUrl.length() == 0) {
			MediaPlayerControllerInterface controller = getController();
			if (controller != null) {
				controller.noVideoUrlDefined();
			}
			return;
		}

		removeErrorView();
		loadThumbnail(videoThumbnail);

		videoUri = Uri.parse(videoUrl);
		// The state is reset before the new URI is set, so onPrepared for the new video starts
		// from clean flags. A new video never seeks to the old one's position.
		prepared = false;
		stopped = false;
		resumePosition = 0;
		resumePlaying = false;
		videoView.setVideoURI(videoUri);

		if (autoPlay) {
			startPlayback();
		} else {
			playRequested = false;
			show(videoThumbnailImage);
			show(videoPlayButton);
		}
	}

	public void onResume() {
		if (root == null) {
			return;
		}
		applyMeasures(activity.getResources().getConfiguration().orientation);
		if (resumePlaying && videoUri != null) {
			// Cleared first, so a later resume does not start the video again.
			resumePlaying = false;
			// Seeks before starting, so playback goes on where onPause left it.
			videoView.seekTo(resumePosition);
			startPlayback();
		}
	}

	public void onPause() {
		if (videoView == null || videoUri == null) {
			return;
		}
		// A video still preparing counts as playing, so it starts again on resume.
		resumePlaying = videoView.isPlaying() || (playRequested && !prepared);
		resumePosition = videoView.getCurrentPosition();
		videoView.pause();
		if (mediaController != null) {
			mediaController.hide();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (root == null) {
			return;
		}
		applyMeasures(newConfig.orientation);
	}

	/**
	 * Stops the video, restores the host's action bar and closes the player's activity.
	 */
	public void onBackPressed() {
		// Resets first, so the window flags and action bar are restored before the activity
		// closes.
		resetVideoPlayer();
		activity.finish();
	}

	/**
	 * Stops the video and puts the player back to its first state: thumbnail and play button, the
	 * window out of fullscreen and the action bar shown.
	 */
	public void resetVideoPlayer() {
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}
		if (videoView != null) {
			videoView.stopPlayback();
			// Marks the player as released; startPlayback sets the URI again before starting.
			stopped = true;
			prepared = false;
			playRequested = false;
			resumePlaying = false;
			resumePosition = 0;

			removeErrorView();
			hide(videoIndeterminateProgress);
			show(videoThumbnailImage);
			// With no video loaded there is nothing to play, so the play button stays hidden.
			if (videoUri != null) {
				show(videoPlayButton);
			}
			if (mediaController != null) {
				mediaController.hide();
			}
		}

		// Runs even before the views exist, so the window and action bar always come back.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (actionBarInterface != null) {
			actionBarInterface.setActionBarTransparency(false);
		}
		MediaPlayerControllerInterface controller = getController();
		if (controller != null) {
			controller.showActionBar();
		}
	}

	private void startPlayback() {
		if (videoUri == null) {
			return;
		}
		removeErrorView();
		if (stopped) {
			// stopPlayback released the player: the video is opened again.
			stopped = false;
			prepared = false;
			videoView.setVideoURI(videoUri);
		}
		playRequested = true;
		hide(videoPlayButton);
		// An unprepared video keeps its thumbnail until onPrepared hides it.
		if (prepared) {
			hide(videoThumbnailImage);
		} else if (isStreaming) {
			show(videoIndeterminateProgress);
		}
		// A start asked for before preparation is completed by VideoView once the video is
		// prepared.
		videoView.start();

		if (actionBarInterface != null) {
			actionBarInterface.setActionBarTransparency(true);
		}
		MediaPlayerControllerInterface controller = getController();
		if (controller != null) {
			controller.hideActionBar();
		}
	}

	/**
	 * Landscape: the player fills the screen, in fullscreen. Portrait: the player takes the height
	 * its VideoPlayerHeight gives for the screen width, below the action bar while that shows.
	 */
	private void applyMeasures(int orientation) {
		// Before initializeViews there is nothing to size.
		if (videoOuterContainer == null) {
			return;
		}
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		MediaPlayerControllerInterface controller = getController();
		ViewGroup.LayoutParams params = videoOuterContainer.getLayoutParams();

		if (landscape) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (controller != null) {
				controller.hideActionBar();
				controller.setLandscapeMeasures();
			}
		} else {
			if (videoPlayerHeight != null) {
				// The portrait height derives from the full screen width, not the container's.
				params.height = videoPlayerHeight.getHeight(activity.getResources().getDisplayMetrics().widthPixels);
			}
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (controller != null) {
				controller.setPortraitMeasures();
			}
		}

		if (params instanceof ViewGroup.MarginLayoutParams) {
			// While the video plays the action bar is hidden, so nothing sits over the player.
			((ViewGroup.MarginLayoutParams) params).topMargin =
					!landscape && !playRequested && actionBarInterface != null ? actionBarInterface.getActionBarHeight() : 0;
		}
		videoOuterContainer.setLayoutParams(params);
	}

	private void showError() {
		playRequested = false;
		hide(videoIndeterminateProgress);
		// The error view is created once; a repeated error keeps the view already shown.
		if (errorView == null) {
			errorView = LayoutInflater.from(activity).inflate(R.layout.sapokit_mediaplayer_dialog_video_error,
					videoOuterContainer, false);
			errorView.findViewById(R.id.dialog_video_error_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetVideoPlayer();
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			videoOuterContainer.addView(errorView, params);
		}
	}

	private void removeErrorView() {
		if (errorView != null) {
			// Cleared after removal, so the next error inflates a fresh view.
			videoOuterContainer.removeView(errorView);
			errorView = null;
		}
	}

	private void loadThumbnail(String thumbnailUrl) {
		if (thumbnailTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a late image of the previous video
			// cannot replace the new one.
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}
		// A null or empty URL starts no fetch and keeps the image already shown.
		if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
			thumbnailTask = new ThumbnailTask();
			thumbnailTask.execute(thumbnailUrl);
		}
	}

	private MediaPlayerControllerInterface getController() {
		// A host activity that does not implement the interface gets no callbacks.
		return activity instanceof MediaPlayerControllerInterface ? (MediaPlayerControllerInterface) activity : null;
	}

	private static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private static void hide(View view) {
		if (view != null) {
			// GONE, so the hidden view takes no space in the layout.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the thumbnail shown over the player until the video starts.
	 */
	private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				InputStream in = connection.getInputStream();
				try {
					// Returns null when the data cannot be decoded; onPostExecute then leaves the
					// image as it is.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The field is cleared only while this is still the current task, so a newer task is
			// not forgotten.
			if (thumbnailTask == this) {
				thumbnailTask = null;
			}
			if (bitmap != null && videoThumbnailImage != null) {
				videoThumbnailImage.setImageBitmap(bitmap);
			}
		}
	}
}
