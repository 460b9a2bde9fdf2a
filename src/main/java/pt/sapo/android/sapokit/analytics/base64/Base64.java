package pt.sapo.android.sapokit.analytics.base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 codec with android.util.Base64's flags. With DEFAULT the output is padded and broken
 * into lines of 76 characters, each ended by '\n' ("\r\n" with CRLF). Decoding skips line breaks,
 * spaces and tabs, accepts input with or without padding and throws IllegalArgumentException on
 * bad input.
 */
public class Base64 {

    /**
     * Padding and line breaks, standard alphabet.
     */
    public static final int DEFAULT = 0;

    /**
     * Leaves out the '=' padding at the end of the output.
     */
    public static final int NO_PADDING = 1;

    /**
     * Leaves out all line terminators, so the output is a single line.
     */
    public static final int NO_WRAP = 2;

    /**
     * Ends lines with "\r\n" instead of "\n"; ignored with NO_WRAP.
     */
    public static final int CRLF = 4;

    /**
     * URL and file name safe alphabet: '-' and '_' in place of '+' and '/'.
     */
    public static final int URL_SAFE = 8;

    private static final int LINE_LENGTH = 76;

    private Base64() {
    }

    public static byte[] encode(byte[] input, int flags) {
        java.util.Base64.Encoder encoder = (flags & URL_SAFE) != 0
                ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        byte[] encoded = encoder.encode(input);
        if ((flags & NO_WRAP) != 0 || encoded.length == 0) {
            return encoded;
        }
        boolean crlf = (flags & CRLF) != 0;
        int terminatorLength = crlf ? 2 : 1;
        int lines = (encoded.length + LINE_LENGTH - 1) / LINE_LENGTH;
        byte[] output = new byte[encoded.length + lines * terminatorLength];
        int in = 0;
        int out = 0;
        while (in < encoded.length) {
            int count = Math.min(LINE_LENGTH, encoded.length - in);
            System.arraycopy(encoded, in, output, out, count);
            in += count;
            out += count;
            if (crlf) {
                output[out++] = '\r';
            }
            output[out++] = '\n';
        }
        return output;
    }

    public static byte[] decode(String str, int flags) {
        byte[] input;
        try {
            input = str.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Line terminators and other white space are not part of the data.
        int length = 0;
        for (int i = 0; i < input.length; i++) {
            byte b = input[i];
            if (b != '\n' && b != '\r' && b != ' ' && b != '\t') {
                input[length++] = b;
            }
        }
        byte[] data = new byte[length];
        System.arraycopy(input, 0, data, 0, length);
        java.util.Base64.Decoder decoder = (flags & URL_SAFE) != 0
                ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
        return decoder.decode(data);
    }
}
