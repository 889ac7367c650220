/*
 * Singleton restaurant game controller that adds avatar handling and offline earnings to the base
 * controller. It places one host avatar beside the host table nearest the first usable door. After
 * that, it spawns customer avatars at an interval that shortens as the rating rises, and each
 * frame it makes them act, step and eat. When the player comes back, either at login with a saved
 * logged-off time or on resume at least 30 time units after the last simulation, runFastSimulation
 * estimates how many customers were served. It then draws down the counters, credits cash and
 * shows a welcome-back view. flushPendingStateChanges keeps the saved logged-off time current, and
 * the GameContext singleton, cachedUserRating and the static lastAvatarEntrance hold the shared
 * state.
 */
package com.belratix.app.controllers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WelcomeBackView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.List;

public class GameController extends GameControllerBase {
    /**
     * Created lazily by instance() and set to null by the static initializer.
     */
    protected static GameController instance;
    /**
     * Same value as the literal multiplier applied to avatarStepSize when runFastSimulation
     * derives avatar speed.
     */
    protected static final int AVATAR_STEP_FREQUENCY = 33;
    /**
     * Cycles 0 to 3 in processAvatarAnimation, so avatars eat on one animation call in four.
     */
    protected int frameCounter;
    /**
     * Static, so it is shared by every instance; -1 means unset, and the first spawn check
     * replaces it with now, so the first customer waits a full interval.
     */
    private static int lastAvatarEntrance;
    /**
     * Set at login clamped to [baseRating, maxRating], then overwritten with raw happiness
     * whenever flushPendingStateChanges emits events, so a later difference means happiness moved.
     */
    protected int cachedUserRating;

    /**
     * Not synchronized; the first caller creates the instance and every later call returns it.
     */
    public static GameController instance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    static {
        GameController.instance = null;
        GameController.lastAvatarEntrance = -1;
    }

    /**
     * Protected so construction goes through instance(); it configures the shared scene, with zoom
     * and its animation target both 200 so the camera starts already at its target zoom.
     */
    protected GameController() {
        DriveEngine.currentScene.setFovD(1.0f);
        DriveEngine.currentScene.drawBorder = false;
        DriveEngine.currentScene.setZoom(200.0f);
        DriveEngine.currentScene.setAnimateToZoom(200.0f);
        DriveEngine.currentScene.setMaxBoundsModifier(11.0f);
        DriveEngine.currentScene.setMinBoundsModifier(15.0f);
    }

    @Override
	public void addBoardToWorld(final Board newBoard) {
        super.addBoardToWorld(newBoard);
        // The base class adds the board first, then the land's view is refreshed to show it.
        newBoard.getLand().refreshView();
    }

    @Override
	public void removeBoardFromWorld(final Board board) {
        super.removeBoardFromWorld(board);
        // The associated view is cleared only after the base class has taken the board out of the
        // world.
        board.getLand().clearAssociatedView();
    }

    @Override
    public void preUpdateGameData(final StormHashMap newGameData) {
        // When the incoming data carries a board entry, the avatars are reset before the base
        // class applies it.
        if (newGameData.get("board") != null) {
            this.resetAvatars();
        }
        super.preUpdateGameData(newGameData);
    }

    @Override
    public void switchToNewBoard(final Board newBoard, final boolean saveCamera) {
        super.switchToNewBoard(newBoard, saveCamera);
        // Path-finding info is rebuilt for the board just switched to, after the base switch has
        // run.
        newBoard.refreshPathFindingInfo();
    }

