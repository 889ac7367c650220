/*
 * Shows one point package in the buy dialog, switching between a normal layout and a sale layout.
 * The constructor inflates the layout and looks up its views. setup fills them from a ProductInfo
 * and keeps that ProductInfo for getProductInfo. setOnClickListener forwards taps on the buy
 * button while reporting this whole item view, so the handler can read the package it belongs to.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;

public class BuyGemsItemView extends RelativeLayout {
	private RelativeLayout normalView;
	private TextView pointsLabel;
	private TextView priceLabel;
	private ImageButton buyButton;

	private TextView salePercentLabel;
	private TextView saleMessageLabel;
	private RelativeLayout saleView;
	private TextView pointsLabelSale;
	private TextView regularPriceLabel;
	private TextView salePriceLabel;
	private ImageView priceSlash;

	private ProductInfo productInfo;
	public BuyGemsItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.buy_gems_item_view, this, true);
		
		normalView = (RelativeLayout)findViewById(R.id.normal);
		pointsLabel = (TextView)findViewById(R.id.points_label);
		priceLabel = (TextView)findViewById(R.id.price_label);
		buyButton = (ImageButton)findViewById(R.id.buy_gems_button);
		
		salePercentLabel = (TextView)findViewById(R.id.sale_percent_label);
		saleMessageLabel = (TextView)findViewById(R.id.sale_message_label);
		saleView = (RelativeLayout)findViewById(R.id.sale);
		
		pointsLabelSale = (TextView)findViewById(R.id.points_label_sale);
		regularPriceLabel = (TextView)findViewById(R.id.price_label_sale);
		salePriceLabel = (TextView)findViewById(R.id.sale_price_label_sale);
		// Looked up by name through ResourceHelper, so it is null in layouts that lack a
		// "price_slash" view; setup then falls back to striking through the text.
		priceSlash = (ImageView)findViewById(ResourceHelper.getId("price_slash"));
	}
	
	public void setup(ProductInfo productInfo) {

		// PETSHOP_STORY keeps whatever image the layout gives the buy button; the other games set
		// the standard image first and replace it with the sale image below when there is a
		// discount.
		if (!AppBase.PETSHOP_STORY())
			buyButton.setImageResource(R.drawable.offers_gems_standard);
		
		String pointsTitle = this.getContext().getResources().getString(R.string.favor_points);
		
		// Any nonzero discount selects the sale layout, hides the normal view and shows the
		// discount as a percentage.
		if (productInfo.discount != 0) {
			if (!AppBase.PETSHOP_STORY())
				buyButton.setImageResource(R.drawable.offers_gems_standard_on_sale);
			salePercentLabel.setVisibility(View.VISIBLE);
			salePercentLabel.setText(productInfo.discount+"%");
			saleMessageLabel.setVisibility(View.VISIBLE);
			normalView.setVisibility(View.GONE);

			saleView.setVisibility(View.VISIBLE);
			
			
			regularPriceLabel.setText(productInfo.getRegularPrice());
			if(priceSlash == null)	
				regularPriceLabel.setPaintFlags(salePriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			salePriceLabel.setText(productInfo.getSalePrice());
			pointsLabelSale.setText(productInfo.points +" "+ pointsTitle);
			
		} else {
			if (!AppBase.PETSHOP_STORY())
				buyButton.setImageResource(R.drawable.offers_gems_standard);
			salePercentLabel.setVisibility(View.INVISIBLE);
			saleMessageLabel.setVisibility(View.INVISIBLE);
			normalView.setVisibility(View.VISIBLE);


			saleView.setVisibility(View.GONE);
			
			
			pointsLabel.setText(productInfo.points +" "+ pointsTitle);
			// Without a discount, the sale price is shown as the only price.
			priceLabel.setText(productInfo.getSalePrice());
		}

		this.productInfo = productInfo;
	}

	/**
	 * Overrides View's setOnClickListener. The listener receives this item view rather than the
	 * button, which BuyGemsView relies on when it casts the view back.
	 */
	public void setOnClickListener(final OnClickListener listener) {
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick(BuyGemsItemView.this);
			}
		});
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}
}
