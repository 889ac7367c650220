/*
 * Gives each quest task kind a fixed integer code, grouped in tens, and converts between codes and
 * constants. These codes are what QuestTask.setTaskType parses.
 */
package com.belratix.dolphin.model;

import java.util.EnumSet;

public enum QuestTaskType {

  ItemGain(10),
  ItemHave(11),
  ItemPlace(12),
  ItemUpgrade(13),
  OnBoardCompleteItemHave(14),
  ContractStart(20),
  ContractHarvest(21),
  ContractMastery(22),
  ContractHarvestUnique(23),
  WaterNeighbor(30),
  Water(31),
  VisitNeighbor(40),
  VisitCommunity(41),
  GiftSend(50),
  GiftReceive(51),
  GiftRequest(52),
  UserHaveName(60),
  UserHaveS8Id(61),
  UserFbConnect(62),
  UserHaveXP(63),
  StatKarma(70),
  StatRating(71),
  StatOffense(72),
  StatDefense(73),
  Expand(80),
  ExpandBlock(81),
  Fertilize(90),
  SpendCoins(100),
  SpendItems(101),
  NeighborHave(110),
  NeighborInvite(111),
  AvatarChange(120),
  DailyBonus(130),
  // Game specific tasks
  AnimalFeed(140),
  AnimalBreedStart(141),
  AnimalBreedFinish(142),
  AnimalCrossbreedStart(143),
  AnimalCrossbreedFinish(144),
  // binary specific tasks
  InstallBinary (150),
  LevelUpBinary (151),
  LoginBinary (152),
  FightVictory(160),
  FightRob(161),
  FightHitlistKill(162),
  DepositCoins(170),
  MissionStart(180),
  MissionFinish(181),
  CollectMicrotappable(190),
  CitizenGain(191),
  CitizenMove(192),
  CitizenLevel(193),
  ClearFoliage(194),
  CitizenCompleteEvolution(195),
  PopulationHave(196),
  SpecificCitizenToFunRoom(200);

  private int value;

  private QuestTaskType(int v) {
    this.value = v;
  }

  public int value() {
    return value;
  }

  /**
   * Scans every constant in turn. A code that is not listed, such as 15 or 199, returns null
   * rather than throwing.
   */
  public static QuestTaskType valueOf (int v) {
    for (QuestTaskType type : EnumSet.allOf(QuestTaskType.class)) {
      if (type.value() == v)
        return type;
    }
    return null; // not found
  }

  /**
   * Returns the numeric code, and a null argument throws NullPointerException. Both overloads sit
   * beside the enum's built-in valueOf(String).
   */
  public static int valueOf (QuestTaskType type) {
    return type.value;
  }

}