    @Override
    public void processLoginResponse(final StormHashMap callResult) {
        super.processLoginResponse(callResult);
        final StormHashMap savedState = GameContext.instance().userInfo.savedState;
        int loggedOffTime;
        // With no saved state, loggedOffTime stays 0, which means there is no offline time to
        // simulate.
        if (savedState == null) {
            loggedOffTime = 0;
        }
        else {
            loggedOffTime = savedState.getInt("loggedOffTime");
        }
        // Example: logged off at 1000 and now is 1600, so runFastSimulation(600) runs. A zero or
        // negative difference skips it, and resetting lastSimulationTime keeps
        // checkSimulationState from counting the same span again.
        if (loggedOffTime != 0) {
            final int timeElapsed = GameContext.instance().now() - loggedOffTime;
            if (timeElapsed > 0) {
                this.runFastSimulation(timeElapsed);
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }
        }
        this.cachedUserRating = GameContext.instance().userInfo.happiness;
        // Clamp example: with baseRating 10 and maxRating 100, happiness 5 caches 10 and happiness
        // 120 caches 100.
        if (this.cachedUserRating < GameContext.instance().appConstants.baseRating) {
            this.cachedUserRating = GameContext.instance().appConstants.baseRating;
        }
        else if (this.cachedUserRating > GameContext.instance().appConstants.maxRating) {
            this.cachedUserRating = GameContext.instance().appConstants.maxRating;
        }
    }

    @Override
    public void flushPendingStateChanges() {
        super.flushPendingStateChanges();
        // The event count is read before and after flushing the cached quantity changes, to detect
        // whether the flush produced any events.
        final int oldCount = GameContext.instance().getNumberOfChangeEvents();
        BoardManager.instance().flushCachedQuantityChanges();
        final int newCount = GameContext.instance().getNumberOfChangeEvents();
        // Emits the current happiness and a loggedOffTime of now. processLoginResponse later reads
        // that saved time back to measure time away.
        if (oldCount != newCount || (GameContext.instance().userInfo != null && GameContext.instance().userInfo.happiness != this.cachedUserRating)) {
            this.cachedUserRating = GameContext.instance().userInfo.happiness;
            final ChangeEvent.UserInfo event = new ChangeEvent.UserInfo();
            event.setting = "happiness";
            event.value = String.valueOf(GameContext.instance().userInfo.happiness);
            GameContext.instance().addChangeEvent(event);
            final ChangeEvent.UserInfo event2 = new ChangeEvent.UserInfo();
            event2.setting = "savedState.loggedOffTime";
            event2.value = String.valueOf(GameContext.instance().now());
            GameContext.instance().addChangeEvent(event2);
        }
    }

    @Override
    public void setupGameLoopTimer() {
        super.setupGameLoopTimer();
    }

