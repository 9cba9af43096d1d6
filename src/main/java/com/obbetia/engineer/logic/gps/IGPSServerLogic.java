/*
 * Declares the one call for reporting position, given latitude, longitude and speed as strings in
 * a map.
 */
package com.obbetia.engineer.logic.gps;

import com.hysd.android.platform.base.logic.ILogic;

import java.util.Map;

public interface IGPSServerLogic extends ILogic {
    /**
     * 工程师向服务器报告当前的GPS地址位置
     *
     * @param gpsMap 服务器GPS报告
     */
    void realTimeGPS(Map<String, String> gpsMap);
}
