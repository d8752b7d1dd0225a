/*
 * Callback for a bitmap load: withBitmap receives the reference-counted result, and each of four
 * handlers receives one failure type.
 */
package com.jalriro.model.picture;

import com.jalriro.model.picture.bitmap.RefBitmap;

import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.io.IOException;

public interface WithBitmap {
	void withBitmap(RefBitmap ref);
	void onOutOfMemoryError(OutOfMemoryError e);
	void onIOException(IOException e);
	void onLockTimeout(KeyLockManagerTimeoutException e);
	void onLockInterrupted(KeyLockManagerInterruptedException e);
}