    @Override
    public void addAvatarToWorld() {
        super.addAvatarToWorld();
        // The base class runs first; everything below needs avatars allowed by the tutorial and an
        // active game activity.
        if (TutorialParser.instance().avatarsAllowed() && CallCenter.getGameActivity().isActive()) {
            // lastSimulationTime is refreshed only while the player's own board is live.
            // checkSimulationState therefore measures time since this condition last held.
            if (!GameContext.instance().isCurrentBoardForeign() && !this.isGameStopped() && !this.isScreenOff()) {
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }
            // The host flag is set after this block whether or not a door or host table was found,
            // so placement is tried once.
            if (!this.hostAvatarAdded && !CallCenter.getGameActivity().isMarketTabMode()) {
                final Board board = Board.currentBoard();
                final WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                final Wall.RestaurantDoor door = wallFeature.findFirstUsableDoor();
                if (door != null) {
                    final Vertex doorLocation = wallFeature.locationForDoor(door);
                    final Cell hostTable = board.findClosestHostTable(doorLocation);
                    if (hostTable != null) {
                        Avatar hostAvatar = null;
                        // The first avatar in the Out state is reused before a new one is created.
                        for (final Avatar avatar : this.knownAvatars) {
                            if (avatar.getState() == Avatar.AvatarState.Out) {
                                hostAvatar = avatar;
                                break;
                            }
                        }
                        if (hostAvatar == null) {
                            hostAvatar = new Avatar();
                            this.knownAvatars.add(hostAvatar);
                        }
                        hostAvatar.setState(Avatar.AvatarState.IsHost);
                        // Place the host on the side of the host table its rotation faces
                        switch (hostTable.getItem().getRotation()) {
                            case 0: {
                                // Cell coordinates divided by 120 become avatar grid units.
                                // Example: rotation 0 with the table at x 240, z 360 puts the host
                                // at (2, 4) facing orientation 2.
                                hostAvatar.setX(hostTable.x / 120);
                                hostAvatar.setZ(hostTable.z / 120 + 1);
                                hostAvatar.setOrientation(2);
                                break;
                            }
                            case 1: {
                                hostAvatar.setX(hostTable.x / 120 + 1);
                                hostAvatar.setZ(hostTable.z / 120);
                                hostAvatar.setOrientation(3);
                                break;
                            }
                            case 2: {
                                hostAvatar.setX(hostTable.x / 120);
                                hostAvatar.setZ(hostTable.z / 120 - 1);
                                hostAvatar.setOrientation(0);
                                break;
                            }
                            case 3: {
                                hostAvatar.setX(hostTable.x / 120 - 1);
                                hostAvatar.setZ(hostTable.z / 120);
                                hostAvatar.setOrientation(1);
                                break;
                            }
                        }
                        final Vertex point = Vertex.make(hostAvatar.getX(), 0.0f, hostAvatar.getZ());
                        // The host starts hidden and stays hidden if the point is off the board,
                        // on the left or right edge, or on an occupied cell.
                        hostAvatar.setHide(true);
                        if (board.isOnBoard(point, null) && !board.isOnLeftEdgeOfBoard(point) && !board.isOnRightEdgeOfBoard(point)) {
                            final Cell cell = board.getCell(point);
                            if (cell == null) {
                                hostAvatar.setHide(false);
                                if (!this.knownAvatars.contains(hostAvatar)) {
                                    this.knownAvatars.add(hostAvatar);
                                }
                                // Sets the path-finder map entry at the host's cell to true, the
                                // same flag lengthOfPath clears at its endpoints before searching,
                                // and then tables are filled with chairs.
                                board.getPathFinder().setMap((int)hostAvatar.getX(), (int)hostAvatar.getZ(), true);
                                board.fillTablesWithChairs();
                            }
                        }
                        hostAvatar.refreshView();
                    }
                }
                this.hostAvatarAdded = true;
            }
            else if (CallCenter.getGameActivity().mode == GameMode.GameModeNone || CallCenter.getGameActivity().mode == GameMode.GameModeHarvest || CallCenter.getGameActivity().mode == GameMode.GameModeWater) {
                if (GameController.lastAvatarEntrance < 0) {
                    GameController.lastAvatarEntrance = GameContext.instance().now();
                }
                final AppConstants appConstants = GameContext.instance().appConstants;
                final float baseAvatarFrequency = appConstants.avatarFrequency;
                final float maxAvatarFrequency = appConstants.maxAvatarFrequency;
                final float baseRating = appConstants.baseRating;
                final float maxRating = appConstants.maxRating;
                // Tutorial users keep baseRating, which gives the longest interval. Foreign boards
                // use the profile rating when one is present, otherwise also baseRating.
                float rating = baseRating;
                if (!TutorialParser.instance().isUserInTutorial()) {
                    if (GameContext.instance().isCurrentBoardForeign()) {
                        if (GameContext.instance().foreignProfileInfo != null) {
                            rating = (float)GameContext.instance().foreignProfileInfo.rating;
                        }
                    }
                    else {
                        rating = (float)GameContext.instance().userInfo.happiness;
                    }
                }
                final int now = GameContext.instance().now();
                // Higher ratings shorten the interval between customer arrivals
                float currentAvatarFrequency = baseAvatarFrequency - (baseAvatarFrequency - maxAvatarFrequency) * (rating - baseRating) / (maxRating == baseRating ? maxRating + 1.0f - baseRating : maxRating - baseRating);
                if (currentAvatarFrequency < maxAvatarFrequency) {
                    currentAvatarFrequency = maxAvatarFrequency;
                }
                else if (currentAvatarFrequency > baseAvatarFrequency) {
                    currentAvatarFrequency = baseAvatarFrequency;
                }
                // Spawns once at least one interval has passed. The timestamp is updated before
                // the pool check, so a full pool also waits for the next interval.
                if (!(now - GameController.lastAvatarEntrance < currentAvatarFrequency)) {
                    GameController.lastAvatarEntrance = now;
                    Avatar nextCustomer = null;
                    for (final Avatar avatar : this.knownAvatars) {
                        if (avatar.getState() == Avatar.AvatarState.Out) {
                            nextCustomer = avatar;
                            break;
                        }
                    }
                    if (nextCustomer == null) {
                        // The pool never grows past maxAvatars; when it is full and no avatar is
                        // Out, no customer is spawned this time.
                        if (this.knownAvatars.size() >= appConstants.maxAvatars) {
                            return;
                        }
                        nextCustomer = new Avatar();
                        nextCustomer.setHide(true);
                        this.knownAvatars.add(nextCustomer);
                    }
                    // A reused or new avatar gets a random type and the Fresh state before its
                    // view is refreshed.
                    nextCustomer.randomizeType();
                    nextCustomer.setState(Avatar.AvatarState.Fresh);
                    nextCustomer.refreshView();
                }
            }
        }
    }

