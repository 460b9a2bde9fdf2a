// Stand-in: small replacement of the zooming image view, written from the callers; the zoom itself is the served ImageViewTouchBase's.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import pt.sapo.mobile.android.cinema.CinemaApp;

/**
 * An image view that pinches to zoom and drags to pan a zoomed-in image; it loads its image from
 * a URL through the app's image loader.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private ImageLoader.ImageContainer mImageContainer;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(getMinScale(), Math.min(getMaxScale(), getScale() * detector.getScaleFactor()));
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only drags are handled here; the library's ImageViewTouch also zooms on double tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The base keeps the image within the view, so this only moves a zoomed-in image.
                scrollBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    /**
     * Loads the image at url (at most width by height pixels; 0 leaves a side free) with the given
     * priority and shows it once it arrives; a failed load leaves the view as it is.
     */
    public void setImageUrl(String url, Request.Priority priority, int height, int width) {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        mImageContainer = CinemaApp.getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, priority, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
