// Stand-in for the hysd app framework: marker type of the logics kept by LogicFactory.
package com.hysd.android.platform.base.logic;

public interface ILogic {
}
