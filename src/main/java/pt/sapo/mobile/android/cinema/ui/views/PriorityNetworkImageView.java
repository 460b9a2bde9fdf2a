package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.services.CinemaImageLoader;

/**
 * NetworkImageView that loads a thumbnail with a request priority and target size, with an
 * optional top-anchored crop.
 */
public class PriorityNetworkImageView extends NetworkImageView {

    protected OnImageFetchCompletedListener onImageFetchCompletedListener;

    public enum CUSTOM_SCALE_TYPE {CENTER_CROP_TOP}

    private Request.Priority priority;
    private int width;
    private int height;
    private CUSTOM_SCALE_TYPE customScaleType;
    private ImageView.ScaleType mDefaultImageScaleType;

    public PriorityNetworkImageView(Context context) {

        this(context, null);
    }

    public PriorityNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PriorityNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PriorityNetworkImageView, defStyle, 0);

        // first attribute of the styleable: the custom scale type
        int customScaleTypeValue = a.getInt(R.styleable.PriorityNetworkImageView_custom_scale_type, -1);
        // An out-of-range attribute value throws ArrayIndexOutOfBoundsException here.
        customScaleType = customScaleTypeValue >= 0 ? CUSTOM_SCALE_TYPE.values()[customScaleTypeValue] : null;

        a.recycle();

        if(customScaleType != null){
            // A custom scale type needs a MATRIX scale type, otherwise setImageMatrix has no
            // effect.
            setScaleType(ScaleType.MATRIX);
        }

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if(getDrawable() != null && customScaleType != null){
            Matrix m = getImageMatrix();
            // Scale to fill the width; e.g. a 200px-wide view and 400px-wide image give 0.5. An
            // intrinsic width of 0 or -1 yields infinity or a negative scale.
            float scale = (float)getWidth() / (float)getDrawable().getIntrinsicWidth();
            if(customScaleType.equals(CUSTOM_SCALE_TYPE.CENTER_CROP_TOP)) {
                // Pivot at (0,0) keeps the top-left corner fixed, so any overflow is cropped from
                // the bottom.
                m.setScale(scale, scale, 0, 0);
            }
            setImageMatrix(m);
        }

        return super.setFrame(l, t, r, b);
    }


    public static String getThumbsUrl(String url, int height, int width, boolean png) {

        Resources resources = CinemaApp.getAppResources();

        // Only both zero is rejected; one zero dimension lets the thumbnail service derive it from
        // the other.
        if (height == 0 && width == 0)
            throw new NullPointerException("Width and Height can't both be null for url :" + url);
        final StringBuilder sb = new StringBuilder(resources.getString(R.string.thumbs_url)).append("?");

        //noinspection ConstantConditions
        if (width > 0)
            sb.append(resources.getString(R.string.thumbs_width_param)).append(width);

        //noinspection ConstantConditions
        if (height > 0)
            sb.append(resources.getString(R.string.thumbs_height_param)).append(height);

        sb.append("&").append(resources.getString(R.string.thumbs_crop_face));
        sb.append("&").append(resources.getString(R.string.thumbs_delay_optim));
        if (png) {
            sb.append("&").append(resources.getString(R.string.thumbs_png_param));
        }
        sb.append("&").append("errorpic=transparent");
        // The source URL is encoded because it is passed as a single query parameter value.
        sb.append("&").append(resources.getString(R.string.thumbs_image_param)).append(Uri.encode(url));
        return sb.toString();
    }

    public void setImageUrl(String urlToLoad, Request.Priority priority, int height, int width, boolean bIsPng, boolean bIgnoreThumbs,int placeholderDrawableId) {
        this.priority = priority;
        this.width = width;
        this.height = height;
        // A null URL or bIgnoreThumbs passes the URL through unchanged; null then clears the image
        // on load.
        setImageUrl((urlToLoad != null && !bIgnoreThumbs) ? getThumbsUrl(urlToLoad, height, width, bIsPng) : urlToLoad, CinemaApp.getImageLoader());
    }

    public void setImageUrl(String urlToLoad, Request.Priority priority, int height, int width, boolean bIsPng, boolean bIgnoreThumbs) {
        setImageUrl(urlToLoad, priority, height, width, bIsPng, bIgnoreThumbs, 0);
    }

    public void setImageUrl(String urlToLoad, Request.Priority priority, int height, int width, boolean bIsPng) {
        setImageUrl(urlToLoad, priority, height, width, bIsPng, false, 0);
    }

    public void setImageUrl(String urlToLoad, Request.Priority priority, int height, int width) {
        setImageUrl(urlToLoad, priority, height, width, false, false, 0);
    }

    @Override
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        // a wrap-content/wrap-content view may load without known dimensions; a view not yet
        // given layout params waits for its layout
        boolean isFullyWrapContent = getLayoutParams() != null && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without a requested size, loading waits unless the view wraps its content in both
        // directions.
        if ((width != 0 || height != 0) || isFullyWrapContent) {
            // if the URL to be loaded in this view is empty, cancel any old requests and clear the
            // currently loaded image.
            if (TextUtils.isEmpty(mUrl)) {
                if (mImageContainer != null) {
                    mImageContainer.cancelRequest();
                    mImageContainer = null;
                }
                setImageResource(mDefaultImageId);
                return;
            }

            // if there was an old request in this view, check if it needs to be canceled.
            if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
                if (mImageContainer.getRequestUrl().equals(mUrl)) {
                    // if the request is from the same URL, return.
                    return;
                } else {
                    // if there is a pre-existing request, cancel it if it's fetching a different URL.
                    mImageContainer.cancelRequest();
                }
            }

            // The pre-existing content of this view didn't match the current URL. Load the new image
            // from the network.
            final ImageLoader.ImageContainer newContainer = CinemaImageLoader.class.cast(mImageLoader).get(mUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mErrorImageId != 0) {
                                setImageResource(mErrorImageId);
                            }
                        }

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                            // If this was an immediate response that was delivered inside of a layout
                            // pass do not set the image immediately as it will trigger a requestLayout
                            // inside of a layout. Instead, defer setting the image by posting back to
                            // the main thread.
                            if (isImmediate && isInLayoutPass) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onResponse(response, false);
                                    }
                                });
                                return;
                            }

                            if (response.getBitmap() != null) {
                                boolean bSetImage = false;
                                if (onImageFetchCompletedListener != null) {
                                    // The listener may consume the bitmap by returning true, in
                                    // which case the view does not set it.
                                    bSetImage = onImageFetchCompletedListener.imatgeFetchCompleted(response.getBitmap());
                                }
                                if (!bSetImage)
                                    setImageBitmap(response.getBitmap());
                            } else if (mDefaultImageId != 0) {
                                // Applies the stored scale type, if one was set, before the
                                // placeholder.
                                if (mDefaultImageScaleType != null)
                                    setScaleType(mDefaultImageScaleType);
                                setImageResource(mDefaultImageId);
                            }
                        }
                    }, priority, width, height);

            // update the ImageContainer to be the new bitmap container.
            mImageContainer = newContainer;
        }
    }

    //some NetworkImageView like has setDefaultImageResId(resId) but doesn't really have getter
    public void setDefaultImageScaleType(ImageView.ScaleType scaleType) {
        mDefaultImageScaleType = scaleType;
    }

    public void setOnImageFetchCompletedListener(OnImageFetchCompletedListener onImageFetchCompletedListener) {
        this.onImageFetchCompletedListener = onImageFetchCompletedListener;
    }


    public void setCustomScaleType(CUSTOM_SCALE_TYPE custom_scale_type){
        // Does not switch the scale type to MATRIX; the crop only shows if the view is already in
        // MATRIX mode.
        customScaleType = custom_scale_type;
    }

    public interface OnImageFetchCompletedListener {
        /**
         * @return return true to avoid set image
         */
        boolean imatgeFetchCompleted(Bitmap bitmap);
    }

}
