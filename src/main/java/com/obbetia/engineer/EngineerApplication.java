/*
 * Sets up logging, crash handling, push messaging, analytics, the map SDK and the business logic
 * registry when the process starts, and keeps the app's live activities on a stack. onCreate fixes
 * the order of these steps: the application context is captured first because each logic and the
 * push message handler are built with it. The server URL is stored in PlatformConfig under
 * SERVICES_URL, which BaseRequest.exec later reads to build each request URL. Activities are
 * expected to call addActivity and removeActivty themselves. addActivity, removeActivty and
 * cleanStack are synchronized; the isCurrentActivity and getActivity lookups are not.
 */
package com.obbetia.engineer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.base.manager.ApplicationExceptionHandler;
import com.hysd.android.platform.base.manager.BaseApplication;
import com.hysd.android.platform.base.manager.LogicFactory;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.hysd.android.platform.utils.BeanUtils;
import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.demo.DemoLogic;
import com.obbetia.engineer.logic.demo.IDemoLogic;
import com.obbetia.engineer.logic.gps.GPSServerLogic;
import com.obbetia.engineer.logic.gps.IGPSServerLogic;
import com.obbetia.engineer.logic.keeporder.IKeepOrderLogic;
import com.obbetia.engineer.logic.keeporder.KeepOrderLogic;
import com.obbetia.engineer.logic.keepserver.IKeepServerLogic;
import com.obbetia.engineer.logic.keepserver.KeepServerLogic;
import com.obbetia.engineer.logic.knowledge.IKnowledgeLogic;
import com.obbetia.engineer.logic.knowledge.KnowledgeLogic;
import com.obbetia.engineer.logic.message.IMsgLogic;
import com.obbetia.engineer.logic.message.MsgLogic;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.logic.user.IUserLogic;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.umeng.CustomNotificationHandler;
import com.obbetia.engineer.umeng.UMengMyMessageHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;
import java.util.Stack;

public class EngineerApplication extends BaseApplication {

    private static final String TAG = "EngineerApplication";

    private Context mContext;

    private PushAgent mPushAgent;

