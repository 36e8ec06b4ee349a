// Stand-in for the script host's API: real HTTP requests, and captures by regex or XPath.
package oracle.oats.scripting.modules.http.api;

import java.net.*;
import java.net.http.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.regex.*;
import javax.xml.xpath.*;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.NodeList;

public class HTTPService {
	public enum EncodeOptions { None }
	public enum Source { Html, ResponseHeader }

	private final Map<String, String> variables;
	private final Map<String, String> browserHeaders = new HashMap<>();
	private HttpClient client;
	private String html = "", responseHeaders = "";

	public HTTPService(Map<String, String> variables) {
		this.variables = variables;
		newSession();
	}

	public void newSession() {
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	public void setUserAgent(String userAgent) {
		browserHeaders.put("User-Agent", userAgent);
	}

	public void setAcceptLanguage(String language) {
		browserHeaders.put("Accept-Language", language);
	}

	public String[] param(String name, String value) {
		return new String[] { name, value };
	}

	public String[][] querystring(String[]... params) {
		return params;
	}

	public String[][] postdata(String[]... params) {
		return params;
	}

	private String eval(String text) {
		return Pattern.compile("\\{\\{([^,}]*),([^}]*)\\}\\}").matcher(text)
				.replaceAll(m -> Matcher.quoteReplacement(variables.getOrDefault(m.group(1), m.group(2))));
	}

	private String encode(String[][] params, Charset charset) {
		StringJoiner pairs = new StringJoiner("&");
		if (params != null)
			for (String[] param : params)
				pairs.add(URLEncoder.encode(param[0], charset) + "=" + URLEncoder.encode(eval(param[1]), charset));
		return pairs.toString();
	}

	public void get(int id, String url, String[][] querystring, String[][] headers, boolean redirect,
			String requestCharset, String responseCharset) throws Exception {
		post(id, url, querystring, null, headers, redirect, requestCharset, responseCharset);
	}

	/**
	 * The redirect flag and the headers argument go unused in this stub: every client follows
	 * redirects and sends only the user agent and language given to the setters. The real service
	 * honours the redirect flag and adds the listed request headers.
	 */
	public void post(int id, String url, String[][] querystring, String[][] postdata, String[][] headers, boolean redirect,
			String requestCharset, String responseCharset) throws Exception {
		Charset charset = Charset.forName(requestCharset);
		String query = encode(querystring, charset);
		url = eval(url) + (query.isEmpty() ? "" : "?" + query);
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		browserHeaders.forEach(request::header);
		if (postdata != null)
			request.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(encode(postdata, charset), charset));
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString(Charset.forName(responseCharset)));
		System.out.println(id + " " + url + " " + response.statusCode());
		html = response.body();
		responseHeaders = "";
		for (HttpResponse<String> r = response; r != null; r = r.previousResponse().orElse(null))
			r.headers().map().forEach((name, values) -> values.forEach(v -> responseHeaders += name + ": " + v + "\n"));
	}

	public void solve(String var, String regex, String error, boolean optional, Source source, int index,
			EncodeOptions encode) throws Exception {
		Matcher m = source == Source.Html ? Pattern.compile(regex).matcher(html) : Pattern.compile("(?i)" + regex).matcher(responseHeaders);
		for (int i = 0; i <= index; i++)
			if (!m.find()) {
				if (optional)
					return;
				throw new Exception("No match for " + var + ": " + error);
			}
		variables.put(var, m.group(1));
	}

	public void solveXPath(String var, String xpath, String fallback, int index, EncodeOptions encode) throws Exception {
		// element names in lower case, as the parsed page has them
		String path = Pattern.compile("(?<=/)\\w+").matcher(xpath).replaceAll(m -> m.group().toLowerCase());
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path,
				new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(html)), XPathConstants.NODESET);
		variables.put(var, index < nodes.getLength() ? nodes.item(index).getTextContent() : fallback);
	}
}
