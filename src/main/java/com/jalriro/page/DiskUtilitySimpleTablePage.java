package com.jalriro.page;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.util.IO;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Page that measures how storage is split between this app, its photos, videos and other files,
 * and deletes those groups from the files directory.
 */
public class DiskUtilitySimpleTablePage extends SimpleTablePage {

	/**
	 * Declared first on purpose: the path fields below are initialised in textual order and all
	 * read this activity.
	 */
	Activity activity = EventLoop.getActivity();

	private final String enFilesDirPath = activity.getFilesDir().getPath();
	private final String enCacheDirPath = activity.getCacheDir().getPath();

	private final String enLibDirPath = activity.getApplicationInfo().nativeLibraryDir;

	// The code cache directory only exists from API 21 on
	private final String enCodeCacheDirPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? activity.getCodeCacheDir().getPath() : "";

	private ApplicationInfo appInfo;

	/**
	 * Lazily cached. On lookup failure it returns null and leaves the cache empty, so the next
	 * call tries again.
	 */
	public ApplicationInfo getAppInfo() {
		if (appInfo == null) {
			try {
				PackageManager manager = activity.getPackageManager();
				PackageInfo package_info = manager.getPackageInfo(activity.getPackageName(), 0);
				appInfo = package_info.applicationInfo;
			} catch (PackageManager.NameNotFoundException e) {
				// Our own package info should always exist while we are running
				e.printStackTrace();
				return null;
			}
		}
		return appInfo;
	}

	public String dataDirPath;

	public String getDataDirPath() {
		if (dataDirPath == null) {
			// Stays null while the package info cannot be read, so a later call retries.
			dataDirPath = getAppInfo() != null ? getAppInfo().dataDir : null;
		}
		return dataDirPath;
	}

	public String sourceDirPath;

	public String getSourceDirPath() {
		if (sourceDirPath == null) {
			sourceDirPath = getAppInfo() != null ? getAppInfo().sourceDir : null;
		}
		return sourceDirPath;
	}

	/**
	 * Note that this includes the FREE space. That is the number of bytes for the storage
	 * DEVICE, not necessarily the amount of bytes TAKEN UP (they can be different)
	 */
	public long totalBytesForDevice() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block size and count are widened to long before multiplying. For example, 1,000,000
		// blocks of 4096 bytes give 4,096,000,000, which would overflow an int.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		long blockSizeExt = 0;
		long availableBlocksExt = 0;

		if (externalMemoryAvailable()) {
			StatFs statExt = new StatFs(Environment.getExternalStorageDirectory().getPath());
			blockSizeExt = statExt.getBlockSize();
			availableBlocksExt = statExt.getAvailableBlocks();
		}

