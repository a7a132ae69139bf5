package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZICNode;
import com.zoho.zic.zo.vo.CacheNode;

/**
 * Narrows the generic node's implementation and component to the cache types through casts, which
 * holds as long as nodes are built with a CacheComponentImpl.
 */
public abstract class ZICCacheNode extends ZICNode {

    protected ZICCacheNode(String serviceName, CacheComponentImpl impl, CacheNode node) {
        super(serviceName, impl, node);
    }
    @Override
    public CacheComponentImpl getImpl() {
        return (CacheComponentImpl) this.impl;
    }

    @Override
    public CacheComponent getComponent() {
        return (CacheComponent) this.impl.getComponent();
    }
}
