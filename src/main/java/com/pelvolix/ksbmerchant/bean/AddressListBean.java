/*
 * Holds one merchant address as plain strings, with getters and setters only and no checks or
 * conversion. The tests read these values after the address-list parser has filled them. For an
 * address that was sent without province, city, district or coordinates, the parser leaves empty
 * strings, not null.
 */
package com.pelvolix.ksbmerchant.bean;

/**
 * 地址列表数据
 */
public class AddressListBean {

	private String shipper_phone;// 联系电话
	private String shipper_address;// 地址
	private String shipper_name;// 联系人
	private String id;// 地址id
	private String sp_id;// 商户id
	/**
	 * Compared as text: the tests expect the default address to hold "1" and the others "0".
	 */
	private String is_default;// 是否默认 1/0
	private String address_detail;// 门牌号
	private String province_name;// 省
	private String district_name;// 区县
	private String city_name;// 市
	/**
	 * Longitude and latitude stay as strings exactly as the server sent them, so any distance or
	 * map arithmetic has to parse them first; both are empty when the server has none.
	 */
	private String address_x;// 经度
	private String address_y;// 纬度

	public String getShipper_phone() {
		return shipper_phone;
	}

	public void setShipper_phone(String shipper_phone) {
		this.shipper_phone = shipper_phone;
	}

	public String getShipper_address() {
		return shipper_address;
	}

	public void setShipper_address(String shipper_address) {
		this.shipper_address = shipper_address;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSp_id() {
		return sp_id;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getAddress_x() {
		return address_x;
	}

	public void setAddress_x(String address_x) {
		this.address_x = address_x;
	}

	public String getAddress_y() {
		return address_y;
	}

	public void setAddress_y(String address_y) {
		this.address_y = address_y;
	}
}
