package com.zoho.zic.za.cache.entity;

import java.util.Iterator;

/**
 * Iterates the values of one cached structure; returned by the datatype interfaces.
 */
public interface CacheIterator<T> extends Iterator<T> {
}
