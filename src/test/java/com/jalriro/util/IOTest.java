package com.jalriro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * IO's copy, recursive size and cache clearing, and FileSize's display of byte counts.
 */
@RunWith(RobolectricTestRunner.class)
public class IOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyAndRecursiveSizeWithAndWithoutFilter() throws IOException {
		byte[] data = "0123456789".getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 3-byte buffer moves the 10 bytes over several reads. Both copies append to the same
		// stream.
		IO.copy(new ByteArrayInputStream(data), out, 3);
		IO.copy(new ByteArrayInputStream(data), out);
		assertEquals("01234567890123456789", out.toString());

		File root = tmp.newFolder("files");
		write(new File(root, "a.jpg"), 10);
		write(new File(root, "b.txt"), 20);
		write(new File(root, "sub/c.jpg"), 30);
		write(new File(root, "sub/deeper/d.png"), 5);
		FilenameFilter jpg = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		};

		// 10 + 20 + 30 + 5 = 65 bytes across all levels.
		assertEquals(65, IO.getFileSizeRecursively(root));
		// Directories are walked whatever their name, so sub/c.jpg counts.
		assertEquals(40, IO.getFileSizeRecursively(root, jpg));
		// A plain file counts as its own length.
		assertEquals(20, IO.getFileSizeRecursively(new File(root, "b.txt")));
		// A missing path counts as zero rather than throwing.
		assertEquals(0, IO.getFileSizeRecursively(new File(root, "missing")));
	}

	@Test
	public void deleteCacheEmptiesTheCacheDirectory() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File cache = context.getCacheDir();
		write(new File(cache, "download.jpg"), 100);
		write(new File(cache, "nested/more/file.bin"), 50);

		// The contents go, but the cache directory itself stays.
		assertTrue(IO.deleteCache(context));
		assertTrue(cache.isDirectory());
		assertArrayEquals(new String[0], cache.list());
		assertEquals("0 B", FileSize.humanReadableByteCount(IO.getFileSizeRecursively(cache)));
	}

	@Test
	public void humanReadableByteCountAtUnitBoundaries() {
		assertEquals("0 B", FileSize.humanReadableByteCount(0));
		assertEquals("1023 B", FileSize.humanReadableByteCount(1023));
		assertEquals("1.0 KB", FileSize.humanReadableByteCount(1024));
		assertEquals("1.5 KB", FileSize.humanReadableByteCount(1536));
		// 1048466 / 1024 = 1023.89, shown as 1023.9 KB.
		assertEquals("1023.9 KB", FileSize.humanReadableByteCount(1024 * 1024 - 110));
		// One byte short of 1 MB would round to 1024.0 KB, so it shows as 1.0 MB instead.
		assertEquals("1.0 MB", FileSize.humanReadableByteCount(1024 * 1024 - 1));
		assertEquals("1.0 MB", FileSize.humanReadableByteCount(1024 * 1024));
		assertEquals("1.0 GB", FileSize.humanReadableByteCount(1L << 30));
		assertEquals("1.0 TB", FileSize.humanReadableByteCount(1L << 40));
		// Long.MAX_VALUE is just under 2^63 bytes, which is 8 EB.
		assertEquals("8.0 EB", FileSize.humanReadableByteCount(Long.MAX_VALUE));
	}

	/**
	 * Writes a zero-filled file of the given length, creating its parent directories first.
	 */
	private static void write(File file, int length) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
	}
}
