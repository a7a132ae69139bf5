/*
 * Holds the address of one application server (ip, port and grid name) as sync data that toJson
 * can serialize. Building it from values fills the data map. Building it from JSON only sets the
 * fields.
 */
package com.zoho.zic.zo.oncloud.sync;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppServerData extends SyncData {
    
    public String ip;
    public String port;
    public String grid;
    
    public AppServerData(String ip, String port, String gridName) {
        this.ip = ip;
        this.port = port;
        this.grid = gridName;
        init();
    }
    
    /**
     * Each key is read with getString, so a missing key throws a JSONException. Because init is
     * not called here, the inherited map stays empty and toJson gives {}.
     */
    public AppServerData(JSONObject data) throws Exception {
        this.ip = data.getString("ip");
        this.port = data.getString("port");
        this.grid = data.getString("grid");
    }

    private void init() {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("ip", this.ip);
            map.put("port", this.port);
            map.put("grid", this.grid);
        }
        catch (Exception ex) {
            map.clear();
            map.put("error", ex.getMessage());
        }
        setData(map);
    }

}
