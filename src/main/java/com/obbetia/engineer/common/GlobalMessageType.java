/*
 * Defines the integer codes that identify callback and result messages, grouped into nested
 * interfaces by feature area: common actions, user, order, knowledge base, message centre,
 * activation codes, goods checks, keep orders, keep service and pushes. Each group has its own
 * BASE, and every code is that BASE plus a small offset, so the top byte names the group and no
 * two groups overlap. Many operations come as a pair, an END code for success and an ERROR code
 * for failure. Fields in an interface are implicitly public static final, so each code is a
 * compile-time constant that can serve as a switch case label.
 */
package com.obbetia.engineer.common;

/**
 * 全局回调定义
 */
public interface GlobalMessageType {
    /**
     * 公共consts
     */
    public interface CommonMessageType {
        /**
         * Common codes run from 0x10000001 (MSG_TIMER_START, 268435457 in decimal) to 0x10000023,
         * and offset 0x05 is the only one in that span left unused.
         */
        public static final int BASE = 0x10000000;
        public static final int MSG_TIMER_START = BASE + 0x00000001;// 启动定时器，超时停止
        public static final int MSG_TIMER_PROGRESS = BASE + 0x00000002;// 定时器数值自加
        public static final int USER_NOT_LOGIN = BASE + 0x00000003;
        public static final int USER_TOKEN_EXPIRE = BASE + 0x00000004;
        public static final int SEND_CAPTCHA_END = BASE + 0x00000006;// 验证码，发送成功
        public static final int SEND_CAPTCHA_ERROR = BASE + 0x00000007;// 验证码，发送失败
        public static final int UPLOAD_FILE_END = BASE + 0x00000008;// 文件上传成功
        public static final int UPLOAD_FILE_ERROR = BASE + 0x00000009;// 文件上传失败
        public static final int UPLOAD_FILE_PROGRESS = BASE + 0x0000000a;// 文件上传进度
        public static final int GET_APPVERSION_END = BASE + 0x0000000b;// 获取最新版本
        public static final int GET_APPVERSION_ERROR = BASE + 0x0000000c;// 获取最新版本失败
        /**
         * Offsets are not in declaration order: 0x0f and 0x10 come before 0x0d and 0x0e, and 0x17
         * (SHOW_DIALOG) is declared after 0x18 and 0x19, so a new code has to be checked against
         * every value in the group, not just the line above it.
         */
        public static final int GET_WEIXINPAYINFO_END = BASE + 0x0000000f;// 获取微信支付信息
        public static final int GET_WEIXINPAYINFO_ERROR = BASE + 0x00000010;// 获取微信支付信息失败
        public static final int FEEDBACK_END = BASE + 0x0000000d;// 意见反馈成功
        public static final int FEEDBACK_ERROR = BASE + 0x0000000e;// 意见反馈失败
        public static final int GET_ADDRESS_END = BASE + 0x00000011;// 地址选择成功
        public static final int GET_ADDRESS_ERROR = BASE + 0x00000012;// 地址选择错误
        public static final int GET_AREA_END = BASE + 0x00000013;// 区域选择成功
        public static final int GET_AREA_ERROR = BASE + 0x00000014;// 区域选择错误
        public static final int GET_TIPS_COUNT_END = BASE + 0x00000015; //提醒数请求
        public static final int GET_TIPS_COUNT_ERROR = BASE + 0x00000016; //获取错误
        public static final int GET_ALL_INSTALLS = BASE + 0x00000018;
        public static final int GET_ALL_REPAIRS = BASE + 0x00000019;
        public static final int SHOW_DIALOG = BASE + 0x00000017;
        public static final int GET_ALL_RIGHTS = BASE + 0x0000001a;
        public static final int COMMON_ERR = BASE + 0x0000001b;
        public static final int GET_WX_VERCODE_END = BASE + 0x0000001c;
        public static final int GET_PRE_PAY_END = BASE + 0x0000001d;
        public static final int GET_IMAGEURL_END = BASE + 0x0000001e;
        public static final int GET_IMAGEURL_ERROR = BASE + 0x0000001f;
        public static final int SHOW_IMAGEWEB = BASE + 0x00000020;// 显示在线图片
        public static final int CAROUSEL_IMAGE = BASE + 0x00000021;// 轮播图片
        public static final int UPLOAD_IMAGE_END = BASE + 0x00000022;// 图片上传成功
        /**
         * At 0x10000023 this is the highest common code, so a new common code can take 0x24 or the
         * unused 0x05.
         */
        public static final int UPLOAD_IMAGE_ERROR = BASE + 0x00000023;// 图片上传失败
    }