    // activity 管理
    private Stack<Activity> mActivityStack = new Stack<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before every init step below, since initAllLogics and xmppInit pass mContext to
        // constructors and would pass null without it.
        mContext = getApplicationContext();
        // 日志 文件记录
        Logger.initLogger(2, true, GlobalConstants.AppDirConstants.LOG);
        // 设置全局异常处理器
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationExceptionHandler(mContext));
        Logger.e(EngineerApplication.TAG, "onCreate");
        // 注入服务器地址
        PlatformConfig.setValue(
                "SERVICES_URL",
                GlobalConstants.Common.SERVER_URL
        );
        // Only sets the push agent's handlers; enabling the agent happens later in
        // initUmengRegistrar, which asks PushAgent.getInstance for it again.
        xmppInit();
        // logic初始化
        initAllLogics();
        // 目录的初始化
        initDir();
        // 初始化推送
        initUmengRegistrar();

        // 地图SDK的初始化
        initBaiduMap();
        // 在程序启动时捕获异常
        CrashHandler crashHandler = CrashHandler.getInstance();//获取单例
        crashHandler.init(getApplicationContext());

    }

    /**
     * Registers one instance per logic interface with LogicFactory, keyed by the interface class,
     * so callers look logics up by interface; each instance is created here and given the
     * application context.
     */
    private void initAllLogics() {
        LogicFactory.registerLogic(ICommonLogic.class, new CommonLogic(mContext));
        LogicFactory.registerLogic(IOrderLogic.class, new OrderLogic(mContext));
        LogicFactory.registerLogic(IUserLogic.class, new UserLogic(mContext));
        LogicFactory.registerLogic(IMsgLogic.class, new MsgLogic(mContext));
        LogicFactory.registerLogic(IKnowledgeLogic.class, new KnowledgeLogic(mContext));
        LogicFactory.registerLogic(IKeepServerLogic.class, new KeepServerLogic(mContext));
        LogicFactory.registerLogic(IKeepOrderLogic.class, new KeepOrderLogic(mContext));
        LogicFactory.registerLogic(IGPSServerLogic.class, new GPSServerLogic(mContext));
        LogicFactory.registerLogic(IDemoLogic.class, new DemoLogic(mContext));
    }


    // 初始化推送参数
    private void xmppInit() {
        mPushAgent = PushAgent.getInstance(EngineerApplication.this);

        // 开启推送调试模式
        mPushAgent.setDebugMode(true);

        // Incoming push messages go to UMengMyMessageHandler and notification clicks to
        // CustomNotificationHandler, both set on the agent held in mPushAgent.
        UMengMyMessageHandler messageHandler = new UMengMyMessageHandler(mContext);
        mPushAgent.setMessageHandler(messageHandler);

        //设置完全自定义处理方法
        CustomNotificationHandler notificationClickHandler = new CustomNotificationHandler();
        mPushAgent.setNotificationClickHandler(notificationClickHandler);


    }

    private void initDir() {
        // 图片缓存的初始化
        ImageLoaderManager.getIntance().setCachePath(GlobalConstants.AppDirConstants.IMAGE_CACHE);
    }

    protected void initUmengRegistrar() {

        //友盟推送开始
        // 捕获未处理异常
        MobclickAgent.setCatchUncaughtExceptions(true);
        // 关闭统计调试日志
        MobclickAgent.setDebugMode(false);
        //获取友盟推送的Token，可在 logcat中查看
        PushAgent pushAngent = PushAgent.getInstance(EngineerApplication.this);
        // enable and onAppStart are called on the agent obtained in this method, not on
        // mPushAgent.
        pushAngent.enable();
        pushAngent.onAppStart();
        // The registration id is only logged, not stored, and is read straight after enable in the
        // same call.
        String deviceToken = UmengRegistrar.getRegistrationId(EngineerApplication.this);
        Log.i(TAG, "onCreate.deviceToken: " + deviceToken);
    }

    public void initBaiduMap() {
        SDKInitializer.initialize(getApplicationContext());
    }


    /**
     * Only activities added here are seen by the lookups below; the one added last is the stack
     * top that isCurrentActivity compares against.
     */
    public synchronized void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * Removes the first entry equal to activity; an activity that is not on the stack is ignored.
     */
    public synchronized void removeActivty(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * finish 栈中所有不在忽略列表中的activity
     *
     * @param ignoreList 不需要finish的activity
     */
    public synchronized void cleanStack(List<Class<?>> ignoreList) {
        // Walking from the top index down means each removal only shifts entries above index i,
        // which were already visited, so none is skipped. Example: stack [A, B, C] with ignoreList
        // [B.class] finishes C, keeps B, finishes A, leaving [B].
        int size = mActivityStack.size();
        // 从当前栈中所有的Activity全部finish掉
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            //////////////////////////////////////////
            // 忽略不finish的Activity
            boolean ignored = false;
            // isInstance also matches subclasses, so ignoring a base class keeps every activity
            // derived from it; an empty ignoreList finishes all of them.
            for (Class<?> classz : ignoreList) {
                if (classz.isInstance(activity)) {
                    ignored = true;
                    break;
                }
            }
            if (!ignored) {
                Logger.e(EngineerApplication.TAG, "Finish Activity = " + activity.getClass().getName());
                // Removed from the stack before finish is called, so if finishing later leads to
                // removeActivty for it, that call finds nothing to remove.
                mActivityStack.remove(activity);
                activity.finish();
            }
            //////////////////////////////////////////
        }
    }

    /**
     * 判断activity是否为栈顶的activity
     */
    public boolean isCurrentActivity(Activity activity) {
        // Compares by reference with the stack top; Stack.peek throws EmptyStackException on an
        // empty stack, so the left-to-right && runs the emptiness check before it.
        return BeanUtils.isNotEmpty(mActivityStack) && activity != null && activity == mActivityStack.peek();
    }

    /**
     * 根据类 判断与栈顶activity的类 是否匹配
     */
    public boolean isCurrentActivity(Class<?> activityClass) {
        // Matches the top by isInstance, so a subclass of activityClass at the top also counts as
        // current.
        return BeanUtils.isNotEmpty(mActivityStack) && activityClass != null && activityClass.isInstance(mActivityStack.peek());
    }

    /**
     * 获取栈中第一个属于指定类的activity
     */
    public Activity getActivity(Class<?> activityClass) {
        // Searches from index 0, the oldest entry, so with several matching instances the earliest
        // added is returned; null when none match.
        for (int i = 0; i < mActivityStack.size(); i++) {
            if (activityClass.isInstance(mActivityStack.get(i))) {
                return mActivityStack.get(i);
            }
        }
        return null;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
