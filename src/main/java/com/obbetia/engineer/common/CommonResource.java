/*
 * Keeps a static cache of three id-to-item catalogs (installs, repairs and rights), each held as a
 * list in reply order and as a map by id. loadInitData, or a get call that finds its list empty,
 * sends requests through CommonLogic. One shared callback fills the matching list and map when a
 * success reply comes back. Lookups such as getIntall and convert2BaseItems read only the maps, so
 * they find nothing until the matching reply has arrived.
 */
package com.obbetia.engineer.common;

import android.content.Context;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.api.base.IResultCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineerlibs.bean.common.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共参数缓存处理类
 *
 */
public class CommonResource {

    /**
     * Each map is replaced by a new HashMap on every successful reply, so holders of an old
     * reference keep stale data; all three are null until their first reply.
     */
    public static Map<String, BaseItem> intallMap;
    public static Map<String, BaseItem> repairMap;
    public static Map<String, BaseItem> rightMap;

    private static List<BaseItem> allInstalls;
    private static List<BaseItem> allRepairs;
    private static List<BaseItem> allRights;

    public static BaseItem getIntall(String id) {
        return intallMap != null ? intallMap.get(id) : null;
    }

    public static BaseItem getRepair(String id) {
        return repairMap != null ? repairMap.get(id) : null;
    }

    public static BaseItem getRight(String id) {
        return rightMap != null ? rightMap.get(id) : null;
    }

    /**
     * For "3,7" it returns two items with ids 3 and 7, copying text only where the install map
     * knows the id. Null or empty input gives an empty list, not null. Only the install map is
     * consulted.
     */
    public static List<BaseItem> convert2BaseItems(String install_pids) {
        List<BaseItem> items = new ArrayList<BaseItem>();

        if (install_pids == null || install_pids.isEmpty())
            return items;

        String[] installPids = install_pids.split(",");
        for (String pid : installPids) {
            BaseItem item = new BaseItem();
            item.setId(pid);
            BaseItem resItem = getIntall(pid);
            if (resItem != null) {
                item.setText(resItem.getText());
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Returns null, not an empty list, when data is null or empty or the map is null. Each row
     * becomes an item built from its id and type_name. A repeated id keeps both list entries, but
     * the map holds the later one.
     */
    private static List<BaseItem> convert2Items(List<ResultItem> data, Map<String, BaseItem> resultMap) {
        List<BaseItem> items = null;

        if ((data != null && !data.isEmpty() && resultMap != null)) {
            items = new ArrayList<BaseItem>();
            BaseItem baseItem = null;
            for (ResultItem resultItem : data) {
                baseItem = new BaseItem();
                baseItem.setId(resultItem.getString("id"));
                baseItem.setText(resultItem.getString("type_name"));
                items.add(baseItem);

                resultMap.put(baseItem.getId(), baseItem);
            }
        }

        return items;
    }

    /**
     * Same walk as convert2Items but takes the label from brand_name.
     */
    private static List<BaseItem> convertRights2Items(List<ResultItem> data, Map<String, BaseItem> resultMap) {
        List<BaseItem> items = null;

        if (data != null && !data.isEmpty()) {
            items = new ArrayList<BaseItem>();
            BaseItem baseItem = null;
            for (ResultItem resultItem : data) {
                baseItem = new BaseItem();
                baseItem.setId(resultItem.getString("id"));
                baseItem.setText(resultItem.getString("brand_name"));
                items.add(baseItem);

                resultMap.put(baseItem.getId(), baseItem);
            }
        }

        return items;
    }

    /**
     * Fills text in place on the given items from source by id; items with no match keep their
     * text, and null or empty inputs do nothing.
     */
    public static void formItem(List<BaseItem> targetData, Map<String, BaseItem> source) {
        if (targetData == null || source == null || source.isEmpty())
            return;

        BaseItem sourceItem = null;
        for (BaseItem item : targetData) {
            sourceItem = source.get(item.getId());
            if (sourceItem != null)
                item.setText(sourceItem.getText());
        }
    }

    /**
     * Dispatches by request code, and failed replies are ignored, keeping the earlier cache. A
     * success with no rows still resets the map to an empty one and the list to null, since
     * convert2Items returns null for empty data.
     */
    private static IResultCallback<DynaCommonResult> callback = new IResultCallback<DynaCommonResult>() {

        @Override
        public void onResult(int req, DynaCommonResult result) {
            if (req == CommonMessageType.GET_ALL_INSTALLS && result.isSuccess()) {
                List<ResultItem> data = result.data.getItems("data");

                intallMap = new HashMap<String, BaseItem>();
                allInstalls = convert2Items(data, intallMap);

            }

            else if (req == CommonMessageType.GET_ALL_REPAIRS && result.isSuccess()) {
                List<ResultItem> data = result.data.getItems("data");

                repairMap = new HashMap<String, BaseItem>();
                allRepairs = convert2Items(data, repairMap);

            }

            else if (req == CommonMessageType.GET_ALL_RIGHTS && result.isSuccess()) {
                List<ResultItem> data = result.data.getItems("data");

                rightMap = new HashMap<String, BaseItem>();
                allRights = convertRights2Items(data, rightMap);

            }


        }
    };

    public static void loadInitData(Context context) {
        ICommonLogic iCommonLogic = new CommonLogic(context);

        iCommonLogic.getAllInstalls(callback);
        iCommonLogic.getAllRepairs(callback);
        iCommonLogic.getAllRights(callback);
    }

    /**
     * If the list is missing or empty this starts a fetch, then returns the field as it stands
     * when that call comes back. If the reply arrives later, this call yields null or the empty
     * list and a later call sees the data. The same holds for getAllRepairs and getAllRights.
     */
    public static List<BaseItem> getAllInstalls(Context context) {
        if (allInstalls == null || allInstalls.isEmpty()) {
            ICommonLogic iCommonLogic = new CommonLogic(context);
            iCommonLogic.getAllInstalls(callback);
        }

        return allInstalls;
    }

    public static void setAllInstalls(List<BaseItem> allInstalls) {
        CommonResource.allInstalls = allInstalls;
    }

    public static List<BaseItem> getAllRepairs(Context context) {
        if (allRepairs == null || allRepairs.isEmpty()) {
            ICommonLogic iCommonLogic = new CommonLogic(context);
            iCommonLogic.getAllRepairs(callback);
        }

        return allRepairs;
    }

    public static void setAllRepairs(List<BaseItem> allRepairs) {
        CommonResource.allRepairs = allRepairs;
    }

    public static List<BaseItem> getAllRights(Context context) {
        if (allRights == null || allRights.isEmpty()) {
            ICommonLogic iCommonLogic = new CommonLogic(context);
            iCommonLogic.getAllRights(callback);
        }

        return allRights;
    }

    public static void setAllRights(List<BaseItem> allRights) {
        CommonResource.allRights = allRights;
    }

    public static Map<String, BaseItem> getIntallMap() {
        return intallMap;
    }

    public static void setIntallMap(Map<String, BaseItem> intallMap) {
        CommonResource.intallMap = intallMap;
    }


    public static Map<String, BaseItem> getRepairMap() {
        return repairMap;
    }

    public static void setRepairMap(Map<String, BaseItem> repairMap) {
        CommonResource.repairMap = repairMap;
    }

    public static Map<String, BaseItem> getRightMap() {
        return rightMap;
    }

    public static void setRightMap(Map<String, BaseItem> rightMap) {
        CommonResource.rightMap = rightMap;
    }
}
