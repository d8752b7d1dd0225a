/*
 * Holds a handle and a listener and calls the listener with the handle whenever both are present,
 * so setHandle and withHandle may be called in either order.
 */
package com.jalriro.util.viewholder;

public class HandleHolder<H> {
	public interface OnHandleSet<W> {
		public void onHandleSet(W handle);
	}

	H handle = null;
	OnHandleSet<H> listener;

	public H setHandle(H view) {
		this.handle = view;
		update();
		return view;
	}

	public H getHandle() {
		return handle;
	}

	public void withHandle(OnHandleSet<H> l) {
		listener = l;
		update();
	}

	public void update() {
		if(handle != null && listener != null) {
			listener.onHandleSet(handle);
		}
	}

	public void destroy() {
		handle = null;
	}
}
