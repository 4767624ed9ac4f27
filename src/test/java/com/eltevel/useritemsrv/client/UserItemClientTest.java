/*
 * Starts UserItemService once, on a free port and generated data, then gives each test a flushed
 * memcached and a fresh client with app "test", so every read begins with a cache miss that the
 * service fills. Assertions compare id lists built by the helpers below. The tests cover units,
 * pages inside and across the 200-item unit boundary, cache deletion, safeCheck, and empty results
 * for a bad uid, a missing app and an unreachable service.
 */
package com.eltevel.useritemsrv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.useritemsrv.common.MemcachedPrefix;
import com.eltevel.useritemsrv.model.ItemSimple;
import com.eltevel.useritemsrv.model.MediaType;
import com.eltevel.useritemsrv.model.UnNormalItem;
import com.eltevel.useritemsrv.model.UserItem;
import com.eltevel.useritemsrv.stub.UserItemService;
import com.eltevel.utils.client.MemcachedClientAdapter;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client against memcached on 127.0.0.1:11211 and the service stand-in, started on data made
 * here: user 7 has normal items 1..410 (every 10th audio), deleted items 1001..1410, processing
 * item 2001 and failed item 2002.
 */
public class UserItemClientTest {
	private static final int UID = 7;
	private static String settings;
	private static MemcachedClientAdapter memcached;
	private UserItemClient client;

