/*
 * Plain data for one received gift: sender, item, quantity, receive time and acceptance flag.
 */
package com.belratix.dolphin.model;

public class ReceivedGiftItem {
  public String giftId;
  public String senderProfileId;
  public int senderAccountId;
  public String senderName;
  public int itemId;
  public int receivedTime;
  public int itemQuantity;
  public boolean hasAcceptedGift;

}
