// Stand-in for the Baidu map SDK: hands a navigation request to the Baidu Map app, if one is installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    private static NaviParaOption lastRequest;

    public static void openBaiduMapNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        lastRequest = para;
        // Always asks for driving directions and ignores the start and end names set on the
        // option.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + para.getStartPoint().latitude + "," + para.getStartPoint().longitude
                + "&destination=" + para.getEndPoint().latitude + "," + para.getEndPoint().longitude
                + "&mode=driving"));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no Baidu Map app to navigate");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static NaviParaOption getLastNaviRequest() {
        return lastRequest;
    }
}
