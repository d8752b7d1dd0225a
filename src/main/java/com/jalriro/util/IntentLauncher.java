/*
 * Each method builds a URI for a map search, the dialer or email, and wraps it in an implicit
 * intent. It starts the intent only when resolveActivity finds a handler, so on a device without a
 * matching app the call does nothing.
 */
package com.jalriro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper utility class to launch intents with URIs.
 */
public class IntentLauncher
{
	public static void launchMap(Context context, String address) {
		String encodedAddress = null;
		try {
			// URL encoding keeps spaces and punctuation from breaking the geo query; e.g. "1 Main
			// St" becomes "1+Main+St".
			encodedAddress = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//   swallowed because we'll use null address
		}

		// Coordinates 0,0 with a q parameter ask the map app to search for the address instead of
		// centring on a fixed point.
		Uri mapIntentUri = Uri.parse("geo:0,0?q=" + encodedAddress);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapIntentUri);
		if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(mapIntent);
		}
	}

	public static void launchPhone(Context context, String phoneNumber) {
		Uri phoneIntentUri = Uri.parse("tel:" + phoneNumber);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneIntentUri);
		if (phoneIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(phoneIntent);
		}
	}

	public static void launchEmail(Context context, String email) {
		Uri emailIntentURI = Uri.parse("mailto:" + email);
		// ACTION_SENDTO with a mailto URI narrows the handlers to email apps.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailIntentURI);
		if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(emailIntent);
		}
	}
}
