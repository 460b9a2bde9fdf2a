// Stand-in: the kit's About page service, answering a small HTML page that calls the About screen's JavaScript bridges.
package standin;

import java.net.URLEncoder;

import okhttp3.mockwebserver.MockResponse;

/**
 * GET /about?package&version&build&terminal&lang&token (the app's sapokit_about_url). The page names
 * the app, its version and build and the terminal type, and offers the bridges AboutCommons adds to
 * its WebView: "about.share()" (the app then calls the page's getShareText(), which hands the
 * URL-encoded title and text to "text.passShareText"), "about.classificar()" (rate) and a mailto
 * link with a subject. Without package or token it answers 400.
 */
public final class AboutPage implements StandIns.Handler {

	/** Host of the app's sapokit_about_url and sapokit_backoffice_* URLs. */
	public static final String HOST = "services.sapo-kit.example";

	public static final String PATH = "/about";

	/** Address of the page's mailto link. */
	public static final String MAIL = "support@about.example";

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		String pkg = req.param("package");
		String token = req.param("token");
		if (pkg == null || pkg.length() == 0 || token == null || token.length() == 0) {
			return new MockResponse().setResponseCode(400).setBody("package and token are required");
		}
		String version = value(req.param("version"));
		String build = value(req.param("build"));
		String terminal = value(req.param("terminal"));
		String lang = req.param("lang") != null ? req.param("lang") : "pt";

		String title = pkg + " " + version;
		String text = title + " market://details?id=" + pkg;
		String subject = URLEncoder.encode(title + " (" + build + ", " + terminal + ")", "UTF-8").replace("+", "%20");

		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html lang=\"").append(escape(lang)).append("\">\n<head>\n<meta charset=\"utf-8\">\n")
				.append("<title>").append(escape(title)).append("</title>\n<script>\n")
				.append("function getShareText() {\n")
				.append("  var share = document.getElementById('share');\n")
				.append("  text.passShareText(encodeURIComponent(share.getAttribute('data-title')),")
				.append(" encodeURIComponent(share.getAttribute('data-text')));\n")
				.append("}\n</script>\n</head>\n<body>\n")
				.append("<h1>").append(escape(pkg)).append("</h1>\n")
				.append("<p>Versão ").append(escape(version)).append(" (").append(escape(build)).append("), ")
				.append(escape(terminal)).append("</p>\n")
				.append("<button id=\"share\" type=\"button\" data-title=\"").append(escape(title))
				.append("\" data-text=\"").append(escape(text)).append("\" onclick=\"about.share();\">Partilhar</button>\n")
				.append("<button id=\"rate\" type=\"button\" onclick=\"about.classificar();\">Classificar</button>\n")
				.append("<a id=\"mail\" href=\"mailto:").append(MAIL).append("?subject=").append(subject)
				.append("\">Contactar</a>\n</body>\n</html>\n");

		return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.toString());
	}

	private static String value(String s) {
		return s != null ? s : "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
