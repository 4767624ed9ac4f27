/*
 * Exercises UserItemTools against memcached entries written here by hand for user 8. The main
 * UserItem holds 9 and 8 with one sub key, its sub-unit holds 7 and 6, and deleted entries have
 * the same shape. Each test starts from a flushed cache. Other tests give the range helpers
 * in-memory UserItem and UserUnNormalItem objects and check ids, media types and which sub key or
 * unit index an id or position falls in.
 */
package com.eltevel.useritemsrv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.danga.MemCached.MemCachedClient;
import com.eltevel.useritemsrv.model.ItemSimple;
import com.eltevel.useritemsrv.model.MediaType;
import com.eltevel.useritemsrv.model.SubKey;
import com.eltevel.useritemsrv.model.UnNormalItem;
import com.eltevel.useritemsrv.model.UserItem;
import com.eltevel.useritemsrv.model.UserUnNormalItem;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.MemcachedClientAdapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The cache helpers, against memcached on 127.0.0.1:11211 through the shipped settings.
 */
public class UserItemToolsTest {
	private static final int UID = 8;
	private MemcachedClientAdapter memcached;

	@Before
	public void setUp() {
		memcached = new BaseClient("useritemsrv.properties").getMemCacheClientAdapter("useritemsrv");
		// The flush keeps keys left by other runs or test classes from changing what the helpers
		// find.
		memcached.flushAll();
	}

	private static UserItem userItem(int... iids) {
		UserItem userItem = new UserItem();
		for (int iid : iids) {
			ItemSimple itemSimple = new ItemSimple();
			itemSimple.setIid(iid);
			// Even iids get MediaType.音频 and odd ones MediaType.视频, so getIids_au should list the
			// even ids.
			itemSimple.setMediaType(iid % 2 == 0 ? MediaType.音频.getValue() : MediaType.视频.getValue());
			userItem.addIid(itemSimple);
		}
		return userItem;
	}

	private static UserUnNormalItem userUnNormalItem(int... itemIds) {
		UserUnNormalItem userUnNormalItem = new UserUnNormalItem();
		for (int itemId : itemIds) {
			UnNormalItem item = new UnNormalItem();
			item.setItemId(itemId);
			userUnNormalItem.addItem(item);
		}
		return userUnNormalItem;
	}

	private void storeUserItem() {
		UserItem main = userItem(9, 8);
		// SubKey(1, 7, 6) names index 1 covering 7 down to 6, the ids written to the sub-unit key
		// below.
		main.addSubKey(new SubKey(1, 7, 6));
		memcached.set(MemcachedPrefix.userId_userItem(UID), main.toJson());
		memcached.set(MemcachedPrefix.userId_userItem_Sub(UID, 1), userItem(7, 6).toJson());
	}

	@Test
	public void getUserItemFromCacheMergesAllUnits() {
		storeUserItem();
		// Merging keeps main-entry order first, then the sub-unit, giving 9, 8, 7, 6 and the even
		// ids 8, 6 for MediaType.音频. A uid with no main entry gives null.
		UserItem userItem = UserItemTools.getUserItemFromCache(UID, memcached);
		assertEquals(Arrays.asList(9, 8, 7, 6), new LinkedList<Integer>(userItem.getIids().keySet()));
		assertEquals(Arrays.asList(8, 6), new LinkedList<Integer>(userItem.getIids_au()));
		assertNull(UserItemTools.getUserItemFromCache(UID + 1, memcached));
	}

