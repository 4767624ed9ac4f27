/*
 * Maps item states to a string name and an int code, with lookups in either direction that fall
 * back to the NULL constant instead of failing.
 */
package com.eltevel.useritemsrv.model;

/**
 * @Description 视频或者音频的状态
 */
public enum ItemStatus
{
    新增("add", 1), 更新("update", 2), 删除("delete", 3), 恢复("restore", 4), 扫描("scan_add", 5), NULL("NULL",-1);

    private final String name;
    private final int    value;

    private ItemStatus(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Case-sensitive linear scan; a null or unknown name matches nothing and yields NULL, e.g.
     * "scan_add" gives 扫描 but "ADD" gives NULL.
     */
    public static ItemStatus valueOfByName(String name)
    {
        for (ItemStatus itemStatus : ItemStatus.values())
        {
            if (itemStatus.getName().equals(name))
            {
                return itemStatus;
            }
        }
        return ItemStatus.NULL;
    }
    
    public static ItemStatus valueOfByValue(int value)
    {
        for (ItemStatus itemStatus : ItemStatus.values())
        {
            if (itemStatus.getValue() == value)
            {
                return itemStatus;
            }
        }
        return ItemStatus.NULL;
    }

    public String getName()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }
}
