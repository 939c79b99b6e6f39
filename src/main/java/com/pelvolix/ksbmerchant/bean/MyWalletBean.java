/*
 * Holds one wallet entry with every field as text. loadTodayDetail fills all four fields from
 * optString, so a key missing from the answer leaves an empty string rather than null.
 */
package com.pelvolix.ksbmerchant.bean;

/**
 * 钱包收支明细
 */
public class MyWalletBean {

	private String op_type;// IN 充值 / OUT 消费
	private String balance;// 余额
	private String create_time;// 时间
	private String amount;// 金额

	public String getOp_type() {
		return op_type;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
