/*
 * Declares a generic subject that holds a set of observers and a changed flag, and passes a typed
 * value to observers when notifying them.
 */
package com.taobao.mc.commoms.utils.model;

/**
 * 被观察者
 * @Module Observable.java
 * 
 * 
 * @param <T> 通知数据类型
 */
public interface Observable<T> {
	public boolean isChanged();

	public void addObserver(Observer<T> observer);

	public void deleteObserver(Observer<T> observer);

	public void notifyObservers();

	public void notifyObservers(T obj);

	public void deleteObservers();

	public int countObservers();

	public void setChanged();

	public void clearChanged();
}
