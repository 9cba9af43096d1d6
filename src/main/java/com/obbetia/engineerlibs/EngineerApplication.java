/*
 * On startup, the application configures logging and the crash handlers, sets the server URL,
 * starts push and analytics, and sets the image cache path. Then it initializes two optional
 * module classes by reflection. It also keeps a stack of live activities, which callers push and
 * pop through addActivity and removeActivty. Other code can use that stack to find the top
 * activity, look one up by class, or finish all activities except those of some kept classes.
 */
package com.obbetia.engineerlibs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.base.manager.ApplicationExceptionHandler;
import com.hysd.android.platform.base.manager.BaseApplication;
import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.hysd.android.platform.utils.BeanUtils;
import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineerlibs.config.ObbetiaConfig;
import com.obbetia.engineerlibs.user.UserContext;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;

public class EngineerApplication extends BaseApplication {

    private static final String TAG = "EngineerApplication";
    /**
     * The newest activity is at the top, so peek returns the current one.
     */
    private Stack<Activity> mActivityStack = new Stack<Activity>();


    public interface ApplicationListener {
        void onCreate(Context context);
    }

    private static ApplicationListener skyListener;
    private static ApplicationListener repairListener;

    public static void setSkyListener(ApplicationListener skyListener) {
        EngineerApplication.skyListener = skyListener;
    }

    public static void setRepairListener(ApplicationListener repairListener) {
        EngineerApplication.repairListener = repairListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the exception handler and the reflective module initializers
        // below use it.
        mContext = getApplicationContext();
        Logger.initLogger(Log.VERBOSE, true, ObbetiaConfig.LOG);
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationExceptionHandler(mContext));
        Logger.e(TAG, "onCreate");

        PlatformConfig.setValue("SERVICES_URL", ObbetiaConfig.SERVER_URL);

        // Push is enabled before initUmengRegistrar reads the registration id.
        xmppInit();
        initDir();
        initUmengRegistrar();

        //初始化错误日志记录模块
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Each module initializer fails on its own; a missing class or method is logged, and the
        // other module still initializes.
        initSky();
        initRepair();
    }

    private void initSky() {
        try {
            // The class is loaded by name. It needs an accessible no-argument constructor and an
            // accessible init(Context) method declared on it.
            Class<?> clazz = Class.forName("com.obbetia.engineer" + ".MyApp");
            Object obj = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("init", new Class[]{Context.class});
            method.invoke(obj, mContext);
        } catch (final Exception e) {
            Log.e("initSky", "initSky", e);
        }
    }

    private void initRepair() {
        try {
            // Same contract as initSky, for the repair module's class.
            Class<?> clazz = Class.forName("com.obbetia.repairement" + ".MyApp");
            Object obj = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("init", new Class[]{Context.class});
            method.invoke(obj, mContext);
        } catch (final Exception e) {
            Log.e("initRepair", "initRepair", e);
        }
    }

    public static Context mContext;
    public static PushAgent mPushAgent;

    private void xmppInit() {
        //友盟推送初始化
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);

        //推送检测
        mPushAgent.setPushCheck(true);
        // When registration completes, the callback stores its device token in UserContext,
        // replacing any value set in initUmengRegistrar.
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String deviceToken) {
                //赋值为友盟推送设备标识
                UserContext.setuMengToken(deviceToken);
                Log.e("umeng push onRegistered", "deviceToken:" + deviceToken);
            }
        });
    }

    private void initDir() {
        // 缓存图片路径
        ImageLoaderManager.getIntance().setCachePath(ObbetiaConfig.IMAGE_CACHE);
    }

    /**
     * 友盟消息推送管理设置
     */
    protected void initUmengRegistrar() {
        PushAgent.getInstance(this).onAppStart();

        //友盟统计
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(true);
        String deviceToken = UmengRegistrar.getRegistrationId(this);
        // A null or empty registration id leaves the stored token unchanged.
        if(deviceToken != null && !deviceToken.isEmpty()) {
            UserContext.setuMengToken(deviceToken);
        }
        Log.e(TAG, "initUmengRegistrar.deviceToken: " + deviceToken);
    }

    public synchronized void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public synchronized void removeActivty(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * Walks from the top of the stack down, so removing an entry does not shift the indices still
     * to visit. An activity is kept if it is an instance of any listed class or a subclass; with
     * an empty list, every activity is finished.
     */
    public synchronized void cleanStack(List<Class<?>> list) {
        int size = mActivityStack.size();
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            boolean ignored = false;
            for (Class<?> i_activity : list) {
                if (i_activity.isInstance(activity)) {
                    ignored = true;
                    break;
                }
            }
            // 只关闭不在忽略列表中的Activity
            if (!ignored) {
                Logger.e(TAG, "Finish Activity = " + activity.getClass().getName());
                mActivityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public boolean isCurrentActivity(Activity activity) {
        // Compares by identity with the top of the stack; false when the stack is empty or the
        // argument is null.
        return BeanUtils.isNotEmpty(mActivityStack) && activity != null && activity == mActivityStack.peek();
    }

    public boolean isCurrentActivity(Class<?> clazz) {
        // True when the top activity is an instance of clazz or a subclass of it.
        return BeanUtils.isNotEmpty(mActivityStack) && clazz != null && clazz.isInstance(mActivityStack.peek());
    }

    public Activity getActivity(Class<?> clazz) {
        Activity activity = null;
        // Scans from the bottom, so with several matches the oldest is returned; null if none
        // matches.
        for (int i = 0; i < mActivityStack.size(); i++) {
            if (clazz.isInstance(mActivityStack.get(i))) {
                activity = mActivityStack.get(i);
                break;
            }
        }
        return activity;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
