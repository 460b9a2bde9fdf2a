/*
 * Holds one auto-promotion: its text fields, image URL and local file, expiry time, tracking URLs,
 * and a status kept as an enum name. The status changes through the notify methods and
 * updateAutoPromotionBean, and getAutoPromotionStatus turns the stored name back into an
 * AutoPromotionStatus. The decoded image is cached through a soft reference and read again from
 * the stored file when that cache is empty. A static frame size shared by all instances gives each
 * new bean a square frame once it is positive. Beans are written to and read from a Parcel as the
 * same nine values in a fixed order.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Arrays;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;
import pt.sapo.mobile.android.sapokit.common.Log;

public class AutoPromotionBean implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = AutoPromotion.AUTO_PROMOTION_TAG_PREFIX + AutoPromotionBean.class.getSimpleName();
	
	/**
	 * Shared by every instance. Once it is positive, each bean built afterwards gets a square
	 * frame of this side, for example 150 gives {150, 150}.
	 */
	public static transient int smallerSize;
		 
	/**
	 * Cache of the decoded image. The collector may clear it under memory pressure, and it is
	 * neither serialized nor parcelled, so getAutopromotionBitmap decodes bitmapFile again
	 * whenever it is empty.
	 */
	private transient SoftReference<Bitmap> bitmapRef;
	private String title;
	private String bitmapHttp;
	private String bitmapFile;
	private String action;
	private long ttl;
	/**
	 * The status is stored as its enum name rather than as the enum, and getAutoPromotionStatus
	 * reads it back.
	 */
	private String autoPromotionStatusName;
	private String viewUrl;
	private String targetUrl;
	private String bannerId;
	private int[] frameSize;
	
	/**
	 * Construct the status as Ignore
	 * */
	public AutoPromotionBean() {
		autoPromotionStatusName = AutoPromotionStatus.IGNORE.name();
		setFrameSize();
	}

	/**
	 * When fetchPromotion is true the AutoPromotionStatus is FETCH, otherwise it is IGNORE.
	 * */
	public AutoPromotionBean(boolean fetchPromotion) {
		Log.d(TAG, "AutoPromotionBean() - Start with fetchPromotion=" + fetchPromotion);
		if(fetchPromotion) {
			autoPromotionStatusName = AutoPromotionStatus.FETCH.name();
		} else {
			autoPromotionStatusName = AutoPromotionStatus.IGNORE.name();			
		}
		setFrameSize();
	}
	
	/**
	 * Starts in BITMAP status with no local image file yet.
	 */
	public AutoPromotionBean(String title, String bitmapHttp, String action, long ttl, String viewUrl, String targetUrl, String bannerId) {
		this.title = title;
		this.bitmapHttp = bitmapHttp;
		this.action = action;
		this.ttl = ttl;
		this.autoPromotionStatusName = AutoPromotionStatus.BITMAP.name();
		this.viewUrl = viewUrl;
		this.targetUrl = targetUrl;
		this.bannerId = bannerId;
		setFrameSize();
	}
	
	/**
	 * With no positive shared size, an already set frame size seeds smallerSize from its first
	 * entry. In the constructors frameSize is still null at this call, so it stays null there.
	 */
	public void setFrameSize() {
		if (smallerSize > 0) {
			this.frameSize = new int[] { smallerSize, smallerSize };
		} else {
			if(frameSize != null && frameSize.length > 0){
				smallerSize =  frameSize[0];
			} else {
				frameSize = null;
			}
		}
	}
	
	public void notifyDownloadBitmap() {
		this.autoPromotionStatusName = AutoPromotionStatus.BITMAP.name();
	}

	public void notifyDownloadBitmapFail() {
		this.autoPromotionStatusName = AutoPromotionStatus.FAIL_BITMAP.name();
	}

	public void notifyDownloadFail() {
		this.autoPromotionStatusName = AutoPromotionStatus.FAIL_FETCH.name();
	}
	
	/**
	 * Records where the image was stored and moves to SHOW, after which getAutopromotionBitmap can
	 * decode that file.
	 */
	public void updateAutoPromotionBean(String bitmapPath) {
		this.bitmapFile = bitmapPath;
		this.autoPromotionStatusName = AutoPromotionStatus.SHOW.name();
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getBitmapHttp() {
		return bitmapHttp;
	}
	
	public Bitmap getAutopromotionBitmap(Context context) {
		Bitmap autopromotionBitmap = null;
		if(bitmapRef != null){
			autopromotionBitmap = bitmapRef.get();
		}
		if(autopromotionBitmap == null) {
			// decodeFile yields null for an unreadable file. That null is cached as an empty
			// reference, so the next call tries decoding again.
			autopromotionBitmap = BitmapFactory.decodeFile(bitmapFile);
			bitmapRef = new SoftReference<Bitmap>(autopromotionBitmap);
		}
		return autopromotionBitmap;
	}
	
	public String getAction() {
		return action;
	}
	
	public boolean inTTL(long currentTimeInMilis) {
		// ttl is compared as an absolute time in milliseconds, not a duration: with ttl 1000, a
		// current time of 999 is in TTL and 1000 is not.
		return currentTimeInMilis < ttl;
	}
	
	public int[] getFrameSize() {
		return frameSize;
	}
	
	public AutoPromotionStatus getAutoPromotionStatus() {
		// A stored name that is not in the enum makes valueOf throw IllegalArgumentException.
		return autoPromotionStatusName == null ? AutoPromotionStatus.IGNORE : AutoPromotionStatus.valueOf(autoPromotionStatusName);
	}
	
	public String getViewUrl() {
		return viewUrl;
	}
	
	public String getTargetUrl() {
		return targetUrl;
	}
	
	public String getBannerid() {
		return bannerId;
	}
	
	
	/* ********** PARCELABLE Interface ********** */
	
	public static Parcelable.Creator<AutoPromotionBean> CREATOR = new Parcelable.Creator<AutoPromotionBean>() {
		@Override
		public AutoPromotionBean createFromParcel(Parcel source) {
			return new AutoPromotionBean(source);
		}

		@Override
		public AutoPromotionBean[] newArray(int size) {
			return new AutoPromotionBean[size];
		}
	};

	@Override
	public int describeContents() {
		// Only strings and a long are parcelled: no file descriptors or other special contents.
		return 0;
	}

	/**
	 * Fields must be written in the same order they are read in {@link #AutoPromotionBean(Parcel)}.
	 * */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(bitmapHttp);
		dest.writeString(action);
		dest.writeString(autoPromotionStatusName);
		dest.writeString(bitmapFile);
		dest.writeLong(ttl);
		dest.writeString(viewUrl);
		dest.writeString(targetUrl);
		dest.writeString(bannerId);
	}

	private AutoPromotionBean(Parcel in) {
		title = in.readString();
		bitmapHttp = in.readString();
		action = in.readString();
		autoPromotionStatusName = in.readString();
		bitmapFile = in.readString();
		ttl = in.readLong();
		viewUrl = in.readString();
		targetUrl = in.readString();
		bannerId = in.readString();
	}
	
	
	@Override
	public String toString() {
		// Yields, for example, "SHOW[150, 150]", or "IGNORE[]" when no frame size is set.
		return autoPromotionStatusName + (frameSize != null? Arrays.toString(frameSize) : "[]") ;
	}
}
