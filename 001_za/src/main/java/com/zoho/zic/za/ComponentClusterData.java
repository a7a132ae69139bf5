/*
 * Abstract holder of a string-keyed map, set by subclasses through a constructor or setData, that
 * toJson turns into a JSONObject, or an empty one when the map is null.
 */
package com.zoho.zic.za;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class ComponentClusterData
{
	protected Map<String,Object> data = new HashMap<>();
	
	protected ComponentClusterData(){}
	
	protected ComponentClusterData(Map<String,Object> data)
	{
		this.data=data;
	}
	
	protected final void setData(Map<String,Object> data)
	{
		this.data=data;
	}
	
	public final JSONObject toJson()
	{
		if(data!=null)
		{
			return new JSONObject(data);
		}
		return new JSONObject();
	}
}
