/*
 * Base for cache nodes that own hash ranges within a shard. createInstance maps the node's type to
 * a component, asks the service's CacheHandler for that component's implementation, and lets the
 * implementation build the node. A node owns a key when the key's cluster hash falls in any of its
 * ranges.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.vo.ClusterNode;
import com.zoho.zic.zo.vo.NodeRange;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ZICCacheClusterNode extends ZICCacheNode {
    String clusterName;
    private ArrayList<Range> rangeList = new ArrayList<>();
    public static ZICCacheClusterNode createInstance(String serviceName, ClusterNode node) {
        CacheComponent component = CacheComponent.getComponent(node.getNodeType());
        // Takes the handler from the service's Cache, so a handler set through setCacheHandler
        // decides which implementation class is built.
        CacheComponentImpl compImpl = Cache.getInstance(serviceName).getAgentHandler().getCacheComponentImpl(component);
        return (ZICCacheClusterNode) compImpl.getImpl(serviceName, compImpl, node);
    }
    protected ZICCacheClusterNode(String serviceName, CacheComponentImpl impl, ClusterNode node) {
        super(serviceName, impl, node);
        this.clusterName = node.getClusterName();
        for(NodeRange range : node.getRangeList()) {
            addRange(range);
        }
    }
    public String getClusterName() {
        return clusterName;
    }
    private void addRange(NodeRange range) {
        rangeList.add(new Range(range));
    }
    @Override
    public final boolean isCorrectNode(String key) {
        // cluster hash to get range value
        long hash = this.getImpl().getClusterHash().getHash(key);
        for(Range range : rangeList) {
            if(range.isInRange(hash)) {
                return true;
            }
        }
        // A node with no ranges owns no key.
        return false;
    }
    @Override
    public final String getUniqueName() {
        // For example, cluster "c1" and node "n2" give "c1_n2".
        return this.getClusterName() + "_" + this.getNodeName();
    }
}
