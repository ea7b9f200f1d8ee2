/*
 * Fetches one file per instance. The constructor fixes the target path, the listener is set, and
 * start either reports the existing file at once or fetches on a new thread and posts the outcome
 * back to the main looper. While bytes arrive, fetch writes the shared progress fields in G.
 */
package ir.drararia.SmartQuranStudent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Gets one audio file into G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + folder + "/" + fileName:
 * a file already there is reported at once, any other is fetched from url in the background. The
 * listener hears status 1 with the file, or 0 when the fetch failed, on the UI thread; once the
 * activity given as context is destroyed, and its players released, it hears nothing.
 */
public class downloader {
	/**
	 * The values passed as status to onFinishedDownload.
	 */
	public static final int STATUS_FAILED = 0, STATUS_DONE = 1;

	public interface OnDownloadedEventListener {
		void onFinishedDownload(int status, int id, File f);
	}

	private final int id;
	private final String url;
	private final File file;
	private final Context context;
	private OnDownloadedEventListener listener;

	public downloader(int id, String url, String folder, String fileName, Context context) {
		this.id = id;
		this.url = url;
		// Built by plain concatenation, so folder must fit between the G paths without adding a
		// separator.
		this.file = new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + folder + "/" + fileName);
		this.context = context;
	}

	public void SetOnDownloadedEventListener(OnDownloadedEventListener listener) {
		this.listener = listener;
	}

	public void start() {
		// An existing file is reported synchronously, before start returns, so the listener has to
		// be set before start is called.
		if (file.exists()) {
			report(STATUS_DONE);
			return;
		}
		// A new thread per call; nothing limits how many run at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status = fetch() ? STATUS_DONE : STATUS_FAILED;
				// The result is posted to the main looper, so the listener always runs on the UI
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						report(status);
					}
				});
			}
		}).start();
	}

	private void report(int status) {
		// With no listener set, the result is dropped; a context that is not an Activity always
		// gets it.
		if (listener != null && !(context instanceof Activity && ((Activity) context).isDestroyed()))
			listener.onFinishedDownload(status, id, file);
	}

	/**
	 * Writes into a temporary file of its own, renamed once complete, so a failure leaves no
	 * partial file; a fetch of the same file by another downloader that ends first counts too.
	 */
	private boolean fetch() {
		File part = null;
		try {
			file.getParentFile().mkdirs();
			// The temporary file sits in the target's own folder, so the rename stays on one
			// volume, and its name is unique, so parallel fetches do not collide.
			part = File.createTempFile(file.getName(), ".part", file.getParentFile());
			URLConnection connection = new URL(url).openConnection();
			// Sixty seconds each for connecting and for every read.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			// getContentLength gives −1 when the server sends no length.
			G.downloadTotalSize = connection.getContentLength();
			G.downloadCompletedSize = 0;
			// The resources close both streams before the rename below.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					G.downloadCompletedSize += n;
				}
			}
			return part.renameTo(file) || file.exists();
		} catch (Exception e) {
			// Any failure, including a timeout or an unreachable URL, removes the partial file.
			if (part != null)
				part.delete();
			return false;
		}
	}
}
