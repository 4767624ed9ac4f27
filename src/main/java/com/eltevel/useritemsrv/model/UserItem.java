/*
 * Collects one user's item ids with their checked flags, a separate ordered set of those ids that
 * are audio, and a list of sub keys, and converts the whole object to and from JSON. Items arrive
 * one at a time through addIid or in bulk by merging another UserItem with addSubUserItem. The uid
 * is left out of the JSON, so callers must set it again after readValue.
 */
package com.eltevel.useritemsrv.model;

import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.lang.BaseObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * UserItem 对象，包含上传修改记录List, 上传修改记录数，以及sub key的list
 */
public class UserItem extends BaseObject<UserItem>
{

    private static final long            serialVersionUID = 1375646228943513089L;

    private static final Logger          log              = Logger.getLogger(UserItem.class);

    private static final String          NULL             = "NULL";

    private int                          uid;
    /**
     * Maps each iid to its isChecked value, keeping insertion order.
     */
    private LinkedHashMap<Integer, Integer>          iids;
    /**
     * Holds only iids whose media type code resolves to 音频.
     */
    private LinkedHashSet<Integer>       iids_au;
    private List<SubKey>                 subKeys;

    public UserItem()
    {
        this.iids = new LinkedHashMap<Integer, Integer>();
        iids_au = new LinkedHashSet<Integer>();
        subKeys = new LinkedList<SubKey>();
    }

    public UserItem(int uid)
    {
        this.iids = new LinkedHashMap<Integer, Integer>();
        iids_au = new LinkedHashSet<Integer>();
        subKeys = new LinkedList<SubKey>();
        this.uid = uid;
    }

    public String toJson()
    {
        return JsonTool.writeValueAsString(this);
    }

    /**
     * A blank string or the literal "NULL" yields null instead of a parse attempt.
     */
    public static UserItem readValue(String json)
    {

        if (StringUtils.isBlank(json) || NULL.equals(json))
        {
            return null;
        }

        return JsonTool.readValue(json, UserItem.class);
    }

    /**
     * Excluded from JSON so the derived count is not written as a property of its own.
     */
    @JsonIgnore
    public int getIidSize()
    {
        return iids.size();
    }

    /**
     * Mixes uid into the base hash with a 31 multiplier, in line with equals, which also requires
     * equal uids.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + uid;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserItem other = (UserItem) obj;
        if (uid != other.uid)
            return false;
        return true;
    }

    @JsonIgnore
    public int getUid()
    {
        return uid;
    }

    @JsonIgnore
    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public LinkedHashSet<Integer> getIids_au()
    {
        return iids_au;
    }

    public void setIids_au(LinkedHashSet<Integer> iids_au)
    {
        this.iids_au = iids_au;
    }

    public List<SubKey> getSubKeys()
    {
        return subKeys;
    }

    public void setSubKeys(List<SubKey> subKeys)
    {
        this.subKeys = subKeys;
    }

    public LinkedHashMap<Integer, Integer> getIids()
    {
        return iids;
    }

    public void setIids(LinkedHashMap<Integer, Integer> iids)
    {
        this.iids = iids;
    }

    public void addSubKey(SubKey subKey)
    {
        subKeys.add(subKey);
    }

    public void addIid(ItemSimple isi)
    {

        // A repeated iid overwrites its checked flag but keeps its first position in the map.
        iids.put(isi.getIid(), isi.getIsChecked());

        // Code 1 resolves to 音频; any unknown code resolves to NULL and is not added to the audio
        // set.
        if (MediaType.音频 == MediaType.valueOfByValue(isi.getMediaType()))
        {
            iids_au.add(isi.getIid());
        }
    }

    /**
     * On a shared iid the sub item's flag wins; sub keys are not merged.
     */
    public void addSubUserItem(UserItem subUserItem)
    {
        iids.putAll(subUserItem.getIids());
        iids_au.addAll(subUserItem.getIids_au());
    }

    private static UserItem getTest(int uid)
    {
        UserItem userItem = new UserItem(uid);
        userItem.getIids().put(123456789, 1);
        userItem.getIids().put(223456789, 2);
        return userItem;

    }

    /**
     * Round-trips a sample for user 45; the reread object has uid 0 because uid is not in the
     * JSON.
     */
    public static void main(String[] args)
    {
        UserItem example = UserItem.getTest(45);
        System.out.println("model: " + example);
        String json = example.toJson();
        System.out.println("json: " + json);
        example = UserItem.readValue(json);
        System.out.println("model: " + example);

    }
}
