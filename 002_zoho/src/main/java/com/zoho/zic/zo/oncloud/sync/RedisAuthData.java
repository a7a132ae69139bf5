package com.zoho.zic.zo.oncloud.sync;

import com.zoho.zic.zo.oncloud.ZICSetup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class will generate the redis auth data in form of SyncData
 *
 */
public final class RedisAuthData extends SyncData {
    
    public String userName;
    public String password;
    public String roUserName;
    public String roPassword;
    public String rootUserName;
    public String rootPassword = null;
    
    /**
     * Instantiates a new redis auth data.
     *
     * @param userName the user name
     * @param password the password
     * @param roUserName the ro user name
     * @param roPassword the ro password
     */
    public RedisAuthData(String userName, String password, String roUserName, String roPassword) {
        // Root credentials are left null here, and they still go through encrypt().
        this(userName, password, roUserName, roPassword, null, null);
    }
    
    /**
     * Instantiates a new redis auth data.
     *
     * @param userName the user name
     * @param password the password
     * @param roUserName the ro user name
     * @param roPassword the ro password
     * @param rootUserName the root user name
     * @param rootPassword the root password
     */
    public RedisAuthData(String userName, String password, String roUserName, String roPassword, String rootUserName, String rootPassword) {
        this.userName = userName;
        this.password = password;
        this.roUserName = roUserName;
        this.roPassword = roPassword;
        
        this.rootUserName = rootUserName;
        this.rootPassword = rootPassword;
        init();
    }

    /**
     * Passwords are stored only in encrypted form. Any failure, including one from encrypt(),
     * replaces all entries with a single "error" entry.
     */
    private void init() {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("app.user", userName);
            map.put("app.pass", encrypt(password));
            
            map.put("ro.user", roUserName);
            map.put("ro.pass", encrypt(roPassword));
            
            map.put("root.user", rootUserName);
            map.put("root.pass", encrypt(rootPassword));
        }
        catch (Exception ex) {
            map.clear();
            map.put("error", ex.getMessage());
        }
        setData(map);
    }
    
    /**
     * Created RedisAuthData from json data
     * @param data
     * @throws Exception
     */
    public RedisAuthData(JSONObject data) throws Exception {
        this.userName = data.optString("app.user");
        this.password = data.optString("app.pass");
        
        this.roUserName = data.optString("ro.user");
        this.roPassword = data.optString("ro.pass");
        
        this.rootUserName = data.optString("root.user");
        this.rootPassword = data.optString("root.pass");
    }
    
    private String encrypt(String value) throws Exception {
        return ZICSetup.getInstance().encrypt(value);
    }

}
