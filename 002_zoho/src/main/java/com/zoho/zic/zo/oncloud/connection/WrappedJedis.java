package com.zoho.zic.zo.oncloud.connection;

import com.zoho.jedis.v448.Jedis;

/**
 * A pooled client attributed to its node's ip and unique name. Every command runs on the pooled
 * client's own connection, and close() hands the pooled client back to its pool.
 */
public class WrappedJedis extends Jedis {
    private final Jedis pooled;
    private final String ip;
    private final String uniqueName;

    public WrappedJedis(Jedis jedis, String ip, String uniqueName) {
        super(jedis.getConnection());
        this.pooled = jedis;
        this.ip = ip;
        this.uniqueName = uniqueName;
    }

    @Override
    public void close() {
        pooled.close();
    }

    @Override
    public String toString() {
        return uniqueName + "@" + ip;
    }
}
