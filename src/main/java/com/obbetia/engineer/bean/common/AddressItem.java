/*
 * One class models every level of a province, city, district and street address tree: a province
 * item nests its cities in citys and a city item nests its districts in districts, while each
 * level's codes and names sit side by side in flat fields. The list getters return the stored
 * lists themselves, so a caller that edits one edits this item's tree.
 */
package com.obbetia.engineer.bean.common;

import java.util.List;

/**
 * 省/市/区/街道地址节点; 省持有其市列表, 市持有其区列表.
 */
public class AddressItem {

    private int province_id;
    private String province_code;
    private String province_name;
    private int city_id;
    private String city_code;
    private String city_name;
    private int district_id;
    private String district_code;
    private String district_name;
    private int street_id;
    private String street_code;
    private String street_name;
    /**
     * Only a setter exists, so this code cannot be read back through this class.
     */
    private String parent_code;
    /**
     * Both child lists stay null until set; unlike OrderBean.getServiceItems, the getters below
     * create no empty list, so callers must check for null before iterating.
     */
    private List<AddressItem> citys;
    private List<AddressItem> districts;

    /**
     * The numeric ids of every level have setters only, so code and name are the parts of each
     * level that this class returns.
     */
    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setStreet_id(int street_id) {
        this.street_id = street_id;
    }

    public String getStreet_code() {
        return street_code;
    }

    public void setStreet_code(String street_code) {
        this.street_code = street_code;
    }

    public String getStreet_name() {
        return street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public List<AddressItem> getCitys() {
        return citys;
    }

    public void setCitys(List<AddressItem> citys) {
        this.citys = citys;
    }

    public List<AddressItem> getDistricts() {
        return districts;
    }

    public void setDistricts(List<AddressItem> districts) {
        this.districts = districts;
    }
}
