/*
 * Builds a request URL for an image thumbnail service from one source image URL. create() takes
 * the source, each setter records one option and returns the same instance, and buildThumbsUrl()
 * turns the stored options into a single query string. Setters may be called in any order and
 * repeated. Each crop setter overwrites the one stored crop fragment, and each error-picture
 * setter overwrites the one error-picture fragment, so the last call of each kind wins. Sizes are
 * capped at 2100, and a build needs a positive height or width.
 */
package pt.sapo.mobile.android.sapokit.common;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class Thumbs {

	private final static String TAG = Thumbs.class.getSimpleName();

	public enum ThumbsUrlFormat {
		URL, EPIC
	}

	public enum ThumbsImageFormat {
		JPEG, PNG
	}

	/**
	 * Upper bound enforced by setHeight/setWidth and used directly by the setMaximum methods; for
	 * example, setWidth(3000) stores 2100 and logs a warning.
	 */
	private final static int MAXIMUM_THUMBS_SIZE = 2100;
	private String imageUrl;
	private String cropParams;
	private String errorpicParams;
	private int imageHeight;
	private int imageWidth;
	private int imageQuality;
	private boolean optim;
	private boolean httpError;
	private boolean useImageBankHiResIfAvailable;
	private ThumbsUrlFormat urlFormat;
	private ThumbsImageFormat imageFormat;

	public static Thumbs create(String url) {
		return new Thumbs(url);
	}

	/**
	 * Private, so instances come only from create(); a null or empty source is rejected because it
	 * is the one required input.
	 */
	private Thumbs(String url) {
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("URL must not be blank.");
		}
		imageUrl = url;
	}

	public Thumbs setUrlFormat(ThumbsUrlFormat thumbsUrlFormat) {
		if (thumbsUrlFormat == null) {
			throw new IllegalArgumentException("You must specify an url format.");
		}
		urlFormat = thumbsUrlFormat;
		return this;
	}

	public Thumbs setImageFormat(ThumbsImageFormat thumbsImageFormat) {
		if (thumbsImageFormat == null) {
			throw new IllegalArgumentException("You must specify an image format.");
		}
		imageFormat = thumbsImageFormat;
		return this;
	}

	/**
	 * Oversized values are clamped rather than rejected; zero or negative values are stored as
	 * given and simply left out of the built URL, since H= is appended only when the height is
	 * above 0.
	 */
	public Thumbs setHeight(int imageHeight) {
		if (imageHeight > MAXIMUM_THUMBS_SIZE) {
			Log.w(TAG, "setHeight() - Requested height exceeds maximum allowed hright. Setting image height to maximum allowed of " + MAXIMUM_THUMBS_SIZE);
			this.imageHeight = MAXIMUM_THUMBS_SIZE;
		} else {
			this.imageHeight = imageHeight;
		}
		return this;
	}

	public Thumbs setWidth(int imageWidth) {
		if (imageWidth > MAXIMUM_THUMBS_SIZE) {
			Log.w(TAG, "setWidth() - Requested width exceeds maximum allowed width. Setting image width to maximum allowed of " + MAXIMUM_THUMBS_SIZE);
			this.imageWidth = MAXIMUM_THUMBS_SIZE;
		} else {
			this.imageWidth = imageWidth;
		}
		return this;
	}

	public Thumbs setMaximumWidth() {
		this.imageWidth = MAXIMUM_THUMBS_SIZE;
		return this;
	}
	
	public Thumbs setMaximumHeight() {
		this.imageHeight = MAXIMUM_THUMBS_SIZE;
		return this;
	}

	/**
	 * Zero is the unset default and makes buildThumbsUrl omit &Q; any value set explicitly must
	 * lie in 1..100.
	 */
	public Thumbs setQuality(int imageQuality) {
		if (imageQuality < 1 || imageQuality > 100) {
			throw new IllegalArgumentException("Quality must be a value between 1 and 100.");
		}
		this.imageQuality = imageQuality;
		return this;
	}

	public Thumbs setOptim() {
		this.optim = true;
		return this;
	}

	public Thumbs setUseImageBankHiResIfAvailable() {
		this.useImageBankHiResIfAvailable = true;
		return this;
	}

	public Thumbs setHttpError() {
		this.httpError = true;
		return this;
	}

	/**
	 * For example, (10, 20, 300, 200) yields "&crop=corner_ltwh&cropcoords=10x20x300x200". The
	 * first pair may be zero, but the second pair must be positive.
	 */
	public Thumbs setCropCoords(int x1, int y1, int x2, int y2) {
		if (x1 < 0 || y1 < 0 || x2 <= 0 || y2 <= 0) {
			throw new IllegalArgumentException("Invalid crop coordinates.");
		}
		this.cropParams = new StringBuilder().append("&crop=").append("corner_ltwh")
				.append("&cropcoords=").append(x1).append("x").append(y1)
				.append("x").append(x2).append("x").append(y2)				
				.toString();
		return this;
	}

	public Thumbs setCropCenter() {
		this.cropParams = new StringBuilder().append("&crop=").append("center").toString();
		return this;
	}

	public Thumbs setCropTop() {
		this.cropParams = new StringBuilder().append("&crop=").append("top").toString();
		return this;
	}

	public Thumbs setErrorPicTransparent() {
		this.errorpicParams = new StringBuilder().append("&errorpic=").append("transparent").toString();
		return this;
	}

	/**
	 * The fallback image URL is encoded the same way as the source, so its own & and = characters
	 * stay inside the errorpic value.
	 */
	public Thumbs setErrorPic(String url) {
		this.errorpicParams = new StringBuilder().append("&errorpic=").append(getEncodedUrl(url)).toString();
		return this;
	}

	public String buildThumbsUrl() {
		// Returns null instead of throwing when neither size is positive, so callers must check
		// the result.
		if (imageHeight <= 0 && imageWidth <= 0) {
			Log.e(TAG, "buildThumbsUrl() - Invalid image sizes. A height or width greater that 0 must be specified.");
			return null;
		}
		String sourceParam;
		// EPIC passes the source through unencoded; a null or URL format percent-encodes it under
		// p=.
		if (urlFormat != null && urlFormat == ThumbsUrlFormat.EPIC) {
			sourceParam = "epic=" + this.imageUrl;
		} else {
			sourceParam = "p=" + getEncodedUrl(this.imageUrl);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("http://thumbs.web.sapo.io/?")
					.append((httpError ? "http=error&" : ""))
					.append((imageHeight > 0 ? "H=" + imageHeight + "&" : ""))
					.append((imageWidth > 0 ? "W=" + imageWidth + "&" : ""))
					.append(sourceParam)
					.append((imageQuality != 0 ? "&Q=" + imageQuality : ""))
					.append((imageFormat != null && imageFormat == ThumbsImageFormat.PNG ? "&png=1" : ""))
					.append((optim ? "&optim=1" : ""))
					.append((useImageBankHiResIfAvailable ? "&mbhq=1" : ""))
					.append((cropParams != null ? cropParams : ""))
					.append((errorpicParams != null ? errorpicParams : ""));
		
		return sb.toString();
	}

	/**
	 * Method to return a pre-encoded URL for use with the thumbs service.
	 * Properly encodes URLs with non-standard characters such as accents, ç and whitespace, and the
	 * & and = of the URL's own query, so that they stay inside the thumbs parameter.
	 * @param imageUrl that should be encoded
	 * @return encoded url. If the this method is unable to properly encode the url it returns the original url unchanged
	 */
	private String getEncodedUrl(String imageUrl) {
		try {
			URL url = new URL(imageUrl);
			// URL splits the string into parts, and the multi-argument URI constructor quotes the
			// characters that are illegal in each part, so a path "/my pic.jpg" becomes
			// "/my%20pic.jpg". toASCIIString then escapes any remaining non-ASCII characters.
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			return uri.toASCIIString().replace("&", "%26").replace("=", "%3D");
		} catch (MalformedURLException e) {
			Log.w(TAG, "getEncodedUrl() - Unable to encode URL. Trying URLEncoder. MalformedURLException", e);
		} catch (URISyntaxException e) {
			Log.w(TAG, "getEncodedUrl() - Unable to encode URL. Trying URLEncoder. URISyntaxException", e);
		}
		return imageUrl;
	}
}
