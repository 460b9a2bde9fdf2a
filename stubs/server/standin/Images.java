// Stand-in: image server (thumbs service, poster host and static maps) answering every image URL with a plain solid-colour PNG.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The size comes from the thumbs parameters W and H (one alone keeps a 2:3 poster shape), else
 * 300x450; the colour from the URL, so different images differ.
 */
public final class Images implements StandIns.Handler {

	/** Host of the app's thumbs_url. */
	public static final String THUMBS_HOST = "thumbs.media.example";

	/** Host of the app's static_maps_url. */
	public static final String MAPS_HOST = "maps.example";

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		String w = req.param("W");
		String h = req.param("H");

		int width = 300;
		int height = 450;
		if (w != null && h != null) {
			width = Integer.parseInt(w);
			height = Integer.parseInt(h);
		} else if (w != null) {
			width = Integer.parseInt(w);
			height = width * 3 / 2;
		} else if (h != null) {
			height = Integer.parseInt(h);
			width = height * 2 / 3;
		}

		int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0xFF000000 | ((req.host + req.path + req.query).hashCode() & 0xFFFFFF));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
	}
}
