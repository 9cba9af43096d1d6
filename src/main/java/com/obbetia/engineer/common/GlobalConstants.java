/*
 * Gathers the fixed values the rest of the app reads by qualified name: server paths, result and
 * status codes, storage directories, request codes and message kinds. They are grouped into nested
 * classes, an interface and an enum. No logic runs here except static initialization, which builds
 * directory paths from external storage and joins some paths onto PREX_URL. Many fields are
 * non-final statics, so the whole app shares one copy that any caller may reassign, while values
 * derived from them are fixed when the class initializes. Several groups reuse the same number or
 * string for different meanings, so a value only makes sense together with the group it comes
 * from.
 */
package com.obbetia.engineer.common;

import android.os.Environment;

import com.obbetia.engineer.bean.order.ReasonItem;

import java.util.List;

public final class GlobalConstants {
	public static final boolean DEBUG_MODE = true;

	/**
	 * Paging values: a page holds 10 items, and QUERY_DEFEAT_INDEX is 0.
	 */
	public static final int QUERY_PAGESIZE = 10;
	public static final int QUERY_DEFEAT_INDEX = 0;

	/**
	 * HTTP status numbers (200 OK, 404 Not Found), kept apart from the result codes below.
	 */
	public static final int REQUESR_SUCCESS = 200;
	public static final int REQUESR_ERROR = 404;
	/**
	 * The same success value 0 in two forms, an int for numeric return codes and a String for
	 * codes that arrive as text; compare each with the matching type, since Integer 0 never equals
	 * the String "0".
	 */
	public static final int SUCCESS_RETCODE = 0;
	public static final String SUCCESS_CODE = "0";

	/**
	 * 1 and 0 record whether a machine is installed.
	 */
	public static final int INSTALLED = 1; // 已装机
	public static final int NOTINSTALL = 0; // 未装机

	public static final String WEIXIN_PACKAGENAME = "com.tencent.mm";

	/**
	 * These are not final, so they can be reassigned at runtime, and every reader then sees the
	 * new key.
	 */
	public static String UMENG_MSG_TYPE_KEY = "msgtype"; // umeng推送消息类型key
	public static String UMENG_MSG_EXID_KEY = "id";

	public interface AppDirConstants {
		/**
		 * Interface fields are implicitly public static final. ROOT queries external storage once,
		 * when the interface is first initialized, and every path below is built from it; with
		 * storage at /storage/emulated/0, LOG becomes
		 * /storage/emulated/0/hysddemo/log/hysddemo.log. Entries ending in a slash are directories
		 * meant to have file names appended, and LOG alone names a file.
		 */
		public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hysddemo";
		public static final String LOG = ROOT + "/log/hysddemo.log";
		public static final String TEMP = ROOT + "/temp/";
		public static final String CACHE = ROOT + "/cache/";
		public static final String IMAGE_CACHE = ROOT + "/cache/image/";
		public static final String DOWNLOAD = ROOT + "/download/";
		public static final String UPGRADE = ROOT + "/upgrade/";
	}

	/**
	 * Endpoint paths relative to the server, most of them non-final and replaceable at runtime.
	 * Static fields initialize in textual order, so PREX_URL must stay above every field that
	 * concatenates it.
	 */
	public static class Common {
		// 服务器地址：本机上的后台（开发用的替身服务器监听8080端口）
		public static String SERVER_URL = "http://localhost:8080/";
		/**
		 * Every PREX_URL + ... field copies this value at class initialization: "az/" +
		 * "worker/order/orderInfo.json" gives "az/worker/order/orderInfo.json". Reassigning
		 * PREX_URL afterwards does not change those fields.
		 */
		public static String PREX_URL = "az/";
		//login
		public static String GET_VERIFYCODE_URL = "worker/getVerifyCode.json";
		public static String GET_GETVERSION_URL = "app/version/latestApp.json";
		public static String GET_WEIXINPAYINFO_URL = "weixin/mchinfo.json";
		public static String FEEDBACK_URL = "worker/suggestion/save.json"; // 问题反馈
		public static String UPLOAD_FILE_URL = "media/upload.json";

