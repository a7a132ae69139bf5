package com.zoho.zic.zo.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;

import org.junit.Test;

public class StartTest {

	@Test
	public void valueIsStoredAndReadThroughTheHostConfiguredPool() throws Exception {
		RedisKeyValueStore store = RedisKeyValueStore.getInstance(RedisTestSupport.onePool("startpool", 1), "TestSvc");
		store.setValue(new CacheKey("start:key"), "hello");
		assertEquals("hello", store.getValueAsString(new CacheKey("start:key")));
	}

	@Test
	public void poolWithoutConfigurationFailsWithC102() {
		try {
			RedisKeyValueStore.getInstance("nosuchpool", "TestSvc").getValueAsString(new CacheKey("k"));
			fail();
		} catch (CacheException e) {
			assertEquals("C102", e.getCode().getErrorCode());
		}
	}
}
