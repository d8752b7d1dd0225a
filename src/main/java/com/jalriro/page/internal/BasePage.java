package com.jalriro.page.internal;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

public abstract class BasePage implements Trigger
{
  Thunk trigger_thunk;

  public void setEventTrigger(Thunk thunk)
  {
    this.trigger_thunk = thunk;
  }

  public abstract BaseFragment getFragment();

  public void dispose()
  {
    EventLoop.disposeThunkInJS(trigger_thunk);
  }

  @Override
  public void trigger(Object... args)
  {
    EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, trigger_thunk, args);
  }
}
