/*
 * Checks the model types on their own. For UserItem it checks the iid map and MediaType.音频 list,
 * merging a sub-unit, JSON round trips and equality, and what main prints. UserUnNormalItem gets
 * the same round trip. ItemStatus, MediaType and UnNormalItemEnum lookups by name and value must
 * fall back to NULL.
 */
package com.eltevel.useritemsrv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class ModelTest {

	private static ItemSimple itemSimple(int iid, MediaType mediaType, int isChecked) {
		ItemSimple itemSimple = new ItemSimple();
		itemSimple.setIid(iid);
		itemSimple.setMediaType(mediaType.getValue());
		itemSimple.setIsChecked(isChecked);
		return itemSimple;
	}

	@Test
	public void userItemJsonRoundTripAndEquality() {
		UserItem userItem = new UserItem(45);
		userItem.addIid(itemSimple(3, MediaType.音频, 1));
		userItem.addIid(itemSimple(2, MediaType.视频, 0));
		// Adding iid 3 again keeps its first position, but its map value becomes the later item's
		// 0; 3 also stays in the MediaType.音频 list from the first add.
		userItem.addIid(itemSimple(3, MediaType.视频, 0));
		userItem.addSubKey(new SubKey(1, 1, 1));
		assertEquals(Arrays.asList(3, 2), new LinkedList<Integer>(userItem.getIids().keySet()));
		assertEquals(Integer.valueOf(0), userItem.getIids().get(3));
		assertEquals(Arrays.asList(3), new LinkedList<Integer>(userItem.getIids_au()));

		UserItem read = UserItem.readValue(userItem.toJson());
		// The uid does not come back from the JSON, so the copy has uid 0 and is unequal until it
		// is set to 45.
		assertFalse(userItem.equals(read));
		read.setUid(45);
		assertEquals(userItem, read);
		assertEquals(userItem.hashCode(), read.hashCode());
		// The literal "NULL" and a blank string both read as null.
		assertNull(UserItem.readValue("NULL"));
		assertNull(UserItem.readValue(" "));

		UserItem sub = new UserItem();
		sub.addIid(itemSimple(1, MediaType.音频, 1));
		sub.addSubKey(new SubKey(2));
		// The sub-unit's iids and MediaType.音频 ids are appended after the existing ones, but only
		// the receiver's single sub key remains.
		userItem.addSubUserItem(sub);
		assertEquals(Arrays.asList(3, 2, 1), new LinkedList<Integer>(userItem.getIids().keySet()));
		assertEquals(Arrays.asList(3, 1), new LinkedList<Integer>(userItem.getIids_au()));
		assertEquals(1, userItem.getSubKeys().size());
	}

	@Test
	public void userUnNormalItemJsonRoundTrip() {
		UserUnNormalItem userUnNormalItem = new UserUnNormalItem();
		UnNormalItem item = new UnNormalItem();
		item.setItemId(9);
		userUnNormalItem.addItem(item);
		userUnNormalItem.addSubKey(new SubKey(1, 8, 7));
		UserUnNormalItem read = UserUnNormalItem.readValue(userUnNormalItem.toJson());
		assertEquals(userUnNormalItem, read);
		// Items are keyed by their item id.
		assertEquals(9, read.getItems().get(9).getItemId());
		assertNull(UserUnNormalItem.readValue("NULL"));
		assertNull(UserUnNormalItem.readValue(""));
	}

	@Test
	public void userItemMainPrintsTheModelItsJsonAndTheModelReadBack() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			UserItem.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\n");
		assertEquals(3, lines.length);
		// main prints three lines: the model, its JSON, and the model read back from that JSON,
		// with uid 0.
		assertTrue(lines[0].contains("123456789=1, 223456789=2"));
		assertTrue(lines[1].startsWith("json: {\"iids\":{\"123456789\":1,\"223456789\":2}"));
		assertTrue(lines[2].contains("uid=0,iids={123456789=1, 223456789=2}"));
	}

	@Test
	public void enumLookUps() {
		assertEquals(ItemStatus.删除, ItemStatus.valueOfByName("delete"));
		// ItemStatus name lookup is case-sensitive; MediaType matches the name "AU", and null
		// gives NULL.
		assertEquals(ItemStatus.NULL, ItemStatus.valueOfByName("DELETE"));
		assertEquals(ItemStatus.扫描, ItemStatus.valueOfByValue(5));
		assertEquals(ItemStatus.NULL, ItemStatus.valueOfByValue(9));
		assertEquals(MediaType.音频, MediaType.valueOfByName("AU"));
		assertEquals(MediaType.NULL, MediaType.valueOfByName(null));
		assertEquals(MediaType.视频, MediaType.valueOfByValue(0));
		assertEquals(MediaType.NULL, MediaType.valueOfByValue(2));
		assertTrue(UnNormalItemEnum.value2Obj(1).isProcessing());
		assertTrue(UnNormalItemEnum.value2Obj(2).isProcessFail());
		assertTrue(UnNormalItemEnum.value2Obj(3).isDeleted());
		assertEquals(UnNormalItemEnum.NULL, UnNormalItemEnum.value2Obj(null));
		assertEquals(UnNormalItemEnum.NULL, UnNormalItemEnum.value2Obj(7));
	}
}
