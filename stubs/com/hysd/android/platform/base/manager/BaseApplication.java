// Stand-in for the hysd app framework: the application base class.
package com.hysd.android.platform.base.manager;

import android.app.Application;

public class BaseApplication extends Application {
}