	@Test
	public void clearCachesDropMainAndSubKeys() {
		storeUserItem();
		// Clearing must remove the main key and each sub key it lists.
		assertTrue(UserItemTools.clearUserItemCache(UID, memcached));
		assertNull(memcached.get(MemcachedPrefix.userId_userItem(UID)));
		assertNull(memcached.get(MemcachedPrefix.userId_userItem_Sub(UID, 1)));

		storeUserItem();
		UserUnNormalItem deleted = userUnNormalItem(5);
		deleted.addSubKey(new SubKey(1, 4, 4));
		memcached.set(MemcachedPrefix.userId_userDeletedItem(UID), deleted.toJson());
		memcached.set(MemcachedPrefix.userId_userDeletedItem_Sub(UID, 1), userUnNormalItem(4).toJson());
		// A second client on the same pool name, passed with the adapter to the three-argument
		// overloads.
		MemCachedClient old = new MemCachedClient("useritemsrv");
		assertTrue(UserItemTools.clearUserItemCache(UID, old, memcached));
		assertTrue(UserItemTools.clearUserDeletedItemCache(UID, old, memcached));
		assertNull(memcached.get(MemcachedPrefix.userId_userItem_Sub(UID, 1)));
		assertNull(memcached.get(MemcachedPrefix.userId_userDeletedItem(UID)));
		assertNull(memcached.get(MemcachedPrefix.userId_userDeletedItem_Sub(UID, 1)));
	}

	@Test
	public void subKeyOfAnItemIsFoundInItsRange() {
		List<SubKey> subKeys = Arrays.asList(new SubKey(1, 400, 201), new SubKey(2, 200, 1));
		// 200 ends unit 2's range 200..1 and 400 starts unit 1's, so both ends count. 401 lies in
		// no range, so findSubKeyByItemId gives 0; for 0, getSubKeyByItemId gives null.
		assertEquals(Integer.valueOf(2), UserItemTools.findSubKeyByItemId(subKeys, 200));
		assertEquals(1, UserItemTools.getSubKeyByItemId(subKeys, 400).getKey_index());
		assertEquals(Integer.valueOf(0), UserItemTools.findSubKeyByItemId(subKeys, 401));
		assertNull(UserItemTools.getSubKeyByItemId(subKeys, 0));
	}

	@Test
	public void indexKeysOfARange() {
		// With 200 positions a unit and both ends inclusive, 10..30 lies in unit 0, 199..200
		// straddles units 0 and 1, and 200..799 covers units 1, 2 and 3.
		assertEquals(Arrays.asList(0), UserItemTools.getIndeKeyByLimit(10, 30));
		assertEquals(Arrays.asList(0, 1), UserItemTools.getIndeKeyByLimit(199, 200));
		assertEquals(Arrays.asList(1, 2, 3), UserItemTools.getIndeKeyByLimit(200, 799));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, then restored in finally even if main throws.
		System.setOut(new PrintStream(buf));
		try {
			UserItemTools.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(Arrays.asList("5", "6", "7"), Arrays.asList(buf.toString().trim().split("\\s+")));
	}

	@Test
	public void buildItemsByRange() {
		UserItem userItem = userItem(5, 4, 3, 2, 1);
		List<ItemSimple> all = UserItemTools.buildItemSimplesFromUserItem(userItem);
		assertEquals(5, all.size());
		assertEquals(MediaType.音频.getValue(), all.get(1).getMediaType());
		assertEquals(MediaType.视频.getValue(), all.get(0).getMediaType());
		// Position 2 of 5, 4, 3, 2, 1 is iid 3; this overload returns a LinkedList, hence
		// getFirst.
		assertEquals(3, UserItemTools.buildItemSimplesFromUserItem(userItem, 2).getFirst().getIid());
		// Here both positions count, so 1..2 gives 4, 3. buildUnNormalItem leaves out its end
		// position, so 1..3 also gives 4, 3 and a size of 2.
		List<ItemSimple> inclusive = UserItemTools.buildItemSimplesFromUserItem(userItem, 1, 2);
		assertEquals(Arrays.asList(4, 3), Arrays.asList(inclusive.get(0).getIid(), inclusive.get(1).getIid()));
		List<UnNormalItem> exclusive = UserItemTools.buildUnNormalItem(userUnNormalItem(5, 4, 3, 2, 1), 1, 3);
		assertEquals(Arrays.asList(4, 3), Arrays.asList(exclusive.get(0).getItemId(), exclusive.get(1).getItemId()));
		assertEquals(2, exclusive.size());
	}
}
