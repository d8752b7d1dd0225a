/*
 * Reports a non-fatal error both to Crashlytics and to the Android log under the given tag;
 * debugLog discards its arguments.
 */
package com.jalriro.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class JalriroError
{
	public static void nonfatal(
		String tag, String msg, Throwable e)

	{
		Crashlytics.logException(e);
		Log.e(tag, msg, e);
	}

	public static void debugLog(String tag, String msg)
	{
	}
}