		/**
		 * Declared final but not a compile-time constant, because PREX_URL is not final.
		 * Literal-only final Strings such as KEEP_ORDER_LIST_URL are instead inlined into callers
		 * at compile time, so changing one requires recompiling those callers.
		 */
		public final static String PREX_ORDER_DETAIL_URL = PREX_URL + "worker/order/orderInfo.json";
		public static String REASONLIST_URL = "worker/order/reasonList.json";
		public static String MESSAGE_LIST_URL = "worker/messageList.json";
		public static String FLAG_READ_URL = "worker/messageReaded.json";
		public static String LOGIN_URL = "login.json";
		public static String FORGET_PASSWORD_URL = "worker/forgetPassword.json"; // 忘记密码
		public static String CHANGE_PASSWORD_URL = "worker/changePassword.json"; // 修改密码
		public static String CHANGE_MOBILE_URL = "worker/changeMobile.json"; // 修改手机号

		// 供货产品核查的URL
		public static String GOODSCHECK_LIST_URL = "ah/orderList.json";
		public static String GOODSCHECK_URL = "falsifying/install.json";
		public static String ACTIVECODE_URL = "falsifying/repair.json";
		public static String ENGINEERLOGIN_URL = "ah/login.json";
		
		public static String GET_IMAGEURL_URL = "worker/banner.json";
		
		public final static String KEEP_ORDER_LIST_URL = "worker/orderlist.json";
		public final static String KEEP_ORDER_DETAIL_URL = "worker/order/orderInfo.json";
		
		public static String KEEP_SERVER_LABLE_URL = "warranty/products.json";
		public static String KEEP_SERVER_SUBMIT_URL = "warranty/createOrder.json";
		public static String KEEP_SERVER_INVOICE_URL ="warranty/invoiceInfo.json";
		// 上传发票信息
		public static String KEEP_SERVER_SUBMIT_INVOICE_URL ="warranty/saveInvoice.json";
		public static String KEEP_CALC_MONEY_URL ="warranty/matchPrice.json";	
		//查询支付结果
		public static String KEEP_PAY_CHECK_URL = "warranty/checkPayment.json";
		//查询二维码
		public static String GET_PAYMENTCODE_URL = "/warranty/createPaymentCode";
		public static String KEEP_LOAD_USER_INFO_URL = "warranty/userInfo.json";
		
		// 接单后位置信息上报
		public static String REAL_TIME_GPS_URL = "/worker/realTimeGPS.json";
		//ordercode 查询二维码
		public static String ORDER_QRCODE_URL = "/worker/order/orderQrCode.json";
		// 查询二维码
		public static String WORKER_QRCODE_URL = "/worker/workerQrCode.json";
		
		/**
		 * These begin with "/az/" themselves rather than using PREX_URL, so their prefix does not
		 * follow changes to PREX_URL.
		 */
		public static String GET_ADDRESS_URL = "/az/baseInfo/serviceArea.json";
		public static String GET_AREA_URL= "/az/baseInfo/serviceArea/street.json";
		//获取待接单和待处理订单个数
		public static String GET_TIPS_COUNT_URL = "/worker/orderStatics";
		//获取支付信息
		public static String GET_ORDER_PAYINFO_URL = "/worker/order/createPaymentOrder";
		
		public static String ORDER_MODSERVICE_URL="worker/order/modification.json";//修改字段
		public static String ORDER_AGGREGATE_URL="worker/order/aggregate.json";//服务汇总
		/**
		 * Several names hold identical strings: ORDER_LIST_URL and KEEP_ORDER_LIST_URL are both
		 * "worker/orderlist.json", and ORDER_DETAIL_URL equals KEEP_ORDER_DETAIL_URL. Editing one
		 * leaves the others unchanged.
		 */
		public final static String ORDER_LIST_URL = "worker/orderlist.json";
		public static String ORDER_REPORTREASON_URL="worker/order/reportReason.json";
		public final static String ORDER_RECEIVE_URL = "worker/order/receive.json";  //接单
		public final static String ORDER_REJECT_URL = "worker/order/reject.json";     //拒单
		public final static String ORDER_STARTSERVICE_URL = "worker/order/serviceStart.json"; // 开始服务
		public final static String ORDER_CHANGESERVICETIME_URL = "worker/order/changeServiceTime.json"; // 延长服务时间
		public final static String ORDER_ENDSERVICE_URL = "worker/order/serviceEnd.json";//结束服务
		public final static String ORDER_SERVICELIST_URL = "worker/product/productList.json";//工程师服务项应答
		public final static String ORDER_DETAIL_URL = "worker/order/orderInfo.json";//工程师订单详情应答
		public static String ORDER_QUERYORDERIMAGE_URL="media/servicePhotos.json";
		public static String ORDER_DELETEORDERIMAGE_URL="media/delete.json";

