package pt.sapo.android.sapokit.analytics.base64;

/**
 * The analytics' Base64 codec: android.util.Base64 with the same flags (0 for the default padded,
 * line-wrapped form).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Takes the same flags as android.util.Base64.
     */
    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    /**
     * Throws IllegalArgumentException when str is not valid Base64.
     */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
