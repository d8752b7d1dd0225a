/*
 * Host contract for EnButtonDrawable: resources and depressed state in, border padding out.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;

public interface EnButtonInterface {
    Resources getResources();
    boolean isDepressed();
    Context getContext();

    void setPaddingAdjust(int l, int t, int r, int b);
}
