package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A stack of one item in the player's storage (GameContext.storedItems, keyed by item id). */
public class UserItem extends ModelObject {
    public int itemId;
    public int count;
    /** Name of the friend who sent it, when it came as a gift. */
    public String giftName;
    public int lastStoredTime;

    public UserItem() {
    }

    /** Sorts a list holding UserItems, most recently stored first; other entries keep their place after them. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void sortByLastStoredTime(List items) {
        Collections.sort(items, new Comparator<Object>() {
            public int compare(Object lhs, Object rhs) {
                int l = lhs instanceof UserItem ? ((UserItem) lhs).lastStoredTime : Integer.MIN_VALUE;
                int r = rhs instanceof UserItem ? ((UserItem) rhs).lastStoredTime : Integer.MIN_VALUE;
                return l < r ? 1 : (l == r ? 0 : -1);
            }
        });
    }
}
