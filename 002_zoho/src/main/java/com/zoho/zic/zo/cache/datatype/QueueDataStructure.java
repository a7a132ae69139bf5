/*
 * Declares a queue data structure type with no operations; unlike the other data structure
 * interfaces, it does not extend BasicOperations.
 */
package com.zoho.zic.zo.cache.datatype;

public interface QueueDataStructure {

}