    /**
     * 用户相关
     *
     */
    public interface UserMessageType {
        /**
         * User codes start at 0x40000000, and offsets 0x01 through 0x23 are all taken, so the next
         * free one is 0x24.
         */
        public static final int BASE = 0x40000000;
        // 登陆
        public static final int LOGIN_REQUEST_END = BASE + 0x00000001;
        public static final int LOGIN_REQUEST_ERROR = BASE + 0x00000002;
        // 修改密码
        public static final int CHANGE_REQUEST_END = BASE + 0x00000003;
        public static final int CHANGE_REQUEST_ERROR = BASE + 0x00000004;

        public static final int CHANGE_FORGET_REQUEST_END = BASE + 0x00000005;
        public static final int CHANGE_FORGET_REQUEST_ERROR = BASE + 0x00000006;

        //修改手机号
        public static final int CHANGE_PHONE_END = BASE + 0x00000007;
        public static final int CHANGE_PHONE_ERROR = BASE + 0x00000008;

        public static final int USER_INFO_BASE_END = BASE + 0x00000009;
        public static final int USER_INFO_BASE_ERROR = BASE + 0x0000000A;
        public static final int USER_INFO_DETAIL_END = BASE + 0x0000000B;
        public static final int USER_INFO_DETAIL_ERROR = BASE + 0x0000000C;


        // 获取收入列表
        public static final int USER_INCOME_LIST_END = BASE + 0x0000000D;
        public static final int USER_INCOME_LIST_ERROR = BASE + 0x0000000E;
        // 获取收入明细
        public static final int USER_INCOME_DETAIL_END = BASE + 0x0000000F;
        public static final int USER_INCOME_DETAIL_ERROR = BASE + 0x00000010;
        // 获取评语列表
        public static final int USER_APPRAISELIST_END = BASE + 0x00000011;
        public static final int USER_APPRAISELIST_ERROR = BASE + 0x00000012;

        // 获取总收入与余额
        public static final int USER_INCOME_MONEY_END = BASE + 0x00000013;
        public static final int USER_INCOME_MONEY_ERROR = BASE + 0x00000014;

        // 获取用户消息
        public static final int USER_MESSAGE_END = BASE + 0x00000015;
        public static final int USER_MESSAGE_ERROR = BASE + 0x00000016;


        public static final int USER_TOTAL_INCOME_END = BASE + 0x00000017;
        public static final int USER_TOTAL_INCOME_ERROR = BASE + 0x00000018;

        public static final int USER_QRCODE_URL_END = BASE + 0x00000019;
        public static final int USER_QRCODE_URL_ERROR = BASE + 0x0000001a;

        public static final int USER_REGIST_END = BASE + 0x0000001b;
        public static final int USER_REGIST_ERROR = BASE + 0x0000001c;

        public static final int USER_MY_ORDER_END = BASE + 0x0000001d;
        public static final int USER_MY_ORDER_ERROR = BASE + 0x0000001e;

        /**
         * USER_ENGINEER takes 0x22 and 0x23, while 0x1f, 0x20 and 0x21 are declared further down
         * by three END-only codes that have no matching ERROR in this group.
         */
        public static final int USER_ENGINEER_END = BASE + 0x00000022;
        public static final int USER_ENGINEER_ERROR = BASE + 0x00000023;


        public static final int CHECK_VERCODE_END = BASE + 0x00000020;
        public static final int EDIT_WORKER_END = BASE + 0x0000001f;

        public static final int RE_AUTH_END = BASE + 0x00000021;

    }

    public interface OrderMessageType {
        /**
         * Order codes start at 0x30000000 and use offsets 0x01 to 0x3e, with only 0x17 and 0x18
         * free in that span. After 0x3e the declarations go back to fill 0x19 to 0x26.
         */
        public static final int BASE = 0x30000000;

