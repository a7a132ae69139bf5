package com.zoho.zic.za;

/**
 * Marker interface for component implementation classes.
 */
public interface ZICNode
{
}
