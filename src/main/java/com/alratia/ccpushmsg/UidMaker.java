/*
 * Hands out integer ids from an in-memory singleton. getId returns an id from the idle set if
 * there is one, otherwise counts up from 0, skipping ids marked by occupyId. returnId moves an id
 * from the excluded set into the idle set for reuse.
 */
package com.alratia.ccpushmsg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UidMaker
{

	protected static UidMaker inst;
	static{
		inst = new UidMaker();
	}
	private int index = 0;
	private Set<Integer> idle = new HashSet<Integer>();
	private Set<Integer> exclude = new HashSet<Integer>();
	
	protected UidMaker()
	{
		
	}
	
	public static int getId()
	{
		if ( !inst.idle.isEmpty() )
		{
			Iterator<Integer> iter = inst.idle.iterator();
			int id = iter.next();
			inst.idle.remove(id);
			return id;
		}
		int ret = inst.index++;
		while ( inst.exclude.contains(ret) )
		{
			ret = inst.index ++;
		}		
		return ret;
	}
	
	public static void returnId(int id)
	{
		inst.exclude.remove(id);
		inst.idle.add(id);
	}
	
	public static void occupyId(int id)
	{
		inst.exclude.add(id);
	}
}
