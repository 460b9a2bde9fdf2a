package pt.sapo.mobile.android.cinema.ui.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.cinema.Utils;

/**
 * Tells listeners when the soft keyboard opens or closes, judged from the height of a root view:
 * the keyboard counts as open while the view is shorter than the tallest height it has had by more
 * than a threshold, and the difference is the keyboard height. A null root is never observed.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	/**
	 * A smaller shrink is taken for a layout change, not a keyboard.
	 */
	private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

	private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
	private final View root;
	private int maxHeight;
	private boolean keyboardOpened;

	public SoftKeyboardStateHelper(View root) {
		this.root = root;
		if (root != null) {
			maxHeight = root.getHeight();
			root.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	@Override
	public void onGlobalLayout() {
		// root is non-null here, because the helper registers itself only when a root was given.
		final int height = root.getHeight();
		// maxHeight only grows. A root that had no height yet at construction takes its first
		// laid-out height.
		if (height > maxHeight) {
			maxHeight = height;
		}
		final int heightDiff = maxHeight - height;
		// Example: if dipToPX gives 200, heights of 1920 then 1800 leave a difference of 120,
		// which is no keyboard. A height of 1100 gives 820, which is reported as opened with 820.
		if (!keyboardOpened && heightDiff > Utils.dipToPX(MIN_KEYBOARD_HEIGHT_DP)) {
			keyboardOpened = true;
			// Listeners are called on a copy, so one may add a listener during the callback
			// without breaking the iteration.
			for (SoftKeyboardStateListener listener : new ArrayList<SoftKeyboardStateListener>(listeners)) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (keyboardOpened && heightDiff <= Utils.dipToPX(MIN_KEYBOARD_HEIGHT_DP)) {
			keyboardOpened = false;
			for (SoftKeyboardStateListener listener : new ArrayList<SoftKeyboardStateListener>(listeners)) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}
}
