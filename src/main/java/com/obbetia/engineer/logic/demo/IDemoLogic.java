/*
 * Contract for the demo list loaders that the screens get from LogicFactory.
 */
package com.obbetia.engineer.logic.demo;

import com.hysd.android.platform.base.logic.ILogic;

public interface IDemoLogic extends ILogic{
    public void loadList();
    public void loadList2();
    public void submitData();
}
