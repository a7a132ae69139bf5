/*
 * Insertion-ordered set that lowercases String elements on add, addAll and contains, so "Foo" and
 * "foo" count as one element. Other element types are stored as given. Two static copiers build
 * such a set from a Set or an array.
 */
package com.zoho.zic.zo;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CaseInsensitiveSet<E> extends LinkedHashSet<E>{

	private static final long serialVersionUID = 1L;

	public CaseInsensitiveSet()
	{
		super();
	}

	public CaseInsensitiveSet(int size)
	{
		super(size);
	}

	@Override
	public boolean contains(Object key)
	{
		return super.contains(getKey(key));
	}

	/**
	 * Null stays null, and Strings are lowercased with the default locale, e.g. "ABC" becomes
	 * "abc".
	 */
	public static Object getKey(Object key)
	{
		if(key == null)
		{
			return null;
		}

		return key instanceof String ? ((String)key).toLowerCase() : key;
	}
	
	@Override
	public boolean add(E e)
	{
		return super.add((E)getKey(e));
	}
	
	/**
	 * Sends each element through add so it is lowercased. Returns true even if every element was
	 * already present.
	 */
	@Override
	public boolean addAll(Collection c)
	{
		Iterator itr = c.iterator();
		while(itr.hasNext())
		{
			add((E) itr.next());
		}
		
		return true;
	}

	/**
	 * A null source gives an empty set. Case-only duplicates collapse to the first one seen.
	 */
	public static <K> CaseInsensitiveSet<K> cloneToCaseInsensitiveKeySet(Set<K> set)
	{
		if(set == null)
		{
			return new CaseInsensitiveSet();
		}
		
		CaseInsensitiveSet<K> ciset = new CaseInsensitiveSet<K>(set.size());
		
		Iterator<K> itr = set.iterator();
		while(itr.hasNext())
		{
			ciset.add(itr.next());
		}

		return ciset;
	}
	
	/**
	 * Same as the Set copier, but walks the array in index order. A null array gives an empty set.
	 */
	public static <K> CaseInsensitiveSet<K> cloneToCaseInsensitiveKeySet(K[] array)
	{
		if(array == null)
		{
			return new CaseInsensitiveSet();
		}
		
		CaseInsensitiveSet<K> ciset = new CaseInsensitiveSet<K>(array.length);
		
		for(K a : array) {
			ciset.add(a);
		}
		
		return ciset;
	}
}
