/*
 * Converts between List<Integer>, int[] and the "[1, 2, 3]" text that Arrays.toString produces,
 * and generates a numeric pass key. The string parsers reverse stringFromIntegerArrayList, so a
 * non-empty list survives a round trip through text.
 */
package com.quadalia.freescan.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IntArrayUtil {

	static public int[] intArrayFromIntegerArrayList (List<Integer> integers)
	{
		int ret[] = null;
		
		if(integers == null)
		{
			ret = null;
		}
		else
		{
			ret = new int[integers.size()];
			Iterator<Integer> iterator = integers.iterator();
			for (int i = 0; i < ret.length; i++) 
			{
				// A null element in the list throws NullPointerException here.
				ret[i] = iterator.next().intValue();
			}
		}
			
		return ret;
	}
	
	static public String stringFromIntegerArrayList(List<Integer> integers)
	{
		String string = "";
		if( integers == null)
		{
			string = "";
		}
		else
		{
			int ints[] = IntArrayUtil.intArrayFromIntegerArrayList(integers);
			string = Arrays.toString(ints);
		}
		return string;
	}
	
	static public int[] intArrayFromString(String string)
	{
		int ret[] = null;
		
		if(string == null)
		{
			ret = null;
		}
		else
		{
			string = string.replace("[", "");
			string = string.replace("]", "");
			
			if(string.length() <= 0)
			{
				// Both "" and "[]" come back as null, not as an empty array.
				ret = null;
			}
			else
			{
				// Parsing depends on the exact ", " separator; "1,2" stays one piece and parseInt
				// throws NumberFormatException.
				String ss_values[] = string.split(", ");
				ret = new int[ss_values.length];
				for (int i = 0; i < ret.length; i++) 
				{
					ret[i] = Integer.parseInt(ss_values[i]); 
				}
			}
		}
			
		return ret;
	}
	
	/**
	 * The result is always an array of exactly length ints, filled with zeros past the parsed
	 * values. With length 3, "[5, 6]" gives [5, 6, 0] and "[1, 2, 3, 4]" gives [1, 2, 3]. Null or
	 * empty text gives all zeros, and a negative length throws.
	 */
	static public int[] intArrayFromStringLength(String string, int length)
	{
		int ret[] = new int[length];
		
		if(string != null)
		{
			string = string.replace("[", "");
			string = string.replace("]", "");
			
			if(string.length() <= 0)
			{
				ret = new int[length];
			}
			else
			{
				String ss_values[] = string.split(", ");
				// copy at most length values to avoid running out of bounds
				int nStringLength = Math.min(ss_values.length, length);
				for (int i = 0; i < nStringLength; i++) 
				{
					ret[i] = Integer.parseInt(ss_values[i]); 
				}
			}
		}
			
		return ret;
	}
	
	static public ArrayList<Integer> integerArrayListFromIntArray(int ints[] )
	{
		ArrayList<Integer> array_list;
		
		if(ints == null)
		{
			array_list = null;
		}
		else
		{
			array_list  = new ArrayList<Integer>();
			for (int i = 0; i < ints.length ; i++) 
			{
				array_list.add(Integer.valueOf(ints[i]));
			}
		}
		
		return array_list;
	}
	
	static public ArrayList<Integer> integerArrayListFromString(String string)
	{
		ArrayList<Integer> list;
		
		if(string == null)
		{
			list = null;
		}
		else
		{
			// "[]" parses to null, and that null is passed through as the result.
			int ints[] = IntArrayUtil.intArrayFromString(string);
			list = IntArrayUtil.integerArrayListFromIntArray(ints);
		}
		
		return list;
    }
	
	/**
	 * Builds eight characters, each drawn from 1 to 9 with SecureRandom. Zero never appears, which
	 * gives 9^8 = 43,046,721 possible keys.
	 */
	static public String generatePassKey()
	{
		SecureRandom rnd = new SecureRandom();
		
		final String domain = "123456789";
		final int pass_key_length = 8;
		
		StringBuilder sb = new StringBuilder(pass_key_length);
	    for (int i = 0; i < pass_key_length; i++)
	    	sb.append( domain.charAt( rnd.nextInt(domain.length()) ) );
	    
	    return sb.toString();
	}
}
