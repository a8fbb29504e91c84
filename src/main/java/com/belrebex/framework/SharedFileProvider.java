/*
 * Helpers for sharing app files through the FileProvider registered under packageName +
 * ".FileProvider". getUriForFile prints any exception and returns null. getSharedDir maps content
 * type 0, 1 or 2 to a subdirectory of the cache directory and creates it if needed.
 */
package com.belrebex.framework;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class SharedFileProvider extends FileProvider {
	public static Uri getUriForFile(Context context, File file) {
		Uri result = null;
		try {
			result = FileProvider.a(context, context.getPackageName() + ".FileProvider").b(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static File getSharedDir(Context context, int contentType) {
		File dir = null;
		switch (contentType) {
			case 0:
				dir = new File(context.getCacheDir(), "email_attachments");
				break;
			case 1:
				dir = new File(context.getCacheDir(), "shared_contents");
				break;
			case 2:
				dir = new File(context.getCacheDir(), "internal_sync");
				break;
		}

		// Unknown content types and a directory that cannot be created both yield null.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			dir.getAbsolutePath();
			dir = null;
		}

		return dir;
	}
}
