/*
 * Holds pending QueueItems up to a fixed capacity, dropping the oldest when full and running the
 * newest first, one item per processNext call against the given renderer.
 */
package com.game.minecraft.path;

import java.util.LinkedList;

public class BoundedQueue {

	private LinkedList<QueueItem> items;
	private int capacity;
	private boolean accepting;

	public BoundedQueue(int capacity) {
		items = new LinkedList<QueueItem>();
		this.capacity = capacity;
		accepting = true;
	}

	public void clear() {
		items.clear();
	}

	public void processNext(BlockRenderer map) {
		if (items.size() == 0)
			return;

		// While an item runs, add ignores new items, so process cannot queue follow-up work here.
		accepting = false;
		QueueItem i = items.removeLast();
		if (i != null)
			i.process(map);
		accepting = true;
	}

	public void add(QueueItem item) {
		if (!accepting)
			return;

		if (items.size() >= capacity)
			items.removeFirst();
		items.addLast(item);
	}
}
