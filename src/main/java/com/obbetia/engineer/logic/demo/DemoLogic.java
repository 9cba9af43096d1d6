/*
 * Starts the demo list requests and reports each outcome to the screens as a handler message.
 * loadList uses the typed DemoGetListRequest. loadList2 sends a generic DynaRequest with the same
 * path and parameters and passes its raw reply on unparsed. Each callback reacts only to finished
 * events: success sends the result object, any other finish sends an empty message.
 */
package com.obbetia.engineer.logic.demo;

import android.content.Context;

import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.api.demo.DemoGetListRequest;
import com.obbetia.engineer.api.demo.data.DemoGetListResult;
import com.obbetia.engineer.logic.basic.BasicLogic;

public class DemoLogic extends BasicLogic implements IDemoLogic {


    /**
     * @param context activity的上下文对象
     */
    public DemoLogic(Context context) {
        super(context);
    }

    @Override
    public void loadList() {
        DemoGetListRequest request = new DemoGetListRequest(this, new IReturnCallback<DemoGetListResult>() {
            @Override
            public void onReturn(Object invoker, ResponseEvent event, DemoGetListResult result) {
                // Events that are not finished are ignored, so the screen hears once per request,
                // when it ends.
                if(ResponseEvent.isFinish(event)){
                    if(ResponseEvent.SUCCESS == event){
                        // 536870913 carries the parsed DemoGetListResult and 536870914 signals a
                        // failed finish; ListActivity switches on these two values.
                        sendMessage(536870913,result);
                    }else{
                        sendEmptyMesage(536870914);
                    }
                }
            }
        });
        request.id = "444";
        request.exec();
    }

    @Override
    public void loadList2() {
        DynaRequest dynaRequest = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
                if(ResponseEvent.isFinish(event)){
                    if(ResponseEvent.SUCCESS == event){
                        // 536870915 carries the DynaCommonResult, whose data is the raw reply, and
                        // 536870916 signals failure; List2Activity handles exactly these.
                        sendMessage(536870915, result);
                    }else{
                        sendEmptyMesage(536870916);
                    }
                }
            }
        });
        // Path and parameters repeat DemoGetListRequest's, so both loaders ask the server for the
        // same ranking list.
        dynaRequest.setModel("popo/100");
        dynaRequest.addParam("appKey","100101");
        dynaRequest.addParam("channel","1");
        dynaRequest.addParam("deviceId","1");
        dynaRequest.addParam("ver","1");
        dynaRequest.addParam("op","1");
        dynaRequest.addParam("cid","1");
        dynaRequest.addParam("requestType","Rangking");
        dynaRequest.exec();
    }

    @Override
    public void submitData() {

    }
}
