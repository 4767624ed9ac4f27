/*
 * Stand-in for the old memcached client's package: com.whalin's client, on the pool named.
 */
package com.danga.MemCached;

public class MemCachedClient extends com.whalin.MemCached.MemCachedClient {

	public MemCachedClient(String poolName) {
		super(poolName);
	}
}
