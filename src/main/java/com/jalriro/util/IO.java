package com.jalriro.util;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers.
 */
public class IO
{
	private static final int BUF_SIZE = 8192;

	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		copy(in, out, BUF_SIZE);
	}

	/**
	 * Copies until the end of in. Neither stream is closed, so a caller can copy several inputs
	 * into one output, such as the entries of a zip stream.
	 */
	public static void copy(InputStream in, OutputStream out, int bufSize) throws IOException
	{
		// bufSize must be at least 1: a zero-length buffer reads 0 bytes each time and never
		// reaches -1.
		byte[] buf = new byte[bufSize];
		int n;
		// A read may fill less than the buffer, so only the n bytes read are written.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static long getFileSizeRecursively(File file)
	{
		return getFileSizeRecursively(file, null);
	}

	/**
	 * Sums the lengths of the files under file. The filter picks files only: directories are
	 * always walked, so a filter on extensions still counts the matching files in subdirectories.
	 * A path that does not exist counts 0.
	 */
	public static long getFileSizeRecursively(File file, FilenameFilter filter)
	{
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			// listFiles gives null when the directory cannot be read, and then it counts 0.
			if (children != null) {
				for (File child : children) {
					size += getFileSizeRecursively(child, filter);
				}
			}
			return size;
		}
		if (filter != null && !filter.accept(file.getParentFile(), file.getName())) {
			return 0;
		}
		return file.length();
	}

	/**
	 * Deletes everything inside the app's cache directory; the directory itself stays. Returns
	 * false if anything could not be deleted.
	 */
	public static boolean deleteCache(Context context)
	{
		boolean ok = true;
		File[] children = context.getCacheDir().listFiles();
		if (children != null) {
			for (File child : children) {
				// &= rather than && so the remaining entries are still tried after one fails.
				ok &= deleteRecursively(child);
			}
		}
		return ok;
	}

	private static boolean deleteRecursively(File file)
	{
		boolean ok = true;
		// listFiles is null for a plain file, so a file goes straight to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ok &= deleteRecursively(child);
			}
		}
		// Children are deleted first because a directory that still has entries cannot be deleted.
		return file.delete() && ok;
	}
}
