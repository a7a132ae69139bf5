/*
 * Default handler: every key goes to the default shard, and notifyAgents returns false.
 */
package com.zoho.zic.zo.cache;

public class DefaultCacheHandler extends CacheHandler {

    @Override
    public boolean notifyAgents(String poolName) {
       return false;
    }
    
}
