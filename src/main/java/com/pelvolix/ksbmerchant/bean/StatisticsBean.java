/*
 * Holds one day's order statistics as plain strings, with getters and setters and no conversion.
 * The counts, money and distance stay text, so any sum or comparison has to parse them first. The
 * field abnomal and its accessors keep that spelling.
 */
package com.pelvolix.ksbmerchant.bean;

/**
 * 订单统计数据
 */
public class StatisticsBean {

	private String date;// 统计日期
	private String success_num;// 成功单数
	private String abnomal;// 异常单数
	private String money;// 金额
	private String km;// 公里数

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSuccess_num() {
		return success_num;
	}

	public void setSuccess_num(String success_num) {
		this.success_num = success_num;
	}

	public String getAbnomal() {
		return abnomal;
	}

	public void setAbnomal(String abnomal) {
		this.abnomal = abnomal;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}
}