        // 获取订单列表
        public static final int LOAD_LIST_END = BASE + 0x00000001;
        public static final int LOAD_LIST_ERROR = BASE + 0x00000002;
        // 获取订单详情
        public static final int LOAD_DETAIL_END = BASE + 0x00000003;
        public static final int LOAD_DETAIL_ERROR = BASE + 0x00000004;
        // 接受订单
        public static final int RECEIVE_ORDER_END = BASE + 0x00000005;
        public static final int RECEIVE_ORDER_ERROR = BASE + 0x00000006;
        // 拒绝订单
        public static final int REFUSE_ORDER_END = BASE + 0x00000007;
        public static final int REFUSE_ORDER_ERROR = BASE + 0x00000008;
        // 拒绝订单 改为期望上门时间
        public static final int MODIFY_ORDERTIME_END = BASE + 0x00000009;
        public static final int MODIFY_ORDERTIME_ERROR = BASE + 0x0000000a;
        // 师傅安装完成，等待用户付款
        public static final int COMPLETE_ORDER_END = BASE + 0x0000000d;
        public static final int COMPLETE_ORDER_ERROR = BASE + 0x0000000e;
        // 开始安装
        public static final int START_SERVICE_END = BASE + 0x0000000b;
        public static final int START_SERVICE_ERROR = BASE + 0x0000000c;
        // 查询服务
        public static final int QUERY_SERVICE_END = BASE + 0x0000000f;
        public static final int QUERY_SERVICE_ERROR = BASE + 0x00000010;
        // 修改安装完成
        public static final int MODIFY_SERVICE_END = BASE + 0x00000011;
        public static final int MODIFY_SERVICE_ERROR = BASE + 0x00000012;

        public static final int EXCEPTION_ORDER_END = BASE + 0x00000013;
        public static final int EXCEPTION_ORDER_ERROR = BASE + 0x00000014;
        // 查询订单图片
        public static final int QUERY_ORDERIMAGE_END = BASE + 0x00000015;
        public static final int QUERY_ORDERIMAGE_ERROR = BASE + 0x00000016;
        // 删除订单图片
        public static final int DELETE_ORDERIMAGE_END = BASE + 0x00000027;
        public static final int DELETE_ORDERIMAGE_ERROR = BASE + 0x00000028;
        // 获取订单二维码地址
        public static final int ORDER_QRCODE_URL_END = BASE + 0x00000029;
        public static final int ORDER_QRCODE_URL_ERROR = BASE + 0x0000002a;

        public static final int GET_ORDER_PAYINFO_END = BASE + 0x0000002b;
        public static final int GET_ORDER_PAYINFO_ERR = BASE + 0x0000002c;
        // 获取订单支付状态
        public static final int CHECK_PAYMENT_END = BASE + 0x0000002d;


        public static final int LOAD_MY_LIST_END = BASE + 0x0000002e;

        public static final int WARRANTY_FREE_END = BASE + 0x0000002f;

        public static final int EDIT_MACHINE_END = BASE + 0x00000030;

        public static final int GET_ORDER_PARTS_END = BASE + 0x00000031;

        public static final int DELETE_ORDER_PARTS_END = BASE + 0x00000032;

        public static final int UPDATE_ORDER_PARTS_END = BASE + 0x00000033;

        public static final int GET_REMARK_END =  BASE + 0x00000034;

        public static final int MODIFY_REMARK_END =  BASE + 0x00000035; //添加快捷短语

        public static final int CHANGE_SERVICETIME_END =  BASE + 0x00000036;// 预约订单修改时间回调

        public static final int GET_SERVER_TYPE_END = BASE + 0x00000037; //获取服务类型

        public static final int GET_BUSINESS_TYPE_END = BASE + 0x00000038; //获取业务圈名

        public static final int FINISH_SERVICE_END = BASE + 0x00000039; //完成保养

        public static final int FINISH_SERVICE_ERR = BASE + 0x0000003a; //完成保养

        public static final int CREATE_ORDER_END = BASE + 0x0000003b; //创建订单

