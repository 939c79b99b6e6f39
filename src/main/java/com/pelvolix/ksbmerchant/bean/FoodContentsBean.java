/*
 * Holds one ordered dish, which FoodNameAdapter prints on one row as name, count and total price.
 * The total is a whole long, so it cannot hold fractions.
 */
package com.pelvolix.ksbmerchant.bean;

/**
 * 订单菜品
 */
public class FoodContentsBean {

	private String item_name;// 菜名
	private int quantity;// 数量
	private long total_price;// 总价(元)

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getTotal_price() {
		return total_price;
	}

	public void setTotal_price(long total_price) {
		this.total_price = total_price;
	}
}
