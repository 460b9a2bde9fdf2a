// Stand-in: small replacement of the Volley parse error, written from the callers.
package com.android.volley;

/** The answer arrived but its body could not be turned into the requested type. */
public class ParseError extends VolleyError {

    public ParseError(String message) {
        super(message);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
