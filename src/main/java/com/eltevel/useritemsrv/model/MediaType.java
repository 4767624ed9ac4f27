/*
 * Maps the two media kinds to a short name and an int code; UserItem turns an item's int code into
 * a constant here to spot audio items.
 */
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
     * Unlike ItemStatus, the match ignores case, so "AU" gives 音频; null or unknown names give
     * NULL.
     */
    public static MediaType valueOfByName(String name)
    {
        for (MediaType mediaType : MediaType.values())
        {
            if (mediaType.getName().equalsIgnoreCase(name))
            {
                return mediaType;
            }
        }
        return MediaType.NULL;
    }
    
    public static MediaType valueOfByValue(int value)
    {
        for (MediaType mediaType : MediaType.values())
        {
            if (mediaType.getValue() == value)
            {
                return mediaType;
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
