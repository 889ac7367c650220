/*
 * Holds one ensemble's mastery level and progress; the no-argument constructor leaves all three
 * fields at zero.
 */
package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

public class UserEnsembleMastery extends ModelObject {
  public int ensembleId;
  public int masteryLevel;
  public int masteryProgress;

  public UserEnsembleMastery() {}

  public UserEnsembleMastery(int _ensembleId, int _masteryLevel, int _masteryProgress) {
    ensembleId = _ensembleId;
    masteryLevel = _masteryLevel;
    masteryProgress = _masteryProgress;
  }
}
