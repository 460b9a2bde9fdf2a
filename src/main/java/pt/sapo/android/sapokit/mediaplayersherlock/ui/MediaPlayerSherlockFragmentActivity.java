/*
 * Abstract ActionBarActivity that hosts the player fragment. It requests an overlay action bar,
 * sets the layout supplied by the subclass and keeps the fragment returned by
 * getMediaPlayerFragment. Back presses and next-video requests are forwarded to that fragment
 * after casting it to MediaPlayerFragmentInterface, so the fragment must implement that interface.
 */
package pt.sapo.android.sapokit.mediaplayersherlock.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerControllerInterface;
import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerFragmentInterface;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

public abstract class MediaPlayerSherlockFragmentActivity extends ActionBarActivity implements MediaPlayerControllerInterface {

    private Fragment mediaPlayerSherlockFragment;

    @Override
    @Timestamp
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set. Here the request also comes
        // before super.onCreate.
        supportRequestWindowFeature(android.view.Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        setContentView(getActivityLayout());

        // The fragment is fetched after setContentView, once the subclass layout is in place.
        mediaPlayerSherlockFragment = getMediaPlayerFragment();
    }

    @Override
    public void onBackPressed() {
        if (canCaptureBack()) {
            ((MediaPlayerFragmentInterface) mediaPlayerSherlockFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The default true sends every back press to the fragment. A subclass can return false to get
     * the normal Activity back handling.
     */
    public boolean canCaptureBack(){
        return true;
    }

    @Override
    public void playNextVideo() {
        ((MediaPlayerFragmentInterface) mediaPlayerSherlockFragment).playNextVideo();
    }

    @Override
    public void showActionBar() {
        getSupportActionBar().show();
    }

    @Override
    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    public void setLandscapeMeasures() {
        // For implementation
    }

    @Override
    public void setPortraitMeasures() {
        // For implementation
    }

    @Override
    public void noVideoUrlDefined() {
        // For implementation
    }

    @Override
    public boolean changeBehaviorOnSapoVideos() {
        return false;
    }

    public abstract int getActivityLayout();
    public abstract Fragment getMediaPlayerFragment();
}
