/*
 * Reads a user's item lists and deleted-item lists from memcached in numbered blocks, and calls an
 * HTTP GET when a block is missing. On a miss the code sends only the uid, compares the returned
 * status with Constants.RIGHT_FLAG and then reads the same block from the cache again, so for
 * those lookups the response body serves only as a status. The endpoint path is taken from the
 * name of whichever method called execHttpGet, so renaming a caller changes the URL it hits.
 * setApp must be called before any remote call, because execHttpGet rejects a blank app. The
 * lookup methods catch exceptions, log them and return empty objects or whatever was gathered so
 * far.
 */
package com.eltevel.useritemsrv.client;

import com.eltevel.useritemsrv.common.Constants;
import com.eltevel.useritemsrv.common.UserItemTools;
import com.eltevel.useritemsrv.model.ItemSimple;
import com.eltevel.useritemsrv.model.Result;
import com.eltevel.useritemsrv.model.SubKey;
import com.eltevel.useritemsrv.model.UnNormalItem;
import com.eltevel.useritemsrv.model.UserItem;
import com.eltevel.useritemsrv.model.UserUnNormalItem;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.HTTPLongClient;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UserItemClient extends BaseClient {
	private static final Logger log = Logger.getLogger(UserItemClient.class);
	/**
	 * Charset name handed to every HTTPLongClient request.
	 */
	private static final String DEFAULT_ENCODING = "GBK";
	/**
	 * Used for both the socket and the connect timeout of each request; setTimeout replaces it.
	 */
	private int timeout = 5000;
	// server地址
	private String serverURL = this.getPropValue("server");
	/**
	 * Sent with every request; while it is blank, execHttpGet throws IllegalArgumentException,
	 * which the lookup methods catch and log.
	 */
	private String app;
	/**
	 * Cache adapter shared by every lookup in this client.
	 */
	private MemcachedClientAdapter userItemMemCachedClient = this.getMemCacheClientAdapter("useritemsrv");
	
	public UserItemClient(String addr) {
		super(addr);
	}
	
	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * 根据内容所有者的用户Id获取为用户取所有内容Id
	 * 
	 * @param uid
	 *            用户id
	 * @param index
	 * @return UserItem
	 */
	public UserItem getUserItemByOwnerId(int uid, int index) {
		// A negative uid returns an empty UserItem without touching the cache or the server.
		if (uid < 0) {
			return new UserItem(uid);
		}
		try {
			UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, index, userItemMemCachedClient);
			if (userItem != null) {
				return userItem;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The index is not sent: the server call is per uid, and block index is then read back
			// from the cache.
			params.put("uid", uid);
			// Calls srv/getUserItemByOwnerId.action, because this method is the caller of
			// execHttpGet.
			String jsonResult = execHttpGet(params);
			if (JsonTool.readValue(jsonResult, Result.class).getStatus() == Constants.RIGHT_FLAG) {
				userItem = UserItemTools.getUserItemPartFromCache(uid, index, userItemMemCachedClient);
			}
			// Never returns null; a miss after the server call gives an empty UserItem.
			return userItem != null ? userItem : new UserItem(uid);
		} catch (RuntimeException e) {
			log.error("exception: ", e);
			return new UserItem(uid);
		}
	}
	
	/**
	 * Same flow as the indexed overload, but it reads the cache entry that has no block index.
	 */
	public UserItem getUserItemByOwnerId(int uid) {
		if (uid < 0) {
			return new UserItem(uid);
		}
		try {
			UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, userItemMemCachedClient);
			if (userItem != null) {
				return userItem;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			String jsonResult = execHttpGet(params);
			if (JsonTool.readValue(jsonResult, Result.class).getStatus() == Constants.RIGHT_FLAG) {
				userItem = UserItemTools.getUserItemPartFromCache(uid, userItemMemCachedClient);
			}
			return userItem != null ? userItem : new UserItem(uid);
		} catch (RuntimeException e) {
			log.error("exception: ", e);
			return new UserItem(uid);
		}
	}
	
	/**
	 * On a cache miss it delegates to getUserItemByOwnerId(uid, index), which checks the cache
	 * once more before going to the server.
	 */
	public LinkedList<ItemSimple> getItemSimplesByOwnerId(int uid, int index) {
		if (uid < 0) {
			return new LinkedList<ItemSimple>();
		}
		try {
			UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, index, userItemMemCachedClient);
			if (userItem == null) {
				userItem = getUserItemByOwnerId(uid, index);
			}
			return userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem) : new LinkedList<ItemSimple>();
		} catch (RuntimeException e) {
			log.error("exception: ", e);
			return new LinkedList<ItemSimple>();
		}
	}

	public LinkedList<ItemSimple> getItemSimplesByOwnerId(int uid) {
		if (uid < 0) {
			return new LinkedList<ItemSimple>();
		}
		try {
			UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, userItemMemCachedClient);
			if (userItem == null) {
				userItem = getUserItemByOwnerId(uid);
			}
			return userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem) : new LinkedList<ItemSimple>();
		} catch (RuntimeException e) {
			log.error("exception: ", e);
			return new LinkedList<ItemSimple>();
		}
	}
	
	/**
	 * Starts from the entry that has no index, then for each SubKey it lists fetches that block
	 * through getUserItemByOwnerId(uid, key_index), so every missing block can cost one HTTP call.
	 * If an exception occurs, the items collected so far are returned.
	 */
	public LinkedList<ItemSimple> getAllItemIdsByOwnerId(int uid) {
		if (uid < 0) {
			return new LinkedList<ItemSimple>();
		}
		LinkedList<ItemSimple> itemSimples = new LinkedList<ItemSimple>();
		try {
			UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, userItemMemCachedClient);
			if (userItem == null) {
				userItem = getUserItemByOwnerId(uid);
			}
			List<SubKey> subKeys = userItem.getSubKeys();
			itemSimples.addAll(UserItemTools.buildItemSimplesFromUserItem(userItem));
			if (CollectionUtils.isEmpty(subKeys)) {
				return itemSimples;
			}
			for (SubKey subKey : subKeys) {
				userItem = getUserItemByOwnerId(uid, subKey.getKey_index());
				itemSimples.addAll(userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem) : new LinkedList<ItemSimple>());
			}
		} catch (RuntimeException e) {
			log.error("exception: ", e);
		}
		return itemSimples;
	}

	public LinkedList<ItemSimple> getItemSimplesByOwnerId(int uid, int from, int limit) {
		if (uid < 0) {
			return new LinkedList<ItemSimple>();
		}
		LinkedList<ItemSimple> itemSimples = new LinkedList<ItemSimple>();
		try {
			int to = from + limit;
			// The loop treats the first and last block index from getIndeKeyByLimit specially and
			// takes every block in between whole.
			List<Integer> keys = UserItemTools.getIndeKeyByLimit(from, to);
			int i = 0;
			int first = 0;
			int last = keys.size() - 1;
			for (Integer index : keys) {
				UserItem userItem = UserItemTools.getUserItemPartFromCache(uid, index, userItemMemCachedClient);
				if (userItem == null) {
					userItem = getUserItemByOwnerId(uid, index);
				}
				// The range fits one block, so both ends are reduced modulo the block size; with a
				// block size of 200, from=10 and limit=20 pass 10 and 29.
				if (i == first && i == last) {
					itemSimples.addAll(userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem, from % Constants.单元最大节目数200, to % Constants.单元最大节目数200 - 1)
							: new LinkedList<ItemSimple>());
				} else if (i == first) {
					// First of several blocks: the list starts at from's offset inside the block
					// and runs to the block's end.
					itemSimples.addAll(userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem, from % Constants.单元最大节目数200)
							: new LinkedList<ItemSimple>());
				} else if (i == last) {
					// Last block: the end is the number of items still needed minus one; with
					// limit=100 and 60 already collected it is 39.
					itemSimples.addAll(userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem, 0, limit - itemSimples.size() - 1)
							: new LinkedList<ItemSimple>());
				} else {
					itemSimples.addAll(userItem != null ? UserItemTools.buildItemSimplesFromUserItem(userItem) : new LinkedList<ItemSimple>());
				}
				i++;
			}
		} catch (RuntimeException e) {
			log.error("exception: ", e);
		}
		return itemSimples;
	}

	/**
	 * 删除缓存中useritem
	 * 
	 * @param uid
	 *            用户id
	 * @return
	 */
	public boolean deleteUserItemCache(int uid) {
		// Delegates to UserItemTools and returns its result unchanged.
		return UserItemTools.clearUserItemCache(uid, userItemMemCachedClient);
	}

	/**
	 * 安全检查接口
	 * 将对象最基本的属性装备好，生成实例Client客户端，并不检查数据服务器是否正常
	 * @return
	 */
	public boolean safeCheck() {
		// Looks the adapter up again instead of reading the field, so the result reflects the base
		// class's current lookup.
		MemcachedClientAdapter mc = this.getMemCacheClientAdapter("useritemsrv");
		if (mc == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * get调用
	 * @param params
	 * @return
	 */
	private String execHttpGet(Map<String, Object> params) {
		// Checked before the URL is built, so no request is made without an app.
		if (StringUtils.isBlank(app)) {
			throw new IllegalArgumentException("app参数不可为空");
		}
		StringBuilder buf = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			// Each parameter is appended as "&key=value" using toString, with no URL encoding,
			// after the fixed javaClient and app parameters.
			buf.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		// Stack frame 1 is the method that called execHttpGet; for example, a call from
		// getProcessingItemsByUserId builds serverURL +
		// "srv/getProcessingItemsByUserId.action?...". serverURL is joined directly to "srv/", so
		// it must end with a path separator.
		String url = serverURL + "srv/" + new RuntimeException().getStackTrace()[1].getMethodName() + ".action?javaClient=true&app=" + app
				+ buf.toString();
		// Static setters: the timeouts are reset to this instance's value before each request.
		HTTPLongClient.setSoTimeout(timeout);
		HTTPLongClient.setConnectTimeout(timeout);
		// 通过httpClient获取服务数据
		return HTTPLongClient.getUrlContent(url, true, DEFAULT_ENCODING);
	}
	
	/**
	 * 通过Http post客户端调用服务
	 * @param params
	 * @return
	 */
	private String execHttpPost(HashMap<String, Object> params) {
		if (StringUtils.isBlank(app)) {
			throw new IllegalArgumentException("app参数不可为空");
		}
		// Writes app and javaClient into the caller's map, so that map is modified.
		params.put("app", app);
		params.put("javaClient", true);
		// Named by the calling method just like the GET; here the parameters travel as the POST
		// body, not in a query string.
		String url = serverURL + "srv/" + new RuntimeException().getStackTrace()[1].getMethodName() + ".action";
		HTTPLongClient.setSoTimeout(timeout);
		HTTPLongClient.setConnectTimeout(timeout);
		// 通过httpClient获取服务数据
		return HTTPLongClient.getUrlContent(url, false, params, DEFAULT_ENCODING);
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	

	/**
	 * No cache and no status check: the list is read straight from the response body. This method
	 * and getProcessFailItemsByUserId send the same parameters and differ only in the endpoint
	 * derived from their names. Any Exception, including JSON errors, leaves the empty list in
	 * place.
	 */
	public List<UnNormalItem> getProcessingItemsByUserId(int uid) {
		List<UnNormalItem> result = new ArrayList<UnNormalItem>();
		if (uid < 0) {
			return result;
		}
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			String jsonResult = execHttpGet(params);
			result = JsonTool.readValue(jsonResult, Result.class).getUnNormalItemListEx();
		} catch(Exception e) {
			log.error("exception: uid=" + uid, e);
		}
		return result;
	}
	
	public List<UnNormalItem> getProcessFailItemsByUserId(int uid) {
		List<UnNormalItem> result = new ArrayList<UnNormalItem>();
		if (uid < 0) {
			return result;
		}
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			String jsonResult = execHttpGet(params);
			result = JsonTool.readValue(jsonResult, Result.class).getUnNormalItemListEx();
		} catch (Exception e) {
			log.error("exception: uid=" + uid, e);
		}

		return result;
	}
	
	/**
	 * Reads deleted block 0 from the cache, or fills it through the server on a miss. It then adds
	 * the item values of that block and of each block listed in its SubKeys.
	 */
	public List<UnNormalItem> getAllDeletedItemsByUserId(int uid) {
		List<UnNormalItem> allDeletedItems = new LinkedList<UnNormalItem>();
		if (uid < 0) {
			return allDeletedItems;
		}
		try {
			UserUnNormalItem userItem = UserItemTools.getUserDeletedItemPartFromCache(uid, 0, userItemMemCachedClient);
			if (userItem == null) {
				userItem = fillUserDeletedItemByOwnerId(uid);
			}
			if (userItem == null) { // 未删除视频或出错
				return allDeletedItems;
			}
			allDeletedItems.addAll(userItem.getItems().values());
			List<SubKey> subKeys = userItem.getSubKeys();
			if (CollectionUtils.isNotEmpty(subKeys)) {
				for (SubKey subKey : subKeys) {
					// Sub-blocks are read only from the cache; a missing one is skipped and not
					// requested from the server.
					UserUnNormalItem subItem = UserItemTools.getUserDeletedItemPartFromCache(uid, subKey.getKey_index(), userItemMemCachedClient);
					if (subItem == null) { // 未删除视频或出错
						continue;
					}
					allDeletedItems.addAll(subItem.getItems().values());
				}
			}
		} catch (RuntimeException e) {
			log.error("exception: ", e);
		}
		return allDeletedItems;
	}
	
	/**
     * 调用服务填充缓存后读取第0块
     * 
     * @param uid
     * @return
     */
    private UserUnNormalItem fillUserDeletedItemByOwnerId(int uid) {
        // Both overloads share this name, so both call srv/fillUserDeletedItemByOwnerId.action.
        // Unlike the item lookups, this returns null on failure instead of an empty object.
        UserUnNormalItem userItem = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", uid);
            String jsonResult = execHttpGet(params);
            if (JsonTool.readValue(jsonResult, Result.class).getStatus() == Constants.RIGHT_FLAG) {
            	userItem = UserItemTools.getUserDeletedItemPartFromCache(uid, 0, userItemMemCachedClient);
            }
        } catch (RuntimeException e) {
            log.error("exception: ", e);
        }
        return userItem;
    }
	
	/**
	 * Paged deleted items built per block, like the item-range overload, but the end values passed
	 * here are one higher: buildUnNormalItem gets to%B where the item version passes to%B - 1.
	 */
	public LinkedList<UnNormalItem> getDeletedItemsByOwnerId(int uid, int from, int limit) {
		LinkedList<UnNormalItem> deletedItems = new LinkedList<UnNormalItem>();
		if (uid < 0) {
			return deletedItems;
		}
		try {
			int to = from + limit;
			List<Integer> keys = UserItemTools.getIndeKeyByLimit(from, to);
			int i = 0;
			int last = keys.size() - 1;
			for (Integer index : keys) {
				UserUnNormalItem userItem = UserItemTools.getUserDeletedItemPartFromCache(uid, index, userItemMemCachedClient);
				if (userItem == null) {
					userItem = fillUserDeletedItemByOwnerId(uid, index);
				}
				if (i == 0 && i == last) {
					// With a block size of 200, from=10 and limit=20 pass 10 and 30.
					deletedItems.addAll(userItem != null ? UserItemTools.buildUnNormalItem(userItem, from % Constants.单元最大节目数200, to % Constants.单元最大节目数200) : new LinkedList<UnNormalItem>());
				} else if (i == 0) {
					// First of several blocks: from's offset up to the block size.
					deletedItems.addAll(userItem != null? UserItemTools.buildUnNormalItem(userItem, from % Constants.单元最大节目数200, Constants.单元最大节目数200) : new LinkedList<UnNormalItem>());
				} else if (i == last) {
					// Last block: the end is the count still needed; with limit=100 and 60 already
					// collected it is 40.
					deletedItems.addAll(userItem != null ? UserItemTools.buildUnNormalItem(userItem, 0, limit - deletedItems.size()) : new LinkedList<UnNormalItem>());
				} else {
					deletedItems.addAll(userItem != null ? UserItemTools.buildUnNormalItem(userItem, 0, Constants.单元最大节目数200) : new LinkedList<UnNormalItem>());
				}
				i++;
			}
		} catch (RuntimeException e) {
			log.error("exception: uid=" + uid, e);
		}
		return deletedItems;
	}

	private UserUnNormalItem fillUserDeletedItemByOwnerId(int uid, int index) {
		UserUnNormalItem userItem = null;
		if (uid < 0) {
			return userItem;
		}
		try {
			// Re-checks the cache even though getDeletedItemsByOwnerId has just missed it; a
			// second miss is logged at info level and then sent to the server.
			userItem = UserItemTools.getUserDeletedItemPartFromCache(uid, index, userItemMemCachedClient);
			if (userItem != null) {
				return userItem;
			}
			if (log.isInfoEnabled()) {
				log.info("getUserDeletedItemByOwnerId not hit cache, useId=" + uid);
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			String jsonResult = execHttpGet(params);
			if (JsonTool.readValue(jsonResult, Result.class).getStatus() == Constants.RIGHT_FLAG) {
				userItem = UserItemTools.getUserDeletedItemPartFromCache(uid, index, userItemMemCachedClient);
			}
		} catch (RuntimeException e) {
			log.error("exception: uid" + uid, e);
		}
		return userItem;
	}
}