		// 用户信息
		public static String USER_WORKERINFO_URL = "worker/workerInfo.json";
		public static String USER_APPRAISELIST_URL = "worker/apprise/appriseList.json"; // 评论列表
		public static String USER_INCOMELIST_URL = "worker/incomeList.json"; // 总收入信息列表
		public static String USER_TOTAL_INCOMELIST_URL = "worker/incomeTotal.json"; // 今日,月,季度,年收入总额
		
		public static String KNOWLEDGE_LIST_URL = "worker/knowledge.json"; // 知识服务列表
		public static String KNOWLEDGE_LABLE_URL = "worker/knowledgeLable.json"; // 知识服务标签列表

		/**
		 * 首页接入 start
		 */
		
		// 我的订单
		public static String MY_ORDER_URL = PREX_URL + "worker/orderlist.json";
		// 竞单列表
		public final static String COMPETITION_LIST_URL = PREX_URL + "worker/orderlist.json";
		// 历史订单列表
		public final static String HISTORY_LIST_URL = PREX_URL + "worker/orderlist/history.json";
		// 接单
		public final static String ORDER_PREX_RECEIVE_URL = PREX_URL + "worker/order/receive.json";
		// 开始服务
		public final static String ORDER_PREX_STARTSERVICE_URL = PREX_URL + "worker/order/serviceStart.json";
		// 结束服务
		public final static String ORDER_PREX_ENDSERVICE_URL = PREX_URL + "worker/order/serviceEnd.json";

		// 工程师重新认证接口
		public static String RE_AUTH_URL = PREX_URL + "worker/techAuth.json";
		// 工程师注册
		public static String REGISTER_URL = PREX_URL + "register/regRepairWorker.json";
		// 编辑资料
		public static String EDIT_WORKER_URL = PREX_URL + "worker/editWorker.json";
		// 验证手机验证码是否有效
		public static String CHECK_VERIFYCODE_URL = PREX_URL + "worker/checkVerifyCode.json";
		// 重新获取服务费支付金额
		public final static String ORDER_MODIFYPAYMENT_URL = PREX_URL + "worker/order/modifyPayment.json";

		// 我的主页 总收入信息列表
		public static String PREX_USER_TOTAL_INCOMELIST_URL = PREX_URL + "worker/incomeTotal.json";
		// 保养订单支付结果查询
		public static String PREX_KEEP_PAY_CHECK_URL = PREX_URL + "worker/order/checkPayment.json";
		// 我的订单接口
		public static String PREX_MY_ORDER_URL = PREX_URL + "worker/orderlist.json";
		// 用于查询该SN号是否在保修期内并返回保修状态
		public static String WARRANTYFREE_URL = PREX_URL + "orderDetailServiceInfo/warrantyFree.json";
		// 进入安装服务项时，或者完成安装采集保存机器信息
		public static String EDIT_MACHINE_URL = PREX_URL + "orderDetailServiceInfo/editMachineInfo.json";
		// 订单维修列表
		public static String GET_PREX_ORDER_PARTS_URL = PREX_URL + "worker/order/orderPart.json";
		// 删除安装项
		public static String DEL_PART_URL = PREX_URL + "worker/order/delPart.json";
		// 修改安装项
		public static String UPDATE_PART_URL = PREX_URL + "worker/order/updatePart.json";
		// 查询订单备注
		public static String GET_REMARK_URL = PREX_URL + "worker/order/getRemark.json";
		// 编辑订单备注
		public static String MODIFY_REMARK_URL = PREX_URL + "worker/order/modifyRemark.json";

		// 微信支付商户信息
		public static String GET_PREX_WEIXINPAYINFO_URL = PREX_URL + "weixin/zjsf/mchinfo";
		// 立即微信支付
		public static String GET_PRE_PAY_URL = PREX_URL + "weixin/zjsf/createPay.json";

