package com.eltevel.useritemsrv.model;

import com.eltevel.utils.lang.BaseObject;

/**
 * An item that is processing, failed or deleted; kept as JSON inside UserUnNormalItem.
 */
public class UnNormalItem extends BaseObject<UnNormalItem>
{

    private static final long serialVersionUID = 2385740120476431925L;

    private int               itemId;

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

}
