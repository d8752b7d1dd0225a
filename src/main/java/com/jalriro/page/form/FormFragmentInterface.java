/*
 * Host hooks handed to parts: a dirty notice, child fragment manager and activity.
 */
package com.jalriro.page.form;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public interface FormFragmentInterface {
    public void dirty();
    public FragmentManager getChildFragmentManager();
    public Activity getActivity();
}
