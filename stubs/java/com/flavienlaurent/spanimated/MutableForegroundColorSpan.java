// Stand-in: small replacement of the animated spans library, written from the callers.
package com.flavienlaurent.spanimated;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Colours text with a colour drawn at the given alpha (0 transparent to 255 opaque).
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {

    /**
     * Final here; the library's span has setters for alpha and colour.
     */
    private final int mAlpha;
    private final int mColor;

    public MutableForegroundColorSpan(int alpha, int color) {
        mAlpha = alpha;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.argb(mAlpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
    }
}
