// Stand-in: small replacement of the Volley network image view, written from the callers.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * ImageView that shows the image at a URL through an {@link ImageLoader}, with a default image
 * while none is loaded. Subclasses may replace {@link #loadImageIfNecessary(boolean)}.
 */
public class NetworkImageView extends ImageView {

    protected String mUrl;
    protected int mDefaultImageId;
    /** Shown when loading fails; 0 for none. */
    protected int mErrorImageId;
    protected ImageLoader mImageLoader;
    protected ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /** Drops the pending load, if any; a later layout pass loads mUrl again. */
    public void cancelRequest() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    /** Loads mUrl at the view's current size unless it is already loaded or loading. */
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        // Volley skips the load while width and height are both 0, unless both wrap content; this
        // stub loads at once.
        if (TextUtils.isEmpty(mUrl)) {
            cancelRequest();
            setImageResource(mDefaultImageId);
            return;
        }
        if (mImageContainer != null && mUrl.equals(mImageContainer.getRequestUrl())) {
            return;
        }
        cancelRequest();
        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    // setting an image inside a layout pass would ask for another layout
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                } else if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    setImageResource(mDefaultImageId);
                }
            }
        }, getWidth(), getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }
}
