/*
 * Reads, rebuilds and clears a user's cached item list and deleted-item list in memcached. Each
 * list is a main entry under the per-user main key plus optional parts under numbered sub keys,
 * and only the main entry's SubKey list records which parts exist, so readers and clearers fetch
 * the main entry first. Index 0 stands for the main key. Position helpers cut lists into
 * ItemSimple or UnNormalItem pages and map item positions to part indexes in units of 200 items.
 */
package com.eltevel.useritemsrv.common;

import com.danga.MemCached.MemCachedClient;
import com.eltevel.useritemsrv.model.ItemSimple;
import com.eltevel.useritemsrv.model.MediaType;
import com.eltevel.useritemsrv.model.SubKey;
import com.eltevel.useritemsrv.model.UnNormalItem;
import com.eltevel.useritemsrv.model.UserItem;
import com.eltevel.useritemsrv.model.UserUnNormalItem;
import com.eltevel.utils.client.MemcachedClientAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserItemTools {

	private static final Logger logger = Logger.getLogger(UserItemTools.class);
	
    /**
     * 从UserItem中获得开头的ItemSimple
     *
     * @param userItem
     * @return
     */
    public static LinkedList<ItemSimple> buildItemSimplesFromUserItem(UserItem userItem) {
        // The default range is positions 0 to 199 inclusive, one 200-item unit.
        return buildItemSimplesFromUserItem(userItem, 0, Constants.单元最大节目数200 - 1);
    }
    
    public static LinkedList<ItemSimple> buildItemSimplesFromUserItem(UserItem userItem, int from) {
        return buildItemSimplesFromUserItem(userItem, from, Constants.单元最大节目数200 - 1);
    }
    
    /**
     * 从UserItem中获得指定个数的ItemSimple
     * 
     * @param userItem
     * @param from
     * @param to
     * @return
     */
    public static LinkedList<ItemSimple> buildItemSimplesFromUserItem(UserItem userItem, int from, int to) {
        
        LinkedList<ItemSimple> itemSimples = new LinkedList<ItemSimple>();
	
        LinkedHashMap<Integer, Integer> iids = userItem.getIids();
        LinkedHashSet<Integer> iids_au = userItem.getIids_au();
        // Starting at -1 makes the pre-increment yield the 0-based position of each entry; from
        // and to are both inclusive, so (200, 399) returns positions 200 through 399.
        int count = -1;   // 这里是为了跳过前面录像
        for (Map.Entry<Integer, Integer> iid: iids.entrySet()) {
        	++count;
            
            if (count < from) {
                continue;
            }
            if (count > to) {
                break;
            }
            
            int key = iid.getKey();
            
            ItemSimple itemSimple = new ItemSimple();
            itemSimple.setIid(key);
            // The map value becomes the checked flag; ids that are also in iids_au are marked
            // audio, all others video.
            itemSimple.setIsChecked(iid.getValue());
            if (iids_au.contains(key)) {
            	itemSimple.setMediaType(MediaType.音频.getValue());
            } else {
            	itemSimple.setMediaType(MediaType.视频.getValue());
            }
            
            itemSimples.add(itemSimple);
        }
        
        return itemSimples;
    }
    
    /**
     * 计算在指定范围内，包含的key
     * @param from
     * @param to
     * @return
     */
    public static List<Integer> getIndeKeyByLimit(int from, int to) {
		List<Integer> keys = new LinkedList<Integer>();
		// Example (1000, 1500): getIndex gives 5 and 7, so the keys are [5, 6, 7]. When from is
		// greater than to, only the first index is returned.
		int firstIndex = getIndex(from);
		int lastIndex = getIndex(to);
		
		if (firstIndex > lastIndex) {
			keys.add(firstIndex);
			return keys;
		}
		
		for (int i = firstIndex; i <= lastIndex; ++i) {
			keys.add(i);
		}
		return keys;
	}
    
    /**
     * @param from index, start with 0.
     * @return key
     */
    private static int getIndex(int from) {
    	// Counts the full 200-item units before position from, which is from / 200 for from >= 0:
    	// 199 gives 0, 200 gives 1, and a negative from gives 0.
    	int index = 0;
    	for (int i = Constants.单元最大节目数200; i < from + 1; i += Constants.单元最大节目数200) {
    		++index;
    	}
    	return index;
	}
    
    public static void main(String[] args) {
		// Prints 5, 6 and 7.
		List<Integer> keys = getIndeKeyByLimit(1000, 1500);
		
		for (Integer key : keys)
			System.out.println(key);
	}
    
    /**
     * 找到某 itemId 所在的 subKey
     * @param subKeys
     * @param iid
     * @return
     */
    public static Integer findSubKeyByItemId(List<SubKey> subKeys, int iid) {
    	SubKey subKey = getSubKeyByItemId(subKeys, iid);
    	if (subKey == null)
    		return 0; // 默认放在主key
    	return subKey.getKey_index();
    }
    
    /**
     * 找到某 itemId 所在的 subKey
     * @param subKeys
     * @param iid
     * @return
     */
    public static SubKey getSubKeyByItemId(List<SubKey> subKeys, int iid) {
    	// Returns the first SubKey in list order whose startId is at least iid and whose endId is
    	// at most iid, or null when none matches.
    	for (SubKey subKey : subKeys) {
    		if (subKey.getStartId() >= iid && subKey.getEndId() <= iid) {
    			return subKey;
    		}
    	}
    	return null;
    }
    
    /**
     * 从缓存中获取用户收藏单元的主key部分
     * @param uid
     * @param useritemXmemcachedClient
     * @return
     */
    public static UserItem getUserItemPartFromCache(int uid, MemcachedClientAdapter useritemXmemcachedClient) {
    	return getUserItemPartFromCache(uid, 0, useritemXmemcachedClient);
    }
    
    public static UserItem getUserItemPartFromCache(int uid, int index, MemcachedClientAdapter useritemXmemcachedClient) {
    	// Index 0 reads the main entry and any other index reads that numbered part; readValue
    	// parses the cached string.
    	if (index == 0) {
    		return UserItem.readValue((String) useritemXmemcachedClient
    				.get(MemcachedPrefix.userId_userItem(uid)));
    	}
    	return UserItem.readValue((String) useritemXmemcachedClient
    			.get(MemcachedPrefix.userId_userItem_Sub(uid, index)));
    }
    
    public static UserItem getUserItemFromCache(int uid, MemcachedClientAdapter useritemXmemcachedClient) {
        // Parts are found only through the main entry's SubKey list and fetched in one multi-get;
        // parts missing from the cache are skipped, so the merged result can be incomplete without
        // notice.
        UserItem userItem = UserItem.readValue((String) useritemXmemcachedClient
                .get(MemcachedPrefix.userId_userItem(uid)));
        if (userItem == null) {
            return null;
        }
    
        List<SubKey> subKeys = userItem.getSubKeys();
        if (subKeys.isEmpty()) {
            return userItem;
        }
        
        String[] keys = new String[subKeys.size()];
        int i = 0;
    
        for (SubKey subKey: subKeys) {
            keys[i++] = MemcachedPrefix.userId_userItem_Sub(uid, subKey.getKey_index());
        }
    
        Object[] objs = useritemXmemcachedClient.getMultiArray(keys);
        for (Object obj: objs) {
            if (obj != null) {
                UserItem subUserItem= UserItem.readValue((String) obj);
                userItem.addSubUserItem(subUserItem);
            }
        }
        
        return userItem;
    }
    
    public static boolean clearUserItemCache(int uid, MemCachedClient useritemMemcachedClient, MemcachedClientAdapter useritemXmemcachedClient) {
        String key = MemcachedPrefix.userId_userItem(uid);
        try {
            // The main entry must be read before it is deleted, since its SubKey list is the only
            // record of which part keys exist. Each key is deleted from both clients. With no main
            // entry nothing is deleted and true is returned. A RuntimeException is logged and
            // returns false, and deletions already made stay done.
            UserItem userItem = UserItem.readValue((String) useritemXmemcachedClient.get(key));
            if (userItem == null) {
                return true;
            }
            List<SubKey> subKeys = userItem.getSubKeys();
            useritemXmemcachedClient.delete(key);
            useritemMemcachedClient.delete(key);
            if (subKeys.isEmpty()) {
                return true;
            }
            for (SubKey subKey: subKeys) {
                useritemXmemcachedClient.delete(MemcachedPrefix.userId_userItem_Sub(uid, subKey.getKey_index()));
                useritemMemcachedClient.delete(MemcachedPrefix.userId_userItem_Sub(uid, subKey.getKey_index()));
            }
            
            return true;
        } catch (RuntimeException e) {
        	logger.error("exception: ", e);
            return false;
        }
    }
    
    public static boolean clearUserItemCache(int uid, MemcachedClientAdapter useritemXmemcachedClient) {
        String key = MemcachedPrefix.userId_userItem(uid);
        try {
            // Same sequence as the two-client overload, but using only the adapter.
            UserItem userItem = UserItem.readValue((String) useritemXmemcachedClient.get(key));
            if (userItem == null) {
                return true;
            }
            List<SubKey> subKeys = userItem.getSubKeys();
            useritemXmemcachedClient.delete(key);
            if (subKeys.isEmpty()) {
                return true;
            }
            for (SubKey subKey: subKeys) {
                useritemXmemcachedClient.delete(MemcachedPrefix.userId_userItem_Sub(uid, subKey.getKey_index()));
            }
            
            return true;
        } catch (RuntimeException e) {
        	logger.error("exception: ", e);
            return false;
        }
    }
    
    public static boolean clearUserDeletedItemCache(int uid, MemCachedClient useritemMemcachedClient, MemcachedClientAdapter useritemXmemcachedClient) {
        String key = MemcachedPrefix.userId_userDeletedItem(uid);
        try {
            // Deleted-item counterpart of clearUserItemCache, with the same read-before-delete
            // order and the same return values.
            UserUnNormalItem userUnNormalItem = UserUnNormalItem.readValue((String) useritemXmemcachedClient.get(key));
            if (userUnNormalItem == null) {
                return true;
            }
            
            List<SubKey> subKeys = userUnNormalItem.getSubKeys();
            useritemXmemcachedClient.delete(key);
            useritemMemcachedClient.delete(key);
            if (subKeys.isEmpty()) {
                return true;
            }

            for (SubKey subKey: subKeys) {
                useritemXmemcachedClient.delete(MemcachedPrefix.userId_userDeletedItem_Sub(uid, subKey.getKey_index()));
                useritemMemcachedClient.delete(MemcachedPrefix.userId_userDeletedItem_Sub(uid, subKey.getKey_index()));
            }
            
            return true;
        } catch (RuntimeException e) {
        	logger.error("exception: uid="+uid, e);
            return false;
        }
    }
    
    public static UserUnNormalItem getUserDeletedItemPartFromCache(int uid, int index, MemcachedClientAdapter useritemXmemcachedClient) {
    	// Index 0 reads the main deleted-item entry and any other index reads that numbered part.
    	if (index == 0)
    		return UserUnNormalItem.readValue((String) useritemXmemcachedClient
    				.get(MemcachedPrefix.userId_userDeletedItem(uid)));
    	return UserUnNormalItem.readValue((String) useritemXmemcachedClient
				.get(MemcachedPrefix.userId_userDeletedItem_Sub(uid, index)));
    }
    
    public static LinkedList<UnNormalItem> buildUnNormalItem(UserUnNormalItem userUnNormalItem, int from, int to) {
    	LinkedList<UnNormalItem> unNormalItems = new LinkedList<UnNormalItem>();

    	LinkedHashMap<Integer, UnNormalItem> items = userUnNormalItem.getItems();

    	Iterator<UnNormalItem> iter = items.values().iterator();
    	UnNormalItem unNormalItem;
    	int index = 0;
    	while (iter.hasNext()) {
    		unNormalItem = iter.next();
    		
    		// Here to is exclusive, unlike in buildItemSimplesFromUserItem: (0, 20) keeps the
    		// first 20 items. The loop walks every entry and does not stop once it is past to.
    		if (index >= from && index < to) {
    			unNormalItems.add(unNormalItem);
    		}
			++index;
    	}
    	return unNormalItems;
    }
}
