/*
 * Drives one virtual user through a ledger sign-in and a journal page load as one load-test
 * iteration. initialize sets browser-like request headers once. Each run call takes the next
 * databank record, then sends HTTP requests in a fixed order. Values solved from one response are
 * placed into the URLs and form fields of the next request through {{...}} placeholders. The
 * requests are grouped into the timed steps "Sign In" and "Journal Work Area", and finish does
 * nothing.
 */
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;
import oracle.oats.scripting.modules.http.api.HTTPService.EncodeOptions;
import oracle.oats.scripting.modules.http.api.HTTPService.Source;

public class script extends IteratingVUserScript {
 
	/**
	 * Both services are injected by the script engine through the ScriptService annotation; the
	 * script itself never assigns them.
	 */
	@ScriptService HTTPService http;
    @ScriptService AdfLoadService adfload;
    
    public void initialize() throws Exception {
    		beginStep("No Title", 0);
    		http.setUserAgent("Mozilla/5.0 (Windows NT 5.2; WOW64; rv:10.0) Gecko/20100101 Firefox/10.0");
    		endStep();
    		// Like the user agent, this header is set once per virtual user, before any run
    		// iteration sends a request.
    		http.setAcceptLanguage("en-us,en;q=0.5");
    		
    	}

	public void run() throws Exception {

        //Retrieves a data record for the script
        getDatabank("GeneralLedgerAvailabilityTxnDataBank").getNextDatabankRecord();
	// The record must be advanced before this step, since the UrlContextRoot, UserName and
	// Password placeholders below read from the current record.
	beginStep("Sign In", 0);


		//GET Request (HTML)
		http.get(2, "{{db.GeneralLedgerAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/ledger/faces/JournalEntryPage", 
				null, null, true, "UTF8", "UTF8");
		// Captures the _afrLoop token from the first page's HTML into js_afrLoop; the next GET
		// sends it back as a query parameter.
		http.solve("js_afrLoop", "\"_afrLoop\", \"(.+?)\"", "", true, Source.Html, 0, EncodeOptions.None);


		//GET Request (HTML)
		http.get(7, "{{db.GeneralLedgerAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/ledger/faces/JournalEntryPage", 
				http.querystring(http.param("_afrLoop", "{{js_afrLoop,699400786574000}}"), http.param("_afrWindowMode", "0"), http.param("_afrWindowId", 
						"null"), http.param("_adf.ctrl-state", "13qqsgjrfn_1")), 
				null, true, "UTF8", "UTF8");
		// These solves read the login form returned by the second GET, and each captured value is
		// posted back in the credential submit below, so they must run before that post.
		http.solveXPath("web.formaction.loginForm", ".//FORM[@name='loginForm']/@action", 
				"/oam/server/auth_cred_submit", 0, EncodeOptions.None);
		http.solveXPath("web.input.requestid", ".//INPUT[@name='request_id']/@value", 
				"3564477136113979871", 0, EncodeOptions.None);
		http.solveXPath("web.input.oammt", ".//INPUT[@name='oam_mt']/@value", "null", 0, EncodeOptions.None);
		http.solveXPath("web.input.ovm", ".//INPUT[@name='ovm']/@value", "null", 0, EncodeOptions.None);
		http.solveXPath("web.input.cloud", ".//INPUT[@name='cloud']/@value", "null", 0, EncodeOptions.None);
		http.solveXPath("web.link.ForgotPassword", ".//A[text()='Forgot Password']/@href", "", 0, EncodeOptions.None);
		http.solveXPath("web.input.registrationUrl", ".//INPUT[@name='registrationUrl']/@value", 
				"", 0, EncodeOptions.None);
		http.solveXPath("web.input.trackRegistrationUrl", ".//INPUT[@name='trackRegistrationUrl']/@value", 
				"", 0, EncodeOptions.None);
		// Takes the part of a Location response header before "/oam/" to form the base of the
		// login POST URL.
		http.solve("web.login.url", "Location: (.+?)/oam/", "", false, Source.ResponseHeader, 0, EncodeOptions.None);


		//POST Request (HTML)
		http.post(15, "{{web.login.url,protocol://authHost:authPort}}{{web.formaction.loginForm,/oam/server/auth_cred_submit}}", 
				null, 
				http.postdata(http.param("userid", "{{db.GeneralLedgerAvailabilityTxnDataBank.UserName,FinUser1}}"), 
						http.param("password", "{{db.GeneralLedgerAvailabilityTxnDataBank.Password,PASSWORD_PLACEHOLDER}}"), 
						http.param("request_id", "{{web.input.requestid,3564477136113979871}}"), 
						http.param("oam_mt", "{{web.input.oammt,null}}"), 
						http.param("ovm", "{{web.input.ovm,null}}"), 
						http.param("cloud", "{{web.input.cloud,null}}"), 
						http.param("forgotPasswordUrl", "{{web.link.ForgotPassword,}}"), 
						http.param("registrationUrl", "{{web.input.registrationUrl,}}"), 
						http.param("trackRegistrationUrl", "{{web.input.trackRegistrationUrl,}}"), 
						http.param("buttonAction", "local"), 
						http.param("Languages", "en-us")), 
				null, true, "UTF8", "UTF8");
		// A fresh _afrLoop token from the post-login response feeds the Journal Work Area GET,
		// replacing the one solved at sign-in.
		http.solve("js_afrLoop_1", "\"_afrLoop\", \"(.+?)\"", "", true, Source.Html, 0, EncodeOptions.None);

      	endStep();

      	beginStep("Journal Work Area", 1000);
		//GET Request (HTML)
		http.get(25, "{{db.GeneralLedgerAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/ledger/faces/JournalEntryPage", 
				http.querystring(http.param("_adf.no-new-window-redirect", "true"), 
						http.param("_adf.ctrl-state", "13qqsgjrfn_5"), 
						http.param("_afrLoop", "{{js_afrLoop_1,699419153326000}}"), 
						http.param("_afrWindowMode", "2"), 
						http.param("_afrWindowId", "null")), null, true, "UTF8", "UTF8");
		// The push iframe's src is captured so the next GET can fetch that frame's page under the
		// context root.
		http.solveXPath("web.framesrc.afrPushIframe", ".//IFRAME[@name='afr::PushIframe']/@src", 
				"/ledger/afr/blank.html", 0, EncodeOptions.None);


		//GET Request (HTML)
		http.get(29, "{{db.GeneralLedgerAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}{{web.framesrc.afrPushIframe,/ledger/afr/blank.html}}", 
				null, null, true, "UTF8", "ASCII");
		
		endStep();
	}

	/**
	 * No per-user cleanup is done when the virtual user ends.
	 */
	public void finish() throws Exception {
		
	}
}
