/*
 * Static helpers for copying a file, finding a MIME type from a file name and starting
 * KFileBrowser to pick a file; the picked path comes back through the calling activity's result.
 */
package fennenix.lib;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers and the start of the file browser (KFileBrowser).
 */
public class KFile {
	// Copies the file's bytes, creating the missing folders of to; false when it cannot
	public static boolean copyFile(String from, String to) {
		File t = new File(to);
		if (t.getParentFile() != null)
			t.getParentFile().mkdirs();
		try {
			// REPLACE_EXISTING overwrites an existing target instead of failing.
			Files.copy(new File(from).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// The MIME type for the file's extension, or null when it is unknown
	public static String getMimeType(String path) {
		// Looks up everything after the last dot, lower-cased, so "Bill.PDF" looks up "pdf". With
		// no dot, lastIndexOf gives -1 and the whole path is looked up.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				path.substring(path.lastIndexOf('.') + 1).toLowerCase());
	}

	// Starts the file browser for a result: the chosen path in the "RESULT" extra. The browser only
	// chooses, so "read-only" is the one mode; folder is where it starts, null for external storage.
	public static void browseForFile(Activity a, int requestCode, String mode, String folder) {
		// requestCode comes back in the activity's onActivityResult together with the browser's
		// result.
		a.startActivityForResult(new Intent(a, KFileBrowser.class).putExtra("FOLDER", folder),
				requestCode);
	}
}
