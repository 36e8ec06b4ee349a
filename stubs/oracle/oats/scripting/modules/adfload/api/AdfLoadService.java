// Stand-in for the script host's API: the ADF load service, of which the script calls nothing.
package oracle.oats.scripting.modules.adfload.api;

public class AdfLoadService {
}
