/*
 * Collects the server endpoint addresses the merchant app calls. They cover login and
 * registration, version check and download, shop addresses, passwords, orders and their status,
 * balances and statistics. Every endpoint is a compile-time constant made by appending a fixed
 * path to HOST, so the class holds no state and can be read from any thread. Most addresses are
 * complete, but the download address ends with a "v=" query parameter and needs a value appended,
 * as UpdateVersion does with the stored version code.
 */
package com.pelvolix.ksbmerchant.utils;

/**
 * Declares only static constants, so it is used by referring to its fields and needs no instance.
 */
public class URLutils {
    /**
     * Base of every address below. Because the others are built from this constant at compile
     * time, editing it changes all of them, and classes compiled against an older value keep the
     * old strings until they are rebuilt. The scheme is plain HTTP.
     */
    public static final String HOST = "http://api.courier.example";
    /**
     * 轮播图
     */
    public static final String merchant_play_image = HOST + "/mobile/news/pic_carousel";
    /**
     * 商家登录
     */
    public static final String merchant_login = HOST + "/mobile/sp/login";
    /**
     * 注册验证码
     */
    public static final String merchant_register_captcha = HOST + "/mobile/code/captcha";
    /**
     * 商家注册
     */
    public static final String merchant_register_comfirm = HOST + "/mobile/sp/add_user";

    /**
     * 检查更新
     */
    public static final String merchant_check_version = HOST + "/mobile/version/sp";
    /**
     * 下载最新安装包
     */
    public static final String merchant_download_newapk = HOST + "/mobile/version/download/sp?v=";

    /**
     * 商家填写详细信息
     */
    public static final String merchant_complete_info = HOST + "/mobile/sp/makeup";
    /**
     * 店铺添加新地址
     */
    public static final String merchant_setaddress_confirm = HOST + "/mobile/sp/add_address";

    /**
     * 获取地址列表
     */
    public static final String merchant_my_address_list = HOST + "/mobile/sp/address_list";
    /**
     * 设置默认地址
     */
    public static final String merchant_is_default_address = HOST + "/mobile/sp/default_address";

    /**
     * 删除地址
     */
    public static final String merchant_delete_address = HOST + "/mobile/sp/remove_address";

    /**
     * 编辑地址
     */
    public static final String merchant_edit_address = HOST + "/mobile/sp/edit_address";

    /**
     * 店铺修改密码
     */
    public static final String merchant_edit_pass = HOST + "/mobile/sp/md_passwd";
    /**
     * 店铺忘记密码
     */
    public static final String merchant_forget_pass = HOST + "/mobile/sp/retrieve_passwd";

    /**
     * 店铺下订单
     */
    public static final String merchant_new_order = HOST + "/mobile/order/sp/save";

    /**
     * 店铺获取订单列表
     */
    public static final String merchan_order_list = HOST + "/mobile/order/sp/query";

    /**
     * 店铺订单状态改变
     */
    public static final String merchant_order_status_change = HOST + "/mobile/order/sp/status";
    /**
     * 商家获取余额
     */
    public static final String merchant_money_balance = HOST + "/mobile/pay/sp_account";
    /**
     * 商家充值卡
     */
    public static final String merchant_recharge_card = HOST + "/mobile/card/recharge_list";
    /**
     * 商家金额明细
     */
    public static final String merchant_money_detail = HOST + "/mobile/pay/sp_charge_history";
    /**
     * 商家今日金额明细
     */
    public static final String merchant_money_today_balance = HOST + "/mobile/pay/sp_today_charge_history";

    /**
     * 查询买家信息
     */
    public static final String merchant_buyer_info = HOST + "/mobile/buyer/query";

    /**
     * 查询当前商家今日订单状态统计数据
     */
    public static final String merchan_order_statistics_current = HOST + "/mobile/order/sp/today_stat";

    /**
     * 查询当前商家订单状态统计数据
     */
    public static final String merchan_order_statistics_history = HOST + "/mobile/order/sp/stat";

    /**
     * 订单取消
     */
    public static final String merchant_order_quxiao = HOST + "/mobile/order/sp/cancel";

    /**
     * 订单取货确认
     */
    public static final String merchant_order_confirm = HOST + "/mobile/order/sp/pickup";

    /**
     * 发布订单
     */
    public static final String merchant_order_food_complete = HOST + "/mobile/order/sp/publish";

}
