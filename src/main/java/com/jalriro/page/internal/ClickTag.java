package com.jalriro.page.internal;

import android.view.View;

import org.json.JSONObject;

public class ClickTag
{
  public String event;
  public String long_event;
  public JSONObject spec;

  public ClickTag(String event_, JSONObject spec_)
  {
    event = event_;
    long_event = null;
    spec = spec_;
  }

  public ClickTag(String event_, String long_event_, JSONObject spec_)
  {
    event = event_;
    long_event = long_event_;
    spec = spec_;
  }

  public static class ClickTagWrapper implements View.OnClickListener,View.OnLongClickListener
  {
    private BasePage parent;
    public ClickTagWrapper(BasePage parent)
    {
      this.parent = parent;
    }

    @Override
    public void onClick(View view)
    {
      ClickTag info = (ClickTag)view.getTag();
      if (info != null)
      {
        parent.trigger(info.event, info.spec);
      }
    }

    @Override
    public boolean onLongClick(View view)
    {
      ClickTag info = (ClickTag)view.getTag();
      if (info != null && info.long_event != null)
      {
        parent.trigger(info.long_event,info.spec);
      }
      return false;
    }
  }
}
