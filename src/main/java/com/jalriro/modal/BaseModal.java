/*
 * Keeps one Thunk, set by setEventTrigger, that trigger runs through the EventLoop with the given
 * arguments and dispose releases; each subclass supplies its own dialog fragment.
 */
package com.jalriro.modal;

import android.support.v4.app.DialogFragment;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

public abstract class BaseModal {

    protected Thunk trigger_thunk;

    public abstract DialogFragment getFragment();

    public void setEventTrigger(Thunk thunk) {
        trigger_thunk = thunk;
    }

    public void dispose() {
        EventLoop.disposeThunkInJS(trigger_thunk);
    }

    public void trigger(Object... args) {
        EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, trigger_thunk, args);
    }
}