        public static final int ORDER_MODIFYPAYMENT_END  = BASE + 0x0000003c; //修改支付方式

        public static final int ORDER_MODIFYPAYMENT_ERROR  = BASE + 0x0000003d;

        public static final int LOAD_HISTORY_END = BASE + 0x0000003e; //保修订单

        /**
         * These pairs use offsets 0x19 to 0x26, the gap between QUERY_ORDERIMAGE (0x16) and
         * DELETE_ORDERIMAGE (0x27), filling it up to ORDER_AGGREGATE_ERROR and leaving 0x17 and
         * 0x18 still free.
         */
        public static final int LOAD_ORDER_WAITING_END = BASE + 0x00000019; //待接订单

        public static final int LOAD_ORDER_WAITING_ERROR = BASE + 0x0000001a;

        public static final int LOAD_ORDER_PAYING_END = BASE + 0x0000001b; //待支付订单

        public static final int LOAD_ORDER_PAYING_ERROR = BASE + 0x0000001c;

        public static final int LOAD_REFUSELIST_END = BASE + 0x0000001d; //日历推迟或拒绝任务

        public static final int LOAD_REFUSELIST_ERROR = BASE + 0x0000001e;

        public static final int LOAD_NEED_RETREAT_END = BASE + 0x0000001f; //保修申请退单

        public static final int LOAD_NEED_RETREAT_ERROE = BASE + 0x00000020;

        public static final int LOAD_NOT_RETREAT_END = BASE + 0x00000021; //保修不能申请

        public static final int LOAD_NOT_RETREAT_ERROR = BASE + 0x00000022;

        public static final int LOAD_ORDER_HISTORY_END = BASE + 0x00000023; //保修订单历史

        public static final int LOAD_ORDER_HISTORY_ERROR = BASE + 0x00000024;

        public static final int ORDER_AGGREGATE_END = BASE + 0x00000025; //订单信息汇总

        public static final int ORDER_AGGREGATE_ERROR = BASE + 0x00000026;

    }
    //知识库
    public interface KnowledgeMessageType {
        /**
         * Knowledge codes start at 0x60000000. LOAD_LABLE_END here is 0x60000003, while
         * KeepServerType.LOAD_LABLE_END is 0x80000001, so the two share a simple name but not a
         * value and must be referred to through their interface.
         */
        public static final int BASE = 0x60000000;

        //获取知识列表
        public static final int LOAD_KNOWLEGE_END = BASE + 0x00000001;
        public static final int LOAD_KNOWLEGE_ERROR = BASE + 0x00000002;
        //获取知识标签
        public static final int LOAD_LABLE_END = BASE + 0x00000003;
        public static final int LOAD_LABLE_ERROR = BASE + 0x00000004;
        //查询知识
        public static final int SEARCH_KNOWLEGE_END = BASE + 0x00000005;
        public static final int SEARCH_KNOWLEGE_ERROR = BASE + 0x00000006;
    }

    //消息中心
    public interface MsgMessageType {
        /**
         * Message centre codes start at 0x50000000 and use offsets 0x01 to 0x04 as two END/ERROR
         * pairs.
         */
        public static final int BASE = 0x50000000;

        //加载消息
        public static final int LOAD_MESSAGE_END = BASE + 0x00000001;
        public static final int LOAD_MESSAGE_ERROR = BASE + 0x00000002;
        //消息标注
        public static final int FLAG_READ_END = BASE + 0x00000003;
        public static final int FLAG_READ_ERROR = BASE + 0x00000004;

    }

    public interface MainTainCheckType {
        /**
         * 0x12000000 shares its top hex digit with the common group (0x10000000) and
         * GoodsCheckType (0x11000000). They stay apart because no group's offsets come near
         * 0x01000000, the largest being 0x3e.
         */
        public static final int BASE = 0x12000000;
        // 激活码
        public static final int LOAD_ACTIVECODE_END = BASE + 0x00000001;
        /**
         * Activation codes use only offsets 0x01 and 0x02, as a single END/ERROR pair.
         */
        public static final int LOAD_ACTIVECODE_ERROR = BASE + 0x00000002;
    }

