// Stand-in for the ledger application and its sign-in server: serves just the pages the script walks through.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LedgerServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), location = null;
			var request = exchange.getRequestHeaders();
			long number = System.nanoTime();
			String page = "<script>init(\"_afrLoop\", \"" + number + "\")</script>";
			if (path.equals("/oam/server/auth_cred_submit")) {
				String form = "&" + new String(exchange.getRequestBody().readAllBytes());
				Matcher user = Pattern.compile("&userid=([^&]*)").matcher(form);
				if (user.find() && form.matches(".*&password=[^&].*") && form.contains("&request_id=")) {
					System.out.println("signed in " + URLDecoder.decode(user.group(1), "UTF-8") + " " + request.getFirst("User-Agent"));
					exchange.getResponseHeaders().add("Set-Cookie", "session=" + number + "; Path=/");
					location = "/ledger/faces/JournalEntryPage";
				} else
					page = "Sign-in failed";
			} else if (path.startsWith("/oam/server/"))
				page = "<form name=loginForm action=/oam/server/auth_cred_submit><input name=request_id value=" + number + "></form>";
			else if (path.equals("/ledger/faces/JournalEntryPage") && exchange.getRequestURI().toString().contains("_afrLoop")) {
				if (request.containsKey("Cookie"))
					page = "<iframe name=\"afr::PushIframe\" src=\"/ledger/afr/blank.html?" + number + "\"></iframe>";
				else
					location = "http://" + request.getFirst("Host") + "/oam/server/login";
			}
			if (location != null)
				exchange.getResponseHeaders().add("Location", location);
			exchange.sendResponseHeaders(location == null ? 200 : 302, page.length());
			exchange.getResponseBody().write(page.getBytes());
			exchange.close();
		});
		server.start();
	}
}
