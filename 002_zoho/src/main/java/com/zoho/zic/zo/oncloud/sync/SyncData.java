/*
 * Base class for objects that are carried as a key-to-value map and serialized to JSON. Subclasses
 * build a whole map and hand it over through setData.
 */
package com.zoho.zic.zo.oncloud.sync;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SyncData {

    protected Map<String,Object> data = new HashMap<>();

    protected SyncData() {
    }
    
    protected SyncData(Map<String,Object> data) {
        this.data = data;
    }

    protected final void setData(Map<String,Object> data) {
        this.data = data;
    }

    public final JSONObject toJson() {
        // A null map, for example one passed to the map constructor, still serializes as an empty
        // object.
        if(data != null) {
            return new JSONObject(data);
        }
        return new JSONObject();
    }
}
