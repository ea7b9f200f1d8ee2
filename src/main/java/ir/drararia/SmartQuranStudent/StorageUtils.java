/*
 * Lists storage roots: the primary external storage path first, then each app-specific files
 * folder cut back to the volume it sits on. The list keeps insertion order and holds no path
 * twice.
 */
package ir.drararia.SmartQuranStudent;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes: the primary external storage first, then each other volume that
 * holds an app-specific folder.
 */
public class StorageUtils {

	public static class StorageInfo {
		public final String path;

		StorageInfo(String path) {
			this.path = path;
		}
	}

	public static List<StorageInfo> getStorageList() {
		List<String> paths = new ArrayList<>();
		paths.add(Environment.getExternalStorageDirectory().getPath());
		// getExternalFilesDirs(null) has one entry per volume, and null for a volume that is not
		// available; those are skipped.
		for (File dir : G.context.getExternalFilesDirs(null)) {
			if (dir == null)
				continue;
			String path = dir.getPath();
			int app = path.indexOf("/Android/");
			// Cut before "/Android/", so "/storage/X/Android/data/p/files" gives "/storage/X"; a
			// path without it, or with it at index 0, is kept whole.
			String volume = app > 0 ? path.substring(0, app) : path;
			// Drops a root already listed, such as the primary volume when its cut path equals the
			// first entry.
			if (!paths.contains(volume))
				paths.add(volume);
		}
		List<StorageInfo> list = new ArrayList<>();
		for (String path : paths)
			list.add(new StorageInfo(path));
		return list;
	}
}
