// Stand-in for the script host's API: marks the fields that the host fills.
package oracle.oats.scripting.modules.basic.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ScriptService {
}
