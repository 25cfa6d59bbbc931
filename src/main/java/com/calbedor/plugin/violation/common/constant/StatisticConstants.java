/*
 * String keys for analytics events. Page-name constants sit alongside event IDs. Each event ID,
 * such as the list or car-add ID, is paired with parameter labels naming actions on that screen.
 * addUMengCount forwards an event ID and one of its labels to UMengHelper, which does the
 * recording.
 */
package com.calbedor.plugin.violation.common.constant;

import com.calbedor.mainlib.business.analysis.UMengHelper;

public class StatisticConstants {
	/**
	 * Key under which a user identifier can be attached to analytics data.
	 */
	public static final String USER_ID = "userid";
	public static final String OWNER_ILLEGAL_QUERY_LIST_PAGE = "owner_illegal_query_list_page";
	public static final String OWNER_ILLEGAL_QUERY_DETAIL_PAGE = "owner_illegal_query_detail_page";
	public static final String OWNER_ILLEGAL_SINGLE_CAR_PAGE = "owner_illegal_single_car_page";
	public static final String OWNER_ILLEGAL_CAR_ADD_PAGE = "owner_illegal_car_add_page";
	//违章列表
	public static final String V490_ILLEGAL_LIST = "v490_illegal_list";
	public static final String V490_ILLEGAL_LIST_SINGLE = "违章列表-单辆车";
	public static final String V490_ILLEGAL_LIST_SINGLE_CLICK = "违章列表-单辆车-点击进单条违章详情";
	public static final String V490_ILLEGAL_LIST_MULTIPLE = "违章列表-多辆车";
	public static final String V490_ILLEGAL_LIST_MULTIPLE_CLICK = "违章列表-多辆车-点击进单辆车";
	public static final String V490_ILLEGAL_LIST_EDIT = "违章列表-编辑";
	public static final String V490_ILLEGAL_LIST_EDIT_DELETE = "违章列表-编辑-删除";
	public static final String V490_ILLEGAL_LIST_ADD = "违章列表-添加";
	public static final String V490_ILLEGAL_LIST_REFRESH = "违章列表-刷新";
	//添加违章车辆
	public static final String V490_ILLEGAL_CAR = "v490_illegal_car";
	public static final String V490_ILLEGAL_CAR_QUERY_CITY_ADD = "违章车辆添加-查询城市添加";
	public static final String V490_ILLEGAL_CAR_QUERY_CITY_ADD_COMPLETE = "违章车辆添加-查询城市添加-完成";
	public static final String V490_ILLEGAL_CAR_QUERY_CITY_UPDATE = "违章车辆添加-查询城市修改";
	public static final String V490_ILLEGAL_CAR_QUERY_CITY_UPDATE_COMPLETE = "违章车辆添加-查询城市修改-完成";
	public static final String V490_ILLEGAL_CAR_LICENSE_CITY_ADD = "违章车辆添加-车牌城市添加";
	public static final String V490_ILLEGAL_CAR_LICENSE_CITY_ADD_COMPLETE = "违章车辆添加-车牌城市添加-完成";
	public static final String V490_ILLEGAL_CAR_LICENSE_CITY_UPDATE = "违章车辆添加-车牌城市修改";
	public static final String V490_ILLEGAL_CAR_LICENSE_CITY_UPDATE_COMPLETE = "违章车辆添加-车牌城市修改-完成";
	public static final String V490_ILLEGAL_CAR_LICENSE_NUMBER_ADD = "违章车辆添加-车牌号添加";
	public static final String V490_ILLEGAL_CAR_LICENSE_NUMBER_ADD_COMPLETE = "违章车辆添加-车牌号添加-完成";
	public static final String V490_ILLEGAL_CAR_LICENSE_NUMBER_UPDATE = "违章车辆添加-车牌号修改";
	public static final String V490_ILLEGAL_CAR_LICENSE_NUMBER_UPDATE_COMPLETE = "违章车辆添加-车牌号修改-完成";
	public static final String V490_ILLEGAL_CAR_SPEC_ADD = "违章车辆添加-车型添加";
	public static final String V490_ILLEGAL_CAR_SPEC_ADD_COMPLETE = "违章车辆添加-车型添加-完成";
	public static final String V490_ILLEGAL_CAR_SPEC_UPDATE = "违章车辆添加-车型修改";
	public static final String V490_ILLEGAL_CAR_SPEC_UPDATE_COMPLETE = "违章车辆添加-车型修改-完成";
	public static final String V490_ILLEGAL_CAR_REMARKS_ADD = "违章车辆添加-备注名添加";
	public static final String V490_ILLEGAL_CAR_REMARKS_ADD_COMPLETE = "违章车辆添加-备注名添加-完成";
	public static final String V490_ILLEGAL_CAR_REMARKS_UPDATE = "违章车辆添加-备注名修改";
	public static final String V490_ILLEGAL_CAR_REMARKS_UPDATE_COMPLETE = "违章车辆添加-备注名修改-完成";
	public static final String V490_ILLEGAL_CAR_FRAME_NUMBER_ADD = "违章车辆添加-车架号添加";
	public static final String V490_ILLEGAL_CAR_FRAME_NUMBER_ADD_COMPLETE = "违章车辆添加-车架号添加-完成";
	public static final String V490_ILLEGAL_CAR_FRAME_NUMBER_UPDATE = "违章车辆添加-车架号修改";
	public static final String V490_ILLEGAL_CAR_FRAME_NUMBER_UPDATE_COMPLETE = "违章车辆添加-车架号修改-完成";
	public static final String V490_ILLEGAL_CAR_ENGINE_NUMBER_ADD = "违章车辆添加-发动机号添加";
	public static final String V490_ILLEGAL_CAR_ENGINE_NUMBER_ADD_COMPLETE = "违章车辆添加-发动机号添加-完成";
	public static final String V490_ILLEGAL_CAR_ENGINE_NUMBER_UPDATE = "违章车辆添加-发动机号修改";
	public static final String V490_ILLEGAL_CAR_ENGINE_NUMBER_UPDATE_COMPLETE = "违章车辆添加-发动机号修改-完成";
	public static final String V490_ILLEGAL_CAR_QUERY_STAR = "违章车辆添加-开始查询";
	//支付
	public static final String V710_CAR_PAYMENT = "car_payment";
	/**
	 * Adds no logic, so callers in this plugin use these constants without calling UMengHelper
	 * directly.
	 */
	public static void addUMengCount(String eventID, String eventParam){
		UMengHelper.addUMengCount(eventID,eventParam);
	}
}
