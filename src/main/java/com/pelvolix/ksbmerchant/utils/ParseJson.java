/*
 * Turns an address-list JSON response into AddressListBean objects, one for each element of its
 * "obj" array. Each element's fields are copied onto a new bean through its setters, and a JSON
 * null in the location and coordinate fields becomes an empty string. A JSON error ends the loop,
 * and the beans built before it are still returned, so callers may get a partial list instead of
 * an exception.
 */
package com.pelvolix.ksbmerchant.utils;

import android.util.Log;

import com.pelvolix.ksbmerchant.bean.AddressListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

    private static final String TAG = "---------->TAG";

    /**
     * Expects js to hold an object with an "obj" array; malformed text or a missing array fails
     * before the loop, and an empty list is returned.
     */
    public static List<AddressListBean> parseJsonToAddressList(String js) {
        SharePrefUtil util = new SharePrefUtil();

        List<AddressListBean> addressLists = new ArrayList<AddressListBean>();
        try {
            JSONObject js_entity = new JSONObject(js);
            JSONArray js_array = js_entity.getJSONArray("obj");
            for (int i = 0; i < js_array.length(); i++) {
                AddressListBean addressListBean = new AddressListBean();
                JSONObject js_data = js_array.getJSONObject(i);

//                电话
                String phone = js_data.getString("phone");
                // getString throws JSONException when a key is absent, so a missing field ends the
                // whole parse instead of reaching the else branch; the bean being built is then
                // dropped.
                if (phone != null) {
                    addressListBean.setShipper_phone(phone);
                } else {
                    addressListBean.setShipper_phone("");
                }

//                地址
                String address = js_data.getString("address");
                if (address != null) {
                    addressListBean.setShipper_address(address);
                } else {
                    addressListBean.setShipper_address("");
                }

//                联系人
                String name = js_data.getString("contact");
                if (name != null) {
                    addressListBean.setShipper_name(name);
                } else {
                    addressListBean.setShipper_name("");
                }

//                地址id
                String address_id = js_data.getString("id");
                if (address_id != null) {
                    addressListBean.setId(address_id);
                } else {
                    addressListBean.setId("");
                }

//                Sp id
                String sp_id = js_data.getString("sp_id");
                if (sp_id != null) {
                    addressListBean.setSp_id(sp_id);
                } else {
                    addressListBean.setSp_id("");
                }

//                是否是默认
                String is_default = js_data.getString("is_default");
                if (is_default != null) {
                    addressListBean.setIs_default(is_default);
                } else {
                    addressListBean.setIs_default("");
                }
//                详细地址
                String address_detail = js_data.getString("address_detail");
                if (address_detail != null) {

                    addressListBean.setAddress_detail(address_detail);
                } else {

                    addressListBean.setAddress_detail("");
                }

//                省份名字
                String province_name = js_data.getString("province");
                // For a JSON null value getString returns the text "null", which is why these
                // fields compare against that string; for example "province": null becomes an
                // empty province name, while "province": "Shanxi" is kept.
                if (!province_name.equals("null")) {

                    addressListBean.setProvince_name(province_name);
                } else {

                    addressListBean.setProvince_name("");
                }

//                区域名字
                String district_name = js_data.getString("district");
                if (!district_name.equals("null")) {
                    addressListBean.setDistrict_name(district_name);

                } else {
                    addressListBean.setDistrict_name("");

                }

//                city名字
                String city_name = js_data.getString("city");
                if (!city_name.equals("null")) {
                    addressListBean.setCity_name(city_name);

                } else {
                    addressListBean.setCity_name("");

                }

//                x坐标
                String sp_x = js_data.getString("x");
                if (!sp_x.equals("null")) {
                    addressListBean.setAddress_x(sp_x);
                } else {
                    addressListBean.setAddress_x("");
                }

//                y坐标
                String sp_y = js_data.getString("y");
                if (!sp_y.equals("null")) {
                    addressListBean.setAddress_y(sp_y);
                } else {
                    addressListBean.setAddress_y("");
                }


                // Reached only after every field of this element has been read, so the list holds
                // no half-filled bean.
                addressLists.add(addressListBean);

            }

        } catch (JSONException e) {
            // The error is only printed; the method still returns normally with whatever beans
            // were added before it.
            e.printStackTrace();
        }


        // Logs the whole list through the beans' toString on every call.
        Log.i(TAG, addressLists.toString());

        return addressLists;
    }

}
