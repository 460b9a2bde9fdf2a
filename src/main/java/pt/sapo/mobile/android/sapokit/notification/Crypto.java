package pt.sapo.mobile.android.sapokit.notification;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deterministic AES encryption of a text under a password and a salt: the same three inputs always
 * give the same output, so a value derived from them can serve as a stable identifier.
 */
public class Crypto {

	private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 1000;
	private static final int KEY_BYTES = 16;
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Holds no state. Each encrypt call builds its own key spec and Cipher, so the single instance
	 * can be shared across threads.
	 */
	private static Crypto instance;

	private Crypto() {
	}

	public static synchronized Crypto getInstance() {
		if (instance == null) {
			instance = new Crypto();
		}
		return instance;
	}

	/**
	 * Encrypts plainText with AES-128/CBC. The key and the IV both come from PBKDF2 over the password
	 * and the salt, so no random value enters and the result is repeatable.
	 * 
	 * @param plainText the text to encrypt
	 * @param password the secret the key is derived from
	 * @param salt the salt of the key derivation
	 * @param base64 true for Base64 output (no line breaks), false for lowercase hexadecimal
	 * @return the encrypted text
	 */
	public String encrypt(String plainText, String password, String salt, boolean base64) {
		try {
			// Asks PBKDF2 for 256 bits (16 * 2 * 8), so one derivation yields both the 16-byte AES
			// key and the 16-byte IV.
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, KEY_BYTES * 2 * 8);
			byte[] derived = SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(keySpec).getEncoded();
			// Clears the spec's copy of the password characters. The derived bytes stay in use
			// below.
			keySpec.clearPassword();

			// Bytes 0-15 are the key and bytes 16-31 the IV. Changing this split changes every
			// output, so values derived earlier would no longer match.
			SecretKeySpec key = new SecretKeySpec(derived, 0, KEY_BYTES, "AES");
			IvParameterSpec iv = new IvParameterSpec(derived, KEY_BYTES, KEY_BYTES);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// PKCS5 padding rounds up to whole 16-byte blocks and always adds at least one byte: a
			// 5-byte text gives 16 bytes, a 16-byte text gives 32.
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

			// Example: 16 encrypted bytes become 32 hex characters or 24 Base64 characters.
			return base64 ? Base64.encodeToString(encrypted, Base64.NO_WRAP) : toHex(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Unable to encrypt", e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask keeps the high nibble in range for negative bytes: 0xA7 is -89, -89 >> 4 is
			// -6, and -6 & 0x0f is 10, so the byte gives "a7".
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
