package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;

import java.util.ArrayList;
import java.util.Random;

/**
 * Collections: work on a cell (serving a dish, harvesting, helping a table, a preparation stage) may turn up a
 * collection item (category 70), with the chance appConstants.collectionFindChance (0..1). The find is sent with the
 * event (collectionItemId) and pops out of the cell as a Collection reward; its dialog stores the item.
 */
public class CollectionManager {
    private static CollectionManager instance;
    private final Random random = new Random();

    /**
     * Created on the first call; synchronized, so only one instance is ever made.
     */
    public static synchronized CollectionManager instance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    /**
     * Only these four event types can turn up an item, with one roll per event.
     */
    public void selectCollectibleItem(ChangeEvent event) {
        if (!(event instanceof ChangeEvent.HarvestRestaurantContractCell || event instanceof ChangeEvent.HarvestCell
                || event instanceof ChangeEvent.WaterCell || event instanceof ChangeEvent.PrepareContractCell)) {
            return;
        }
        GameContext gc = GameContext.instance();
        // A chance of 0 never finds anything. A chance of 1 always does, since nextFloat is below
        // 1.
        if (gc.items == null || random.nextFloat() >= gc.appConstants.collectionFindChance) {
            return;
        }
        ArrayList<Item> collectibles = new ArrayList<Item>();
        for (Item item : gc.items.values()) {
            if (item != null && item.isCollection()) {
                collectibles.add(item);
            }
        }
        if (collectibles.isEmpty()) {
            return;
        }
        // Every collection item is equally likely.
        Item found = collectibles.get(random.nextInt(collectibles.size()));
        // This relies on the four accepted event types being CellEvents; the cast throws
        // otherwise.
        ChangeEvent.CellEvent cellEvent = (ChangeEvent.CellEvent) event;
        event.collectionItemId = found.id;
        // The reward pops from the cell's tile: its world units divided by 120, one tile square.
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Collection, found.id,
                new Rect(cellEvent.x / 120f, cellEvent.z / 120f, 1, 1));
    }
}
