/*
 * Computes the player's energy from a stored value and checkpoint time. Energy regenerates by a
 * fixed increment per recovery period, up to a maximum that grows with level and an optional level
 * schedule. Reading energy goes through addToEnergy, which writes the recomputed value and
 * checkpoint back into the shared user info, so even a read moves the checkpoint forward.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.Iterator;

public class PlayerData {
	 private static PlayerData instance;

	 public static PlayerData instance() {
		     if (instance == null) {
			    instance = new PlayerData();    
			    }

		     return instance;
	 }

	public int energy() {
		return updateEnergy();
	}

	public int maxEnergy() {
		GameContext gcontext = GameContext.instance();
		// The maximum is the schedule value plus level times the per-level increment plus the
		// default, e.g. 20 + 7*2 + 10 = 44.
		return  maxEnergyFromSchedule() +
			gcontext.userInfo.getLevel() * gcontext.appConstants.maxEnergyLevelIncrement + 
			gcontext.appConstants.defaultMaxEnergy;
	}

	private int maxEnergyFromSchedule() {
		GameContext gcontext = GameContext.instance();
		StormHashMap energySchedule = gcontext.energySchedule;
		// Without a schedule, the user's own maximum is used.
		if (energySchedule == null || energySchedule.size() == 0) {
			return gcontext.userInfo.maxEnergy();
		} else {
			int highestLevel = 0;
			int userLevel = gcontext.userInfo.getLevel();
			// Picks the greatest schedule level not above the user's level, e.g. keys 1, 5 and 10
			// with level 7 give 5. If no key fits, key "0" is looked up.
			Iterator levelIterator = energySchedule.keySet().iterator();
			while (levelIterator.hasNext()) {
				int level = Integer.valueOf((String)levelIterator.next());
				if ((level > highestLevel) && (level <= userLevel)) {
					highestLevel = level;
				}
			}
			return energySchedule.getInt(String.valueOf(highestLevel));
		}
	}

	public int energyNextUpdateInSeconds() {
		GameContext gcontext = GameContext.instance();
		int energyRecoveryTime = gcontext.appConstants.energyRecoveryTime;
		// Seconds left in the current period, from 1 up to the period; e.g. a period of 300 with
		// 700 seconds since the checkpoint gives 300 - 100 = 200.
		return energyRecoveryTime - (gcontext.now() - gcontext.userInfo.energyLastCheckpoint) % energyRecoveryTime;
	}

	public int updateEnergy() {
		return addToEnergy(0);
	}

	public int addToEnergy(int energyChange) {
		GameContext gcontext = GameContext.instance();
		int energyIncrement = gcontext.appConstants.energyIncrement;
		int energyRecoveryTime = gcontext.appConstants.energyRecoveryTime;

		StormHashMap energyInfo = computeValueFromCheckpoint(gcontext.userInfo.energyLastCheckpoint, gcontext.userInfo.energy, energyRecoveryTime, energyIncrement, maxEnergy());
		gcontext.userInfo.energyLastCheckpoint = energyInfo.getInt("newCheckpoint");
		// The change is added after regeneration and capped at the maximum; only the upper bound
		// is applied.
		gcontext.userInfo.energy = Math.min(maxEnergy(), energyInfo.getInt("newValue") + energyChange);

		return gcontext.userInfo.energy;
	}



	public StormHashMap computeValueFromCheckpoint(int lastCheckpoint, int lastValue, int timePeriod, int increment, int maxValue) {
		GameContext gcontext = GameContext.instance();
		int now = gcontext.now();

		StormHashMap ret = new StormHashMap();

		// At full energy the checkpoint moves to now, so time spent full builds up no
		// regeneration.
		if (maxValue != 0 && lastValue == maxValue) {
			ret.put("newValue", maxValue);
			ret.put("newCheckpoint", now);
		} else if (lastCheckpoint == 0) {
			ret.put("newValue", lastValue);
			ret.put("newCheckpoint", now);
		} else if (timePeriod == 0) {
			ret.put("newValue", lastValue);
			ret.put("newCheckpoint", now);
		} else if (now <= lastCheckpoint) {
			ret.put("newValue", lastValue);
			ret.put("newCheckpoint", now);
		} else {
			StormHashMap timeInfo = timeUnitBetweenTime(now, lastCheckpoint, timePeriod);

			int change = timeInfo.getInt("units") * increment;
			int newValue = Math.min(lastValue + change, maxValue);
			int newCheckPoint;
			// When capped at the maximum, leftover time is dropped; otherwise the checkpoint
			// advances by whole periods only, keeping partial progress. E.g. checkpoint 100, now
			// 1050 and period 300 give 3 units and checkpoint 1000.
			if (timePeriod > 0 && newValue == maxValue) {
				newCheckPoint = now;
			} else {
				newCheckPoint = now - timeInfo.getInt("remainder");
			}

			ret.put("newValue", newValue);
			ret.put("newCheckpoint", newCheckPoint);
		}

		return ret;
	}

	private StormHashMap timeUnitBetweenTime(int time1, int time2, int timePeriod) {
		// Splits the elapsed seconds into whole periods and leftover seconds, e.g. 950 with a
		// period of 300 gives 3 and 50.
		int secondsSinceLastCheckPoint = time1 - time2;
		int remainder = secondsSinceLastCheckPoint % timePeriod;
		int units = (secondsSinceLastCheckPoint - remainder) / timePeriod;

		StormHashMap ret = new StormHashMap();
		ret.put("units", units);
		ret.put("remainder", remainder);
		return ret;
	}
}