	@Override
    public boolean avatarsCanSpawn() {
        final GameActivity ga = CallCenter.getGameActivity();
        // Unlike the spawn branch in addAvatarToWorld, this leaves out Water mode.
        return ga.mode == GameMode.GameModeNone || ga.mode == GameMode.GameModeHarvest;
    }

    protected void processAvatarActions() {
        // Paused while the market tab is shown or the activity is inactive; avatars in the Out
        // state never act.
        if (CallCenter.getGameActivity().isMarketTabMode() || !CallCenter.getGameActivity().isActive()) {
            return;
        }
        for (final Avatar avatar : this.knownAvatars) {
            if (avatar.getState() != Avatar.AvatarState.Out) {
                avatar.act();
            }
        }
    }

    protected void processAvatarAnimation() {
        if (CallCenter.getGameActivity().isMarketTabMode() || !CallCenter.getGameActivity().isActive()) {
            return;
        }
        // Every avatar steps, including Out ones. An early return leaves frameCounter where it
        // was, so the eating cadence pauses too.
        for (final Avatar avatar : this.knownAvatars) {
            avatar.step();
            if (this.frameCounter == 0) {
                avatar.eat();
            }
        }
        // Billboards are marked for re-sorting after avatars move, since their depth order may
        // have changed.
        DriveEngine.currentScene.dirtyBillboardSort();
        this.frameCounter = (this.frameCounter + 1) % 4;
    }

    public int pendingAvatarCash() {
        int pendingCash = 0;
        for (final Avatar avatar : this.knownAvatars) {
            // Each eating avatar adds one unit of income from its table's secondary item.
            if (avatar.getState() == Avatar.AvatarState.Eating) {
                pendingCash += avatar.getTable().getSecondaryItem().getIncomePerUnit();
            }
        }
        return pendingCash;
    }

    public void checkSimulationState() {
        // A lastSimulationTime of 0 means it was never set, and no simulation runs. Example: last
        // 100, now 160 simulates 60, while now 120 does nothing. The header refreshes either way.
        if (GameContext.instance().lastSimulationTime != 0) {
            if (GameContext.instance().now() - GameContext.instance().lastSimulationTime >= 30) {
                final int timeElapsed = GameContext.instance().now() - GameContext.instance().lastSimulationTime;
                this.runFastSimulation(timeElapsed);
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }
        }
        CallCenter.getGameActivity().refreshHeader();
    }

