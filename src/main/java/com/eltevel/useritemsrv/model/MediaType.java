package com.eltevel.useritemsrv.model;

public enum MediaType
{
    视频("vi", 0), 音频("au", 1), NULL("NULL", -1);

    private final String name;
    private final int    value;

    private MediaType(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Unlike ItemStatus, case is ignored here, so "VI" and "vi" both give 视频. A null or unknown
     * name gives NULL.
     */
    public static MediaType valueOfByName(String appName)
    {
        for (MediaType appType : MediaType.values())
        {
            if (appType.getName().equalsIgnoreCase(appName))
            {
                return appType;
            }
        }
        return MediaType.NULL;
    }
    
    /**
     * 0 is 视频 and 1 is 音频. An int field left unset (0) therefore reads as 视频, not NULL.
     */
    public static MediaType valueOfByValue(int value)
    {
        for (MediaType appType : MediaType.values())
        {
            if (appType.getValue() == value)
            {
                return appType;
            }
        }
        return MediaType.NULL;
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
