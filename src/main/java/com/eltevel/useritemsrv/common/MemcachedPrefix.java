/*
 * Builds memcached keys for a user's item list and deleted-item list: one main key per uid and
 * numbered sub keys per uid and index, each starting with the shared prefix.
 */
package com.eltevel.useritemsrv.common;

public class MemcachedPrefix {

    private static final String prefix = "_useritemservice_";
    
    /**
     * <userId, useritem_keyIndex>
     * 
     * @param uid
     * @return cache key
     */
    public static String userId_userItem(int uid) {
        return prefix + "useritem_keyIndex_" + uid;
    }
    
    /**
     * Example: uid 7 with index 2 gives "_useritemservice_useritem_keyIndex_7_2"; UserItemTools
     * reads index 0 from the main key instead.
     */
    public static String userId_userItem_Sub(int uid, int index) {
        return prefix + "useritem_keyIndex_" + uid + "_" + index;
    }
    
    /**
     * <userId, userdeleteditem_keyIndex>
     * 
     * @param uid
     * @return cache key
     */
    public static String userId_userDeletedItem(int uid) {
        return prefix + "userdeleteditem_keyIndex_" + uid;
    }
    
    public static String userId_userDeletedItem_Sub(int uid, int index) {
        return prefix + "userdeleteditem_keyIndex_" + uid + "_" + index;
    }
    
}
