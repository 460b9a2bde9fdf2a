// Stand-in: small replacement of the Volley image request, written from the callers.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Fetches an image and decodes it to fit within maxWidth x maxHeight, keeping its aspect ratio;
 * 0 leaves that side free, and both 0 decode at full size.
 */
public class ImageRequest extends Request<Bitmap> {

    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Priority mPriority;

    public ImageRequest(String url, int maxWidth, int maxHeight, Priority priority,
            Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // No retry policy is set here, whereas Volley's image request sets its own short timeout
        // and retry count.
        super(Method.GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mPriority = priority;
    }

    /**
     * Reports the priority passed in, whereas Volley's image request always reports low priority.
     */
    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Decodes without Volley's shared decode lock, and does not turn out-of-memory errors into
     * parse errors.
     */
    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return Response.error(new ParseError("Undecodable image from " + getUrl()));
        }

        // the largest scale <= 1 that fits both bounds
        float scale = 1f;
        if (mMaxWidth > 0) {
            scale = Math.min(scale, (float) mMaxWidth / width);
        }
        if (mMaxHeight > 0) {
            scale = Math.min(scale, (float) mMaxHeight / height);
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth
                && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError("Undecodable image from " + getUrl()));
        }
        if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return Response.success(bitmap);
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
