/*
 * Looks up a market category by its numeric id in the shared GameContext.categorySlots map, whose
 * keys are strings.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.HashMap;

/** A market category (GameContext.categorySlots, keyed by id). */
public class CategorySlot extends ModelObject {
    public int id;
    public String iconImagePath;

    public CategorySlot() {
    }

    public static CategorySlot loadById(int id) {
        HashMap<String, CategorySlot> slots = GameContext.instance().categorySlots;
        // Returns null while the category map is not yet set.
        if (slots == null) {
            return null;
        }
        CategorySlot slot = slots.get(String.valueOf(id));
        // When no entry sits under the id's string key, every value is scanned for a matching id
        // field.
        if (slot == null) {
            for (CategorySlot s : slots.values()) {
                if (s != null && s.id == id) {
                    return s;
                }
            }
        }
        return slot;
    }
}
