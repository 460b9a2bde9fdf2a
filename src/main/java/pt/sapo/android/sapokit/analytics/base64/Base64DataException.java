/*
 * Checked IOException subtype that carries only a detail message.
 */
package pt.sapo.android.sapokit.analytics.base64;

import java.io.IOException;

public class Base64DataException extends IOException {
	public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
