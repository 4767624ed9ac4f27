package com.eltevel.useritemsrv.model;

import com.eltevel.utils.lang.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's JSON answer: status (Constants.RIGHT_FLAG when done) and, for the processing and
 * failed actions, the items in that state.
 */
public class Result extends BaseObject<Result>
{

    private static final long  serialVersionUID = -6290741734617359213L;

    private int                status;
    private List<UnNormalItem> unNormalItemListEx = new ArrayList<UnNormalItem>();

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public List<UnNormalItem> getUnNormalItemListEx()
    {
        return unNormalItemListEx;
    }

    public void setUnNormalItemListEx(List<UnNormalItem> unNormalItemListEx)
    {
        this.unNormalItemListEx = unNormalItemListEx;
    }

}
