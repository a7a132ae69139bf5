package com.zoho.zic.zo.oncloud.connection;

import com.zoho.jedis.v448.Jedis;

/**
 * A pooled client handed out when instrumentation is on (the node's ip and name that callers pass
 * are not kept). Every command runs on the pooled client's own connection, and close() hands the
 * pooled client back to its pool.
 */
public class WrappedJedis extends Jedis {
    private final Jedis pooled;

    public WrappedJedis(Jedis jedis, String ip, String uniqueName) {
        super(jedis.getConnection());
        this.pooled = jedis;
    }

    @Override
    public void close() {
        pooled.close();
    }
}
