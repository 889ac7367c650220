/*
 * Tracks when one expansion matures, measured against GameContext.now(). A matureTime of zero or
 * less counts as already complete.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

public class UserExpansion {
  protected int expansionId;
  protected int matureTime;

  public UserExpansion(int expId, int _matureTime) {
    expansionId = expId;
    matureTime = _matureTime;
  }

  public static UserExpansion userExpansion(int expId, int _matureTime) {
    return new UserExpansion(expId, _matureTime);
  }

  public int secondsToMaturity() {
    // For example, a matureTime of 1000 with now at 940 gives 60; times already past clamp to 0.
    int diff = matureTime - GameContext.instance().now();

    if(diff < 0) {
      return 0;
    } else {
      return diff;
    }
  }

  public boolean canFertilize() {
    return matureTime > 0;
  }

  public void fertilize() {
    // Zeroing matureTime completes the expansion at once and makes canFertilize false.
    matureTime = 0;
  }

  public boolean isComplete() {
    return matureTime <= 0 || GameContext.instance().now() >= matureTime;
  }

  public Expansion expansion() {
    if (GameContext.instance().expansions == null) {
      return null;
    }
    // Expansions are keyed by the id written as a string.
    return (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
  }
}
