package pt.sapo.mobile.android.sapokit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.common.Thumbs.ThumbsImageFormat;
import pt.sapo.mobile.android.sapokit.common.Thumbs.ThumbsUrlFormat;

/**
 * The thumbs URLs the builder makes: parameters in their fixed order, the source URL encoded
 * (p=, its own query's & and = too) or passed raw (epic=), sizes clamped to the service's maximum, and no URL without a size.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbsTest {

	/** The URL's query: what follows the service's address. */
	private static String query(Thumbs thumbs) {
		// Assumes the service's address ends in "/?"; the + 2 skips both characters.
		String url = thumbs.buildThumbsUrl();
		return url.substring(url.indexOf("/?") + 2);
	}

	@Test
	public void buildsTheUrlForEachOption() {
		// The parameters come in a fixed order: http first, then H before W. In p= the URL is
		// percent-encoded as UTF-8 (ç gives %C3%A7, a space %20). Its "?" stays, but its "="
		// becomes %3D.
		assertEquals("http=error&H=180&W=120&p=http://img.example/a%C3%A7%C3%A3o%20e%20drama.jpg?v%3D1&Q=80&png=1&optim=1&mbhq=1"
				+ "&crop=corner_ltwh&cropcoords=10x20x300x200&errorpic=transparent",
				query(Thumbs.create("http://img.example/ação e drama.jpg?v=1").setHttpError().setHeight(180).setWidth(120).setQuality(80)
						.setImageFormat(ThumbsImageFormat.PNG).setOptim().setUseImageBankHiResIfAvailable()
						.setCropCoords(10, 20, 300, 200).setErrorPicTransparent()));

		// A width of 5000 is clamped to 2100. With EPIC the source goes into epic= unencoded,
		// while the error picture's space is still encoded.
		assertEquals("W=2100&epic=abc123&crop=center&errorpic=http://img.example/no%20photo.png",
				query(Thumbs.create("abc123").setUrlFormat(ThumbsUrlFormat.EPIC).setWidth(5000).setCropCenter()
						.setErrorPic("http://img.example/no photo.png")));

		// setMaximumHeight gives the same 2100 cap.
		assertEquals("H=2100&p=http://img.example/a.jpg",
				query(Thumbs.create("http://img.example/a.jpg").setMaximumHeight()));

		// The photo's own query stays inside p=.
		assertEquals("W=120&p=http://img.example/photo?id%3D7%26size%3Dl&Q=80",
				query(Thumbs.create("http://img.example/photo?id=7&size=l").setWidth(120).setQuality(80)));

		// A quality alone is no size, so no URL is built.
		assertNull(Thumbs.create("http://img.example/a.jpg").setQuality(80).buildThumbsUrl());
	}
}
