package com.zoho.zic.zo.vo;

import java.util.Objects;

/**
 * Class representing a node slot range
 */
public class NodeRange {

	/**
	 * The name of the cluster to which this range's node belongs to
	 */
	private String clusterName;
	
	/**
	 * The name of the node for which this range is set
	 */
	private String nodeName;
	
	/**
	 * The name of the range
	 */
	private String rangeName;
	
	/**
	 * The starting value of this range
	 */
	private long start;
	
	/**
	 * The end value of this range
	 */
	private long end;
	
	/**
	 * Constructor that sets the required properties of this NodeRange. The rest of the properties
	 * are set by the {@code NodeRangeBuilder}
	 * @param clusterName the name of the cluster
	 * @param nodeName the name of the node
	 * @param rangeName the name of the range
	 */
	private NodeRange(String clusterName, String nodeName, String rangeName) {
		// Start and end are not constructor arguments. They stay 0 until build applies them
		// through the private setters.
		this.clusterName = clusterName;
		this.nodeName = nodeName;
		this.rangeName = rangeName;
	}
	
	/**
	 * Gets the name of the cluster to which this node range belongs to
	 * @return the name of the cluster
	 */
	public String getClusterName() {
		return this.clusterName;
	}
	
	/**
	 * Gets the name of the node to which this node range belongs to
	 * @return the name of the node
	 */
	public String getNodeName() {
		return this.nodeName;
	}
	
	/**
	 * Gets the name of the range
	 * @return the name of the range
	 */
	public String getRangeName() {
		return this.rangeName;
	}
	
	/**
	 * Gets the start value of this node range
	 * @return the start value
	 */
	public long getStart() {
		return this.start;
	}
	
	/**
	 * Sets the start value for this range
	 * @param start the range's start value
	 * @return this NodeRange instance
	 */
	private NodeRange setStart(long start) {
		// Private, so start and end can only come from the builder, and a built NodeRange has no
		// public mutators.
		this.start = start;
		return this;
	}
	
	/**
	 * Gets the end value of this node range
	 * @return the end value
	 */
	public long getEnd() {
		return this.end;
	}
	
	/**
	 * Sets the end value for this range
	 * @param end the range's end value
	 * @return this NodeRange instance
	 */
	private NodeRange setEnd(long end) {
		this.end = end;
		return this;
	}

	/**
	 * Gets a new instance for the NodeRangeBuilder
	 * @return an instance of the NodeRangeBuilder
	 */
	public static RangeNameBuilder newBuilder(String clusterName, String nodeName) {
		// Cluster and node name are fixed here, and the range name is the first step.
		return new NodeRangeBuilder(clusterName, nodeName);
	}
	
	/**
	 * The interface for setting the name of the range in this NodeRange object
	 */
	public interface RangeNameBuilder {
		
		/**
		 * Sets the name of the range in this NodeRange object's builder
		 * @param rangeName the name of the range
		 * @return this StartBuilder
		 */
		public StartBuilder setRangeName(String rangeName);
	}
	
	/**
	 * The interface for setting the start value of a NodeRange
	 */
	public interface StartBuilder {
		
		/**
		 * Sets the start value of this NodeRange in the builder
		 * @param start the start value
		 * @return this EndBuilder
		 */
		public EndBuilder setStart(long start);
	}
	
	/**
	 * The interface for setting the end value of a NodeRange
	 */
	public interface EndBuilder {
		
		/**
		 * Sets the end value of this NodeRange in the builder
		 * @param end the end value
		 * @return this FinalBuilder
		 */
		public FinalBuilder setEnd(long end);
	}
	
	/**
	 * The interface that builds the NodeRange instance
	 */
	public interface FinalBuilder {
		
		/**
		 * Builds the NodeRange instance
		 * @return the instance of NodeRange
		 */
		public NodeRange build();
	}
	
	
	/**
	 * The builder class for NodeRange objects
	 */
	private static class NodeRangeBuilder implements RangeNameBuilder, StartBuilder, EndBuilder, FinalBuilder {

		private String clusterName;
		private String nodeName;
		private String rangeName;
		private long start;
		private long end;
		
		/**
		 * The builder constructor taking in clusterName and nodeName
		 * @param clusterName the name of the cluster
		 * @param nodeName the name of the node
		 */
		private NodeRangeBuilder(String clusterName, String nodeName) {
			this.clusterName = clusterName;
			this.nodeName = nodeName;
		}
		
		@Override
		public NodeRange build() {
			// The chain forces setRangeName, setStart and setEnd before build, so start and end
			// are set explicitly rather than left at the zero default.
			return new NodeRange(this.clusterName, this.nodeName, this.rangeName)
					.setStart(this.start)
					.setEnd(this.end);
		}

		@Override
		public FinalBuilder setEnd(long end) {
			// No check against start: setStart(100) then setEnd(50) builds a range with start 100
			// and end 50 as given.
			this.end = end;
			return this;
		}

		@Override
		public EndBuilder setStart(long start) {
			// Any long is accepted, including negatives.
			this.start = start;
			return this;
		}

		@Override
		public StartBuilder setRangeName(String rangeName) {
			// Only the range name is required, and a null throws NullPointerException. Cluster and
			// node names from newBuilder are not checked.
			Objects.requireNonNull(rangeName);
			this.rangeName = rangeName;
			return this;
		}
	}
}