    public interface GoodsCheckType {
        public static final int BASE = 0x11000000;
        // 商品核查列表
        public static final int LOAD_GOODS_CHECK_LIST_END = BASE + 0x00000001;
        public static final int LOAD_GOODS_CHECK_LIST_ERROR = BASE + 0x00000002;
        // 商品核查地址
        public static final int LOAD_GOODS_CHECK_URL_END = BASE + 0x00000003;
        public static final int LOAD_GOODS_CHECK_URL_ERROR = BASE + 0x00000004;
    }

    public interface KeepOrderType {
        /**
         * 0x90000000 is above Integer.MAX_VALUE, so as an int literal it is negative, -1879048192,
         * which makes LOAD_KEEP_ORDER_LIST_END -1879048191. Any ordering or range check on codes
         * puts this group below every positive group.
         */
        public static final int BASE = 0x90000000;
        // 订单列表
        public static final int LOAD_KEEP_ORDER_LIST_END = BASE + 0x00000001;

        public static final int LOAD_KEEP_ORDER_LIST_ERROR = BASE + 0x00000002;
    }

    public interface KeepServerType {
        /**
         * 0x80000000 is Integer.MIN_VALUE (-2147483648). Adding the small offsets stays in range,
         * so LOAD_LABLE_END is -2147483647, and SUBMIT_SABE_INVOICE_ERROR at offset 0x12 is
         * -2147483630.
         */
        public static final int BASE = 0x80000000;
        // 标签
        public static final int LOAD_LABLE_END = BASE + 0x00000001;

        public static final int LOAD_LABLE_ERROR = BASE + 0x00000002;
        // 提交
        public static final int SUBMIT_INFO_END = BASE + 0x00000003;

        public static final int SUBMIT_INFO_ERROR = BASE + 0x00000004;
        // 计算费用接口
        public static final int CALC_MONEY_END = BASE + 0x00000005;

        public static final int CALC_MONEY_ERROR = BASE + 0x00000006;
        // 获取支付码
        public static final int GET_PAYMENTCODE_END = BASE + 0x0000000D;

        public static final int GET_PAYMENTCODE_ERROR = BASE + 0x0000000E;
        //   发票列表
        public static final int KEEP_LOAD_INVOICE_INFO_END = BASE + 0x0000000F;

        public static final int KEEP_LOAD_INVOICE_INFO_ERROR = BASE + 0x00000010;

        public static final int KEEP_LOAD_USER_INFO_END = BASE + 0x0000000B;

        public static final int KEEP_LOAD_USER_INFO_ERROR = BASE + 0x0000000C;

        //检查支付状态
        public static final int PAY_CHECK_END = BASE + 0x00000007;

        public static final int PAY_CHECK_ERROR = BASE + 0x00000008;

        //定时器检查
        public static final int PAY_CHECK_BY_TIMER_END = BASE + 0x00000009;

        public static final int PAY_CHECK_BY_TIMER_ERROR = BASE + 0x0000000A;
        // 保存发票信息
        public static final int SUBMIT_SAVE_INVOICE_END = BASE + 0x00000011;

        public static final int SUBMIT_SABE_INVOICE_ERROR = BASE + 0x00000012;
    }

    public interface UmengMessageType {
        /**
         * Push codes start at 0x70000000, and each offset from 0x01 to 0x06 marks one kind of
         * incoming push, with no END/ERROR pairing.
         */
        public static final int BASE = 0x70000000;
        public static final int NEW_ORDER_PUSH = BASE + 0x00000001; // 新订单（推送）
        public static final int MESSAGE_PUSH = BASE + 0x00000002; // 后台消息推送（JSON）
        public static final int CUSTOMER_REPLY_PUSH = BASE + 0x00000003; // 客户报备推送
        public static final int RETREAT_SINGLE_PUSH = BASE + 0x00000004; // 如果是退单审批推送
        public static final int PAY_BACK_PUSH = BASE + 0x00000005; // 回款推送
        /**
         * At offset 0x06 this is the last push code, so the next free offset is 0x07.
         */
        public static final int NOTIFICATION_MESSAGE_PUSH = BASE + 0x00000006; // notification模式
        // 推送-消息通知
    }
}
