// Stand-in for the script host's API: the base class of a virtual-user script.
// Its main does the host's part: creates the script, fills its services and runs it.
package oracle.oats.scripting.modules.basic.api;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import oracle.oats.scripting.modules.http.api.HTTPService;

public abstract class IteratingVUserScript {
	public interface Databank {
		void getNextDatabankRecord() throws Exception;
	}

	private final Map<String, String> variables = new HashMap<>();
	private final Map<String, Integer> databankRows = new HashMap<>();

	public abstract void initialize() throws Exception;

	public abstract void run() throws Exception;

	public abstract void finish() throws Exception;

	public void beginStep(String name, int thinkTime) throws Exception {
		Thread.sleep(thinkTime);
		System.out.println(name);
	}

	/**
	 * The body is empty in this stub, while the real host closes the step opened by beginStep and
	 * records its timing.
	 */
	public void endStep() {
	}

	public Databank getDatabank(String name) {
		return () -> {
			List<String> lines = Files.readAllLines(Path.of("databank", name + ".csv"));
			int row = databankRows.getOrDefault(name, 0) % (lines.size() - 1) + 1;
			databankRows.put(name, row);
			String[] columns = lines.get(0).split(","), values = lines.get(row).split(",", -1);
			for (int i = 0; i < columns.length; i++)
				variables.put("db." + name + "." + columns[i], values[i]);
		};
	}

	public static void main(String[] args) throws Exception {
		IteratingVUserScript script = (IteratingVUserScript) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		HTTPService http = new HTTPService(script.variables);
		for (Field field : script.getClass().getDeclaredFields())
			if (field.isAnnotationPresent(ScriptService.class)) {
				field.setAccessible(true);
				field.set(script, field.getType() == HTTPService.class ? http : field.getType().getDeclaredConstructor().newInstance());
			}
		script.initialize();
		for (int i = 0; i < Integer.parseInt(args[1]); i++) {
			http.newSession();
			script.variables.clear();
			script.run();
		}
		script.finish();
	}
}
