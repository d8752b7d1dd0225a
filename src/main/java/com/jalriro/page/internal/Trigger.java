package com.jalriro.page.internal;

public interface Trigger
{
  void trigger(Object... args);
}
