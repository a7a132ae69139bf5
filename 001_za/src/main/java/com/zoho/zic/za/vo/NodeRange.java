/*
 * Records one named range of a cluster node as a start and end pair of longs, tagged with its
 * cluster and node names. The two names come from newBuilder, and the staged builder then demands
 * range name, start and end in that order before build. Only the range name is null-checked; start
 * and end are stored as given, with no check relating one to the other.
 */
package com.zoho.zic.za.vo;

import java.util.Objects;

/**
 * Value object for ZICache range
 */
public class NodeRange {
    private String clusterName;
    private String nodeName;

    private String rangeName;
    /**
     * Zero unless set; the builder's stages always set both, and from ZICBuilderUtil a missing
     * JSON value arrives as 0 through optLong.
     */
    private long start;
    private long end;

    private NodeRange(String clusterName, String nodeName, String rangeName) {
        this.clusterName = clusterName;
        this.nodeName = nodeName;
        this.rangeName = rangeName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getRangeName() {
        return rangeName;
    }

    public long getStart() {
        return start;
    }

    private NodeRange setStart(long start) {
        this.start = start;
        return this;
    }

    public long getEnd() {
        return end;
    }

    private NodeRange setEnd(long end) {
        this.end = end;
        return this;
    }

    /**
     * Neither name is checked for null here.
     */
    public static RangeNameBuilder newBuilder(String clusterName, String nodeName) {
        return new NodeRangeBuilder(clusterName, nodeName);
    }

    public interface RangeNameBuilder {
        StartBuilder setRangeName(String rangeName);
    }

    public interface StartBuilder {
        EndBuilder setStart(long start);
    }

    public interface EndBuilder {
        FinalBuilder setEnd(long end);
    }

    public interface FinalBuilder {
        NodeRange build();
    }

    /**
     * The methods appear in reverse stage order, but the interface each returns still forces range
     * name, start, end, then build.
     */
    private static class NodeRangeBuilder implements RangeNameBuilder, StartBuilder, EndBuilder, FinalBuilder {
        private String clusterName;
        private String nodeName;
        private String rangeName;
        private long start;
        private long end;

        private NodeRangeBuilder(String clusterName, String nodeName) {
            this.clusterName = clusterName;
            this.nodeName = nodeName;
        }

        @Override
        public NodeRange build() {
            // Start and end are applied after construction through private setters, so callers
            // cannot change a built range.
            return new NodeRange(clusterName, nodeName, rangeName)
                    .setStart(start)
                    .setEnd(end);
        }

        @Override
        public FinalBuilder setEnd(long end) {
            this.end = end;
            return this;
        }

        @Override
        public EndBuilder setStart(long start) {
            this.start = start;
            return this;
        }

        @Override
        public StartBuilder setRangeName(String name) {
            Objects.requireNonNull(name);
            this.rangeName = name;
            return this;
        }
    }

}
