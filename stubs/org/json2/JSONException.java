/*
 * Stand-in for JSON-java's JSONException as moved to the org.json2 package, which no registry
 * serves: an unchecked exception, as in JSON-java.
 */
package org.json2;

public class JSONException extends RuntimeException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
