/*
 * LinkedList-backed stack: offer pushes at the tail, while poll and peek take from the tail and
 * return null on an empty queue instead of throwing. Nothing is synchronised.
 */
package com.garnonia.mo.client.contact;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 节点队列：后进先出<br/>
 * offer 加到末尾，poll/peek 取最新加入的节点，iterator 从最早到最新
 */
public class Queue<T> {
	private LinkedList<T> list = new LinkedList<T>();

	public void offer(T t) {
		list.addLast(t);
	}

	public T poll() {
		return list.isEmpty() ? null : list.removeLast();
	}

	public T peek() {
		return list.isEmpty() ? null : list.getLast();
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Runs oldest to newest, the opposite of poll order; removing through it changes the queue.
	 */
	public Iterator<T> iterator() {
		return list.iterator();
	}
}
