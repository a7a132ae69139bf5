/*
 * Describes one redis cluster: its cluster, master, slave and secondary slave IPs, port, category
 * and memory size. The value constructor copies these into the SyncData map that toJson
 * serializes. The JSON constructor only fills the fields and leaves that map empty.
 */
package com.zoho.zic.zo.oncloud.sync;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * RedisClusterData is the SyncData implementation over redis clusters.
 * 
 */
public final class RedisClusterData extends SyncData {
    
    public long maxMem;
    public String cIp;
    public String mIp;
    public String sIp;
    public String secIp;
    public int port;
    public String cat;
    
    /**
     * This package-private no-argument constructor leaves every field at its default and the
     * inherited map empty.
     */
    RedisClusterData() {
    }
    
    public RedisClusterData(String cIp, String mIp, String sIp, String secIp, int port, long maxMem, String cat) {
        this.cIp = cIp;
        this.mIp = mIp;
        this.sIp = sIp;
        this.secIp = secIp;
        this.port = port;
        this.maxMem = maxMem;
        this.cat = cat;
        init();
    }
    
    /**
     * port is read with getInt, so a non-numeric port throws. maxMem is not read and stays 0.
     */
    public RedisClusterData(JSONObject data) throws Exception {
        this.cIp = data.getString("cluster");
        this.mIp = data.getString("master");
        this.sIp = data.getString("slave");
        this.secIp = data.getString("secSlave");
        this.port = data.getInt("port");
        
        this.cat = data.getString("category");
    }
    
    private void init() {
        Map<String, Object> map = new HashMap<>();
        map.put("cluster", cIp);
        map.put("master", mIp);
        map.put("slave", sIp);
        map.put("secSlave", secIp);
        map.put("port", port);
        map.put("category", cat);
        // Integer division drops any remainder: 3072 gives "3GB", and 1500 gives "1GB".
        map.put("maxMemory", (maxMem / 1024) + "GB");
        setData(map);
    }
    
}
