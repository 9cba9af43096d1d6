/*
 * Turns the address response into a three-level tree of AddressItem objects: each province holds
 * its cities, and each city holds its districts. It sends no parameters and requests
 * GET_ADDRESS_URL. The parsed provinces are placed in result.listitems.
 */
package com.obbetia.engineer.api.common;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.common.data.AddressGetListResult;
import com.obbetia.engineer.bean.common.AddressItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询地址列表
 * 
 */
public class AddressGetListRequest extends BaseRequest<AddressGetListResult> {

	public AddressGetListRequest(Object owner,
			IReturnCallback<AddressGetListResult> returnBack) {
		super(owner, returnBack);
	}

	@Override
	protected AddressGetListResult getResultObj() {

		return new AddressGetListResult();
	}

	@Override
	protected void buildParams() {

	}

	@Override
	protected void parseData(AddressGetListResult result, ResultItem representation) {
		// A missing or empty "data" array leaves result.listitems untouched rather than setting an
		// empty list.
		List<ResultItem> datas = representation.getItems("data");
		if (datas != null && datas.size() > 0) {
			List<AddressItem> adds = new ArrayList<AddressItem>();
			for(ResultItem resultItem : datas) {
				AddressItem provinces = new AddressItem();
				provinces.setProvince_code(resultItem.getString("province_code"));
				provinces.setProvince_id(resultItem.getInt("province_id"));
				provinces.setProvince_name(resultItem.getString("province_name"));				
				// A province with no "citys" entries is still added, but its citys list is never
				// set. Cities without "districts" are handled the same way.
				List<ResultItem> cityItems = resultItem.getItems("citys");
				if(cityItems!=null&&cityItems.size()>0) {
					List<AddressItem> citys = new ArrayList<AddressItem>();
					for(ResultItem cityItem : cityItems) {
						AddressItem city = new AddressItem();
						city.setCity_code(cityItem.getString("city_code"));
						city.setCity_id(cityItem.getInt("city_id"));
						city.setCity_name(cityItem.getString("city_name"));
						// Cities and districts store parent_code from the response as given. It is
						// not checked against the enclosing province or city code.
						city.setParent_code(cityItem.getString("parent_code"));
						List<ResultItem> districtItems = cityItem.getItems("districts");
						if(districtItems!=null&&districtItems.size()>0) {
							List<AddressItem> districts = new ArrayList<AddressItem>();
							for(ResultItem districtItem : districtItems) {
								AddressItem district = new AddressItem();
								district.setDistrict_code(districtItem.getString("district_code"));
								district.setDistrict_id(districtItem.getInt("district_id"));
								district.setDistrict_name(districtItem.getString("district_name"));
								district.setParent_code(districtItem.getString("parent_code"));
								districts.add(district);
							}
							city.setDistricts(districts);
						}
						citys.add(city);
					}
					provinces.setCitys(citys);
				}				
				adds.add(provinces);
			}			
			// Provinces keep the order of the response array.
			result.listitems = adds;			
		}
	}

	@Override
	protected String getTypeURL() {
		return GlobalConstants.Common.GET_ADDRESS_URL;
	}
}
