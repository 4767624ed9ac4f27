/*
 * Stand-in for the maker's BaseClient: loads the settings file that addr names (a path, or a
 * resource on the classpath) and gives one memcached adapter per pool, over the servers listed
 * under "<pool>.servers".
 */
package com.eltevel.utils.client;

import com.whalin.MemCached.SockIOPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class BaseClient {
	private static final Map<String, MemcachedClientAdapter> adapters = new HashMap<String, MemcachedClientAdapter>();
	private final Properties props = new Properties();

	public BaseClient(String addr) {
		try {
			InputStream in = new File(addr).exists() ? new FileInputStream(addr) : BaseClient.class.getClassLoader().getResourceAsStream(addr);
			if (in == null) {
				throw new IllegalArgumentException("no settings file " + addr);
			}
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read settings file " + addr, e);
		}
	}

	public String getPropValue(String key) {
		return props.getProperty(key);
	}

	/**
	 * null where the settings name no servers for the pool.
	 */
	public MemcachedClientAdapter getMemCacheClientAdapter(String poolName) {
		String servers = getPropValue(poolName + ".servers");
		if (StringUtils.isBlank(servers)) {
			return null;
		}
		synchronized (adapters) {
			MemcachedClientAdapter adapter = adapters.get(poolName);
			if (adapter == null) {
				SockIOPool pool = SockIOPool.getInstance(poolName);
				pool.setServers(StringUtils.split(servers, ", "));
				pool.initialize();
				adapter = new MemcachedClientAdapter(poolName);
				adapters.put(poolName, adapter);
			}
			return adapter;
		}
	}
}
