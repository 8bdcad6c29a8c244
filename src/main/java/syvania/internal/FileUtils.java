package syvania.internal;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {


	/**
	 * Reads string from input stream.
	 *
	 * @param is                   the source input stream
	 * @param trimLineSeparator true to leave out the line separators
	 * @return the string
	 * @throws IOException the exception
	 */
	public static String readStream(InputStream is, boolean trimLineSeparator) throws IOException {
		// The stream is decoded as UTF-8 regardless of the platform default.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("utf-8")), 8192);
		final StringBuilder sb = new StringBuilder();
		String line;
		String lineSeparator = System.getProperty("line.separator");
		// readLine drops "\n", "\r" or "\r\n". When trimLineSeparator is false, every line,
		// including the last, is followed by the platform separator. An empty stream gives "".
		do {
			line = reader.readLine();
			if (line != null) {
				sb.append(line);
				if (!trimLineSeparator) {
					sb.append(lineSeparator);
				}
			}
		} while (line != null);
		return sb.toString();
	}

	/**
	 * Ensure that a directory exists.
	 *
	 * @param path the path to the directory
	 */
	public static void ensureDirectory(String path) {
		// A path that already exists counts as success, even if it is a plain file. A mkdirs
		// failure is only logged, so callers cannot assume the directory exists.
		File file = new File(path);
		boolean exists = file.exists();
		if (!exists) {
			exists = file.mkdirs();
		}
		if (!exists) {
			Log.e("b", "Oops...Cache folder " + path + " does not create");
		}
	}

	/**
	 * Closes the resource, logging any error.
	 *
	 * @param closeable Closeable resource
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			Log.e("b", "Oops, Can not close input stream", ioe);
		}
	}

	/**
	 * Deletes every entry of folder except one named exceptionFileName. Subdirectories are emptied
	 * recursively with a null exception, which matches no name, before they are deleted. A null
	 * listing does nothing.
	 */
	public static void removeFiles(File folder, final String exceptionFileName) {
		String[] files = folder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return !name.equals(exceptionFileName);
			}
		});
		if (files != null) {
			for (String filePath : files) {
				File file = new File(folder, filePath);
				if (file.exists()) {

					if (file.isDirectory()) {
						removeFiles(file, null);
					}

					boolean isDeleted = file.delete();
					if (!isDeleted) {
						Log.e("FileUtils", "removeFiles Deleting file " +filePath);
					}

				} else {
					Log.e("FileUtils", filePath + " does not exist");
				}
			}
		}
	}

	public static String withTrailingSeparator(String filename) {
		// Appends the separator only when it is absent, so "a/b" and "a/b/" both give "a/b/".
		if (!filename.endsWith(File.separator)) {
			filename += File.separator;
		}
		return filename;
	}
}
