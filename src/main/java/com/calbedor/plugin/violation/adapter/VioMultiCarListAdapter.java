/*
 * Backs a list of cars, with one row per car showing its plate number, violation count, total
 * fine, total points and a badge for new violations. Tapping a row opens the single-car screen.
 * When edit mode is on, each row also shows edit and delete buttons, and these report back to the
 * hosting activity through the Handler given to the constructor. Delete asks for confirmation and
 * then sends a request through VioDelCarServant. On success it clears the car's local database
 * data and posts REFRESH_LAYOUT_DEL_CAR with the car id. isPosting is set by delCar and cleared by
 * cancelProgressDialog, which both response callbacks call.
 */
package com.calbedor.plugin.violation.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.alert.AHCustomDialog;
import com.calbedor.commonlib.view.alert.AHToastUtil;
import com.calbedor.commonlib.view.imageview.AHImageView;
import com.calbedor.mainlib.common.net.ServantUtils;
import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioListItemEntity;
import com.calbedor.plugin.violation.common.bean.BaseResult;
import com.calbedor.plugin.violation.common.constant.StatisticConstants;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.view.NoDoubleClickListener;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.request.VioDelCarServant;
import com.calbedor.plugin.violation.ui.VioAddCarActivity;
import com.calbedor.plugin.violation.ui.VioQueryActivity;
import com.calbedor.plugin.violation.ui.VioSingleCarActivity;

import java.util.List;

/**
 * 多辆车，车辆列表，包含编辑功能
 */