		/**
		 * 首页接入 end
		 */

		// 设置时间
		public static String CHANGE_SERVICETIME_URL = PREX_URL + "worker/order/changeServiceTime.json";
		//获取售后类型
		public static String GET_SERVER_TYPE_URL = "/az/worker/order/settleItem";
		//获取售后方式
		public static String GET_BUSINESS_TYPE_URL = "/az/worker/order/bizType";
		// 完成服务
		public static String FINISH_SERVICE_URL = "/az/worker/order/finishService";
		// 生成订单
		public static String CREATE_ORDER_URL = "/az/worker/order/createPaymentCode";
		
		
		// get weixin wcode
		public static String GET_WEIXINVCODE_URL = PREX_URL + "native/qr/model2.json";
		// 上传图片需要的七牛云令牌Uptoken
		public static String GET_UPLOAD_TOKEN = PREX_URL + "media/uptoken.json";
		// 查询安装列表
		public static String GET_INSTALLPROCUCTS_URL = PREX_URL + "baseInfo/installProcucts.json";
		// 查询维修列表
		public static String GET_REPAIRPROCUCTS_URL = PREX_URL + "baseInfo/repairProcucts.json";
		// 查询品牌列表
		public static String GET_PROCUCTBRANDS_URL = PREX_URL + "baseInfo/procuctBrands.json";
		/**
		 * Same value as GET_PREX_ORDER_PARTS_URL; both evaluate to
		 * "az/worker/order/orderPart.json".
		 */
		public static String GET_ORDER_PARTS_URL = PREX_URL + "worker/order/orderPart.json";
		public static String UPLOAD_IMAGE_URL = "media/uploadImage.json";

		// 图片资源服务器地址
		public static String QINIU_URL = "http://media-bucket.example/";
		
		

	}

	/**
	 * SMS purpose codes kept as Strings; the text "200" here is unrelated to the int
	 * REQUESR_SUCCESS.
	 */
	public static class SMS {
		public static String SENDSMS_REGIST = "200";
		public static String SENDSMS_FORGET_PASSWORD = "201";
		public static String SENDSMS_MODIFY_MOBILE = "202";
	}
	
	/**消息类型*/	
	public static enum WorkerMsgType {
		/**
		 * Declaration order fixes each ordinal and the names fix valueOf lookups, so renaming or
		 * reordering constants changes any value stored or parsed by position or name.
		 */
		SYSTEM_MSG,//系统消息
		ORDER_MSG,//订单消息
		APPRISE_MSG,//用户点评
		REWARD_MSG,//奖励金
		NEW_ORDER_MSG, //新服务单
		ORDER_CANCEL_MSG, //服务单取消
		ORDER_MCANCEL_MSG, //服务单后台取消
        ORDER_PAY_SUCCESS_MSG
	}
	
	
	/**
	 * Reason types as Strings "1" to "3". The ints ORDER.ORDER_NEED_RETREAT and
	 * ORDER.ORDER_NOT_RETREAT share these names but hold 2005 and 2006, so the enclosing class
	 * must be named to get the right one.
	 */
	public static class EXCEPTION{
		public static final String ORDER_DECLINE ="1";  //拒单
		public static final String ORDER_NEED_RETREAT="2"; //途中有事返回
		public static final String ORDER_NOT_RETREAT ="3";  //到达现场故障无法排除
		/**
		 * One shared list per reason type. With no initializer they hold null until some code
		 * assigns them, so readers must handle null, and a change made through one reference is
		 * seen by every reader.
		 */
		public static List<ReasonItem> refuseResult;
		public static List<ReasonItem> needRetreatResult;
		public static List<ReasonItem> notRetreatResult;
		
	}
	
	public static class ORDER{
		/**
		 * Order list filters 0 to 5, each a distinct value.
		 */
		public static final int ORDER_TYPE_ALL = 0;
		public static final int ORDER_TYPE_PENDING = 1;
		public static final int ORDER_TYPE_PAYING = 2;
		public static final int ORDER_TYPE_HISTORY = 3;
		public static final int ORDER_TYPE_WAITING = 4;
		public static final int ORDER_TYPE_KEEP_HISTORY =5;
		
