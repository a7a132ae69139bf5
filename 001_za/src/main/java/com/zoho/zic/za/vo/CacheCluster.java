/*
 * Represents a named cache cluster with an enabled flag and the list of its nodes, built only
 * through a staged builder. newBuilder requires a non-null cluster name first, then the enabled
 * flag, after which nodes may be added any number of times, including zero, before build. build
 * hands the builder's own list to the cluster, so getNodeList returns that same mutable list.
 */
package com.zoho.zic.za.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CacheCluster {
    private String clusterName;
    /**
     * Defaults to true, but the setEnabled stage cannot be skipped, so a built cluster carries the
     * caller's flag.
     */
    private boolean isEnabled = true;
    private List<ClusterNode> nodeList = new ArrayList<>();

    private CacheCluster(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }

    private CacheCluster setIsEnabled(boolean status) {
        this.isEnabled = status;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    private CacheCluster setNodeList(List<ClusterNode> nodeList) {
        this.nodeList = nodeList;
        return this;
    }

    public List<ClusterNode> getNodeList() {
        return nodeList;
    }

    public static ClusterNameBuilder newBuilder() {
        return new CacheClusterBuilder();
    }

    public interface ClusterNameBuilder {
        StatusBuilder setClusterName(String clusterName);
    }

    /**
     * Both addClusterNode and build live in this stage, so build may run with no nodes at all.
     */
    public interface ClusterNodeBuilder {
        ClusterNodeBuilder addClusterNode(ClusterNode clusterNode);
        CacheCluster build();
    }

    public interface StatusBuilder {
        ClusterNodeBuilder setEnabled(boolean status);
    }

    public interface FinalBuilder {
        CacheCluster build();
    }

    private static class CacheClusterBuilder implements ClusterNameBuilder, ClusterNodeBuilder, StatusBuilder, FinalBuilder {
        private String clusterName;
        private boolean isEnabled = true;
        private List<ClusterNode> nodeList = new ArrayList<>();

        @Override
        public StatusBuilder setClusterName(String clusterName) {
            Objects.requireNonNull(clusterName);
            this.clusterName = clusterName;
            return this;
        }

        @Override
        public ClusterNodeBuilder setEnabled(boolean status) {
            this.isEnabled = status;
            return this;
        }

        @Override
        public ClusterNodeBuilder addClusterNode(ClusterNode node) {
            // Null nodes and duplicates are appended as given.
            this.nodeList.add(node);
            return this;
        }

        @Override
        public CacheCluster build() {
            // The list reference is passed rather than copied, so calling addClusterNode on this
            // builder after build also changes the built cluster.
            return new CacheCluster(clusterName).setNodeList(nodeList).setIsEnabled(isEnabled);
        }
    }

}