public class VioMultiCarListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Starts false, so the edit and delete strip stays hidden until showEditBlock(true) is called.
	 */
	private boolean showEditBlock = false;
	private Activity mContext;
	private List<VioListItemEntity> mList;
	//增加处理多次发请求，没有返回
	private boolean isPosting;
	/**
	 * Replaced with a new servant on each delete request.
	 */
	private VioDelCarServant mVioDelCar = null;
	private ProgressDialog progressDialog;
	//颜色
	private int txtColor06,txtColor07,txtColor09,txtColor17,txtColor03;
	private int bgcolor08,bgcolor25,bgcolor29;
	//图片
	private Drawable bgMoney,bgScore,unknownCarPic;

	public boolean isShowEditBlock() {
		return showEditBlock;
	}

	/**
	 * notifyDataSetChanged makes the visible rows run getView again, which is where editLayout
	 * visibility is applied.
	 */
	public void showEditBlock(boolean showEditBlock) {
		this.showEditBlock = showEditBlock;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list reference and does not notify the view, so the caller must call
	 * notifyDataSetChanged after changing data.
	 */
	public void setList(List<VioListItemEntity> list) {
		this.mList = list;
	}

	/**
	 * Colors and drawables are resolved once here and reused for every row. The Handler is how
	 * edit and delete events reach VioQueryActivity.
	 */
	public VioMultiCarListAdapter(VioQueryActivity context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mInflater = LayoutInflater.from(context);
		txtColor06 = ResUtil.getColor(context, "ahlib_textcolor06");
		txtColor07 = ResUtil.getColor(context, "ahlib_textcolor07");
		txtColor09 = ResUtil.getColor(context, "ahlib_textcolor09");
		txtColor17 = ResUtil.getColor(context, "ahlib_textcolor17");
		txtColor03 = ResUtil.getColor(context, "ahlib_textcolor03");
		bgcolor08 = ResUtil.getColor(context, "ahlib_bgcolor08");
		bgcolor25 = ResUtil.getColor(context, "ahlib_bgcolor25");
		bgcolor29 = ResUtil.getColor(context, "ahlib_bgcolor29");

		bgMoney = context.getResources().getDrawable(R.drawable.vio_money);
		bgScore = context.getResources().getDrawable(R.drawable.vio_score);
		unknownCarPic = context.getResources().getDrawable(R.drawable.car_icon_unknown_day);
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView, which does not check for null, is never
		// reached without data.
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int index) {
		return mList == null ? null : mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.vio_query_item, null);
			holder = new ViewHolder();

			holder.root = (RelativeLayout) convertView.findViewById(R.id.vio_query_item_layout);
			holder.carPic = (AHImageView) convertView.findViewById(R.id.vio_query_item_car_pic);
			holder.brandNum = (TextView) convertView.findViewById(R.id.vio_query_item_car_brand_num);
			holder.undoTipsPart1 = (TextView) convertView.findViewById(R.id.vio_query_item_undo1);
			holder.undoTipsPart2 = (TextView) convertView.findViewById(R.id.vio_query_item_undo2);
			holder.undoTipsPart3 = (TextView) convertView.findViewById(R.id.vio_query_item_undo3);
			holder.yuanUnit = (ImageView) convertView.findViewById(R.id.vio_query_item_money_unit);
			holder.money = (TextView) convertView.findViewById(R.id.vio_query_item_money);
			holder.fen = (ImageView) convertView.findViewById(R.id.vio_query_item_fen);
			holder.fenCount = (TextView) convertView.findViewById(R.id.vio_query_item_fen_count);
			holder.newTips = (TextView) convertView.findViewById(R.id.vio_query_item_tips);
			holder.editLayout = (RelativeLayout)convertView.findViewById(R.id.vio_query_item_edit_layout);
			holder.delBlock = (TextView)convertView.findViewById(R.id.vio_query_item_del);
			holder.editBlock = (TextView)convertView.findViewById(R.id.vio_query_item_edit);

			// Static styling runs only when a row is first inflated. Recycled rows keep it from
			// their first use.
			holder.root.setBackgroundColor(bgcolor29);
			holder.brandNum.setTextColor(txtColor06);
			holder.undoTipsPart1.setTextColor(txtColor03);
			holder.undoTipsPart2.setTextColor(txtColor07);
			holder.undoTipsPart3.setTextColor(txtColor03);

			holder.money.setTextColor(txtColor07);
			holder.yuanUnit.setImageDrawable(bgMoney);
			holder.fenCount.setTextColor(txtColor07);
			holder.fen.setImageDrawable(bgScore);
			holder.newTips.setTextColor(txtColor17);
			holder.newTips.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_gray));

			holder.delBlock.setTextColor(txtColor09);
			holder.delBlock.setBackgroundColor(bgcolor08);
			holder.editBlock.setTextColor(txtColor09);
			holder.editBlock.setBackgroundColor(bgcolor25);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Visibility is set on every bind because a recycled row may still carry the previous edit
		// state.
		if(showEditBlock){
			holder.editLayout.setVisibility(View.VISIBLE);
		}
		else{
			holder.editLayout.setVisibility(View.GONE);
		}

		final VioListItemEntity entity = mList.get(position);

		// The unknown-car picture goes in first, so a recycled row does not keep the previous
		// car's image before setImageUrl takes over.
		holder.carPic.setImageDrawable(unknownCarPic);
		holder.carPic.setImageUrl(entity.getCarLogo());

		holder.brandNum.setText(entity.getCarNum());
		holder.undoTipsPart2.setText(String.valueOf(entity.getViotimes()));
		holder.money.setText(String.valueOf(entity.getSumPay()));
		holder.fenCount.setText(String.valueOf(entity.getSumScore()));

		// Both branches set text, color and background, because a recycled row may hold the other
		// state. For example, 3 new violations gives "3条新违章" in white on the red background.
		if(entity.getNewViotimes() == 0){
			holder.newTips.setText("没有新违章");
			holder.newTips.setTextColor(txtColor17);
			holder.newTips.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_gray));
		}
		else{
			holder.newTips.setText(entity.getNewViotimes()+"条新违章");
			holder.newTips.setTextColor(Color.parseColor("#ffffff"));
			holder.newTips.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_red));
		}

		// Listeners are rebound on each bind so they capture the entity for the current position,
		// not the one the row first held.
		holder.root.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-多辆车-点击进单辆车");
				Intent intent = new Intent(mContext, VioSingleCarActivity.class);
				intent.putExtra("comefrom", VioSingleCarActivity.COME_FROM_VIO_QUERY_ITEM);
				intent.putExtra("iseditable", false);
				intent.putExtra("itemdata", entity);
				// Request code 2051 is what the hosting activity uses to match this result.
				mContext.startActivityForResult(intent, 2051);
			}
		});

		holder.editBlock.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-编辑");
				// The activity is told to change edit mode before the edit screen is launched.
				mHandler.sendEmptyMessage(VioQueryActivity.CHANGE_EDIT_MODE);
				Intent intent = new Intent(mContext, VioAddCarActivity.class);
				intent.putExtra("editmode", true);
				intent.putExtra("viocardata", entity);
				mContext.startActivityForResult(intent, 2050);
			}
		});
		holder.delBlock.setOnClickListener(new NoDoubleClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			protected void onNoDoubleClick(View v) {
				// Refuses a second delete while one is still waiting for a response.
				if(isPosting){
					AHToastUtil.makeText(mContext, 0, "正在提交，请稍后再试").show();
					return;
				}
				StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-编辑-删除");
				AHCustomDialog dialog = new AHCustomDialog(mContext).setMessage("是否删除车辆?");
				dialog.setTitle("提示");
				dialog.setCancelBtnOnClickListener("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.setOkBtnOnClickListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent only from the confirm button. The cancel button does
						// nothing beyond closing the dialog.
						delCar(entity.getCarid());
					}
				});
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Sets isPosting before sending the request. Each outcome clears it again through
	 * cancelProgressDialog.
	 */
	private void delCar(final int carid){
		isPosting = true;
		mVioDelCar = new VioDelCarServant();
		mVioDelCar.del(carid, new ResponseListener<BaseResult>() {

			@Override
			public void onReceiveData(BaseResult responseData, EDataFrom ahDataFrom, Object nothing) {
				// Clearing state first lets a new delete be accepted even if result handling
				// fails.
				cancelProgressDialog();
				VioMultiCarListAdapter.this.onSuccessFul(responseData, carid);
			}

			@Override
			public void onFailure(AHError error, Object nothing) {
				cancelProgressDialog();
				VioMultiCarListAdapter.this.onFailed(error);
				// The base failure handling runs after the adapter's own relogin or tip logic.
				super.onFailure(error, nothing);
			}

		});
	}

	private Handler mHandler;

	/**
	 * Vio del car successful
	 * @param result
	 */
	public void onSuccessFul(BaseResult result, int carid) {
		// A returncode of 0 means success: local data for the car is removed, then the activity is
		// told which carid to drop, then a toast is shown. Any other code only shows a generic
		// failure toast.
		if (result.returncode == 0) {
			VioCarDb.getInstance().delCarAllData(carid);
			Message msg = mHandler.obtainMessage();
			msg.what = VioQueryActivity.REFRESH_LAYOUT_DEL_CAR;
			msg.arg1 = carid;
			mHandler.sendMessage(msg);
			AHToastUtil.makeText(mContext, 1, "删除成功").show();
		} else {
			result.message = result.message == null ? "" : result.message;
			AHToastUtil.makeText(mContext, 2, "删除失败").show();
		}
	}

	private void cancelProgressDialog() {
		// Reset whether or not a dialog exists, because this is the only place isPosting goes back
		// to false.
		isPosting = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Vio del car failed
	 * @param error
	 */
	private void onFailed(AHError error) {
		// Error code 103 sends the user to log in again, and every other error gets the shared
		// failure tip. Both cases are logged.
		if(error.errorcode == 103){
			UserHelper.showRelogin();
		}
		else{
			ServantUtils.commmonFailedTips(error);
		}
		Lg.e("VioMultiCarListAdapter Vio del car error :" + error.errorcode + ",msg:" + error.errorMsg);
	}
	
	/**
	 * Stored in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder { 
		public AHImageView carPic;
		public TextView brandNum;
		public TextView undoTipsPart1,undoTipsPart2,undoTipsPart3;
		public TextView money;
		public ImageView yuanUnit;
		public ImageView fen;
		public TextView fenCount;
		public TextView newTips;
		public RelativeLayout root;
		public RelativeLayout editLayout;
		public TextView editBlock,delBlock;
	}
}
