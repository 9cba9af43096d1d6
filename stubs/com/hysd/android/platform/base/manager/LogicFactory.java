// Stand-in for the hysd app framework: registry of logic singletons by interface.
package com.hysd.android.platform.base.manager;

import com.hysd.android.platform.base.logic.ILogic;

import java.util.concurrent.ConcurrentHashMap;

public class LogicFactory {
    private static final ConcurrentHashMap<Class<?>, ILogic> logics = new ConcurrentHashMap<Class<?>, ILogic>();

    public static void registerLogic(Class<? extends ILogic> key, ILogic logic) {
        logics.put(key, logic);
    }

    /** null when nothing was registered under the key */
    @SuppressWarnings("unchecked")
    public static <T> T getLogicByClass(Class<T> key) {
        return (T) logics.get(key);
    }
}
