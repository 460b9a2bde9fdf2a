/*
 * Shows images from http(s), file or content URIs in an ImageView, downloading remote ones on
 * background threads shared by all instances and caching them on disk, and optionally in memory.
 * setImageURI can rewrite a remote address into a sized thumbnail request, then checks the caches
 * through updateCachedUrl and otherwise queues a UrlRequest keyed by URL, so views asking for the
 * same address share one download. ImageDownloader threads take requests from the static queue,
 * stream each body to a temporary file and rename it into the cache folder. They then post
 * ImageUpdate runnables so every view still bound to that URL decodes the file. The static map and
 * each request's view list are guarded by the shared lock object; subclasses supply the
 * HttpClient.
 */
package pt.sapo.mobile.android.sapokit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.net.TrafficStatsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionPoolTimeoutException;

import pt.sapo.mobile.android.sapokit.common.FileUtils;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.ui.R;

public abstract class AbstractAsyncImageView extends ImageView {

	private final static String TAG = "AbstractAsyncImageView";
	
	private static final String TRAFFIC_STATS_TAG = "AsyncImageView";
	/**
	 * Appended to the URL before hashing in getMd5Hash, so the same URL always yields the same
	 * hash.
	 */
	private static final String thumbsHashKey = "THUMBS_HASH_KEY";

	/**
	 * Used as a file source only when useDefinedUriFlag is set: the download is copied there and
	 * decoding reads from it.
	 */
	public Uri fileUri;
	/**
	 * Requested thumbnail size; -1 means unset, and the thumbnail size is then derived from the
	 * view or the configured limits.
	 */
	protected int imageWidth = -1;
	protected int imageHeight = -1;
	/**
	 * Resource id of a view in the parent that is made visible once a bitmap is shown; 0 disables
	 * this.
	 */
	private int hiddenOverlay;
	/**
	 * Placeholder taken from android:src; it is shown while a download runs and after it fails.
	 */
	public int mResId;
	private int mQuality = DEFAULT_QUALITY;
	
	protected boolean thumbsIconFlag;
    protected boolean thumbsSafeFlag;
    protected boolean askThumbsImageSizeFlag;
	
	/**
	 * Longest edge, in pixels, a decoded bitmap may have before it is subsampled; filled lazily by
	 * setMaxSize.
	 */
	private Integer imageSize;
	private Drawable mShadow = null;
    private Animation fadeInAnimation;

   private boolean pngFlag;
    private int timeoutRetries;
	private boolean useDefinedUriFlag;
	private boolean cacheInMemoryFlag;
	private Integer cropStartX;
	private Integer cropStartY;
	private boolean useFadeAnimation;
	private boolean persistent;
	private boolean disableDownloadProgress;
	private String scaleTypeAfterDownloading;
	private boolean optimFlag;
	private String thumbsCrop;
	private boolean thumbsAutorotate;
	private boolean trustSapoServerForPunny;
	private float borderSizePx;
	private float borderCornerSizePx;
	private String borderColour;
	private static final String borderColour_default = "#ffffffff";
	
	private String persistentImageId;
	
	/**
	 * Guards requestsMap and every UrlRequest.iviews list, which the UI thread and the download
	 * threads change concurrently.
	 */
	private static Object lock = new Object();
	/**
	 * While some thread holds this lock, startUrlFetcher starts no workers; requests are still
	 * queued and are picked up once workers start.
	 */
	private static ReentrantLock asyncImageViewlock = new ReentrantLock();
	private static BlockingQueue<UrlRequest> requestsQueue = new LinkedBlockingQueue<UrlRequest>();
    /**
     * One in-flight request per URL, so a second view with the same URL joins the existing
     * download instead of starting another.
     */
    private static Map<String, UrlRequest> requestsMap = new HashMap<String, UrlRequest>();
    /**
     * Weak keys: an entry can be dropped once nothing else references its URL string, so a hit is
     * never guaranteed.
     */
    private static Map<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();
    /**
     * Only ever set to true in this class, so at most one pair of download threads is started.
     */
    private static boolean workersRunning = false;
    
    private String url;
    
    private static final int DEFAULT_QUALITY = 85;
    private static final String CACHE_SUBFOLDER = "AsyncImageView";
    private static final String CACHE_SUBFOLDER_PERSISTENT = "AsyncImageViewPersistent";


	public AbstractAsyncImageView(Context context) {    
        super(context);
    }
	
	 /**
	  * Presets the thumbnail size in pixels before any URI is set.
	  */
	 public AbstractAsyncImageView(Context context, int largura, int altura) {    
	        super(context);
	        imageWidth = largura;
	        imageHeight = altura;
	    }
	 
	public AbstractAsyncImageView(Context context, AttributeSet attrs) {    	    	
		super(context, attrs);
		parseAtributes(attrs);
	}
	
	/**
	 * The forced cache id becomes part of the cache file name (see getFileName), letting
	 * persistent images be found and pruned by id.
	 */
	public void setImageURI(Uri uri, String forceCacheId, int width, int height) {
		Log.v(TAG,"setImageURI() - URI="+uri+", persistentImageId="+forceCacheId+", imageWidth="+width+", imageHeight="+height);
		
		this.persistentImageId = forceCacheId;
		setImageURI(uri, width, height);
	}
	
	public void setImageURI(Uri uri, String forceCacheId) {
		Log.v(TAG,"setImageURI() - URI="+uri+", persistentImageId="+forceCacheId);
		
		this.persistentImageId = forceCacheId;
		setImageURI(uri);
	}
	
	public void setImageURI(Uri uri, int width, int height) {
		Log.v(TAG,"setImageURI() - URI="+uri+", imageWidth="+width+", imageHeight="+height);
		imageWidth = width;
		imageHeight = height;
		setImageURI(uri);
	}
	
