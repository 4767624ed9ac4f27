/*
 * Lists the abnormal item states, each with an int id and a text description, and turns stored ids
 * back into constants through a map built once when the enum loads.
 */
package com.eltevel.useritemsrv.model;

import java.util.HashMap;
import java.util.Map;

public enum UnNormalItemEnum
{
    PROCESSING(1, "处理中"), PROCESS_FAIL(2, "处理失败"), DELETED(3, "已删除"), NULL(-1, "未知");

    private int                                   id;
    private String                                desc;

    private static final Map<Integer, UnNormalItemEnum> map = new HashMap<Integer, UnNormalItemEnum>();

    /**
     * Runs after all constants exist, so values() returns all four and each id, including NULL's
     * -1, becomes a key.
     */
    static
    {
        for (UnNormalItemEnum instance : UnNormalItemEnum.values())
        {
            map.put(instance.getId(), instance);
        }
    }

    private UnNormalItemEnum(int id, String desc)
    {
        this.id = id;
        this.desc = desc;
    }

    /**
     * HashMap lookup; null or an unregistered id falls back to NULL, e.g. 3 gives DELETED while 7
     * gives NULL.
     */
    public static UnNormalItemEnum value2Obj(Integer intValue)
    {

        UnNormalItemEnum instance = map.get(intValue);
        return instance == null ? NULL : instance;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public boolean isDeleted()
    {
        return this == UnNormalItemEnum.DELETED;
    }

    public boolean isProcessFail()
    {
        return this == UnNormalItemEnum.PROCESS_FAIL;
    }

    public boolean isProcessing()
    {
        return this == UnNormalItemEnum.PROCESSING;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }
}
