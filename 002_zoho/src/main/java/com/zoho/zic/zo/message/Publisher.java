/*
 * Publishes to a named topic or globally, returning a long directly or through a Future.
 */
package com.zoho.zic.zo.message;

import java.util.concurrent.Future;

public interface Publisher<K>
{
	public long publish(String topic, K message) throws MessageException;
	public long publishGlobal(K message) throws MessageException;
	public Future<Long> publishAsync(String topic, K message);
	public Future<Long> publishAsyncGlobal(K message);
}
