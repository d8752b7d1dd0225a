package com.jalriro.util;

import android.support.v4.util.LongSparseArray;

/**
 * Maps increasing long tickets to objects; tickets are never reused within one provider.
 */
public class TicketProvider<T> {
	LongSparseArray<T> tickets;
	long next_ticket = 0;

	public static class NullTicket { }

	public static final NullTicket NULL = new NullTicket();

	public TicketProvider() {
		tickets = new LongSparseArray<T>();
	}

	/**
	 * Issue a new ticket that can be used to retrieve the
	 * given object.
	 */
	synchronized public long issue(T value) {
		final long ticket = next_ticket++;
		// append is efficient here because each new key is larger than every existing key.
		tickets.append(ticket, value);
		return ticket;
	}

	/**
	 * @return The object stored at this ticket and clears the reference
	 */
	synchronized public T invalidate(long ticket) {
		final T val = value(ticket);
		tickets.remove(ticket);
		return val;
	}

	/**
	 * @return The object stored at the ticket, if it exists, or null
	 */
	synchronized public T value(long ticket) {
		return tickets.get(ticket);
	}
}
