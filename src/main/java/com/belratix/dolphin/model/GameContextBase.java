/*
 * Holds the client's game state as public fields, which server change maps fill in by reflection
 * through mergeChanges, plus the logic that works on that state. It tracks the current board type
 * and maps it to the home or foreign board. It turns client clock time into server time using the
 * two timestamps kept in userInfo. Change events are versioned from userInfo, drained into one
 * semicolon-joined string by getChangeEvents and pruned against the server's version by
 * validateChangeEvents. It also keeps lazily created maps, a one-shot queue of tasks posted once
 * loading ends, and accessors that read appConstants.
 */
package com.belratix.dolphin.model;

import android.os.Handler;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameContextBase extends RootGameContext {
    public StormHashMap quests;

    public StormHashMap expansions;
    public StormHashMap driveStarData;

    public StormHashMap zooRatings;
    public StormHashMap appResources;

    /**
     * The home board, which currentBoard() returns for the Home type.
     */
    public Board board;

    public LoginInfo loginInfo;
    
    public ArrayList<Object> groupInvites;
    public ArrayList<Object> suggestedGroupInvites;
    public ArrayList<Object> receivedGifts;
    public ArrayList<Object> contractCategories;

    /**
     * Pending change events. The list object is the lock in addChangeEvent, getChangeEvents,
     * resetChangeEvents and validateChangeEvents, so replacing it with a new list would break that
     * locking.
     */
    public ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();
    public ArrayList<Object> bankSchedule;

    /**
     * Supplies the clock timestamps, the change-event version and the level used below. now(),
     * addChangeEvent and userAchievements() read it without a null check, so it must be set before
     * they run.
     */
    public volatile UserInfo userInfo;

    public StormHashMap islandOverviews;
    public StormHashMap visitedIslandOverviews;
    public StormHashMap breedingSlotsSchedule;
    public StormHashMap breedingUnlockCostArray;
    public StormHashMap crossBreedingUnlockCostArray;
    public Object currentIsland;
    public Object currentUserIsland;
    public ArrayList<Ensemble> ensembles;
    public StormHashMap energySchedule;
    public StormHashMap ensemblePartFrequencies;
    public StormHashMap factorySchedule;
    public StormHashMap healthSchedule;
    public ArrayList<Object> levelSchedule;
    
    public String groupMarker;
    
    public ArrayList<Object> microTappableRewardInfo;
    public UserAchievement userAchievements;
    public HashMap<String, Achievement> achievements;
    public StormHashMap spriteGroupTypes;
    
    public ArrayList<StormHashMap> tutorialData;
    public ArrayList<GameAppDescription> availableGameApps;
    
    public Quest tutorialQuest;
    public StormHashMap selectSpriteGroupTypeIds;
    public String serverReferenceTime;
    public int lastSimulationTime;
    public ArrayList<Object> giftCategories;
    public HashMap<String, GiftItem> giftItems;
    public ArrayList<Object> karmaList;
    
    public ArrayList<Object> mandatoryNotices;
    public ArrayList<DisplayNotice> optionalNotices;
    public StormHashMap hotTip;

    public ArrayList<StormHashMap> groupMembers;

    public HashMap<String, ArrayList<ItemMastery>> itemMastery;
    
    public StormHashMap userAnimals;
    public StormHashMap foreignUserAnimals;
    public ProfileInfo foreignProfileInfo;
    
    /**
     * Built by crossBreedingParents() on first call and then kept; it is rebuilt only after being
     * set back to null.
     */
    protected StormHashMap crossBreedingParents;
    
    public StormHashMap crossBreedingInfos;

    public StormHashMap cashRedemptionSchedule;
    public HashMap<String, Object> catalogs;
    
    public HashMap<String, CategorySlot> categorySlots;
    public ArrayList<AvatarMarketTab> avatarMarketTabs;
    public ArrayList<MarketTab> marketTabs;
    
    public HashMap<String, CategorySlot> cachedCategorySlots;
    public HashMap<Integer, Item> cachedItems;
    public StormHashMap cachedQuests;
    public HashMap<String, UserEnsembleMastery> userEnsembleMastery;
    public StormHashMap userSlots;
    public String cachedSystemDataVersion;
    
    public int isHighEndDevice;
    
    public String systemDataVersion;
    
    /**
     * Read through boardType() and changed through setBoardType, which also updates the new
     * board's cells.
     */
    protected CurrentBoardType boardType;

    public ArrayList<ProductInfo> androidMarketProductInfos;

    public ArrayList<Integer> saleItems;
    public StormHashMap offerItems;
    public StormHashMap androidPointPackages;
    
    public HashMap<String, UserItemMastery> userItemMastery;
    public HashMap<String, Object> userAttractions;

    /**
     * Returned by currentBoard() for both the Foreign and Rival types.
     */
    public Board foreignBoard;
    
    public HashMap<String, Object> djSets;
    public HashMap<String, UserItem> storedItems;
    public StormHashMap userPens;
    /**
     * Keyed by numeric item id. setItems rebuilds it from a map with string keys, and mergeChanges
     * sets it to null when the server sends "[empty]".
     */
    public HashMap<Integer, Item> items;
    public ArrayList<Object> appleStoreProductIds;
    
    /**
     * Home gives board, Foreign and Rival both give foreignBoard, and RpgArea, Arena, any other
     * type or a null type give null.
     */
    public Board currentBoard()
    {
        if (boardType == CurrentBoardType.Home)
        {
            return board;
        }
        else if (boardType == CurrentBoardType.RpgArea ||
                 boardType == CurrentBoardType.Arena)
        {
            return null;
        }
        else if (boardType == CurrentBoardType.Foreign)
        {
            return foreignBoard;
        }
        else if (boardType == CurrentBoardType.Rival)
        {
            return foreignBoard;
        }
        else
        {
            return null;
        }
    }

    public CurrentBoardType boardType()
    {
        return boardType;
    }
    
    /**
     * The type is stored before currentBoard() is called so that the lookup uses the new type. For
     * a type with no board, such as Arena, the cell update is skipped.
     */
    public void setBoardType(CurrentBoardType theBoardType)
    {
        boardType = theBoardType;
        Board board = currentBoard();

        if (board != null)
        {
            board.setCellsToBoardType(boardType);
        }
    }
    
    public boolean isCurrentBoardForeign() {
        
        return boardType == CurrentBoardType.Foreign;
    }

    public boolean isCurrentBoardHome() {
        
        return boardType == CurrentBoardType.Home;
    }
    
    public boolean isCurrentBoardRpgArea() {
        return boardType == CurrentBoardType.RpgArea;
    }

    public boolean isCurrentBoardRival() {
        
        return boardType == CurrentBoardType.Rival;
    }
    
    public boolean isCurrentBoardArena() {
        
        return boardType == CurrentBoardType.Arena;
    }
    
    /**
     * Server time in whole seconds: the client seconds that have passed since userInfo.clientTime,
     * added to userInfo.serverTime. For example, clientTime 1000, serverTime 5000 and a current
     * client time of 1030 give 5030.
     */
    public int now() {
        int clientTime = (int) (System.currentTimeMillis() / 1000);
        return clientTime - userInfo.clientTime + userInfo.serverTime;
    }

    /**
     * Uses the same offset as now() but keeps fractions. For example, 1030.25 client seconds with
     * the timestamps above give 5030.25.
     */
    public double nowAsDouble() {
        double clientTime = System.currentTimeMillis() / 1000.0;
        return clientTime - userInfo.clientTime + userInfo.serverTime;
    }
    
    @Override
    public boolean hasChangeEvents() {
        return !changeEvents.isEmpty();
    }
    
    public int getNumberOfChangeEvents() {
        return changeEvents.size();
    }
    
    /**
     * Under the lock, each event gets the next version and userInfo records it, so versions rise
     * by one per event. For example, a changeEventVersion of 7 stamps the event with 8 and stores
     * 8.
     */
    public void addChangeEvent(ChangeEvent event) {
        synchronized(changeEvents) {
            // A change event must be assigned a version that is greater than the current change event version.
            int version = userInfo.changeEventVersion+1;
            event.version = version;
            userInfo.changeEventVersion = version;
            
            changeEvents.add(event);
        }
        
        // collections framework
        if (appConstants.isCollectionEnabled &&
            userInfo.getLevel() >= 4) {
           // Runs outside the lock and only when collections are enabled and the player is at
           // level 4 or above.
           CollectionManager.instance().selectCollectibleItem(event);
        }
    }
    
    /**
     * Drains the queue. Each event is written as its csv() followed by a comma and its collection
     * item id, and events are joined by semicolons, as in "a,1;b,2". The list is cleared under the
     * same lock as the read, so an event added meanwhile is neither lost nor sent twice. An empty
     * queue gives an empty string.
     */
    public String getChangeEvents() {
        StringBuilder changes = new StringBuilder(1000);
        synchronized(changeEvents) {
            if (changeEvents.size() > 0) {
                for(ChangeEvent ce : changeEvents) {
                    if (changes.length() > 0) {
                        changes.append(";");
                    }
                    changes.append(ce.csv());
                    changes.append("," + ce.collectionItemId);
                }
                changeEvents.clear();
            }
        }
        return changes.toString();
    }
    
    /**
     * Drops pending events without sending them; the versions they were given stay recorded in
     * userInfo.
     */
    public void resetChangeEvents() {
        synchronized(changeEvents) {
            changeEvents.clear();
        }
    }
    
    /**
     * The list is refilled in place instead of being replaced, because the list object is the lock
     * the other change-event methods use. For example, with a server version of 10, events at
     * versions 0, 9 and 11 leave 0 and 11.
     */
    public void validateChangeEvents() {
        if (userInfo != null) {
            ArrayList<ChangeEvent> oldChangeEvents = changeEvents;
        
            synchronized (oldChangeEvents) {
                int version = userInfo.changeEventVersion;
        
                // Drop change events already committed on the server; keep unversioned
                // and newer ones.
                ArrayList<ChangeEvent> keptChangeEvents = new ArrayList<ChangeEvent>(oldChangeEvents.size());
            
                synchronized (keptChangeEvents) {
                    for(ChangeEvent ce : oldChangeEvents) {
                        if (ce.version == 0 || ce.version > version) {
                            keptChangeEvents.add(ce);
                        }
                    }
                }
                oldChangeEvents.clear();
                oldChangeEvents.addAll(keptChangeEvents);
            }
        }
    }
    
    /**
     * Creates an empty map on first use so callers never get null. setStoredItems may still store
     * null, and the next call replaces it.
     */
    public HashMap<String, UserItem> storedItems() {
        if (storedItems == null) {
            storedItems = new HashMap<String, UserItem>();
        }
        return storedItems;
    }

    public void setStoredItems(HashMap<String, UserItem> si) {
        storedItems = si;
    }

    /**
     * Uses the same lazy creation as storedItems(), so it never returns null.
     */
    public HashMap<String, UserItemMastery> userItemMastery() {
        if (userItemMastery == null) {
            userItemMastery = new HashMap<String, UserItemMastery>();
        }
        return userItemMastery;
    }

    public HashMap<String, Object> userAttractions() {
        if (userAttractions == null) {
            userAttractions = new HashMap<String, Object>();
        }
        return userAttractions;
    }
    
    /**
     * Uses the same lazy creation, giving an empty list before the server sends any sale items.
     */
    public ArrayList<Integer> saleItems() {
        if (saleItems == null) {
            saleItems = new ArrayList<Integer>();
        }
        return saleItems;
    }

    /**
     * Applies a server change map key by key. Each key names a public field of the runtime class,
     * found by reflection, so fields declared in subclasses are reached too. Errors are logged per
     * key and the loop moves on to the next key.
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void mergeChanges(StormHashMap changes) {
        
        Class klass = this.getClass();
        Iterator iter = changes.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object newValue = changes.get(key);

            // items is handled on its own because the server sends it as a map with string keys,
            // which setItems converts to Integer keys. A value of any other type is ignored.
            if (key.equals("items")) {
                if ("[empty]".equals(newValue)) {
                    items = null;
                } else  if (newValue.getClass() == StormHashMap.class) {
                    setItems((StormHashMap)newValue);
                }
                continue;
            }
            
            Field f = null;

            try {
                // getField finds only public fields, including inherited ones. A protected field
                // such as boardType or crossBreedingParents throws NoSuchFieldException and is
                // skipped.
                f = klass.getField(key);
                
                Class<?> fieldClass = f.getType();

                if (f != null) {
					if ("[empty]".equals(newValue)) {
					    // server uses "[empty]" to indicate we should reset this
					    // field to null.
					    f.set(this, null);
					    // Timestamp bookkeeping for the key is removed on a reset and updated on
					    // every other assignment.
					    removeTimestampForKey(key);
					} else {
					    // An explicit JSON null clears the field.
					    if (newValue == JSONObject.NULL) {
					        f.set(this, null);
					    } else if (newValue == null || newValue.toString().equals("null")) {
					        // A "null" string carries no type, so fall back to an empty instance.
					        f.set(this, fieldClass.newInstance());
					    } else {
					    	// String fields take the value's string form, so a number sent by the
					    	// server can fill a String field. Other values are set as they are,
					    	// and a type mismatch throws IllegalArgumentException, which is logged
					    	// below.
					    	if (fieldClass == String.class) {
					    		f.set(this, newValue.toString());
					    	} else {
					    		f.set(this, newValue);
					    	}
					    }
					    updateTimestampForKey(key);                        
					}
                }
            } catch (InstantiationException e) {
    			// Reached when the field type has no usable no-argument constructor, such as a
    			// primitive or an interface, after the server sent null or "null".
    			Log.e("Storm8", "unable to instantiate default empty constructor of type " + f.getType().toString() + " for " + key);
			} catch (SecurityException e) {
                Log.e("Storm8", "", e);
            } catch (NoSuchFieldException e) {
                // Unknown keys are only logged at debug level, so new server fields do not stop
                // the merge.
                Log.d("Storm8", "need to add " + key + " into GameContext : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e("Storm8", "wrong value type for " + key + "[" + f.getType().toString() + "]: " + String.valueOf(newValue.getClass()));
            } catch (IllegalAccessException e) {
                Log.e("Storm8", "", e);
            }
        }
    }
    
    /**
     * Once this is true, enqueueTask drops new tasks and processTaskQueue does nothing.
     */
    private boolean hasLoaded = false;
    private List<Runnable> taskQueue = new ArrayList<Runnable>();

    /**
     * Tasks are only collected before loading ends; afterwards they are discarded, not run.
     */
    public void enqueueTask(Runnable r) {
        if (!hasLoaded) {
            if (taskQueue == null) {
                taskQueue = new ArrayList<Runnable>();
            }
            taskQueue.add(r);
        }
    }
    
    /**
     * Posts each queued task, in order, to a Handler bound to the calling thread's Looper, so the
     * call must come from a thread that has a Looper. The tasks run later, not inside this call.
     * The queue is not cleared, but hasLoaded blocks a second run.
     */
    public void processTaskQueue() {
        if (!hasLoaded) {
            if (taskQueue != null) {
                Handler handler = new Handler();
                for(Runnable task : taskQueue) {
                    handler.post(task);                
                }
            }    
            hasLoaded = true;
        }
    }
    
    /**
     * String keys become Integer ids. A non-numeric key throws NumberFormatException and a
     * non-Item value throws ClassCastException, and in both cases the old map is kept because
     * items is assigned only at the end.
     */
    public void setItems(StormHashMap array) {
        int len = array.size();
        HashMap<Integer, Item> map = new HashMap<Integer, Item>(len);
        for (Map.Entry<String, Object> e : array.entrySet()) {
            Integer key = Integer.valueOf(e.getKey());
            map.put(key, (Item)e.getValue());
        }
        items = map;
    }

    /**
     * Created on first call from userInfo.achievementRanks and then kept.
     */
    public UserAchievement userAchievements() {
        if (userAchievements == null) {
            userAchievements = new UserAchievement(userInfo.achievementRanks);
        }
        return userAchievements;
    }

    /**
     * Gathers every outer key of crossBreedingInfos and every key of each nested map into one map
     * with null values, used as a key set. For example, {"3": {"5": …, "7": …}} gives the keys 3,
     * 5 and 7. If crossBreedingInfos is still null, the empty map is cached and is not rebuilt
     * when the infos arrive.
     */
    public StormHashMap crossBreedingParents() {
        if (crossBreedingParents == null) {
            crossBreedingParents = new StormHashMap();
            if (crossBreedingInfos != null) {
                for(Object k1 : crossBreedingInfos.keySet()) {
                    String idx = k1.toString();
                    crossBreedingParents.put(idx, null);
                    
                    StormHashMap iter = (StormHashMap)crossBreedingInfos.get(idx);
                    if (iter != null) {
                        for (Object k2 : iter.keySet()) {
                            String idx2 = k2.toString();
                            crossBreedingParents.put(idx2, null);
                        }
                    }
                }
            }
        }
        return crossBreedingParents; 
    }
    
    public void setCashRedemptionSchedule(StormHashMap theSchedule) {
        cashRedemptionSchedule = theSchedule;
    }
    
    @Override
    public void cacheUserInfo() {
        userInfo.cacheSettings();
    }
    
    @Override
    public float getNewbieHelpTextDelayMultiplierInSeconds() {
        float multiplier = 1f;
        
        // Up to and including newbieLevel, the configured value is read as thousandths, so 1500
        // gives 1.5; above that level the multiplier is 1.
        if (userInfo.getLevel() <= appConstants.newbieLevel) {
            multiplier = appConstants.newbieHelpTextDelayMultiplier / 1000f;
        }
        
        return multiplier;
    }

    @Override
    public float getZoomMinRatio() {
        return appConstants.zoomMinRatio;
    }

    @Override
    public String getGameGuide() 
    {
        // Gives null while appConstants is not set yet.
        if (appConstants != null) {
            return appConstants.gameGuide();
        }
        return null;
    }

    @Override
    public int getGuideImagePath() 
    {
        return appConstants.guideImagePath();
    }

    public int isHighEndDevice() {
        return isHighEndDevice;
    }    
}