		return totalBlocks * blockSize + blockSizeExt * availableBlocksExt;
	}

	/**
	 * Whether the external storage is mounted
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Counts all file size bytes at file URIs in a sync array
	 */
	public long totalBytesForSyncItems(JSONArray items) {
		long totalSize = 0;

		for (int i = 0; i < items.length(); i++) {
			// optString yields "" for a missing entry, which parses as a URI with no scheme and is
			// skipped. A malformed string makes URI.create throw IllegalArgumentException.
			URI fileURI = URI.create(items.optString(i));
			// Only local files are counted
			if ("file".equals(fileURI.getScheme())) {
				File file = new File(fileURI.getPath());
				// File.length() is 0 for a path that does not exist, so stale entries add nothing.
				totalSize += file.length();
			}
		}
		return totalSize;
	}

	/**
	 * Returns all bytes used by the Jalriro App, both in the data directory and the source directory (APK file etc)
	 */
	public long totalBytesForJalriroApp() {
		return IO.getFileSizeRecursively(new File(getDataDirPath())) +
				IO.getFileSizeRecursively(new File(getSourceDirPath()));
	}

	/**
	 * totalBytesForJalriroApp, but WITHOUT the app data (cache directory, whatever), which is not included
	 * in the bundle
	 */
	public long totalBytesForJalriroAppBundle() {
		// jalriroEssentialOtherFileSize() is just a part of totalBytesForJalriroApp()
		return IO.getFileSizeRecursively(new File(getSourceDirPath())) + jalriroEssentialOtherFileSize();
	}

	/**
	 * Returns the total bytes used by ALL OTHER files
	 */
	public long totalBytesForOtherApps() {
		// Device total minus the app bundle minus free space. The remainder is attributed to
		// everything else.
		return totalBytesForDevice()
				// Anything that isn't otherApps but still is counted in totalBytesForDevice()
				- totalBytesForJalriroAppBundle()
				// Some part of totalBytesForDevice() is already free
				- totalBytesFree();
	}

	/**
	 * Returns bytes for the DEFAULT internal storage, which is the data directory
	 */
	public long totalBytesFree() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// For example, 250,000 free blocks of 4096 bytes is 1,024,000,000 bytes free.
		return availableBlocks * blockSize;
	}

	/**
	 * Returns a new array holding the elements of first followed by those of second
	 */
	public static <T> T[] concat(T[] first, T[] second) {
		// copyOf pads the tail with nulls, which the arraycopy then overwrites. For example, [a,
		// b] and [c] give [a, b, c]. Two empty arrays give an empty array.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * How large are the photos captured/uploaded inside of Jalriro?
	 */
	public long totalBytesForJalriroPhotos() {
		return IO.getFileSizeRecursively(new File(enFilesDirPath), new SmartFileNameFilter(IMAGE_EXTENSIONS, false));
	}
	static final String[] IMAGE_EXTENSIONS = new String[] { "gif", "png", "bmp", "jpg", "jpeg" };

	/**
	 * How large are the videos captured inside of Jalriro?
	 */
	public long totalBytesForJalriroVideos() {
		return IO.getFileSizeRecursively(new File(enFilesDirPath), new SmartFileNameFilter(VIDEO_EXTENSIONS, false));
	}
	static final String[] VIDEO_EXTENSIONS = new String[] { "mp4", "3gp" };

	/**
	 * How large are all other files inside of Jalriro? Includes the cache, every file that is neither
	 * a photo nor a video, and the essential app files.
	 */
	public long totalBytesForJalriroOther() {
		long cacheSize = IO.getFileSizeRecursively(new File(enCacheDirPath));
		// The same extension lists with exclusion on, so photos, videos and other files split the
		// files directory by name without overlap.
		long otherFileSizes = IO.getFileSizeRecursively(new File(enFilesDirPath), new SmartFileNameFilter(concat(IMAGE_EXTENSIONS, VIDEO_EXTENSIONS), true));
		return cacheSize + otherFileSizes + jalriroEssentialOtherFileSize();
	}

	/**
	 * Returns the size of jalriro's native library directory, as well as the code_cache, where applicable
	 */
	private long jalriroEssentialOtherFileSize() {
		long libSize = IO.getFileSizeRecursively(new File(enLibDirPath));
		// An empty code cache path marks an API level below 21, where that directory is not
		// counted.
		return (libSize +
				(!enCodeCacheDirPath.isEmpty() ? IO.getFileSizeRecursively(new File(enCodeCacheDirPath)) : 0));
	}

	/**
	 * The boolean from delete() is ignored, so files that cannot be removed are skipped silently.
	 */
	public static void deleteFiles(File[] files) {
		for (File f : files) {
			f.delete();
		}
	}

	public void clearPhotos(Thunk callback) {
		// listFiles looks only at the top level of the files directory, while the size methods
		// above go through IO.getFileSizeRecursively.
		File[] photoFiles = new File(enFilesDirPath).listFiles(new SmartFileNameFilter(IMAGE_EXTENSIONS, false));
		new DeleteFilesTask(callback, this).execute(photoFiles);
	}

	public void clearVideos(Thunk callback) {
		File[] videoFiles = new File(enFilesDirPath).listFiles(new SmartFileNameFilter(VIDEO_EXTENSIONS, false));
		new DeleteFilesTask(callback, this).execute(videoFiles);
	}

	public void clearOther(Thunk callback) {
		// The order of the two lists does not matter when excluding. A name is kept only if it
		// matches none of them.
		File[] otherFiles = new File(enFilesDirPath).listFiles(new SmartFileNameFilter(concat(VIDEO_EXTENSIONS, IMAGE_EXTENSIONS), true));
		File[] cacheFiles = new File(enCacheDirPath).listFiles();
		new DeleteFilesTask(callback, this).execute(concat(otherFiles, cacheFiles));
	}

	/**
	 * Deletes on a background thread. The callback is passed through as the result so it runs on
	 * the UI thread afterwards.
	 */
	static class DeleteFilesTask extends AsyncTask<File, Integer, Thunk> {

		Thunk callback;
		DiskUtilitySimpleTablePage diskUtilPage;

		public DeleteFilesTask(Thunk event, DiskUtilitySimpleTablePage diskUtilPage) {
			this.callback = event;
			this.diskUtilPage = diskUtilPage;
		}

		protected Thunk doInBackground(File[] params) {
			DiskUtilitySimpleTablePage.deleteFiles(params);
			return callback;
		}

		protected void onPostExecute(Thunk result) {
			// The thunk is run once and then disposed, so it must not be reused by the caller.
			EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, result);
			EventLoop.disposeThunk(result);
		}
	}

	class SmartFileNameFilter implements FilenameFilter {

		String[] extensions;
		boolean excludeExtensions;

		/**
		 * if excludeExtensions, select all but, else select any of the given extension
		 */
		public SmartFileNameFilter(String[] extensions, boolean excludeExtensions) {
			this.extensions = extensions;
			this.excludeExtensions = excludeExtensions;
		}

		/**
		 * Matching is a case-sensitive suffix test on "." plus the extension. "a.jpg" matches
		 * "jpg", but "a.JPG" and "ajpg" do not.
		 */
		public boolean accept(File dir, String filename) {
			// Files matching none of the extensions are selected only when excluding
			boolean ret = excludeExtensions;

			for (String extension: this.extensions) {
				if (filename.endsWith("." + extension)) {
					ret = !excludeExtensions;
					break;
				}
			}

			return ret;
		}
	}

}