		/**
		 * Order and payment states as upper-case Strings; String.equals is case sensitive, so
		 * "send" would not match ORDER_STATUS_WHIT.
		 */
		public static String ORDER_STATUS_WHIT="SEND";
		public static String ORDER_STATUS_FINISH="SERVICED";
		public static String ORDER_STATUS_CANCEL="CANCEL";
		public static String ORDER_STATUS_SERVICEING = "SERVICEING";
		public static String ORDER_STATUS_UNUSUAL = "ERROR";
		public static String PAY_STATUS_NOT="NOT";
		public static String PAY_STATUS_SUCCESS="SUCCESS";
		public static String PAY_STATUS_FAIL="FAIL";
		public static String PAY_STATUS_REFUND="REFUND";
		public static String PAY_STATUS_PARTREFUND="PART_REFUND";
		//跳转列表对应dialog
		public static int REQUESTCODE_ORDER_DETAIL=1000;
		public static int REQUESTCODE_PAY_NOT=2000;
		public static int REQUESTCODE_PAY_SUCCESS=2001;
		public static int REQUESTCODE_PAY_FAIL=2002;
		public static int REQUESTCODE_PAY_REFUND=2003;
		public static int REQUESTCODE_PAY_PARTREFUND=2004;
		public static int ORDER_NEED_RETREAT=2005;
		public static int ORDER_NOT_RETREAT=2006;
		/**工时有效时间*/
		public static int ORDER_SERVICETIME_MINUTE = 90;
		
		/**
		 * Category keys that tell before-service, after-service and invoice photos apart.
		 */
		public static String SERVICE_IMGAGE_BEFORE = "PHOTO_OF_BEFORE_SERVICE"; //服务前图片
		public static String SERVICE_IMGAGE_AFTER ="PHOTO_OF_AFTER_SERVICE"; //服务后图片
		public static String INVOICE_IMGAGE="PHOTO_OF_INVOICE"; //发票图片
		
		
	}
	
	/**订单详情界面请求码*/
	public static class ORDERDETAIL{
		/**
		 * Upload state values 0 to 2.
		 */
		public static final int IMGAGEUPLOAD_STATUS_NOTUPLOADED = 0;
		public static final int IMGAGEUPLOAD_STATUS_UPLOADED = 1;
		public static final int IMGAGEUPLOAD_STATUS_UPLOADEDING = 2;
		/**
		 * BASE = 1 << 28 = 268435456, so TAKE_PICTURE is 268435457 and WALL_PICTURE is 268435462.
		 * This keeps these codes apart from the small ones in ORDER and from PICTURE, whose base 1
		 * << 29 = 536870912 lies far above BASE + 6.
		 */
		public static final int BASE = 1 << 28;
		public static final int TAKE_PICTURE = BASE +1;	
		public static final int CODE_IN_AND_DEREASE = BASE +2;	
		public static final int ENDSERVICE_REQUEST_CODE = BASE+3;
		public static final int EXCEPTION_REQUEST_CODE = BASE+4;
		public static final int SELECT_PICTURE = BASE +5;	     //缩略图预览
		public static final int WALL_PICTURE = BASE +6;
		
	}

	public static class Message {
		/**
		 * Read status held as the String "0", not as an int.
		 */
		public static String MESSAGE_READSTATUS_NOTREAD = "0";

	}
	//图片请求码
	public static class PICTURE {
		/**
		 * SELECT_PICTURE_OK is 536870913 and SELECT_PICTURE_CANCEL is 536870914; both differ from
		 * ORDERDETAIL.SELECT_PICTURE, which is 268435461.
		 */
		public static final int BASE = 1 << 29;
		public static final int SELECT_PICTURE_OK = BASE +1;	
		public static final int SELECT_PICTURE_CANCEL = BASE +2;	

	}

	/**
	 * 收入列表
	 */
	public static class InCOMELIST {
		/**
		 * Period selectors "1" to "4", held as Strings, smallest period first.
		 */
		public final static String TODAY_INCOME = "1"; // 日收入
		public final static String MONTH_INCOME = "2"; // 月收入
		public final static String QUARTER_INCOME = "3"; // 季度收入
		public final static String YEAR_INCOME = "4"; // 年收入
	}
	
	/**
	 * A shared size value; this class gives it no unit.
	 */
	public static final int DIVIDER_HEIGHT = 10;
}
