/*
 * Feeds a list of cities into rows that show a checkbox, the name and a warning label, and decides
 * per row whether the city can still be picked. The caller supplies the full city list, the ids of
 * provinces whose cities allow only one pick, the current selection and the car type, and getView
 * reads all four each time it binds a row. Binding also writes the enable flag and the blocking
 * city name back onto each entity, so those values match the selection only for rows drawn since
 * it last changed.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.VioCityEntity;

import java.util.ArrayList;
import java.util.List;

public class VioCityAdapter extends BaseAdapter {

	public static int CAR_TYPE_SMALL_CAR = 1;
	public static int CAR_TYPE_BIG_CAR = 2;
	private int carType = CAR_TYPE_SMALL_CAR;

	public List<VioCityEntity> allData;// 完整数据
	/**
	 * Ids of single-choice provinces; isSingleChoice calls contains on it, so it must not be null.
	 */
	private List<Integer> singleProvinceIdList = new ArrayList<Integer>();
	/**
	 * Current picks; getView reads its size and first element, so it must not be null.
	 */
	private List<VioCityEntity> selectedList = new ArrayList<VioCityEntity>();

	public Activity mContext;

	private int txtColor02;
	private int txtColor06;
	private int txtColor10;
	private int bgColor01;
	private int bgColor33;
	private Drawable checkBoxOff;
	private Drawable checkBoxOn;

	public VioCityAdapter(Activity context) {
		mContext = context;
		txtColor02 = ResUtil.getColor(context, "ahlib_textcolor02");
		txtColor06 = ResUtil.getColor(context, "ahlib_textcolor06");
		txtColor10 = ResUtil.getColor(context, "ahlib_textcolor10");
		bgColor01 = ResUtil.getColor(context, "ahlib_bgcolor01");
		bgColor33 = ResUtil.getColor(context, "ahlib_bgcolor33");
		checkBoxOff = context.getResources().getDrawable(R.drawable.checkbox_off);
		checkBoxOn = context.getResources().getDrawable(R.drawable.checkbox_on);
	}

	/**
	 * Takes effect on the next bind, since no refresh is triggered here.
	 */
	public void setCarType(int carType) {
		this.carType = carType;
	}

	public List<VioCityEntity> getAllData() {
		return allData;
	}

	/**
	 * 设置城市列表数据
	 * 
	 * @param data
	 */
	public void setAllData(List<VioCityEntity> data) {
		this.allData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 单次只能选择一项的城市所属省份ID
	 * 
	 * @param singleProvinceIdList
	 */
	public void setSingleProvinceIdList(List<Integer> singleProvinceIdList) {
		this.singleProvinceIdList = singleProvinceIdList;
	}

	private boolean isSingleChoice(Integer provinceId) {
		return singleProvinceIdList.contains(provinceId);
	}

	/**
	 * Stores the reference without refreshing; call notifyDataSetChanged afterwards so visible
	 * rows update.
	 */
	public void setSelectedList(List<VioCityEntity> data){
		selectedList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.vio_choose_city_row, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.vio_choose_city_row_layout);
			holder.sign = (ImageView) convertView.findViewById(R.id.vio_choose_city_row_sign);
			holder.name = (TextView) convertView.findViewById(R.id.vio_choose_city_row_name);
			holder.choosewaring = (TextView) convertView.findViewById(R.id.vio_choose_city_row_waring);
			holder.line = (TextView)convertView.findViewById(R.id.vio_choose_city_drawer_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getView runs only for positions below getCount, which is zero while allData is null, so
		// allData is set here.
		VioCityEntity cityEntity = allData.get(position);
		// Every styled property is reset first because a recycled row still carries the checkbox,
		// colours and warning of the city it showed before.
		holder.layout.setBackgroundColor(bgColor01);
		holder.sign.setImageDrawable(checkBoxOff);
		holder.name.setText(cityEntity.getName());
		holder.name.setTextColor(txtColor02);
		holder.choosewaring.setVisibility(View.INVISIBLE);
		holder.line.setBackgroundColor(bgColor33);

		// Only support value 1 makes a city selectable; any other value shows the unsupported note
		// and skips both the enable logic and the checkmark.
		if (cityEntity.getSupport() == 1) {
			// For big cars the enable flag is left untouched and only the name is greyed.
			if (carType == CAR_TYPE_BIG_CAR) { // 选择了大型车辆
				holder.choosewaring.setText("(暂不支持大型车)");
				holder.choosewaring.setVisibility(View.VISIBLE);
				holder.name.setTextColor(txtColor10);
			} else { // 没有选择大型车辆
				cityEntity.setEnable(true);
				holder.name.setTextColor(txtColor06);

				if(selectedList.isEmpty()){
					cityEntity.setEnable(true);
				}else if(selectedList.size() == 1) {
					VioCityEntity selectedEntity = selectedList.get(0);
					if(isSingleChoice(selectedEntity.getParent())) {
						if (cityEntity.getParent() == selectedEntity.getParent()) {
							cityEntity.setEnable(true);
							holder.name.setTextColor(txtColor06);
						} else {
							cityEntity.setEnable(false);
							cityEntity.setDisableCityName(selectedEntity.getName());
							holder.name.setTextColor(txtColor10);
						}
					}else{
						if (isSingleChoice(cityEntity.getParent())) {
							cityEntity.setEnable(false);
							cityEntity.setDisableCityName(cityEntity.getName());
							holder.name.setTextColor(txtColor10);
						} else {
							cityEntity.setEnable(true);
							holder.name.setTextColor(txtColor06);
						}
						}
				}else{
					// With two or more picks the same rule runs on the first pick only; later
					// picks do not affect enabling.
					VioCityEntity selectedEntity = selectedList.get(0);
					if(isSingleChoice(selectedEntity.getParent())) {
						// A first pick in a single-choice province keeps only the cities
						// of that province enabled and blocks all others.
						if (cityEntity.getParent() == selectedEntity.getParent()) {
							cityEntity.setEnable(true);
							holder.name.setTextColor(txtColor06);
						} else {
							cityEntity.setEnable(false);
							cityEntity.setDisableCityName(selectedEntity.getName());
							holder.name.setTextColor(txtColor10);
						}
					}else{
						if (isSingleChoice(cityEntity.getParent())) {
							cityEntity.setEnable(false);
							cityEntity.setDisableCityName(cityEntity.getName());
							holder.name.setTextColor(txtColor10);
						} else {
							cityEntity.setEnable(true);
							holder.name.setTextColor(txtColor06);
						}
					}

				}
			}

			// 已选中的城市显示勾选状态
			for (VioCityEntity entity : selectedList) {
				// Cities are matched by id, not by object; a match turns the checkbox on and sets
				// the normal text colour over any greyed colour set above.
				if (cityEntity.getCityid() == entity.getCityid()) {
					holder.sign.setImageDrawable(checkBoxOn);
					holder.name.setTextColor(txtColor02);
					break;
				}
			}
		} else {
			holder.choosewaring.setText("(暂不支持)");
			holder.choosewaring.setVisibility(View.VISIBLE);
			holder.choosewaring.setTextColor(txtColor10);
			holder.name.setTextColor(txtColor10);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return allData == null ? 0 : allData.size();
	}

	@Override
	public Object getItem(int position) {
		return allData == null ? null : allData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a city when allData changes.
		return position;
	}

	static class ViewHolder {
		LinearLayout layout;
		ImageView sign;
		TextView name;
		TextView choosewaring;
		TextView line;
	}

}
