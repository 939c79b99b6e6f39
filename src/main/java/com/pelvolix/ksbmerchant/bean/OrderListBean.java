/*
 * Holds one delivery order for the order list: each order field is a String kept as the server
 * sent it, plus a minute and second pair stored as ints. PagerFragment.loadData builds one bean
 * per JSON object. It maps, for example, order_source to takeout_platform, order_fee to food_money
 * and create_time to publish_time. Its two filters then read takeout_platform and order_no back.
 */
package com.pelvolix.ksbmerchant.bean;

public class OrderListBean {
	
	private String food_name;// 食品
	private String food_address;// 取货地
	private String distance;// 取货距离
	private String platform_num;// 平台单号
	private String food_money;// 食品金额
	private String c_name;// 收货人姓名
	private String c_phone;// 收货人电话
	private String remarks;// 点餐备注
	private String id;// 综合服务平台订单编号
	private String order_no;//外卖平台订单编号
	private String takeout_platform;// 外卖平台名称
	private String publish_time;// 订单发布时间
	private String c_id;//寄件人编号
	
	//倒计时
	private int minute=14;
	/**
	 * Each new bean starts at minute 14 and second 60; within this class only the setters change
	 * these values.
	 */
	private int second= 60;
	
	
	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	/**
	 * PagerFragment's number filter keeps a bean only when this value equals the entered text
	 * exactly, so case and spacing both count.
	 */
	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	/**
	 * Filled from the order_source field; the platform filter compares it with the chosen name by
	 * exact equality.
	 */
	public String getTakeout_platform() {
		return takeout_platform;
	}

	public void setTakeout_platform(String takeout_platform) {
		this.takeout_platform = takeout_platform;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public void setC_phone(String c_phone) {
		this.c_phone = c_phone;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_address() {
		return food_address;
	}

	public void setFood_address(String food_address) {
		this.food_address = food_address;
	}


	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPlatform_num() {
		return platform_num;
	}

	public void setPlatform_num(String platform_num) {
		this.platform_num = platform_num;
	}

	public String getFood_money() {
		return food_money;
	}

	public void setFood_money(String food_money) {
		this.food_money = food_money;
	}

	@Override
	public String toString() {
		// Lists every field, countdown included; PagerFragment logs whole lists with it before and
		// after each filter.
		return "OrderListBean [food_name=" + food_name + ", food_address="
				+ food_address + ", distance=" + distance + ", platform_num="
				+ platform_num + ", food_money=" + food_money + ", c_name="
				+ c_name + ", c_phone=" + c_phone + ", remarks=" + remarks
				+ ", id=" + id + ", order_no=" + order_no
				+ ", takeout_platform=" + takeout_platform + ", publish_time="
				+ publish_time + ", c_id=" + c_id + ", minute=" + minute
				+ ", second=" + second + "]";
	}

}
