/*
 * Backs one car's violation list, which mixes two row kinds chosen by getVioType. A value of 0
 * gives a violation row with time, points, reason, fine and location. Any other value gives a link
 * row inviting the user to view a city's violation details. The same test drives getItemViewType,
 * so the list only hands getView a recycled view of the matching layout. That is what makes the
 * tag casts by entity type hold. Violation rows open VioTransitActivity with the entity, and link
 * rows open it with the violation URL.
 */
package com.calbedor.plugin.violation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.constant.StatisticConstants;
import com.calbedor.plugin.violation.common.view.NoDoubleClickListener;
import com.calbedor.plugin.violation.ui.VioTransitActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VioSingleCarListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<VioViolationEntity> mList;
	private Context mContext;

	/**
	 * Stores the reference only. The caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<VioViolationEntity> list) {
		this.mList = list;
	}

	/**
	 * Colors and drawables are resolved once here and shared by all rows of both kinds.
	 */
	public VioSingleCarListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		txtColor02 = ResUtil.getColor(context, "ahlib_textcolor02");
		txtColor04 = ResUtil.getColor(context, "ahlib_textcolor04");
		txtColor07 = ResUtil.getColor(context, "ahlib_textcolor07");
		txtColor01 = ResUtil.getColor(context, "ahlib_textcolor01");

		bgcolor31 = ResUtil.getColor(context, "ahlib_bgcolor31");
		bgcolor33 = ResUtil.getColor(context, "ahlib_bgcolor33");

		dot = mContext.getResources().getDrawable(R.drawable.vio_dot);
		bgMoney = mContext.getResources().getDrawable(R.drawable.vio_money);
		bgScore = mContext.getResources().getDrawable(R.drawable.vio_score);
		arrowRight = mContext.getResources().getDrawable(R.drawable.arrow_right);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// two row layouts: violation rows and city-link rows must not recycle each other
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which is 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every non-zero vioType maps to type 1, matching the else branch in getView.
		return mList.get(position).getVioType() == 0 ? 0 : 1;
	}

	//颜色
	private int txtColor02,txtColor04,txtColor07,txtColor01;
	/**
	 * Filled in by the constructor before any row is drawn.
	 */
	private int bgcolor31,bgcolor33;
	//图片
	private Drawable dot,bgMoney,bgScore,arrowRight;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ViewHolderTitle holderTitle = null;

		// Read before inflation because the row kind decides which layout and holder to build.
		final VioViolationEntity entity = mList.get(position);

		if (convertView == null) {
			// Styling here happens only on first inflation. A recycled row of the same type
			// already carries it.
			if(entity.getVioType() == 0){
				convertView = mInflater.inflate(R.layout.vio_single_car_vio_item, null);
				holder = new ViewHolder();

				holder.root = (RelativeLayout) convertView.findViewById(R.id.vio_single_car_vio_item_layout);
				holder.dotPic = (ImageView) convertView.findViewById(R.id.vio_single_car_vio_item_dot);
				holder.arrow = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_arrow);
				holder.time = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_time);
				holder.score = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_fen);
				holder.scorePic = (ImageView) convertView.findViewById(R.id.vio_single_car_vio_item_fen_pic);
				holder.reason = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_reason);
				holder.pay = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_money);
				holder.payPic = (ImageView) convertView.findViewById(R.id.vio_single_car_vio_item_money_pic);
				holder.loc = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_loc);
				holder.line = (TextView) convertView.findViewById(R.id.vio_single_car_vio_item_line);

				holder.root.setBackgroundColor(bgcolor31);
				holder.dotPic.setImageDrawable(dot);
				holder.arrow.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowRight, null);
				holder.time.setTextColor(txtColor01);
				holder.score.setTextColor(txtColor07);
				holder.scorePic.setImageDrawable(bgScore);

				holder.reason.setTextColor(txtColor04);
				holder.pay.setTextColor(txtColor07);
				holder.payPic.setImageDrawable(bgMoney);
				holder.loc.setTextColor(txtColor04);
				holder.line.setBackgroundColor(bgcolor33);

				convertView.setTag(holder);
			}
			else{
				convertView = mInflater.inflate(R.layout.vio_single_car_vio_item_2, null);
				holderTitle = new ViewHolderTitle();

				holderTitle.root = (LinearLayout)convertView.findViewById(R.id.vio_single_car_vio_item_2_layout);
				holderTitle.dot = (ImageView)convertView.findViewById(R.id.vio_single_car_vio_item_2_dot);
				holderTitle.title = (TextView)convertView.findViewById(R.id.vio_single_car_vio_item_2_title);
				holderTitle.line = (TextView)convertView.findViewById(R.id.vio_single_car_vio_item_2_line);

				holderTitle.root.setBackgroundColor(bgcolor31);
				holderTitle.dot.setImageDrawable(dot);
				holderTitle.title.setTextColor(txtColor02);
				holderTitle.line.setBackgroundColor(bgcolor33);

				convertView.setTag(holderTitle);
			}
		}
		else {
			// The cast is valid only because getItemViewType routes recycled views by the same
			// vioType test. If the two tests disagreed, this would throw ClassCastException.
			if(entity.getVioType() == 0)
				holder = (ViewHolder) convertView.getTag();
			else
				holderTitle = (ViewHolderTitle)convertView.getTag();
		}

		if(entity.getVioType() == 0){

			holder.time.setText(formatDate(entity.getTime()));
			holder.score.setText(String.valueOf(entity.getScore()));

			holder.reason.setText(entity.getDesc());
			holder.pay.setText(String.valueOf(entity.getPay()));
			holder.loc.setText(entity.getLoc());

			// A new listener is bound on each bind so a recycled row opens the entity now shown in
			// it.
			holder.root.setOnClickListener(new ClickToDetail(entity));
		}
		else{

			// The city name is placed inside a fixed prompt, for example "点击查看" + city + "违章详情".
			holderTitle.title.setText("点击查看"+entity.getCityname()+"违章详情");
			holderTitle.root.setOnClickListener(new ClickToPicDetail(entity.getViolationurl()));
		}
		return convertView;
	}

	/**
	 * Parses text in the "yyyy-MM-dd HH:mm" form and rewrites it as "yyyy年MM月dd日 E HH:mm", with
	 * the weekday name taken from the default locale. If parsing throws ParseException, the input
	 * string is returned unchanged.
	 */
	private String formatDate(String datetime) {
		try {
			// parse(String) need not consume the whole text, so an input with trailing seconds
			// still parses and the seconds are dropped.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(datetime);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");
			datetime = sdf1.format(date);
		} catch (ParseException e) {
		}
		return datetime;
	}

	/**
	 * Holds the entity for its row so the click opens that exact violation.
	 */
	private class ClickToDetail extends NoDoubleClickListener {
		private VioViolationEntity entity;

		public ClickToDetail(VioViolationEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onNoDoubleClick(View v) {
			StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-单辆车-点击进单条违章详情");
			VioTransitActivity.invoke(mContext, entity);
		}
	}

	/**
	 * Passes the link row's violation URL to VioTransitActivity as given.
	 */
	private class ClickToPicDetail extends NoDoubleClickListener{

		private String url;
		public ClickToPicDetail(String url){
			this.url = url;
		}

		@Override
		protected void onNoDoubleClick(View v) {
			StatisticConstants.addUMengCount("v490_illegal_list","违章列表-单辆车-点击进单条违章详情");
			VioTransitActivity.invoke(mContext, url);
		}
	}

	/**
	 * Holder for violation rows (vioType 0), kept in the row's tag.
	 */
	static class ViewHolder {
		public RelativeLayout root;
		public ImageView dotPic;
		public TextView line;
		public TextView time, reason, pay, score, loc;
		public TextView arrow;
		public ImageView payPic, scorePic;
	}

	/**
	 * Holder for city-link rows (any non-zero vioType).
	 */
	static class ViewHolderTitle{
		public LinearLayout root;
		public ImageView dot;
		public TextView title;
		public TextView line;
	}
}