	@BeforeClass
	public static void startService() throws IOException {
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 410; i++) {
			// Normal item i gets mediaType 1 when i is a multiple of 10; deleted item 1000+i gets
			// state 3, which UnNormalItemEnum maps to deleted.
			data.append(UID + " " + i + " " + (i % 10 == 0 ? 1 : 0) + " 1 0\n");
			data.append(UID + " " + (1000 + i) + " 0 1 3\n");
		}
		data.append(UID + " 2001 0 1 1\n" + UID + " 2002 0 1 2\n");
		File dataFile = File.createTempFile("useritems", ".txt");
		Files.write(dataFile.toPath(), data.toString().getBytes("UTF-8"));
		// Client and service read the same settings file, so they share the server URL and the
		// memcached pool.
		settings = settings(freePort(), true);
		UserItemService.main(new String[] { dataFile.getPath(), settings });
		// This adapter lets tests flush the cache and read keys directly, beside the client.
		memcached = new UserItemClient(settings).getMemCacheClientAdapter("useritemsrv");
	}

	@Before
	public void setUp() {
		// Without the flush, a key filled by an earlier test would answer the read instead of the
		// service.
		memcached.flushAll();
		client = new UserItemClient(settings);
		client.setApp("test");
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; closing the socket frees it for a later bind,
		// or leaves it with nothing listening.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static String settings(int port, boolean memcached) throws IOException {
		File file = File.createTempFile("useritemsrv", ".properties");
		// Leaving out the servers line makes BaseClient.getMemCacheClientAdapter return null for
		// the pool.
		String text = "server=http://127.0.0.1:" + port + "/\n" + (memcached ? "useritemsrv.servers=127.0.0.1:11211\n" : "");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	/** ids from first down to last */
	private static List<Integer> ids(int first, int last) {
		List<Integer> ids = new ArrayList<Integer>();
		// Empty when first is below last; ids(2001, 2001) is the single list [2001].
		for (int id = first; id >= last; id--) {
			ids.add(id);
		}
		return ids;
	}

	private static List<Integer> iids(List<ItemSimple> items) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ItemSimple item : items) {
			ids.add(item.getIid());
		}
		return ids;
	}

	private static List<Integer> itemIds(List<UnNormalItem> items) {
		List<Integer> ids = new ArrayList<Integer>();
		for (UnNormalItem item : items) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	@Test
	public void userItemUnitsAreFilledByTheServiceOnAMiss() {
		UserItem main = client.getUserItemByOwnerId(UID);
		// 410 items, newest first, at 200 per unit: unit 0 holds 410..211, unit 1 holds 210..11
		// and unit 2 holds 10..1. The main entry therefore lists two sub keys, the first starting
		// at 210.
		assertEquals(ids(410, 211), new ArrayList<Integer>(main.getIids().keySet()));
		assertEquals(2, main.getSubKeys().size());
		assertEquals(210, main.getSubKeys().get(0).getStartId());
		assertEquals(ids(10, 1), new ArrayList<Integer>(client.getUserItemByOwnerId(UID, 2).getIids().keySet()));
	}

	@Test
	public void itemSimplesOfOneUnit() {
		List<ItemSimple> items = client.getItemSimplesByOwnerId(UID, 1);
		assertEquals(ids(210, 11), iids(items));
		// Unit 1 starts at 210, a multiple of 10 and so MediaType.音频; 209 is MediaType.视频, and
		// every generated item has checked 1.
		assertEquals(MediaType.音频.getValue(), items.get(0).getMediaType());
		assertEquals(MediaType.视频.getValue(), items.get(1).getMediaType());
		assertEquals(1, items.get(1).getIsChecked());
		assertEquals(ids(410, 211), iids(client.getItemSimplesByOwnerId(UID)));
	}

	@Test
	public void allItemsAcrossUnits() {
		assertEquals(ids(410, 1), iids(client.getAllItemIdsByOwnerId(UID)));
	}

	@Test
	public void pagesInsideAcrossAndOnTheEdgeOfUnits() {
		// Offset and count index the newest-first list. Offset 10 gives 400..381 inside unit 0.
		// Offset 190 starts at 220 and crosses into unit 1. Offset 180 ends exactly on 211, unit
		// 0's last id. Offset 150 with count 260 takes the remaining 260..1 over all three units.
		assertEquals(ids(400, 381), iids(client.getItemSimplesByOwnerId(UID, 10, 20)));
		assertEquals(ids(220, 201), iids(client.getItemSimplesByOwnerId(UID, 190, 20)));
		assertEquals(ids(230, 211), iids(client.getItemSimplesByOwnerId(UID, 180, 20)));
		assertEquals(ids(260, 1), iids(client.getItemSimplesByOwnerId(UID, 150, 260)));
	}

	@Test
	public void deleteUserItemCacheDropsEveryUnit() {
		// Reading all ids first makes the service write the main entry and both sub-units, so the
		// delete has sub keys to remove.
		client.getAllItemIdsByOwnerId(UID);
		assertTrue(client.deleteUserItemCache(UID));
		assertNull(memcached.get(MemcachedPrefix.userId_userItem(UID)));
		assertNull(memcached.get(MemcachedPrefix.userId_userItem_Sub(UID, 2)));
	}

	@Test
	public void safeCheckNeedsTheMemcachedPool() throws IOException {
		assertTrue(client.safeCheck());
		// Port 1 and no servers line: the settings name no memcached pool, the case this assert
		// covers.
		assertFalse(new UserItemClient(settings(1, false)).safeCheck());
	}

	@Test
	public void processingAndFailedItems() {
		// The service answers these two actions in its response body and writes nothing to
		// memcached for them.
		assertEquals(ids(2001, 2001), itemIds(client.getProcessingItemsByUserId(UID)));
		assertEquals(ids(2002, 2002), itemIds(client.getProcessFailItemsByUserId(UID)));
	}

	@Test
	public void allDeletedItems() {
		// The service writes deleted items 1001..1410 as a main entry and two sub-units, like the
		// normal items.
		assertEquals(ids(1410, 1001), itemIds(client.getAllDeletedItemsByUserId(UID)));
	}

	@Test
	public void deletedPagesInsideAcrossAndOnTheEdgeOfUnits() {
		// The same offsets as the normal pages, with each expected id shifted by 1000.
		assertEquals(ids(1400, 1381), itemIds(client.getDeletedItemsByOwnerId(UID, 10, 20)));
		assertEquals(ids(1220, 1201), itemIds(client.getDeletedItemsByOwnerId(UID, 190, 20)));
		assertEquals(ids(1230, 1211), itemIds(client.getDeletedItemsByOwnerId(UID, 180, 20)));
		assertEquals(ids(1260, 1001), itemIds(client.getDeletedItemsByOwnerId(UID, 150, 260)));
	}

	@Test
	public void negativeUidNoAppAndServiceDownGiveEmptyResults() throws IOException {
		// A negative uid gives an empty list, not an exception.
		assertTrue(client.getAllItemIdsByOwnerId(-1).isEmpty());
		assertTrue(client.getDeletedItemsByOwnerId(-1, 0, 10).isEmpty());
		UserItemClient noApp = new UserItemClient(settings);
		// Without an app the client still returns a UserItem, with an empty iid map rather than
		// null.
		assertTrue(noApp.getUserItemByOwnerId(UID).getIids().isEmpty());
		assertTrue(noApp.getProcessingItemsByUserId(UID).isEmpty());
		// A freshly freed port with nothing listening, so every call to the service fails and each
		// method must fall back to an empty list.
		UserItemClient down = new UserItemClient(settings(freePort(), true));
		down.setApp("test");
		assertTrue(down.getItemSimplesByOwnerId(UID, 0, 10).isEmpty());
		assertTrue(down.getAllDeletedItemsByUserId(UID).isEmpty());
		assertTrue(down.getProcessFailItemsByUserId(UID).isEmpty());
	}
}
