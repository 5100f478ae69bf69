/*
 * Central list of the backend endpoint addresses that the HTTP helpers use. Every constant is a
 * static final string built by concatenation when the class is initialised. HOST is therefore read
 * from the kdyg.backend system property only once, and later changes to that property reach no
 * URL. Most endpoints hang off BASE_URL, while BASE_URL_PIC leaves out its /rbac/sys segment.
 */
package com.alderia.kdyg.http;

/**
 * Holds only constants. Callers such as MyHttpTask pass them straight to the request helpers or
 * append further path segments to BASE_URL.
 */
public class HttpUrl {

	/**
	 *	服务器：系统属性 kdyg.backend，默认原地址
	 */
	public static final String HOST = System.getProperty("kdyg.backend", "http://203.0.113.1:8088");

	/**
	 *	公共路径
	 */
	public static final String BASE_URL = HOST + "/expressage_api/rbac/sys";
	
	/**
	 * Root one level above BASE_URL, without the /rbac/sys part, for paths outside that tree.
	 */
	public static final String BASE_URL_PIC = HOST + "/expressage_api";
	
	/**
	 * Derived from BASE_URL, so it moves along with HOST.
	 */
	public static final String BASE_URL_2 = BASE_URL+"/sysBase/testBase";
	
	/**登录接口 */
	public static final String SIGN_IN = BASE_URL+"/expressageUser/loginUser";
	
	/**退出接口 */
	public static final String LOG_OUT = BASE_URL+"/expressageUser/logout";
	
	/**
	 * 注册接口
	 */
	public static final String SIGN_UP = BASE_URL+"/expressageUser/saveUser";
	
	/**
	 * 获取版本信息
	 */
	public static final String GET_VERSION = BASE_URL+"/expressageUser/getVersionByType";
	
	/**
	 * Shares the expressageUser prefix with the login and account endpoints.
	 */
	public static final String GET_RY_TOKEN = BASE_URL+"/expressageUser/getRYToken";
	
	/**
	  * 修改密码
	  */
	public static final String RESET_PSW = BASE_URL+"/expressageUser/updatePassword";
	
	/**
	 * Points at the changePassward path, which is distinct from the updatePassword path used by
	 * RESET_PSW.
	 */
	public static final String FORGET_PSW = BASE_URL+"/expressageUser/changePassward";
	
	/**获取短信验证码 */
	public static final String GET_RECOMMENT_CODE = BASE_URL + "/expressageUser/smsCode";
	
	
	/**创建订单 */
	public static final String GREATE_ORDER = BASE_URL+"/expressageOrder/createOrder";
	
	/**取消订单 */
	public static final String CANCLE_ORDER = BASE_URL+"/expressageOrder/abolishOrder";
	
	
	/**修改订单 */
	public static final String UPDATE_ORDER = BASE_URL+"/expressageOrder/updateOrderBykk";
	
	/**评论订单 */
	public static final String SAY_ORDER = BASE_URL+"/expressageUser/evaluateByToken";
	
	
	
	
	/**修改常用联系人 */
	public static final String UPDATE_COMMON  = BASE_URL+"/expressageUser/updateCommon";
	
	/**删除常用联系人 */
	public static final String DELETE_ADDRESS = BASE_URL+"/expressageUser/deleteCommonByid";
	
	/**新增常用快递公司 */
	public static final String SET_COMMONT_KDG = BASE_URL+"/expressageUser/addComCourier";
	
	/**删除常用快递公司 */
	public static final String DELETE_KDG = BASE_URL+"/expressageUser/deleteComCourierByid";
	
	/**获取物流信息*/
	public static final String GET_LOGISTICS = BASE_URL+"/expressageUser/getLogisticsByOrderNum";
	
	/**删除系统通知和消息*/
	public static final String DELETE_SYS_MSG = BASE_URL+"/expressageMessage/deleteMessageById";
	
	/**获取系统消息和通知*/
	public static final String GET_SYS_MSG = BASE_URL+"/expressageMessage/getMessageByType";
	
	/**获取附近可接单的快递员*/
	public static final String GET_COURIERSBYNEARBY = BASE_URL+"/expressageUser/getCouriersByNearby";
	
	/**更新用户信息（用户名和头像）*/
	public static final String UPDATE_USER_INFO = BASE_URL+"/expressageUser/updateUserInformation";
	
	/**获取用户默认常用信息*/
	public static final String GET_DEFAULT_COMMON = BASE_URL+"/expressageUser/getDefaultCommon";
	/**查询快递员*/
	public static final String FIND_COURIER_DL = BASE_URL+"/expressageCourier/findByCourierDl";
	
	
}
