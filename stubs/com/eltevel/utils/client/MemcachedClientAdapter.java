/*
 * Stand-in for the maker's memcached adapter: get, getMultiArray and delete are com.whalin's
 * client's own, on the pool named.
 */
package com.eltevel.utils.client;

import com.whalin.MemCached.MemCachedClient;

public class MemcachedClientAdapter extends MemCachedClient {

	public MemcachedClientAdapter(String poolName) {
		super(poolName);
	}
}
