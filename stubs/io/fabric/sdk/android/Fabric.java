// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): with(...) only writes the kits it is given
// to the log; no service is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i(TAG, "with " + Arrays.toString(kits) + " for " + context);
        return new Fabric();
    }
}
