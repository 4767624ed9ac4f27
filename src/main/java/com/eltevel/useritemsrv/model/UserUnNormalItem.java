/*
 * Collects one user's abnormal items keyed by each item's id, in insertion order, plus a list of
 * sub keys, and converts the object to and from JSON. It follows the same pattern as UserItem: uid
 * is excluded from the JSON, a blank or "NULL" string reads back as null, and equality and hashing
 * add the uid to the base class result.
 */
package com.eltevel.useritemsrv.model;

import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.lang.BaseObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

public class UserUnNormalItem extends BaseObject<UserUnNormalItem> {

	private static final long serialVersionUID = 4907638165112228142L;

	private static final String NULL = "NULL";
	private int uid;
	private LinkedHashMap<Integer, UnNormalItem> items;
	private List<SubKey> subKeys;

	public UserUnNormalItem() {
		this.items = new LinkedHashMap<Integer, UnNormalItem>();
		subKeys = new LinkedList<SubKey>();
	}

	public UserUnNormalItem(int uid) {
		this.items = new LinkedHashMap<Integer, UnNormalItem>();
		subKeys = new LinkedList<SubKey>();
		this.uid = uid;
	}

	public String toJson() {
		return JsonTool.writeValueAsString(this);
	}

	public static UserUnNormalItem readValue(String json) {

		if (StringUtils.isBlank(json) || NULL.equals(json)) {
			return null;
		}

		return JsonTool.readValue(json,
				UserUnNormalItem.class);
	}

	/**
	 * Ignored by JSON so the count is not serialized as an extra property.
	 */
	@JsonIgnore
	public int getItemsSize() {
		return items.size();
	}

	@JsonIgnore
	public int getUid() {
		return uid;
	}

	@JsonIgnore
	public void setUid(int uid) {
		this.uid = uid;
	}

	public List<SubKey> getSubKeys() {
		return subKeys;
	}

	public void setSubKeys(List<SubKey> subKeys) {
		this.subKeys = subKeys;
	}

	public LinkedHashMap<Integer, UnNormalItem> getItems() {
		return items;
	}

	public void setItems(LinkedHashMap<Integer, UnNormalItem> items) {
		this.items = items;
	}

	public void addSubKey(SubKey subKey) {
		subKeys.add(subKey);
	}

	/**
	 * An item whose id is already present replaces the old entry while keeping its original
	 * position.
	 */
	public void addItem(UnNormalItem unNormalItem) {
		items.put(unNormalItem.getItemId(), unNormalItem);
	}

	/**
	 * Same scheme as UserItem: 31 times the base hash plus uid.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + uid;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserUnNormalItem other = (UserUnNormalItem) obj;
		if (uid != other.uid)
			return false;
		return true;
	}

}
