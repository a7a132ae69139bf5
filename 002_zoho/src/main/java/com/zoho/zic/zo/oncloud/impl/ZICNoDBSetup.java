/*
 * Setup with no data source: the three data getters return null, which getResponse treats as no
 * result. The server domain comes from the zic.url property, with a fixed default.
 */
package com.zoho.zic.zo.oncloud.impl;

import com.adventnet.iam.IAMProxy;
import com.zoho.zic.zo.oncloud.ZICSetup;
import com.zoho.zic.zo.oncloud.sync.AppServerData;
import com.zoho.zic.zo.oncloud.sync.RedisAuthData;
import com.zoho.zic.zo.oncloud.sync.RedisClusterData;

import java.util.List;

public class ZICNoDBSetup extends ZICSetup {

    @Override
    public List<RedisClusterData> getRedisClusterData() throws Exception {
        return null;
    }
    
    @Override
    public RedisAuthData getRedisAuthData() throws Exception {
        return null;
    }
    
    @Override
    public List<AppServerData> getAppServerData() throws Exception {
        return null;
    }
    
    @Override
    public String getZICServerDomain(){
         // ZICDBSetup inherits this lookup unchanged.
         return IAMProxy.getProperty("zic.url", "https://cache-registry.example");
    }
    
}