    protected int lengthOfPath(final Vertex point1, final Vertex point2) {
        int length = 0;
        final PathFinder pathfinder = Board.currentBoard().pathFinder();
        // Both endpoints are cleared so the search can start and end on occupied cells such as the
        // host table, and their old flags are put back afterwards. Coordinates are truncated to
        // ints.
        final boolean oldSolid1 = pathfinder.getMap((int)point1.x, (int)point1.z);
        final boolean oldSolid2 = pathfinder.getMap((int)point2.x, (int)point2.z);
        pathfinder.setMap((int)point1.x, (int)point1.z, false);
        pathfinder.setMap((int)point2.x, (int)point2.z, false);
        final PathFinder.Path path = new PathFinder.Path();
        if (pathfinder.findPath((int)point1.x, (int)point1.z, (int)point2.x, (int)point2.z, path)) {
            // The length is the number of points in the path, or 0 when no path exists.
            length = path.points.size();
        }
        pathfinder.setMap((int)point1.x, (int)point1.z, oldSolid1);
        pathfinder.setMap((int)point2.x, (int)point2.z, oldSolid2);
        return length;
    }

    // Estimates the food eaten and cash earned over the elapsed time without simulating each avatar
    public void runFastSimulation(final int timeElapsed) {
        final AppConstants appConstants = GameContext.instance().appConstants;
        // Returns early without crediting cash or flushing state.
        if (appConstants.fastSimulationDisabled || TutorialParser.instance().isUserInTutorial()) {
            return;
        }
        final Board board = GameContext.instance().board;
        final WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // Path-finding info is refreshed when the wall reports no doors.
        if (wallFeature.doors() == null || wallFeature.doorCount() == 0) {
            board.refreshPathFindingInfo();
        }
        final int availableChairsAndTables = Board.currentBoard().numberOfTablesWithChairs();
        final List<Cell> counters = BoardManager.instance().nonEmptyCounters();
        int cashEarned = 0;
        // With no non-empty counters, nothing is eaten and cashEarned stays 0.
        if (counters.size() > 0) {
            float avgDistanceToTable = 0.0f;
            int numTablesWithChairsForDoors = 0;
            final List<Wall.RestaurantDoor> doors = wallFeature.doors();
            if (doors != null) {
                for (final Wall.RestaurantDoor door : doors) {
                    final Vertex doorLocation = wallFeature.locationForDoor(door);
                    final Cell hostTable = board.findClosestHostTable(doorLocation);
                    if (hostTable != null) {
                        final Vertex hostTableLocation = hostTable.getPoint();
                        // The door-to-host distance is added once for each table of that door.
                        // Example: door to host 5, host to tables 3 and 7 gives (8 + 12) / 2 = 10
                        // on average.
                        final float distanceToHostTable = (float)this.lengthOfPath(doorLocation, hostTableLocation);
                        final List<Cell[]> tablesWithChairsForDoor = board.tablesWithChairs(door);
                        for (final Cell[] cells : tablesWithChairsForDoor) {
                            // Index 1 of each pair is used as the table.
                            final Cell table = cells[1];
                            avgDistanceToTable += distanceToHostTable + this.lengthOfPath(hostTableLocation, table.getPoint());
                            ++numTablesWithChairsForDoors;
                        }
                    }
                }
            }
            if (numTablesWithChairsForDoors > 0) {
                avgDistanceToTable /= numTablesWithChairsForDoors;
                final float baseAvatarFrequency = appConstants.avatarFrequency;
                final float maxAvatarFrequency = appConstants.maxAvatarFrequency;
                final float baseRating = appConstants.baseRating;
                final float maxRating = appConstants.maxRating;
                final float rating = (float)GameContext.instance().userInfo.happiness;
                final float maxAvatars = appConstants.maxAvatars;
                float avatarSpawnRate;
                // Same interval formula as the customer spawn branch, but without clamping to the
                // frequency range.
                if (maxRating == baseRating) {
                    avatarSpawnRate = baseAvatarFrequency - (baseAvatarFrequency - maxAvatarFrequency) * (rating - baseRating) / (maxRating + 1.0f - baseRating);
                }
                else {
                    avatarSpawnRate = baseAvatarFrequency - (baseAvatarFrequency - maxAvatarFrequency) * (rating - baseRating) / (maxRating - baseRating);
                }
                final int avatarEatingTime = appConstants.avatarEatingTime;
                final int avatarWaitTime = appConstants.maxAvatarWaitTime;
                // Travel time is average path length divided by step size times 33.
                final float avatarSpeed = appConstants.avatarStepSize * 33.0f;
                final float avgTravelTime = avgDistanceToTable / avatarSpeed;
                float avatarAverageTimeInRestaurantUntilDoneEating = avatarWaitTime + avgTravelTime + avatarEatingTime;
                float avatarAverageTotalTimeInRestaurant = 2.0f * avgTravelTime + avatarWaitTime + avatarEatingTime;
                // Non-positive times and rates are forced to 1 so the divisions below stay
                // positive and finite.
                if (avatarAverageTimeInRestaurantUntilDoneEating <= 0.0f) {
                    avatarAverageTimeInRestaurantUntilDoneEating = 1.0f;
                }
                if (avatarAverageTotalTimeInRestaurant <= 0.0f) {
                    avatarAverageTotalTimeInRestaurant = 1.0f;
                }
                if (avatarSpawnRate <= 0.0f) {
                    avatarSpawnRate = 1.0f;
                }
                // Served customers are the smallest of three limits: arrivals, seating throughput
                // and throughput of the avatar cap, then scaled by the multiplier. Example: t 600,
                // rate 40 gives 15; eating time 50 with 3 tables gives 36; total time 60 with 4
                // avatars gives 40; so 15 are served.
                int peopleServed = (int)Math.min(timeElapsed / avatarSpawnRate, timeElapsed / avatarAverageTimeInRestaurantUntilDoneEating * availableChairsAndTables);
                peopleServed = (int)Math.min(peopleServed, timeElapsed / avatarAverageTotalTimeInRestaurant * maxAvatars);
                peopleServed = (int)(peopleServed * appConstants.fastSimulationMultiplier);
                // Split evenly by integer division, so a remainder is dropped. Example: 15 over 2
                // counters gives 7 each.
                final int amtEaten = peopleServed / counters.size();
                int carryOver = 0;
                for (final Cell counter : counters) {
                    // A counter can give no more than its current state; any shortfall goes into
                    // carryOver.
                    final int eaten = Math.min(amtEaten, counter.getState());
                    carryOver += amtEaten - eaten;
                    cashEarned += eaten * counter.getSecondaryItem().getIncomePerUnit();
                    BoardManager.instance().updateCounter(counter, counter.getState() - eaten);
                }
                // Spread what empty counters could not serve over the remaining ones
                for (final Cell counter : counters) {
                    // The counters are walked in the same order to drain carryOver; anything still
                    // left after the last counter is not served.
                    final int eaten = Math.min(carryOver, counter.getState());
                    carryOver -= eaten;
                    cashEarned += eaten * counter.getSecondaryItem().getIncomePerUnit();
                    BoardManager.instance().updateCounter(counter, counter.getState() - eaten);
                }
            }
        }
        // Cash is credited and the welcome-back view shown only when something was earned, but
        // state is flushed in every case that reaches the end.
        if (cashEarned > 0) {
            final UserInfo userInfo = GameContext.instance().userInfo;
            userInfo.cash += cashEarned;
            final WelcomeBackView welcomeBackView = new WelcomeBackView(AppBase.instance().currentActivity(), cashEarned, 0);
            welcomeBackView.show();
        }
        this.flushPendingStateChanges();
    }

    @Override
    protected void gameDidResume() {
        // The simulation check runs only once the app has loaded, and before the base resume
        // logic.
        if (AppBase.hasLoaded) {
            this.checkSimulationState();
        }
        super.gameDidResume();
    }
}
