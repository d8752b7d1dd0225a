package com.jalriro.page.internal;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalriro.Jalriro;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment
{
  private static final String TAG = "BaseFragment";

  // Reflective handle on the support Fragment's child fragment manager, cleared on detach.
  private static final Field child_fragment_manager_field;
  static
  {
    Field f = null;

    try
    {
      f = Fragment.class.getDeclaredField("mChildFragmentManager");
      f.setAccessible(true);
    }
    catch (NoSuchFieldException e)
    {
      Log.e(TAG, "error getting child fragment manager field", e);
    }

    child_fragment_manager_field = f;
  }

  public boolean onBack()
  {
    return false;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();

    try
    {
      child_fragment_manager_field.set(this, null);
    }
    catch (Exception e)
    {
      Log.e(TAG, "could not set child fragment manager to null", e);
    }
  }

  public void onAppear(Jalriro activity)
  {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View focused = activity.getCurrentFocus();
    if (focused != null)
      imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
  }

  public void onDisappear(Jalriro activity, FragmentTransaction txn) {}

  private int last_orientation = -1;

  protected void onOrientationChanged(Configuration config)
  {
  }

  @Override
  public void onConfigurationChanged(Configuration config)
  {
    if(config.orientation != last_orientation)
    {
      onOrientationChanged(config);
      last_orientation = config.orientation;
    }
  }

}
