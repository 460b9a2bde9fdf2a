/*
 * Abstract support Fragment that hands all media-player work to a MediaPlayerCommons instance,
 * created on demand in initializeViews or onActivityCreated. onCreateView inflates the layout and
 * then posts a task to the root layout. That task picks an ActionBarInterface, initializes the
 * components using the subclass's abstract getters, marks the fragment initialized and replays any
 * pending playVideo request. A playVideo call that arrives before that point is stored in fields
 * and played later. A static lock keeps the posted task and playVideo from running at the same
 * time.
 */
package pt.sapo.android.sapokit.mediaplayersherlock.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerCommons;
import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerFragmentInterface;
import pt.sapo.android.sapokit.mediaplayer.ui.PrerollVideoView;
import pt.sapo.mobile.android.sapokit.mediaplayersherlock.R;

public abstract class MediaPlayerSherlockFragment extends Fragment implements MediaPlayerFragmentInterface {

    /**
     * This lock is static, so it is shared by every instance of this class and its subclasses. It
     * guards initialized, playVideoInternal and the stored request fields.
     */
    private static Object lock = new Object();

    protected MediaPlayerCommons mediaPlayerCommons;

    private MediaPlayerCommons.ActionBarInterface actionBarInterface;
    /**
     * initialized is set only by the posted task. playVideoInternal marks that a playVideo call
     * arrived before initialization.
     */
    private boolean initialized, playVideoInternal;
    /**
     * These fields hold a deferred playVideo request and are read only by playVideoInternal().
     */
    private String videoUrl, videoTitle, videoId, videoThumbnailUrl, videoThumbnailId, cpid;
    private boolean playInHD, enablePreroll;

    /**
     * MediaPlayer implementations on Activities may have their own actionBarInterface implementation
     * @return an instance of ActionBarInterface, or null, if the library's default implementation
     * should be used
     */
    public MediaPlayerCommons.ActionBarInterface overrideActionBarInterfaceImplementation(){
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initializeViews(inflater, container, getCustomLayoutId());

        // Get to the surface view only after the view is fully drawn
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.media_player_root);
        // post() queues the task on the UI thread's message queue, so it runs after onCreateView
        // has returned.
        layout.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    // A subclass override is called twice here, and the second result is the one
                    // kept.
                    if (overrideActionBarInterfaceImplementation() != null) {
                        actionBarInterface = overrideActionBarInterfaceImplementation();
                    } else {
                        // The default implementation ignores transparency requests and reads the
                        // action bar height from the activity theme.
                        actionBarInterface = new MediaPlayerCommons.ActionBarInterface() {

                            @Override
                            public void setActionBarTransparency(boolean isTransparent) {
                                // Do nothing
                            }

                            @Override
                            public int getActionBarHeight() {
                                int actionBarHeight = 0;
                                final TypedValue tv = new TypedValue();
                                // The height is 0 below Honeycomb, and also when the theme does
                                // not resolve actionBarSize.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                                }
                                return actionBarHeight;
                            }
                        };
                    }

                    initializeComponents(getIsStreaming(), getAutoplay(), getPlayInHls(), getEnableVideoReport(),
                            getVideoPlayerHeight(),
                        actionBarInterface);
                    // Components must be initialized before the flag is set and the pending
                    // request replayed. Otherwise mediaPlayerCommons.playVideo would run against
                    // an uninitialized player.
                    initialized = true;
                    playVideoInternal();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView runs before onActivityCreated and already creates the instance through
        // initializeViews, so this check normally finds it non-null.
        if (mediaPlayerCommons == null) {
            mediaPlayerCommons = new MediaPlayerCommons(getActivity());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on mediaPlayerCommons having been created earlier in the lifecycle; a null
        // here would throw.
        mediaPlayerCommons.onResume();
    }

    @Override
    public void onPause() {
        // The player is paused before super.onPause(), the reverse of the order used in onResume.
        mediaPlayerCommons.onPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mediaPlayerCommons.onConfigurationChanged(newConfig);
    }

    @Override
    public void playVideo(String videoUrl, String videoTitle, String videoId, String videoThumbnail, String videoThumbnailId,
                          boolean playInHd, boolean enableSapoPreroll, String cpid) {
        synchronized (lock) {
            // Once initialized, the request goes straight to the player and any pending flag is
            // cleared.
            if (initialized){
                mediaPlayerCommons.playVideo(videoUrl, videoTitle, videoId, videoThumbnail, videoThumbnailId,
                        playInHd, enableSapoPreroll, cpid);
                playVideoInternal = false;
            }else{
                // Only the latest request before initialization is kept, because each call
                // overwrites the stored fields.
                playVideoInternal = true;
                this.videoUrl = videoUrl;
                this.videoTitle = videoTitle;
                this.videoId = videoId;
                this.videoThumbnailUrl = videoThumbnail;
                this.videoThumbnailId = videoThumbnailId;
                this.playInHD = playInHd;
                this.enablePreroll = enableSapoPreroll;
                this.cpid = cpid;
            }
        }

    }

    /**
     * Runs only from the posted task, while it already holds the lock.
     */
    private void playVideoInternal() {
        if (playVideoInternal) {
            mediaPlayerCommons.playVideo(videoUrl, videoTitle, videoId, videoThumbnailUrl, videoThumbnailId, playInHD,
                    enablePreroll, cpid);
        }
    }

    @Override
    public View initializeViews(LayoutInflater layoutInflater, ViewGroup viewGroup, int resourceLayoutId) {
        // onCreateView calls this before onActivityCreated, so the instance may have to be created
        // here.
        if (mediaPlayerCommons == null) {
            mediaPlayerCommons = new MediaPlayerCommons(getActivity());
        }
        return mediaPlayerCommons.initializeViews(layoutInflater, viewGroup, resourceLayoutId);
    }


    @Override
    public void initializeComponents(boolean isStreaming, boolean autoPlay, boolean enableHD, boolean enableVideoReport,
                                     MediaPlayerCommons.VideoPlayerHeight videoPlayerHeight,
                                     MediaPlayerCommons.ActionBarInterface actionBarInterface) {
        mediaPlayerCommons.initializeComponents(isStreaming, autoPlay, enableHD,
                enableVideoReport, videoPlayerHeight,
                actionBarInterface);
    }

    @Override
    public void onBackPressed() {
        mediaPlayerCommons.onBackPressed();
    }

    @Override
    public void resetVideoPlayer() {
        mediaPlayerCommons.resetVideoPlayer();
    }

    /**
     * Only logs the request; playback is not paused.
     */
    public void pause() {
        Log.e("Desporto", "Will pause video");
    }

    /**
     * Only logs the request; playback is not resumed.
     */
    public void resume() {
        Log.e("Desporto", "Will resume video");
    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void registerStateInformationCallback(PrerollVideoView.StateInformationInterface descriptionCallback) {
    }

    /**
     * Read once, in onCreateView, to inflate the player layout.
     */
    public abstract int getCustomLayoutId();

    public abstract boolean getIsStreaming();

    public abstract boolean getAutoplay();

    /**
     * This value is passed as the enableHD argument of initializeComponents. Like the other
     * abstract getters, it is read once in the posted task.
     */
    public abstract boolean getPlayInHls();

    public abstract boolean getEnableVideoReport();

    public abstract MediaPlayerCommons.VideoPlayerHeight getVideoPlayerHeight();

}
