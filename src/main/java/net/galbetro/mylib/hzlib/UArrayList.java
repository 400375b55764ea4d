/*
 * ArrayList subclass that adds last-element access and inclusive range removal, and whose get
 * returns null instead of throwing.
 */
package net.galbetro.mylib.hzlib;

import java.util.ArrayList;
import java.util.Collection;

final class UArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	UArrayList() {
		super();
	}
	
	UArrayList(Collection<? extends E> c) {
		super(c);
	}
	
	UArrayList(int capa) {
		super(capa);
	}
	
	public E lastObject() {
		int size = super.size();
		return size == 0 ? null : get(size - 1);
	}
	
	public int lastIndex() {
		return super.size() - 1;
	}
	
	@Override
	public UArrayList<E> clone() {
		return (UArrayList<E>) super.clone();
	}
	
	public boolean exist(E obj) {
		return super.contains(obj);
	}
	
	public int index(E obj) {
		return super.indexOf(obj);
	}
	
	/**
	 * Removes fromIndex through toIndexInclusive. When the end is below the start, only fromIndex
	 * is removed, so remove(4, 2) drops a single element.
	 */
	public void remove(int fromIndex, int toIndexInclusive) {
		int toExclusive = toIndexInclusive + 1;
		if (fromIndex < toExclusive) 
			 super.removeRange(fromIndex, toExclusive);
		else super.remove(fromIndex);
	}
	
	public void removeSize(int fromIndex, int size) {
		super.removeRange(fromIndex, fromIndex + size);
	}
	
	// returns null instead of throwing for an invalid index
	@Override
	public E get(int idx) {
		try {
			return super.get(idx);
		} catch (Exception e) {
			return null;
		}
	}
}
