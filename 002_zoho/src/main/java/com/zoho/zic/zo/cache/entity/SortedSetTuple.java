/*
 * Holds one element with its score as a fixed pair; two tuples are equal when their elements are
 * equal and their scores are both null or equal.
 */
package com.zoho.zic.zo.cache.entity;

import java.util.Objects;

public class SortedSetTuple {
	private String element;
	private Double score;
	public SortedSetTuple(String element,Double score) {
		this.element=element;
		this.score=score;
	}
	@Override
	public int hashCode() 
	{
		// Hashes the "element-score" text, so equal tuples hash alike; element "a" with score 1.5
		// hashes "a-1.5".
		return this.toString().hashCode();
	}
	@Override
	public boolean equals(final Object obj) 
	{
		if (obj == null) 
			return false;
		if (obj == this) 
			return true;
		if (!(obj instanceof SortedSetTuple)) 
			return false;

		SortedSetTuple rhs = ((SortedSetTuple)obj);
		return (this.element.equals(rhs.element)) && (Objects.equals(this.score, rhs.score));
	}
	public String getElement() {
		if(null!=element)
			return element;
		else return null;
	}
	public Double getScore() {
		return score;
	}
	
	@Override
	public String toString() {
		return element+"-"+score;
	}
}
