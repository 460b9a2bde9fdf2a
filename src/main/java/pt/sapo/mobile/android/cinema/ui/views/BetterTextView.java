/*
 * TextView that draws its text in a Roboto face loaded from the app's assets. The face is chosen
 * by a ROBOTO_WEIGHT value, read from the roboto_weight XML attribute or passed to
 * setRobotoWeight. Each typeface is created once per asset path and kept in a static map shared by
 * every instance, guarded by a lock on that map. The alpha overrides fade the text, hint and link
 * colors instead of the whole view, and onLayout may derive a line limit from the view's bounds.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.HashMap;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;

public class BetterTextView extends TextView {

	private static final String FONT_PATH = "fonts/Roboto-{0}.ttf";
	/**
	 * Keyed by the asset path built by getFullPath; entries are never removed, so each weight's
	 * font is read from assets at most once per process.
	 */
	private static final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	public enum ROBOTO_WEIGHT {
		REGULAR, MEDIUM, THIN, LIGHT, BLACK;

		/**
		 * Creates a fonts full path
		 * 
		 * @return asset path of the font
		 */
		private String getFullPath() {
			// Retrieve the name and capitalize the name
			String name = Utils.capitalize(name());

			// Append to the prefix and suffixes the path information

			return MessageFormat.format(FONT_PATH, name);
		}
	}

	private ROBOTO_WEIGHT mRobotoWeight = ROBOTO_WEIGHT.REGULAR;

	/**
	 * Unlike the attribute constructors, this one does not call applyRobotoWeight, so the typeface
	 * stays the platform default until setRobotoWeight is called.
	 */
	public BetterTextView(final Context context) {
		super(context);
	}

	public BetterTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BetterTextView, defStyle, 0);
		// The attribute's integer is used as an ordinal into values(), so it must lie between 0
		// and 4; when the attribute is absent, 0 selects REGULAR.
		mRobotoWeight = ROBOTO_WEIGHT.values()[a.getInt(R.styleable.BetterTextView_roboto_weight, 0)];
		a.recycle();
		applyRobotoWeight();
	}

	public BetterTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setRobotoWeight(final ROBOTO_WEIGHT weight) {
		this.mRobotoWeight = weight;
		applyRobotoWeight();
	}

	private void applyRobotoWeight() {
		// Keeps the style bits of the current typeface, such as bold or italic, and falls back to
		// NORMAL when no typeface is set.
		setTypeface(BetterTextView.obtainTypeface(getContext(), mRobotoWeight), getTypeface() != null ? getTypeface()
				.getStyle() : Typeface.NORMAL);
	}

	@Override
	protected boolean onSetAlpha(int alpha) {

		// Returning true tells the framework that this view applies the alpha itself, here by
		// re-tinting the text, hint and link colors with the 0-255 value.
		if (getTextColors() != null) {
			setTextColor(getTextColors().withAlpha(alpha));
		}
		setHintTextColor(getHintTextColors().withAlpha(alpha));
		setLinkTextColor(getLinkTextColors().withAlpha(alpha));
		return true;
	}

	@Override
	public void setAlpha(final float alpha) {
		if (getTextColors() != null) {
			// Scales the 0-1 float to 0-255 with truncation, so 0.5 gives 127; the View's own
			// alpha property is left as it was because super is not called.
			setTextColor(getTextColors().withAlpha((int) (alpha * 255f)));
		}
		setHintTextColor(getHintTextColors().withAlpha((int) (alpha * 255f)));
		setLinkTextColor(getLinkTextColors().withAlpha((int) (alpha * 255f)));
	}

	/**
	 * Gets the Typeface associated to the specified weight
	 * 
	 * @param context
	 *            Context
	 * @param weight
	 *            Font weight
	 * @return Typeface
	 * @throws IllegalArgumentException
	 */
	public static Typeface obtainTypeface(final Context context, final ROBOTO_WEIGHT weight)
			throws IllegalArgumentException {
		// A null weight returns null; otherwise the cached face is returned, or loaded and stored
		// inside the lock, so two threads cannot load the same path twice.
		Typeface typeface = null;
		if (weight != null) {
			final String key = weight.getFullPath();
			synchronized (mTypefaces) {
				// Try to extract the typeface
				if (mTypefaces.get(key) != null) {
					typeface = mTypefaces.get(key);
				}
				// No font load
				if (typeface == null) {
					typeface = Typeface.createFromAsset(context.getAssets(), key);
					mTypefaces.put(key, typeface);
				}
			}

		}
		return typeface;
	}

	public void setText(int numberText, boolean isNumber) {
		// With isNumber true the int is shown as its decimal digits (42 shows "42"); otherwise it
		// is passed on as a string resource id.
		if (isNumber) {
			setText(String.valueOf(numberText));
		} else {
			setText(numberText);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// TextView.getMaxLines is only available from API level 16, hence the version check.
		if (Build.VERSION.SDK_INT >= 16) {

			// Only when ellipsizing and a max-lines value of 0 is reported, the limit becomes the
			// sum of abs(top) and abs(bottom) divided by the line height; top 0, bottom 100 and
			// line height 30 give 3 lines.
			if (this.getEllipsize() != null && this.getMaxLines() == 0) {
				int maxLines = (Math.abs(bottom) + Math.abs(top)) / this.getLineHeight();
				this.setMaxLines(maxLines);
			}
		}
	}
}
