package pt.sapo.android.sapokit.mediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player's video view.
 */
public class PrerollVideoView extends VideoView {

	/**
	 * Receives the state of the video being played.
	 */
	public interface StateInformationInterface {
	}

	/**
	 * For creation in code. Layout inflation uses the constructor that takes an AttributeSet.
	 */
	public PrerollVideoView(Context context) {
		super(context);
	}

	public PrerollVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
