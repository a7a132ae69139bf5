/*
 * Describes one cache node of a cluster: its name, host and port, node type, properties, optional
 * auth data and the key ranges it owns. Instances come only from a staged builder whose interfaces
 * force the order node name, ip, port, node type, props, auth, then any number of ranges before
 * build. The cluster name is fixed when newBuilder is called; node name, ip and type are
 * null-checked and a negative port is rejected. build copies the collected values through private
 * chained setters, handing over the builder's range list itself.
 */
package com.zoho.zic.za.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * Value object for ZICache node
 */
public class ClusterNode {
    private String clusterName;
    private String nodeName;
    private String ip;
    /**
     * Stays null when the builder received null auth, so callers of getAuthData must handle that.
     */
    private AuthData auth = null;
    private int port;
    private String nodeType;
    /**
     * May be null, since the builder's setProps performs no check.
     */
    private Properties props;
    private List<NodeRange> rangeList = new ArrayList<>();

    private ClusterNode(String clusterName, String nodeName) {
        this.clusterName = clusterName;
        this.nodeName = nodeName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getIp() {
        return ip;
    }

    private ClusterNode setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public int getPort() {
        return port;
    }

    private ClusterNode setPort(int port) {
        this.port = port;
        return this;
    }

    public String getNodeType() {
        return nodeType;
    }

    private ClusterNode setNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }

    public Properties getProps() {
        return props;
    }

    private ClusterNode setProps(Properties props) {
        this.props = props;
        return this;
    }

    /**
     * Returns the same list the builder filled, not a copy.
     */
    public List<NodeRange> getRangeList() {
        return rangeList;
    }

    private ClusterNode setRangeList(List<NodeRange> rangeList) {
        this.rangeList = rangeList;
        return this;
    }

    public AuthData getAuthData() {
        return auth;
    }

    private ClusterNode setAuth(AuthData auth) {
        this.auth = auth;
        return this;
    }

    /**
     * The cluster name given here is not null-checked, unlike the node name, ip and type.
     */
    public static NodeNameBuilder newBuilder(String clusterName) {
        return new ClusterNodeBuilder(clusterName);
    }

    public interface NodeNameBuilder {
        IpBuilder setNodeName(String nodeName);
    }

    public interface IpBuilder {
        PortBuilder setIp(String ip);
    }

    public interface PortBuilder {
        NodeTypeBuilder setPort(int port);
    }

    public interface NodeTypeBuilder {
        PropsBuilder setNodeType(String nodeType);
    }

    public interface PropsBuilder {
        AuthBuilder setProps(Properties props);
    }

    public interface AuthBuilder {
        RangeBuilder setAuth(AuthData auth);
    }

    public interface RangeBuilder {
        RangeBuilder addNodeRange(NodeRange nodeRange);
        ClusterNode build();
    }

    /**
     * One mutable object serves every stage; each setter stores its value and returns this typed
     * as the next stage.
     */
    private static class ClusterNodeBuilder implements NodeNameBuilder, IpBuilder, PortBuilder, NodeTypeBuilder, RangeBuilder, PropsBuilder, AuthBuilder {
        private String clusterName;
        private String nodeName;
        private String ip;
        private int port;
        private AuthData auth;
        private String nodeType;
        private Properties props;
        private List<NodeRange> rangeList = new ArrayList<>();

        private ClusterNodeBuilder(String clusterName) {
            this.clusterName = clusterName;
        }

        @Override
        public IpBuilder setNodeName(String name) {
            Objects.requireNonNull(name);
            this.nodeName = name;
            return this;
        }

        @Override
        public PortBuilder setIp(String ip) {
            Objects.requireNonNull(ip);
            this.ip = ip;
            return this;
        }

        @Override
        public NodeTypeBuilder setPort(int port) {
            // Passing null to requireNonNull is how a negative port is rejected, by throwing
            // NullPointerException: setPort(-1) fails while setPort(0) and setPort(6379) pass, and
            // no upper bound is enforced.
            if (port < 0) Objects.requireNonNull(null);
            this.port = port;
            return this;
        }

        @Override
        public PropsBuilder setNodeType(String type) {
            Objects.requireNonNull(type);
            this.nodeType = type;
            return this;
        }

        @Override
        public AuthBuilder setProps(Properties props) {
            this.props = props;
            return this;
        }

        @Override
        public RangeBuilder setAuth(AuthData auth) {
            this.auth = auth;
            return this;
        }

        @Override
        public RangeBuilder addNodeRange(NodeRange nodeRange) {
            // Null ranges and repeated ranges are appended unchanged, so a null from a failed
            // range conversion in ZICBuilderUtil ends up in this list.
            this.rangeList.add(nodeRange);
            return this;
        }

        @Override
        public ClusterNode build() {
            // Each chained setter only assigns one field, so their order here does not matter.
            return new ClusterNode(clusterName, nodeName)
                    .setIp(ip)
                    .setPort(port)
                    .setNodeType(nodeType)
                    .setProps(props)
                    .setRangeList(rangeList)
                    .setAuth(auth);
        }
    }
}