	@Override
	public void setImageURI(Uri uri) {
		Log.v(TAG,"setImageURI() - URI="+uri);		
		// Detaches this view from any earlier download first, so a late result for the old URL
		// cannot overwrite the new image.
		cancelUrlRequest();
		
		if (uri == null) {
			setImageDrawable(null);
		} else if (uri != null && "http".equalsIgnoreCase(uri.getScheme())|| "https".equalsIgnoreCase(uri.getScheme())) {
			url = uri.toString();
			
			String md5Hash;
			// When only one dimension is given it is copied to the other, e.g. width 200 and
			// height -1 become 200x200.
			if (imageWidth > 0 || imageHeight > 0) {
				if (imageWidth < 1) {
					imageWidth = imageHeight;
				} else if (imageHeight < 1) {
					imageHeight = imageWidth;
				}
			}
			
			// Any size or size flag routes the image through the thumbnail service; the format
			// string takes height, width, quality and the encoded original URL plus optional hash,
			// png, optim, crop and autorotate parameters.
			if (imageWidth > 0 || askThumbsImageSizeFlag || thumbsIconFlag || thumbsSafeFlag) {
				md5Hash = getMd5Hash(url, uri);
				
				String newUri = getContext().getString(R.string.thumbs,
						getThumbsImageHeight(), getThumbsImageWidth(), mQuality,
						URLEncoder.encode(url) + 
						(TextUtils.isEmpty(md5Hash)? "" : "&h=" + md5Hash) + 
						(pngFlag ? "&png=1" : "") +
						(optimFlag ? "&optim=1" : "") +
						(thumbsCrop!=null ? "&crop=" + thumbsCrop : "") +
						(thumbsAutorotate ? "&ar=1" : "") 
						);
				if (Log.isDebug() && !uri.toString().equals(newUri)) Log.v(TAG, "setImageURI() - New URL="+newUri);
				
				this.url = newUri;
			}
			
			// Returns true when the image was shown from memory, the disk cache or the defined
			// file URI, in which case no download is needed.
			boolean handled = updateCachedUrl(this.persistent, scaleTypeAfterDownloading, hiddenOverlay);
		    if (!handled) {
		    	setSafeImageResource(mResId);  // Clear the previous image while the new one downloads
				setImageLevel(0);
				makeUrlRequest();
		    }
		} else if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
			// Re-parsing only the path drops the file scheme, so decode(Uri) reads it with a
			// FileInputStream rather than the content resolver.
			Uri parsedUri = Uri.parse(uri.getPath());
			setSafeImageURI(parsedUri);
		} else {
			setSafeImageURI(uri);
		}		
	}

	/**
	 * Returns null when the URL is empty or the host is trusted; otherwise it returns the MD5 of
	 * the URL plus the fixed key as a 32-character lowercase hex string.
	 */
	private String getMd5Hash(String url, Uri uri) {
		String r = null;

		String host;
		if (!TextUtils.isEmpty(url)) {
			host = uri.getHost();
		} else {
			return r;
		}

		// Hosts containing the fixed domain, or any host when trustSapoServerForPunny is set, get
		// no h parameter on the thumbnail URL.
		if (trustSapoServerForPunny || host.contains("sapo.pt")) {
			// No hash needed for trusted hosts
			return r;
		} else {
			Log.d(TAG, "getMd5Hash() - Host is not sapo.pt. Host: "+host);
		}
		
    	String s = url + thumbsHashKey;
        try {
        	MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(s.getBytes(), 0, s.length());
        	r = new BigInteger(1, mdEnc.digest()).toString(16);
        	
	        // BigInteger.toString drops leading zero digits, so a digest whose first byte is 0x0a
	        // gives 31 characters; padding restores the 32-digit form.
	        while (r.length() < 32) {
	        	r = "0" + r;
	        }
	        Log.d(TAG, "getMd5Hash() - MD5: "+r);
	    }
        catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "getMd5Hash() - NoSuchAlgorithmException.", e);
		}
        catch (Exception e) {
			Log.e(TAG, "getMd5Hash() - Exception.", e);
		}
    	return r;
	}

	/**
	 * Picks the thumbnail width: the explicit imageWidth first, then the laid-out view width if
	 * askThumbsImageSizeFlag is set and the view has been measured, then half the configured
	 * larger size for icons, double it for safe mode, and finally the view width or the configured
	 * size. With a configured size of 800: icon 400, safe 1600.
	 */
	protected int getThumbsImageWidth() {
		int r;
    	if (imageWidth > 0) {
    		r = imageWidth;
    	} else {
    		int maxSize = ImageSizeLimitsConfiguration.getInstance(getContext().getApplicationContext()).getLargerSize();
    		
    		r = this.getWidth();
    		Log.v(TAG,"getThumbsImageWidth() - Width="+this.getWidth()+", Height="+this.getHeight());
    		// Before layout getWidth returns 0, so an unmeasured view falls through to the icon,
    		// safe or default rules.
    		if (askThumbsImageSizeFlag && r > 0) {//getWidth maybe 0 and height 0
    			Log.v(TAG,"getThumbsImageWidth() - askThumbsImageSizeFlag: viewWidth: "+r);
    		} else if (thumbsIconFlag) {
    			r = maxSize / 2;
    		} else if (thumbsSafeFlag) {
    			r = maxSize * 2;
    		} else {			
    			if (r == 0)
    				r = maxSize;
    			Log.v(TAG,"getThumbsImageWidth() - Default: viewWidth="+r);
    		}
    	}
    	return r;
	}
	
	/**
	 * Mirrors getThumbsImageWidth for the height, using imageHeight and the view's height in the
	 * same order of precedence.
	 */
	protected int getThumbsImageHeight() {
		int r;
    	if (imageHeight > 0) {
    		r = imageHeight;
    	} else {
    		int maxSize = ImageSizeLimitsConfiguration.getInstance(getContext().getApplicationContext()).getLargerSize();
    		
    		r = this.getHeight();
    		Log.v(TAG,"getThumbsImageHeight() - Width="+this.getWidth()+", Height="+this.getHeight());
    		if (askThumbsImageSizeFlag && r > 0) {//getWidth maybe 0 and height 0
    			Log.v(TAG,"getThumbsImageWidth() - askThumbsImageSizeFlag: viewHeight: "+r);
    		} else if (thumbsIconFlag) {
    			r = maxSize / 2;
    		} else if (thumbsSafeFlag) {
    			r = maxSize * 2;
    		} else {			
    			if (r == 0)
    				r = maxSize;
    			Log.v(TAG,"getThumbsImageHeight() - Default: viewHeight="+r);
    		}
    	}
    	return r;
	}
	
	/**
	 * Reads the XML attributes once at construction; attributes set here act as defaults for every
	 * later setImageURI call.
	 */
	private void parseAtributes(AttributeSet attrs){
		if(attrs == null){
			Log.v(TAG, "parseAtributes() - Attrs are NULL.");
		} else {
			mResId = attrs.getAttributeResourceValue(
					"http://schemas.android.com/apk/res/android", "src", 0);
			
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
			// Icon sizing defaults to on, so an inflated view without the attribute asks for half
			// the configured larger size.
			thumbsIconFlag=a.getBoolean(R.styleable.AsyncImageView_thumbs_icon,true);
			thumbsSafeFlag=a.getBoolean(R.styleable.AsyncImageView_thumbs_safe,false);
			askThumbsImageSizeFlag=a.getBoolean(R.styleable.AsyncImageView_ask_thumbs_image_size,false);
			
			// Only then is the layout size used as an explicit thumbnail size; dimensions that
			// cannot be read stay -1.
			if(askThumbsImageSizeFlag){
				this.imageWidth=getMyWidth(a);
				this.imageHeight=getMyHeight(a);
				Log.v(TAG, "parseAtributes() - askThumbsImageSizeFlag is true and imageWidth="+this.imageWidth+", imageHeight="+this.imageHeight);
			}	
			
			pngFlag=a.getBoolean(R.styleable.AsyncImageView_png,false);
			useDefinedUriFlag=a.getBoolean(R.styleable.AsyncImageView_use_defined_uri,false);
			cacheInMemoryFlag=a.getBoolean(R.styleable.AsyncImageView_cache_in_memory,false);
			timeoutRetries=a.getInt(R.styleable.AsyncImageView_timeout_retries,0);
			mShadow=a.getDrawable(R.styleable.AsyncImageView_shadow);
			mQuality = a.getInt(R.styleable.AsyncImageView_quality, DEFAULT_QUALITY);
			
			// -1 marks "not set" and is turned into null below, so setSafeImageBitmap crops only
			// along the axes that were configured.
			cropStartX=(int)a.getDimension(R.styleable.AsyncImageView_crop_start_x,-1);
	        cropStartY=(int)a.getDimension(R.styleable.AsyncImageView_crop_start_y,-1);
			
	        useFadeAnimation = a.getBoolean(R.styleable.AsyncImageView_use_fade_animation, false);
	        persistent = a.getBoolean(R.styleable.AsyncImageView_persistent, false);
	        disableDownloadProgress = a.getBoolean(R.styleable.AsyncImageView_disable_download_progress, false);
	        scaleTypeAfterDownloading = a.getString(R.styleable.AsyncImageView_scale_type_after_downloading);
	        hiddenOverlay = a.getResourceId(R.styleable.AsyncImageView_hidden_overlay_id, 0);
	        optimFlag = a.getBoolean(R.styleable.AsyncImageView_optim, false);
	        thumbsCrop = a.getString(R.styleable.AsyncImageView_thumbs_crop);
	        thumbsAutorotate = a.getBoolean(R.styleable.AsyncImageView_thumbs_autorotate, false);
	        trustSapoServerForPunny = a.getBoolean(R.styleable.AsyncImageView_trust_sapo_server_for_punny, false);
	        // A border is drawn in decode(InputStream, int) only when this width or the corner
	        // radius is above zero.
	        borderSizePx = a.getDimension(R.styleable.AsyncImageView_border_width, 0);		// If 0, nothing done.
	        borderCornerSizePx = a.getDimension(R.styleable.AsyncImageView_border_corner_radius, 0);	// If 0, no corners
	        borderColour = a.getString(R.styleable.AsyncImageView_border_color);
			if (TextUtils.isEmpty(borderColour)) {
				borderColour = borderColour_default;
			}
	        
	        if (useFadeAnimation) {
	        	fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
	        }
	        
	        if (cropStartX == -1) cropStartX = null;
            if (cropStartY == -1) cropStartY = null;
			
			if(Log.isVerbose()) Log.v(TAG, "parseAtributes() - ThumbsIcon="+thumbsIconFlag+
                    "; ThumbsSafe="+thumbsSafeFlag+
                    "; PNG="+pngFlag+
                    "; URI="+useDefinedUriFlag+
                    "; TimeoutRetries="+timeoutRetries+
                    "; Shadow="+mShadow+
                    "; Quality="+mQuality+
                    "; CropStartX="+cropStartX+
                    "; CropStartY="+cropStartY+
                    "; useFadeAnimation="+useFadeAnimation+
                    "; persistent="+persistent+
                    "; disableDownloadProgress="+disableDownloadProgress+
                    "; scaleTypeAfterDownloading="+scaleTypeAfterDownloading+
                    "; optimFlag="+optimFlag+
                    "; thumbsCrop="+thumbsCrop+
                    "; thumbsAutorotate="+thumbsAutorotate
                    );
			
			// TypedArray instances are pooled, so it must be recycled once all values are read.
			a.recycle();
		}
	}

	/**
	 * Falls back to -1 when the layout height is missing or is not a plain dimension (for example
	 * match_parent or wrap_content), which leaves the size to the view or flag rules.
	 */
	private int getMyHeight(TypedArray a) {
		int r = -1;
		try {
			r = (int)a.getDimension(R.styleable.AsyncImageView_android_layout_height, -1);
		} catch (Resources.NotFoundException nfe) {
			Log.w(TAG, "getMyHeight() - Could not get layout_height: ");
		} catch (UnsupportedOperationException uoe) {
			Log.w(TAG, "getMyHeight() - UnsupportedOperationException. Could not get layout_height: ");
		} catch (Exception e) {
			Log.w(TAG, "getMyHeight() - Exception. Could not get layout_height: ");
		}
		return r;
	}

	/**
	 * Same as getMyHeight, for the layout width.
	 */
	private int getMyWidth(TypedArray a) {
		int r = -1;
		try {
			r = (int)a.getDimension(R.styleable.AsyncImageView_android_layout_width, -1);
		} catch (Resources.NotFoundException nfe) {
			Log.w(TAG, "getMyWidth() - NotFoundException. Could not get layout_width.");
		} catch (UnsupportedOperationException uoe) {
			Log.w(TAG, "getMyWidth() - UnsupportedOperationException. Could not get layout_width.");
		} catch (Exception e) {
			Log.w(TAG, "getMyWidth() - Exception. Could not get layout_width.");
		}
		return r;
	}

	public AbstractAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAtributes(attrs);
	}
	
	@Override
	@SuppressLint("NewApi")
    protected void onDetachedFromWindow() 
	{
		// Cancelling first keeps a finished download from posting into a detached view; the image
		// and background are released before an explicit GC request.
		Log.v(TAG, "onDetachedFromWindow() - Detaching from window. Will call GC !!! ============================");
		cancelUrlRequest();
		setImageDrawable(null);
		if (VersionCodes.SUPPORTS_JELLY_BEAN) {
            super.setBackground(null);
        } else {
            super.setBackgroundDrawable(null);
        }
		System.gc();
		super.onDetachedFromWindow();
    }
	
	/**
	 * Deletes every file in the persistent cache folder whose id part is not in idsInUse and
	 * returns how many files remain. An empty or null list deletes nothing and returns 0. The
	 * caller's list is changed in place: each id is replaced by the hex hash used in file names,
	 * and matched ids are removed.
	 */
	public static int deletePersistentsNotInUse(Context ctx, ArrayList<String> idsInUse) {
		int filesNotDeleted = 0;

		Log.v(TAG, "deletePersistentsNotInUse() - Received a list of " + (idsInUse == null ? 0 : idsInUse.size()) + " images in use");
		if (idsInUse == null || idsInUse.isEmpty()) {
			return filesNotDeleted;
		}
		
		// Converts each id to the same form getFileName uses for the part after the dot, so list
		// entries and file name suffixes compare directly.
		for (int i = 0; i<idsInUse.size(); i++) {
			idsInUse.set(i, Integer.toHexString(idsInUse.get(i).hashCode()));
		}
		
		File cacheDir = getCacheDir(ctx, true);
		if (cacheDir.exists()) {
			String dirPath = getCacheDirPath(ctx, true);
			
			File f;
			int filesDeleted = 0;
			String[] children = cacheDir.list();
			int totalFiles = children.length;
			for (String fileName : children) {
				try {
					f = new File(dirPath + File.separator + fileName);
					if (f != null && isFileForDeletion(idsInUse, fileName)) {
						if ( f.delete() ) {
							Log.v(TAG, "deletePersistentsNotInUse() - Deleted file " + fileName);
							filesDeleted++;
						}
					}
				}
				catch (Exception e) {
					Log.e(TAG, "deletePersistentsNotInUse() - Exception in creating file", e);
				}
			}
			// Counts every file not deleted, whether kept on purpose or because delete failed.
			filesNotDeleted = children.length - filesDeleted;
			if (filesNotDeleted != 0) {
				Log.e(TAG, "deletePersistentsNotInUse() - A total of " + filesDeleted + " files were deleted in the persistent folder" +
						" which contained " + totalFiles + " initially. A number of " +
						children.length + " files remained.");
			} else {
				Log.v(TAG, "deletePersistentsNotInUse() - All images were deleted in the persistent folder. Total: " + filesDeleted);
			}
		}
		return filesNotDeleted;
	}
	
	/**
	 * Uses the text after the first dot as the id; a name without a dot yields the whole name. A
	 * match is removed from the list, so each id protects only one file and a second file with the
	 * same id is deleted.
	 */
	private static boolean isFileForDeletion(ArrayList<String> markedForDeletionIds, String imageFileName) {
		String idOfImageFileName = imageFileName.substring(imageFileName.indexOf(".")+1, imageFileName.length());
		Log.v(TAG, "isFileForDeletion() - FileName="+imageFileName+", ID="+idOfImageFileName);
		
		return !markedForDeletionIds.remove(idOfImageFileName);
	}

	/**
	 * Removes the request for the current URL from the map even if other views share it, so the
	 * next view asking for that URL starts a new request. Dropping this view from iviews stops it
	 * from receiving the image; with no views left, the worker drops the request or aborts its
	 * download.
	 */
	protected void cancelUrlRequest() {
		synchronized (lock) {
			UrlRequest req = requestsMap.get(url);
			if (req != null) {
				requestsMap.remove(req.url);
				req.iviews.remove(this);
			}
		}
	}

	/**
	 * Runs once per view: after imageSize is non-zero later calls keep it. Before layout both
	 * measured sizes are 0, and the configured larger size is used.
	 */
	protected void setMaxSize() {
		if (imageSize == null || imageSize == 0) {
			int max = Math.max(this.getMeasuredHeight(), this.getMeasuredWidth());
			if (max == 0) {
				max = ImageSizeLimitsConfiguration.getInstance(getContext().getApplicationContext()).getLargerSize();
			}
			setImageSize(max);
		}
	}
	
	/**
	 * Joins an existing download for the URL or builds a new request from this view's current
	 * settings. Settings are copied into the request, so later changes on the view do not affect a
	 * download already queued.
	 */
	private void makeUrlRequest() {
		synchronized (lock) {
			UrlRequest req = requestsMap.get(url);
			if (req != null) {
				// There is already a download going on. We only need to add this ImageView for the image to be posted there too.
				Log.v(TAG,"makeUrlRequest() - We have an URL Request stored in the requestsMap.");
				if (! req.iviews.contains(this)) {
					req.iviews.add(this);
				}
			} else {
				Log.v(TAG,"makeUrlRequest() - We DON'T have an URL Request stored in the requestsMap.");
				req = new UrlRequest();
				req.url = url;
				// Without the flag fileUri stays null and the worker renames the temporary file
				// into the cache folder instead of copying it out.
				if(useDefinedUriFlag) req.fileUri=fileUri;
				req.retries = timeoutRetries;
				req.persistent = persistent;
				req.disableDownloadProgress = disableDownloadProgress;
				req.persistentImageId = persistentImageId;
				req.iviews.add(this);
				req.httpClient = getHttpClient();
				req.scaleTypeAfterDownloading = scaleTypeAfterDownloading;
				req.hiddenOverlay = hiddenOverlay;
				req.enableTrafficStatsIfPossible = enableTrafficStatsIfPossible();
				requestsMap.put(url, req);
				requestsQueue.add(req);
				startUrlFetcher(getContext());
			}
		}
	}

	/**
	 * Static and synchronized so concurrent calls cannot both see workersRunning as false. Each
	 * worker gets both cache folders because a request may target either.
	 */
	private static synchronized void startUrlFetcher(Context ctx) {
		if (!asyncImageViewlock.isLocked()) {
			if (!workersRunning) {
				workersRunning = true;
				// Start workers
				Log.v(TAG, "startUrlFetcher() - Starting Workers");
				
				new ImageDownloader(getCacheDir(ctx, false), getCacheDir(ctx, true)).start();
				new ImageDownloader(getCacheDir(ctx, false), getCacheDir(ctx, true)).start();
			}			
		} else {
			Log.v(TAG, "startUrlFetcher() - AsyncImageView is locked!");
		}
	}
    
	public static void lockAsyncImageViewWorkers(Context ctx) {
		Log.v(TAG,"lockAsyncImageViewWorkers() - Start");
		asyncImageViewlock.lock();
	}
	
	/**
	 * ReentrantLock.unlock must run on the thread that called lock, or it throws
	 * IllegalMonitorStateException. Restarting the fetcher lets requests queued while locked start
	 * workers.
	 */
	public static void unlockAsyncImageViewWorkers(Context ctx) {
		Log.v(TAG,"unlockAsyncImageViewWorkers() - Start");
		asyncImageViewlock.unlock();
		startUrlFetcher(ctx);
	}
	
	public void setThumbsIconFlag(boolean thumbsIcon) {
		thumbsIconFlag = thumbsIcon;
	}
	
	public void setThumbsSafeFlag(boolean thumbsSafe) {
		thumbsSafeFlag = thumbsSafe;
	}
	
	public void setAskThumbsImageSizeFlag(boolean thumbsImageSize) {
		askThumbsImageSizeFlag = thumbsImageSize;
	}
	
	public void setTimeoutRetries(int retries) {
		timeoutRetries = retries;
	}
	
	public void setImageSize(Integer size) {
		imageSize = size;
	}
	
	public void setPngFlag(boolean png) {
		pngFlag = png;
	}

	/**
	 * Checks only the non-persistent cache path, so an image stored with the persistent flag is
	 * reported as missing.
	 */
	public synchronized boolean isCachedBitmapAvailable() {
		boolean r = false;
		if (TextUtils.isEmpty(url))
			return r;
		
		String fName = getFilepath();
		Log.v(TAG, "isCachedBitmapAvailable() - FileName = " + fName);
		if (!TextUtils.isEmpty(fName)) {
			File f = new File( fName );
			r = f.exists();
		}
		return r;
	}
	/**
	 * Use this method
	 * @param uri to prefetch
	 */
	public synchronized void setUrl(Uri uri) {
		Log.v(TAG,"setUrl() - URL="+uri);		
		
		// Prepares a URL without downloading; downloadImage must be called afterwards to queue it.
		// The thumbnail URL built here carries only size, quality and png, not the hash, crop or
		// other options that setImageURI adds.
		if (uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
			url = uri.toString();
			
			String newUrl = null;
			
			if (imageWidth > 0 || askThumbsImageSizeFlag || thumbsIconFlag || thumbsSafeFlag) {
				newUrl = getContext().getString(R.string.thumbs,
						getThumbsImageHeight(), getThumbsImageWidth(), mQuality,
						URLEncoder.encode(url) + (pngFlag ? "&png=1" : "") );
			}			
			
			if (!url.equals(newUrl)) {
				url = newUrl;
				if (Log.isVerbose()) Log.v(TAG, "setUrl() - New URL="+url);
			}
		}
	}
	/**
	 * Don't use this method. Not for prefetching.
	 */
	public synchronized void downloadImage() {
		if (!TextUtils.isEmpty(url)) {
			if (Log.isVerbose()) Log.v(TAG,"downloadImage() - URL="+url);		
			makeUrlRequest();
		}
	}
	
	/**
	 * Subclasses override this to tag download traffic in TrafficStats; the value is copied into
	 * each new request.
	 */
	public boolean enableTrafficStatsIfPossible() {
		return false;
	}

	public String getBorderColour() {
		return borderColour;
	}

	public void setBorderColour(String borderColour) {
		this.borderColour = borderColour;
	}

	/**
	 * Runs on the handler's thread and applies a download state to every view attached to a
	 * request. Level LIMIT means done and makes each view load the cached file, -1 means failure
	 * and shows the placeholder at full level, other values are progress levels.
	 */
	private static class ImageUpdate implements Runnable {
		public final static int LEVEL_LIMIT = 10000;
		private UrlRequest req;
		private int level;
		
		public ImageUpdate(UrlRequest req, int level) {
			this.req = req;
			this.level = level;
		}
    	
		public void run() {
			for (AbstractAsyncImageView iview : req.iviews) {
				if (Log.isVerbose()) Log.v(TAG,"ImageUpdate.run() - Post setting the image to views "+ req.iviews.size() +", with level "+level);
				// A view that was given another URL after joining the request is skipped, so it
				// does not get an image it no longer shows.
				if (req.url.equals(iview.url)) {
					if (level == LEVEL_LIMIT) {
						if (Log.isVerbose()) Log.v(TAG,"ImageUpdate.run() - Post setting the image to views "+ req.iviews.size() +", with level limit ("+level+")");
						iview.updateCachedUrl(req.persistent, req.scaleTypeAfterDownloading, req.hiddenOverlay);
					} else if (level == -1) {
						if (Log.isVerbose()) Log.v(TAG,"ImageUpdate.run() - Post setting the image to views "+ req.iviews.size() +", with no level ["+level+"]");
						iview.setImageLevel(LEVEL_LIMIT);
					} else {
						if (Log.isVerbose()) Log.v(TAG,"ImageUpdate.run() - Post setting the image to views "+ req.iviews.size() +", with intermidiate level "+level);
						iview.setImageLevel(level);
					}
				} else {
					Log.v(TAG, "ImageUpdate.run() - View has been rebound.");
				}
			}
		}
	}
    
	@SuppressLint("NewApi")
	private boolean updateCachedUrl(boolean forcePersistent, String scaleTypeAfterDownloading, int hiddenOverlay) {
		Bitmap bitmap = null;
		boolean cached = true;
		
		if (cacheInMemoryFlag) {
			bitmap = getCachedBitmap(url);
		}
    	try {
    		if (bitmap == null) {
    			String cachedUrlPath = getCachedUrlPath(forcePersistent);
	    		if (cachedUrlPath != null) {
	    			Log.v(TAG,"updateCachedUrl() - Image file is in second level cache. FilePath: "+cachedUrlPath);
	    			bitmap = decode( getCachedUrlFile(forcePersistent) );
	    		} else {
	    			if (useDefinedUriFlag) {
	    				Log.v(TAG,"updateCachedUrl() - useDefinedUriFlag is true. FileURI: "+fileUri);
	    				bitmap = decode(fileUri);
	    			} else {
	    				Log.v(TAG,"updateCachedUrl() - Image file is NOT in the second level cache.");
	    				cached = false;
	    			}
	    		}
    		}
    		
    		if(bitmap != null) {
    			Log.v(TAG,"updateCachedUrl() - Bitmap was successfully decoded. Setting image bitmap.");
    			setSafeImageBitmap(bitmap, scaleTypeAfterDownloading, hiddenOverlay);
    			
    			if (cacheInMemoryFlag) {				
    				cacheBitmap(url, bitmap);
    			}
    		} else if (cached) {
	        	// Problem decoding image - presumably bad file returned from server; deleting
    			Log.e(TAG,"updateCachedUrl() - There was an error decoding the bitmap! Deleting image file from cache");
	        	File f = getCachedUrlFile(forcePersistent);
	        	if (f != null) f.delete();
	        	// A zero-length or corrupt file would otherwise be found and fail again on every
	        	// bind; deleting it lets the next request download a fresh copy.
	        	cached = false;
	        }
        } catch (FileNotFoundException e) {
            cached = false;
        } catch (Throwable e) {
        	Log.e(TAG,"updateCachedUrl() - Error updating cache", e);
        }
        
        // Set proper image level
        if (cached && bitmap == null) {
	        AbstractAsyncImageView.super.setImageResource(mResId);
			AbstractAsyncImageView.super.setImageLevel(ImageUpdate.LEVEL_LIMIT);
			
			if (VersionCodes.SUPPORTS_JELLY_BEAN) {
	            super.setBackground(null);
	        } else {
	            super.setBackgroundDrawable(null);
	        }
        }
    	return cached;
	}
	
	/**
	 * fileUri takes priority over the given URI when it is set. On an I/O error the placeholder is
	 * shown at level 0.
	 */
	private void setSafeImageURI(Uri uri) {
		Log.v(TAG, "setSafeImageURI() - Setting image with URI: " + uri);
		try {
			setSafeImageBitmap(fileUri != null ? decode(fileUri) : decode(uri), scaleTypeAfterDownloading, hiddenOverlay);
		} catch (IOException e) {
			Log.e(TAG, "setSafeImageURI() - Error setting image Uri", e);
			setSafeImageResource(mResId);
			setImageLevel(0);
		}
	}
	
	@SuppressLint("NewApi")
	protected synchronized void setSafeImageBitmap(Bitmap bitmap, String scaleTypeAfterDownloading, int hiddenOverlay) {
		if (this.cropStartX != null || this.cropStartY != null) {
			bitmap = getCropedBitmap(bitmap, this.cropStartX, this.cropStartY);
		}
	
		if (!TextUtils.isEmpty(scaleTypeAfterDownloading)) {
			// The string must be one of the ImageView.ScaleType constant names, e.g.
			// "CENTER_CROP"; any other value makes valueOf throw IllegalArgumentException.
			super.setScaleType(ScaleType.valueOf(scaleTypeAfterDownloading));
		}
		
		// The overlay is looked up in the direct parent, so it must be a sibling of this view; it
		// is only switched from INVISIBLE to VISIBLE, never hidden again.
		if (hiddenOverlay != 0 && ((View)this.getParent()).findViewById(hiddenOverlay) != null && ((View)this.getParent()).findViewById(hiddenOverlay).getVisibility() == View.INVISIBLE) {
			((View)this.getParent()).findViewById(hiddenOverlay).setVisibility(View.VISIBLE);
		}
		
		super.setImageBitmap(bitmap);
		if (useFadeAnimation) {
			startAnimation(fadeInAnimation);
		}
		
		if (mShadow!=null) {
	        Log.v(TAG,"setSafeImageBitmap() - Setting background to "+mShadow);
	        if (VersionCodes.SUPPORTS_JELLY_BEAN) {
	            super.setBackground(mShadow);
	        } else {
	            super.setBackgroundDrawable(mShadow);
	        }
		}
    }
	 
    protected void setSafeImageResource(int resid)
    {
    	super.setImageResource(resid);
    }
    
    
    /**
     * Daemon worker that loops forever, taking requests from the shared queue, so it never keeps
     * the process alive. Each instance owns its copy buffer, so the two workers never share it.
     */
    protected static class ImageDownloader extends Thread {
    	private final int BUFFER_SIZE = 8192;
    	/**
    	 * Binds to the Looper of the thread that constructs the downloader, i.e. the thread that
    	 * first called startUrlFetcher; ImageUpdate posts run there.
    	 */
    	private Handler uiHandler = new Handler();
    	private File cacheDirNormal, cacheDirPersistent;
    	private byte[] buffer = new byte[BUFFER_SIZE];
    	
        public ImageDownloader(File cacheDirNormal, File cacheDirPersistent) {
        	super("ImageDownloader");
        	setDaemon(true);
        	this.cacheDirNormal = cacheDirNormal;
        	this.cacheDirPersistent = cacheDirPersistent;
        }
        
        /**
         * Recreates the folder if it was removed, for example when the system clears the app cache
         * while the worker runs.
         */
        public File getCacheDir (boolean forcePersistent) {
        	if (forcePersistent) {
	    		if (!cacheDirPersistent.exists()) {
	    			cacheDirPersistent.mkdirs();
	    		}
	    		return cacheDirPersistent;
        	} else {
	    		if (!cacheDirNormal.exists()) {
	    			cacheDirNormal.mkdirs();
	    		}
	    		return cacheDirNormal;
        	}
        }
        
        private String getHeaderValue(HttpResponse response, String headerName) {
        	String r = null;
        	Header h = response.getFirstHeader(headerName);
        	if (h != null) {
        		r = h.getValue();
        	}
        	return r;
        }
        
        @Override
        public void run() {
            while (true) {
                UrlRequest req = null;
                OutputStream outstream = null;
                HttpEntity entity = null;
                InputStream in = null;
                try {
                    // Blocks until a request is available; this is the only point where the worker
                    // waits.
                    req = requestsQueue.take();
                    
                    synchronized (lock) {
						// Every view cancelled before the download began, so the request is
						// dropped without any network access.
						if(req.iviews.isEmpty()) {
							requestsMap.remove(req.url);
							req = null;
						}
					}
                    
                    if (req != null) {
	                    
	                    Log.v(TAG,"ImageDownloader.run() - Fetching url="+req.url);
	                
					    HttpGet request = new HttpGet(req.url);
					
					    if (req.enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				    		TrafficStatsCompat.setThreadStatsTag( TRAFFIC_STATS_TAG.hashCode() );
				    		Log.d(TAG, "callWebService() - TrafficStats tag for " + TRAFFIC_STATS_TAG + " is: " + Integer.toHexString( TRAFFIC_STATS_TAG.hashCode() ) );
				    	}

					    HttpResponse response = req.httpClient.execute(request);
					
					    // A 200 response with a Thumbs header of NOK is treated as a failure, like
					    // any non-200 status.
					    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && !"NOK".equalsIgnoreCase(getHeaderValue(response, "Thumbs"))) {
						    // Downloads go to a file named tmp plus the final name, so a partial
						    // file is never found by updateCachedUrl under the cache name.
						    File tfile = new File(getCacheDir(req.persistent)+ File.separator+"tmp"+getFileName(req.url, req.persistentImageId));
	                    
						    if (tfile.exists())
							    tfile.delete();
	                    
						    tfile.createNewFile();
						    outstream = new FileOutputStream(tfile);
						    entity = response.getEntity();
						    float total_read = 0;
						    float percent_complete = 0;
						    long length = entity.getContentLength();
						    in = entity.getContent();
						    int read = in.read(buffer);
						    while (read!=-1)
                            {
                            	outstream.write(buffer, 0, read);
                            	if (!req.disableDownloadProgress) {
                                	total_read+=read;
                                	// Scales progress to the 0..LIMIT level range: 4096 of 16384
                                	// bytes gives 10000*4096/16384 = 2500.
                                	percent_complete = ImageUpdate.LEVEL_LIMIT*total_read/(float)length;
                                }

                            	// If there are no iviews interested in this image there is no point in download it anymore...
								synchronized (lock) {
									if (req.iviews.isEmpty()) {
										// The IOException is caught by the general handler below,
										// which drops the request; with no views attached nothing
										// is posted.
										throw new IOException("ImageDownloader.run() - No views interested in this image anymore, no use in downloading anymore.");
									}
		                        	if (!req.disableDownloadProgress) {
						    	        uiHandler.post(new ImageUpdate(req, (int)percent_complete));
		                        	}
								}
                            	read = in.read(buffer);
                            }
						    
						    synchronized (lock) {
						    	// Removed from the map before the result is posted, so a view that
						    	// binds this URL afterwards looks in the cache or starts a new
						    	// request.
						    	requestsMap.remove(req.url);
						    	// Process image file: Move to a cache file
							    if(req.fileUri == null)
				            	{
							    	String filename = getFileName(req.url, req.persistentImageId );
							    	if ( !tfile.renameTo(new File(getCacheDir(req.persistent)+ File.separator+ filename)) && Log.isWarn()) {
							    		Log.w(TAG,"ImageDownloader.run() - File NOT renamed. Setting same image to "+req.iviews.size()+" views; filename="+filename+"; url="+req.url);
							    	}
							    }
							    else
							    {
							    	ParcelFileDescriptor pfd;
									// The first attached view supplies the context; the temporary
									// file is copied to the target URI and then deleted.
									pfd = req.iviews.get(0).getContext().getApplicationContext().getContentResolver().openFileDescriptor(req.fileUri, "w");
								    FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
				                	FileInputStream inp = new FileInputStream(tfile);	                	
				                	FileUtils.cp(inp, out);
								    if (tfile.exists())
									    tfile.delete();
			                	
								    if(pfd!=null)
				                	{
				                		pfd.close();
				                	}
								    if(inp!=null)
				                	{
								    	inp.close();
				                	}
								    
								    Log.v(TAG,"ImageDownloader.run() - Image saved to "+req.fileUri);
							    }
							    
							    // Image downloaded. Update iviews image with correct flags. Post to UI thread.
								if (!req.iviews.isEmpty()) {
									Log.v(TAG,"ImageDownloader.run() - Posting requested image.");
				            		uiHandler.post(new ImageUpdate(req, ImageUpdate.LEVEL_LIMIT));
								} else {
									Log.v(TAG,"ImageDownloader.run() - Request list is empty. Image probabily was rebound while it was downloading.");
								}
						    }
					    } else {
					    	Log.v(TAG,"ImageDownloader.run() - Bitmap NOK for url="+req.url);
					    	// The body is consumed so the connection can be reused. removeFromMaps
					    	// posts the -1 failure update, and the LIMIT update posted next makes
					    	// views attempt to load the cached file.
					    	response.getEntity().consumeContent();
	                        removeFromMaps(req);
	                        uiHandler.post(new ImageUpdate(req, ImageUpdate.LEVEL_LIMIT));
				 	    }
                    }
					} catch (SocketTimeoutException e) {
					    Log.w(TAG,"ImageDownloader.run() - SocketTimeoutException for URL: " + req.url + ", Available retries=" + req.retries+".", e);
					    // Timeouts are retried by putting the same request at the tail of the
					    // queue with one retry fewer, so other queued downloads run first.
					    if (req.retries > 0) {
					    	synchronized (lock) {
					    		req.retries--;
					    		requestsQueue.add(req);
					    	}
					    } else {
							Log.e(TAG,"ImageDownloader.run() - Error downloading image: " + req.url, e);
                            removeFromMaps(req);
					    }
                    } catch (ConnectionPoolTimeoutException e) {
                    	Log.w(TAG,"ImageDownloader.run() - ConnectionPoolTimeoutException for URL: " + req.url + ", Available retries=" + req.retries+".", e);
					    if (req.retries > 0) {
					    	synchronized (lock) {
					    		req.retries--;
					    		requestsQueue.add(req);
					    	}
					    } else {
							Log.e(TAG,"ImageDownloader.run() - Error downloading image: " + req.url, e);
                            removeFromMaps(req);
					    }	                        
                    } catch (Exception e) {
                        Log.e(TAG,"ImageDownloader.run() - Error downloading image: " + req.url, e);
                        removeFromMaps(req);
                    } finally {
                    	// A request dropped before download has nothing to clean up
                    	if (req != null && req.enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
                    		TrafficStatsCompat.clearThreadStatsTag();
                    	}
                        if (outstream != null) {
                            try {
                                outstream.flush();
                                outstream.close();
                            } catch (IOException inore) {}
                        }
                        if(entity!=null)
                		{
                        	try {
                            	entity.consumeContent();                		
                        	} catch (IOException inore) {}
                		}
                        
	                    if (in!=null){
	                        try {
	                            in.close();
	                        } catch (IOException e) {}
	                    }
                    }
            }
        }
        
        /**
         * Ends a failed request: no new views can join it, and views still attached are told to
         * show the placeholder at full level.
         */
        private void removeFromMaps(UrlRequest req) {
        	if(req != null)
        	{
        		synchronized (lock) {
					requestsMap.remove(req.url);
					if(!req.iviews.isEmpty())
					{
						uiHandler.post(new ImageUpdate(req, -1));
					}
        		}
        	}
        }
    }
    
    public synchronized void cacheBitmap(String url, Bitmap img) {
    	bitmapCache.put(url, img);
    }
    
    public synchronized Bitmap getCachedBitmap(String url) {
    	return bitmapCache.get(url);
    }
    
    public String getFilepath(boolean forcePersistent) {
		// Combines the app cache folder, the normal or persistent subfolder and getFileName.
		// Returns null when no URL is set.
		return url == null ? null : ((forcePersistent) ? getContext().getCacheDir().toString()+File.separator+CACHE_SUBFOLDER_PERSISTENT+File.separator+getFileName(url, persistentImageId) : getContext().getCacheDir().toString()+File.separator+CACHE_SUBFOLDER+File.separator+getFileName(url, persistentImageId));
	}

    public String getFilepath() {
		return getFilepath(false);
	}
    
    static private String getFileName(String url, String forceCacheId) {
        // Names use the hex String.hashCode of the URL, plus a dot and the hex hash of the forced
        // id when one is given. Different URLs with equal hashes share a file.
        return forceCacheId==null? Integer.toHexString(url.hashCode()) : Integer.toHexString(url.hashCode())+ "."+ Integer.toHexString(forceCacheId.hashCode());
    }
    
    /**
     * Unlike getCacheDirPath, this also creates the folder when it is missing.
     */
    public static File getCacheDir(Context ctx, boolean forcePersistent) {
    	File f;
    	if (forcePersistent) {
    		f = new File(ctx.getCacheDir().toString()+File.separator+CACHE_SUBFOLDER_PERSISTENT);
    	} else {
    		f = new File(ctx.getCacheDir().toString()+File.separator+CACHE_SUBFOLDER);
    	}
    	if (!f.exists()) {
    		f.mkdirs();
    	}
        return f;
    }

    public static String getCacheDirPath(Context ctx, boolean forcePersistent) {
       String f;
       if (forcePersistent) {
    	   f = ctx.getCacheDir().toString()+File.separator+CACHE_SUBFOLDER_PERSISTENT;
       } else {
    	   f = ctx.getCacheDir().toString()+File.separator+CACHE_SUBFOLDER;
       }
        return f;
    }
    
    private String getCachedUrlPath(boolean forcePersistent) {
        File f = new File(getFilepath(forcePersistent));
        return f.exists() ? f.getAbsolutePath() : null;
    }
    
    public File getCachedUrlFile(boolean forcePersistent) {
    	File f = new File(getFilepath(forcePersistent));
    	if (!f.exists()) f = null;
    	return f;
    }
    
    /**
     * The file is opened twice because getBitmapScale reads and closes the first stream to read
     * the bounds.
     */
    private Bitmap decode(File f) throws FileNotFoundException, IOException {    	
    	InputStream is = new FileInputStream(f);
    	int scale = getBitmapScale(is);
        InputStream is2 = new FileInputStream(f);
        return decode(is2, scale);
    }
    
    private Bitmap decode(Uri uri) throws FileNotFoundException, IOException {
    	int scale;
        InputStream is; 
    	
        // A Uri without a scheme is treated as a plain file path. Any other scheme goes through
        // the content resolver, which is opened again after the bounds pass.
        if (uri != null && uri.getScheme() == null) {
        	is = new FileInputStream(uri.getPath());
        	scale = getBitmapScale(is);
            is = new FileInputStream(uri.getPath());
        } else {
	        is = getContext().getContentResolver().openInputStream(uri);
	        scale = getBitmapScale(is);
	        is = getContext().getContentResolver().openInputStream(uri);
        }
        return decode(is, scale);     
    }
    
    /**
     * Returns a power-of-two sample size so the longer edge lands near imageSize. For imageSize
     * 500 and a 2000x1500 image: log(0.25)/log(0.5) = 2, scale 4. For a 1200-pixel edge:
     * log(0.4167)/log(0.5) = 1.26, rounded to 1, scale 2. Images within the limit get 1.
     */
    private int getBitmapScale(InputStream is) throws IOException {
    	BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is,null,bounds);
        is.close();

        int scale = 1;
        this.setMaxSize();
        if (bounds.outHeight > this.imageSize || bounds.outWidth > this.imageSize) {
        	scale = (int)Math.pow(2, (int)Math.round(Math.log(this.imageSize / (double)Math.max(bounds.outHeight, bounds.outWidth)) / Math.log(0.5)));
        }
        return scale;
    }
    
    /**
     * Decodes with the given sample size and, when a border or corner radius is set, redraws the
     * bitmap into a new ARGB_8888 bitmap.
     */
    private Bitmap decode(InputStream is, int scale) throws IOException {
    	Bitmap b = BitmapFactory.decodeStream(is, null, new PurgeableOptions(scale));
    	is.close();
    	
    	if (borderCornerSizePx > 0 || borderSizePx > 0) {
    		Bitmap newBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(newBitmap);

    		Paint paint = new Paint();
    		Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
    		RectF rectF = new RectF(rect);

    		paint.setAntiAlias(true);
    		paint.setColor(Color.WHITE);
    		paint.setStyle(Paint.Style.FILL);

    		canvas.drawARGB(0, 0, 0, 0);
    		// The white rounded rectangle acts as a mask: with SRC_IN only bitmap pixels inside it
    		// are kept, which gives the rounded corners.
    		canvas.drawRoundRect(rectF, borderCornerSizePx, borderCornerSizePx, paint);

    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(b, rect, rect, paint);

    		try {
    			paint.setColor(Color.parseColor(borderColour));
    		} catch (Exception e) {
    			Log.w(TAG, "Error: borderColour: " +
    					"Note that the color is an String containing '#', alpha, r, g and b.");
    			// An unparseable colour string falls back to opaque white instead of failing the
    			// decode.
    			paint.setColor(Color.parseColor(borderColour_default));
    		}
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setStrokeWidth(borderSizePx);
    		// The stroke is centred on the edge, so about half of borderSizePx lies outside the
    		// bitmap and is clipped.
    		canvas.drawRoundRect(rectF, borderCornerSizePx, borderCornerSizePx, paint);

    		b = newBitmap;
    	}
    	
        return b;
    }
    
    /**
     * Keeps the top-left region; the values are used as the new width and height. An unset or
     * too-large value keeps the full size, e.g. a 300x200 bitmap with 250 and null becomes
     * 250x200.
     */
    private static Bitmap getCropedBitmap(Bitmap originalBitmap, Integer newWidth, Integer newHeight) {
		int w = originalBitmap.getWidth();
		int h =  originalBitmap.getHeight();
		if (newWidth == null || newWidth >= w) newWidth = w;
		if (newHeight == null || newHeight >= h) newHeight = h;		
		
		Log.v(TAG, "getCropedBitmap() - Cropping bitmap " + w+"x"+h + " to new size " + newWidth+"x"+newHeight);
		return Bitmap.createBitmap(originalBitmap, 0, 0, newWidth, newHeight);
	}
    
    public abstract HttpClient getHttpClient();
    
    /**
     * One download shared by every view in iviews. The fields are copied from the first requesting
     * view in makeUrlRequest.
     */
    private static class UrlRequest {
        public String url;
        public ArrayList<AbstractAsyncImageView> iviews = new ArrayList<AbstractAsyncImageView>();
		public Uri fileUri;
		public int retries;
		public boolean persistent;
		public boolean disableDownloadProgress;
		public String persistentImageId;
		
		public HttpClient httpClient;
		
		public boolean enableTrafficStatsIfPossible;
		
		public String scaleTypeAfterDownloading;
		public int hiddenOverlay;
		
		@Override
		public int hashCode() {
			return url.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			return url.equals(o);
		}
    }
    
    /**
     * Sets inPurgeable by reflection so decoding still works where the field is missing. The field
     * is looked up once per process.
     */
    private static class PurgeableOptions extends BitmapFactory.Options {
    	private static Field inPurgeable;
    	
    	static {
    		try {
    			inPurgeable = BitmapFactory.Options.class.getDeclaredField("inPurgeable");
    		} catch (Exception e) {
    			inPurgeable = null;
    		}
    	}
    	
    	public PurgeableOptions(int scale) {
    		super();
    		this.inSampleSize = scale;
    		if (inPurgeable != null) {
    			try {
    				inPurgeable.setBoolean(this, true);
    			} catch (Exception e) {
    				Log.w(TAG, "PurgeableOptions() - Error setting inPurgeable");
    			}
    		} else {
    			Log.v(TAG, "PurgeableOptions() - inPurgeable not supported");
    		}
    	}
    }
}
