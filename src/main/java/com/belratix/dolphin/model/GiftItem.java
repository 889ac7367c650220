/*
 * Data holder for one gift store entry: item id, quantity and display order.
 */
package com.belratix.dolphin.model;

/**
 * gift store information
 *
 */
public class GiftItem {
	
	public int id;
	
	public int quantity;
	
	public int displayOrder;

}
