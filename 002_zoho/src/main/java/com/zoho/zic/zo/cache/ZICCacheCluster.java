/*
 * Wraps a cluster config as a default shard plus optional named shards. The constructor fails
 * unless a default shard with at least one node exists. shardNames is kept in the same order as
 * shardList and is what Cache hands to the CacheHandler to pick a shard. getShard looks names up
 * case-insensitively, and a null or unknown name falls back to the default shard. destroy tears
 * down the default shard and then every named one.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.vo.CacheCluster;
import com.zoho.zic.zo.vo.ClusterShard;

import java.util.ArrayList;
import java.util.List;

public class ZICCacheCluster {

    private CacheCluster cluster;
    private String serviceName;
    private ZICClusterShard defaultShard = null;
    private List<ZICClusterShard> shardList = new ArrayList<>();
    private List<String> shardNames = new ArrayList<>();


    ZICCacheCluster(String serviceName, CacheCluster cluster) throws CacheException {
        this.serviceName = serviceName;
        this.cluster = cluster;
        ClusterShard defShard = cluster.getDefaultShard();
        if(defShard == null) {
            throw new CacheException(CacheException.CacheErrorCode.C109);
        }
        if(defShard.getNodeList().size() < 1) {
            throw new CacheException(CacheException.CacheErrorCode.C107);
        }
        // The default shard is named after the cluster, while added shards take the cluster name
        // from their own config.
        defaultShard = new ZICClusterShard(this.serviceName, this.getClusterName(), defShard);
        if(!cluster.getShardList().isEmpty()) {
            for(ClusterShard shard : cluster.getShardList()) {
                addShard(shard);
            }
        }
    }

    public String getClusterName() {
        return cluster.getClusterName();
    }
    public boolean isEnabled() {
        return cluster.isEnabled();
    }
    public List<ZICClusterShard> getShardList() {
        return shardList;
    }
    public List<String> getShardNames() {
        return this.shardNames;
    }
    /**
     * Adds to both lists so their indexes stay aligned.
     */
    public void addShard(ClusterShard shard) {
        this.shardList.add(new ZICClusterShard(this.serviceName, shard.getClusterName(), shard));
        this.shardNames.add(shard.getShardName());
    }
    public ZICClusterShard getDefaultShard() {
        return this.defaultShard;
    }

    /*
     * gets the corresponding Shard or returns the default Shard
     */
    public ZICClusterShard getShard(String shardName) {
        // Linear scan; the first shard whose name matches case-insensitively wins.
        if(shardName != null) {
            for(ZICClusterShard shard : this.getShardList()) {
                if(shard.getShardName().equalsIgnoreCase(shardName)){
                    return shard;
                }
            }
        }
        return this.defaultShard;
    }

    public void destroyShard(String shardName) {
        // A null name targets the default shard. An unknown name destroys nothing.
        if(shardName != null) {
            for(ZICClusterShard shard : this.getShardList()) {
                if(shard.getShardName().equalsIgnoreCase(shardName)){
                    shard.destroy();
                    return;
                }
            }
        } else {
            this.defaultShard.destroy();
        }
    }

    public void destroy() {
        this.defaultShard.destroy();
        if(shardList != null) {
            for(ZICClusterShard shard : shardList) {
                shard.destroy();
            }
        }
    }
}
