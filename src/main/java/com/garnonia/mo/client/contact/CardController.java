/*
 * Holds a queue of ContactNode entries and reports the new queue size to every registered Observer
 * after offer, poll and clear. Peek, size, isEmpty and iterator read the queue without notifying
 * anyone. Observers are kept as keys of a concurrent map, so they can be added or removed from any
 * thread.
 */
package com.garnonia.mo.client.contact;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人节点队列<br/>
 * 队列变化时通知观察者
 */
public class CardController {
	/** 存放节点的队列 */
	private Queue<ContactNode> queue = new Queue<ContactNode>();

	private ConcurrentHashMap<Observer, Object> observersMap = new ConcurrentHashMap<Observer, Object>();
	/**
	 * Live key view of observersMap: registrations show up here without copying, and iterating it
	 * does not throw ConcurrentModificationException if an observer unregisters during
	 * notification.
	 */
	private Set<Observer> observers = observersMap.keySet();

	public void addObserver(Observer observer) {
		synchronized (observersMap) {
			observersMap.put(observer, this);
		}
	}

	public void removeObserver(Observer observer) {
		synchronized (observersMap) {
			observersMap.remove(observer);
		}
	}

	public interface Observer {
		void onCardCountChange(int size);
	}

	public CardController(Context context) {
		super();
	}

	/**
	 * 清空队列
	 */
	public void clear() {
		queue.clear();
		notifyChange(queue.size());
	}

	/**
	 * Group的部门个数
	 */
	public int size() {
		return queue.size();
	}

	/**
	 * Group是否为空
	 */
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * 添加到队列末尾
	 * 
	 * @param dept
	 */
	public void offer(ContactNode dept) {
		queue.offer(dept);
		notifyChange(queue.size());
	}

	/**
	 * 取出队列头部
	 */
	public ContactNode poll() {
		ContactNode deptId = queue.poll();
		notifyChange(queue.size());
		return deptId;
	}

	/**
	 * 显示队列头部
	 */
	public ContactNode peek() {
		return queue.peek();
	}

	public Iterator<ContactNode> iterator() {
		return queue.iterator();
	}

	private void notifyChange(int size) {
		for (Observer o : observers) {
			o.onCardCountChange(size);
		}
	}

}
