package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

/**
 * Stream copy and plain text files in the application's private files directory
 * (Context.getFilesDir()).
 */
public final class FileUtils {

	private static final String TAG = "SapoKit_FileUtils";

	private static final String CHARSET = "UTF-8";

	private static final int BUFFER_SIZE = 8 * 1024;

	private FileUtils() {
	}

	/**
	 * Copies everything left in in to out and flushes out. Neither stream is closed.
	 */
	public static void cp(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// read may fill less than the buffer, so only that many bytes are written. -1 marks the
		// end of the stream.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Writes content, UTF-8 encoded, to the private file fileName, replacing any previous content.
	 */
	public static void writeStringToAndroidFile(Context context, String fileName, String content) throws SapoKitException {
		if (context == null || fileName == null) {
			throw new SapoKitException("Invalid arguments: context=" + context + ", fileName=" + fileName);
		}
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// MODE_PRIVATE opens the file anew, so a null content still leaves an empty file
			// rather than the old text.
			if (content != null) {
				out.write(content.getBytes(CHARSET));
			}
			out.flush();
		} catch (IOException e) {
			throw new SapoKitException("Unable to write file " + fileName, e);
		} finally {
			// A close failure is only logged, so it never replaces an exception already thrown
			// from the try block.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(TAG, "writeStringToAndroidFile() - Unable to close file " + fileName, e);
				}
			}
		}
	}

	/**
	 * Reads the private file fileName as UTF-8 text. Returns null when the file does not exist.
	 */
	public static String readAndroidFileToString(Context context, String fileName) throws SapoKitException {
		if (context == null || fileName == null) {
			throw new SapoKitException("Invalid arguments: context=" + context + ", fileName=" + fileName);
		}
		File file = new File(context.getFilesDir(), fileName);
		// Checked first so a missing file returns null instead of reaching openFileInput and
		// coming back as a SapoKitException.
		if (!file.exists()) {
			Log.d(TAG, "readAndroidFileToString() - File not found: " + fileName);
			return null;
		}
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			cp(in, out);
			// Decoding once the whole file is in memory keeps a multi-byte UTF-8 character from
			// being split across two buffers.
			return new String(out.toByteArray(), CHARSET);
		} catch (IOException e) {
			throw new SapoKitException("Unable to read file " + fileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "readAndroidFileToString() - Unable to close file " + fileName, e);
				}
			}
		}
	}

	/**
	 * Deletes the named private files and returns how many were actually deleted.
	 */
	public static int deleteFiles(Context context, ArrayList<String> fileNames) {
		int deleted = 0;
		// Null arguments mean nothing was deleted, not an error.
		if (context == null || fileNames == null) {
			return deleted;
		}
		for (String fileName : fileNames) {
			// A null name, or a file that could not be deleted or did not exist, is logged and not
			// counted.
			if (fileName != null && context.deleteFile(fileName)) {
				deleted++;
			} else {
				Log.w(TAG, "deleteFiles() - Unable to delete file " + fileName);
			}
		}
		return deleted;
	}
}
