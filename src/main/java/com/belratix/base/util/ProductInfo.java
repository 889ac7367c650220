/*
 * Holds one store product's price data: base prices, points and discount, plus prices in a local
 * currency named by an ISO code. toString builds a debug line from the base prices using the local
 * currency's symbol. getRegularPrice and getSalePrice format the local prices as currency in the
 * device's default locale, dropping a trailing ".00".
 */
package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductInfo
{
	public String id;
	public float price; //actual price after discount
	public float normalPrice; //price without discount
	public int points; //actual points
	public int discount;

	//local currency prices
	public String code; //ISO 4217 currency code of the local prices
	public float localPrice;
	public float localNormalPrice;

	public String toString() {
		String currencySymbol = "$";
		if (code != null) {
			Currency currency = Currency.getInstance(code);
			if (currency != null)
				currencySymbol = currency.getSymbol();
			if (currencySymbol == null)
				currencySymbol = "$";
		}
		// %f always prints six decimals, so a price of 0.99 shows as 0.990000.
		return String.format("%s (%d for %s%f -%d%% = %s%f)", id, points, currencySymbol, normalPrice, discount, currencySymbol, price);
	}
	public String getRegularPrice()
	{
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
		Currency currency = Currency.getInstance(this.code);
		format.setCurrency(currency);
		String regularPrice = format.format(this.localNormalPrice);
		// Whole amounts lose their cents, for example "$5.00" becomes "$5"; formats that do not
		// end in ".00", such as "5,00 €", stay unchanged.
		if (regularPrice.endsWith(".00"))
		{
			regularPrice = regularPrice.substring(0, regularPrice.length() - 3);
		}
		return regularPrice;
	}

	public String getSalePrice()
	{
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
		Currency currency = Currency.getInstance(this.code);
		format.setCurrency(currency);
		String salePrice = format.format(this.localPrice);
		if (salePrice.endsWith(".00"))
		{
			salePrice = salePrice.substring(0, salePrice.length() - 3);
		}
		return salePrice;
	}
}
