/*
 * Starts the ledger server on port 7101, runs the class named script for two iterations through
 * the host's main with standard output captured, then checks that FinUser1 and FinUser2 each
 * signed in with the set user agent and that request 29 got 200 twice.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.regex.Pattern;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import org.junit.Test;

public class ScriptTest {
	@Test
	public void eachIterationSignsInTheNextUserAndOpensTheJournalWorkArea() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		LedgerServer.main(new String[] { "7101" });
		IteratingVUserScript.main(new String[] { "script", "2" });
		String text = printed.toString(), agent = " Mozilla/5.0 (Windows NT 5.2; WOW64; rv:10.0) Gecko/20100101 Firefox/10.0\n";
		assertTrue(text, text.contains("signed in FinUser1" + agent) && text.contains("signed in FinUser2" + agent));
		assertEquals(text, 2, Pattern.compile("29 http://localhost:7101/ledger/afr/blank\\.html\\?\\d+ 200").matcher(text).results().count());
	}
}
