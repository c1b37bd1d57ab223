/*
 * Keeps a duplicate-free list of raw host-key strings for each InetAddress in a HashMap. add first
 * asks an optional HostFilter through a HostCheck and stores the key only if it is accepted.
 * remove drops a host once its last key is gone. keysFor and clone copy the lists per host, so
 * callers cannot change stored state through them, while hosts returns an iterator over the live
 * key set.
 */
package com.elrorio.inet.hostkeys;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A <code>KnownHosts</code> instance holds a <code>List</code> of raw public keys
 * for each registered host address.
 */
public class KnownHosts implements Serializable, Cloneable
{
	/**
	 * Maps InetAddress to a List of raw key Strings; remove never leaves a host mapped to an empty
	 * list.
	 */
	private Map entries;
   /**
    * Null means every key is accepted.
    */
   private HostFilter filter;

	public KnownHosts()
	{
		entries = new HashMap();
	}

   public boolean add(InetAddress host, String rawHostKey)
   {
      Assert.notNull(host);
      Assert.notNull(rawHostKey);
      HostCheck check;
      boolean accept = true;
      // The filter records its decision in the HostCheck, and the decision is read back after
      // apply returns.
      if (filter != null)
      {
         check = new HostCheck(host, rawHostKey);
         filter.apply(check);
         accept = check.isAccepted();
      }
      if (accept)
      {
         List rawHostKeys;
         if (entries.containsKey(host))
         {
            rawHostKeys = (List)entries.get(host);
         }
         else
         {
            rawHostKeys = new ArrayList();
         }
         // Adding the same key twice keeps one copy but still returns true.
         if (!rawHostKeys.contains(rawHostKey))
         {
            rawHostKeys.add(rawHostKey);
         }
         // Needed to store the list of a new host; for a known host it puts back the same list.
         entries.put(host, rawHostKeys);
      }
      return accept;
	}
   public void setFilter(HostFilter filter)
   {
      this.filter = filter;
   }


	public void remove(InetAddress host, String rawHostKey)
   {
      Assert.notNull(host);
      Assert.notNull(rawHostKey);
      List rawHostKeys = (List)entries.get(host);
      if (rawHostKeys != null)
      {
         rawHostKeys.remove(rawHostKey);
         // Dropping the empty entry keeps hosts() from listing a host that has no keys.
         if (rawHostKeys.size() == 0)
         {
            entries.remove(host);
         }
      }
   }


	public void clear()
   {
      entries.clear();
   }

	public Iterator keysFor(InetAddress host)
   {
      Assert.notNull(host);
      // Iterates over a copy, so calling remove on the iterator leaves stored keys untouched; an
      // unknown host gives an empty iterator.
      List rawHostKeys = entries.containsKey(host) ? new ArrayList((List)entries.get(host)) : new ArrayList();
      return rawHostKeys.iterator();
   }


	public boolean contains(InetAddress host, String rawHostKey)
   {
      Assert.notNull(rawHostKey);
      // Here the host is not null-checked; HashMap accepts a null key and returns null for it, so
      // the method returns false.
      List keys = (List)entries.get(host);
      if (keys != null)
      {
         for (int i = 0, l = keys.size(); i < l; i++)
         {
            if (keys.get(i).equals(rawHostKey))
            {
               return true;
            }
         }
      }
      return false;
   }


	public Iterator hosts()
   {
      // A live view: remove through it drops the host from the map, and changing entries while
      // iterating makes it fail.
      return entries.keySet().iterator();
   }


	public Object clone()
	{
		try
		{
         // super.clone copies the filter reference, so the clone shares the filter but gets a new
         // map with copied lists.
         Object temp = super.clone();
			((KnownHosts)temp).entries = new HashMap();
			Iterator iterator = hosts();
			while (iterator.hasNext())
			{
            InetAddress address = (InetAddress)iterator.next();
				List list = (List)entries.get(address);
				List clone = new ArrayList(list);
				((KnownHosts)temp).entries.put(address, clone);
			}
			return temp;
		}
		catch (CloneNotSupportedException e)
		{
         throw new InternalError(e.getMessage());
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = hosts();
		while (iterator.hasNext())
		{
			InetAddress key = (InetAddress)iterator.next();
			buffer.append(key);
			List rawHostKeys = (List)entries.get(key);
			for (int i = 0, l = rawHostKeys.size(); i < l; i++)
			{
				buffer.append('<').append(rawHostKeys.get(i)).append('>');
			}
			// Puts separators only between hosts, giving output such as host1<k1><k2>;host2<k3>.
			if (iterator.hasNext())
			{
				buffer.append(';');
			}
		}
		return buffer.toString();
	}
}
