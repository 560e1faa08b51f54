/*
 * Holds the server endpoint addresses the app posts to, such as liveplayinfo for the live search
 * in SearchLiveplayFragment. Every entry is a public static string made by appending a path to
 * photourl, which serves as both the image base and the API base. The values are joined once when
 * the class initialises, so assigning a new photourl at runtime does not change any entry built
 * from it. None of the fields are final, so a reassignment is seen only by code that reads the
 * field afterwards.
 */
package com.soltenia.android.edinburghtravel.utils;

/**
 * 功能：请求的地址
 */

public class HttpUtils {


	//图片的地址
	public static String photourl = "https://www.travelshop.example/api";
	//获取大洲与城市的接口
	public static String continentandcity = photourl+"/home/index/getchau";
	//所有的大洲对应的国家的接口
	public static String getzhouString = photourl+"/home/index/getzhou";
	//购物种类
	public static String shopTypeString = photourl+"/home/index/goodscatgory";
	//求购官发帖子接口
	public static String buyerpublishpost = photourl+"/home/index/buyerpublishpost";
	/*首页的滚动视图*/
	public static String rollString = photourl+ "/home/index/roll";
	/*登录页面*/
	public static String loginString = photourl+"/home/index/login";
	/*求购官和买手的待接单列表*/
	public static String homedataString = photourl+"/home/index/show_need";
	/*买手与求购官的待接单信息页面*/
	public static String homedatainfoString = photourl+"/home/index/show_one_need";
	/*求购官与买手注册页面*/
	public static String buysregister = photourl+ "/home/index/upgrade";
	/**
	 * Account registration path, separate from the buysregister upgrade path above it.
	 */
	public static String registerString = photourl +"/home/index/register";
	/*接单*/
	public static String accepOrder = photourl +"/home/index/accept_order";
	/*注册请求验证码*/
	public static String getCodeString = photourl+"/home/index/getcode";
	/*搜索直播*/
	public static String liveplayinfo = photourl+"/home/index/live";
	/*展示直播内容*/
	public static String showLiveplay = photourl+"/home/index/show_live";
	/*求购官与买手输入金额后请求接口*/
	public static String limitmoney = photourl+"/home/index/limitmoney";
	/*获取求购官与买手待购的列表*/
	public static String waitaccept = photourl+"/home/index/waitaccept";
	/**
	 * The buyhand counterpart of waitaccept, under its own path.
	 */
	public static String buyhand_wait = photourl+"/home/index/buyhand_wait";
	/*三方支付宝支付订单*/
	public static String paymontyString = photourl+"/home/pay/notifyurl";
	/*求购官与买手已购买的列表*/
	public static String buyer_already = photourl+"/home/index/buyer_already";
	/**
	 * The buyhand counterpart of buyer_already.
	 */
	public static String buyhand_already = photourl+"/home/index/buyhand_already";
	/*求购官与买手上传采购信息（包含多张图片和快递单号）*/
	public static String buyhand_uploadpic = photourl+"/home/index/buyhand_uploadpic";
	/*求购官与购买的详情*/
	public static String buyer_havetobuy = photourl+"/home/index/buyer_havetobuy";
	/**
	 * The buyhand counterpart of buyer_havetobuy.
	 */
	public static String buyhand_havetobuy = photourl+"/home/index/buyhand_havetobuy";
	/*加载图片*/
	public static String LookPhotourl = photourl+"/home/index/show_pic";
	/*自动的显示快递单号*/
	public static String buyhand_express = photourl + "/home/index/buyhand_express";
    /*买家确定接单*/
    public static String buyer_sure = photourl+ "/home/index/buyer_sure";
	/**
	 * The buyhand counterpart of buyer_sure.
	 */
	public static String buyhand_sure = photourl+"/home/index/buyhand_sure";
    /*求购官与收货*/
    public static String buyer_getgoods = photourl+"/home/index/buyer_getgoods";
    /*求购官领取直播的*/
	public static String buyer_takegoods = photourl + "/home/index/buyer_takegoods";
	/*买手领取需要需要*/
    public static String buyhand_takegoods = photourl+ "/home/index/buyhand_takegoods";
    /*展示个人中心的数据*/
    public static String persionmsg = photourl+ "/home/index/msg";
	/*个人修改昵称*/
	public static String edit_msg = photourl+ "/home/index/edit_msg";
	/*买手我发布的需求列表*/
	public static String My_need = photourl + "/home/index/my_need";
	/*展示买手自己发布需求的信息*/
	public static String show_needpic = photourl+"/home/index/show_needpic";
	/*买手我发布的需求，没有管的下架*/
	public static String sold_out = photourl+"/home/index/sold_out";
	/*添加地址*/
	public static String addAddress = photourl+"/home/index/getadddress";
	/*地址列表*/
	public static String showAddressList = photourl+"/home/index/show_address";
	/*买家的同步请求*/
	public static String default_stat = photourl+"/home/index/default_stat";
	/*编辑地址*/
	public static String editAddress = photourl+"/home/index/edit_address";
	/*直接下单的接口*/
	public static String liveplayorder = photourl+"/home/index/buyer_downorder";
	/**
	 * The live_buyerwait path, grouped with the live order endpoint above it.
	 */
	public static String live_buyerwait = photourl+"/home/index/live_buyerwait";
	/*求购官确认付款*/
	public static String confirm_pay = photourl+"/home/index/confirm_pay";
	/*求购官查看直播快递*/
	public static String expresslive = photourl+"/home/index/expresslive";
	/*直播快递单号*/
	public static String live_expressquery = photourl+"/home/express/live_expressquery";
	/*直播买家了解商品实景图后请求此接口*/
	public static String Liveconfirm = photourl+"/home/index/confirm";
	/*买家点击关注放入收藏接口*/
	public static String collection = photourl+"/home/index/collection";
	/**
	 * Live-stream counterpart of collection, under its own path.
	 */
	public static String collection_live = photourl +"/home/index/collection_live";
	/*个人我的收藏*/
	public static String my_collection = photourl+"/home/index/my_collection";
	/*删除我的收藏中的商品*/
	public static String delcollection = photourl+"/home/index/delete_collection";
	/*个人中心——直播*/
	public static String myLiveString = photourl+"/home/index/my_live";
	/*求购评论*/
	public static String commentlist = photourl+"/home/index/comment_one";
	/*直播列表评论*/
	public static String livecommentlist = photourl+"/home/index/livecomment_one";
	/*求购官评论*/
	public static String comment_post = photourl+"/home/index/comment_post";
	/*直播列表评论*/
	public static String livecomment_post = photourl+"/home/index/livecomment_post";
	/*直播列表中图片*/
	public static String show_livepic = photourl+"/home/index/show_livepic";
	/*用户意见反馈*/
	public static String feedback = photourl+"/home/index/feedback";
	/*取消直播*/
	public static String cancel_live = photourl+"/home/index/cancel_live";

}
