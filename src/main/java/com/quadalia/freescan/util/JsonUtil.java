/*
 * Wraps one shared Gson instance to turn objects into JSON and back; objToJson2 returns a fixed
 * error string instead of throwing.
 */
package com.quadalia.freescan.util;

import com.google.gson.Gson;

public class JsonUtil {
	static public Gson gson = new Gson();
	
	static public String objToJson(Object o) { 
		String json = gson.toJson(o);
		return json; 
	}
	
	static public String objToJson2(Object o) {
		
		String sCause = "{'json':'error'}";
		
		try
		{
			sCause = JsonUtil.objToJson(o);
		}
		catch(Exception ex)
		{
			
		}
		
		return sCause; 
		
	}
	
	static public <T> T jsonToObj(Class<T> c, String json) throws Exception { 
		T ob = gson.fromJson(json, c);
		return ob; 
		
	}
}
