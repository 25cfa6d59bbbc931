/*
 * Shows a dialog that cannot be cancelled, holding a captcha image decoded from base64, and
 * reports the code the user types through ICodeInput. The initData overloads set the image, the
 * callback and the business data that is passed back with the code. The refresh button either
 * fetches a new image through VioRefreshCodeServant or, when the dialog was started by a task,
 * hands "-1" to the callback and closes. A static count shared by all instances rises on
 * construction and falls when the ok, close or task-refresh path closes the dialog.
 */
package com.calbedor.plugin.violation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.alert.AHToastUtil;
import com.calbedor.commonlib.view.imageview.AHImageView;
import com.calbedor.mainlib.common.net.ServantUtils;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.request.VioRefreshCodeServant;

public class VioInputCodeDialog extends Dialog implements View.OnClickListener{
	private Activity acitvity;
	private RelativeLayout mLayout;
	private TextView titleTV;
	private AHImageView carLogo;
	private ImageView codeImg;
	private ProgressBar refreshBarProgressBar;
	private EditText editCode;
	private int mCarId;
	private int mCityId;
	private boolean isStartedByTask;
	private VioRefreshCodeServant refreshServant;
	private ICodeInput mICodeInput;
	private Object mBusinessData;
	private static int allCodeCount = 0;//已创建但尚未被确定或关闭的验证码对话框数量
	/**
	 * context must be an Activity, since it is cast and its layout inflater is used; each
	 * construction adds one to the shared count.
	 */
	public VioInputCodeDialog(Context context, boolean isStartedByTask) {
		super(context, R.style.Dialog_NOT_Fullscreen);
		acitvity = (Activity) context;
		this.isStartedByTask = isStartedByTask;
		initLayout(acitvity);
		addCarCodeCount(1);
	}
	/**
	 * Read without the lock that guards updates.
	 */
	public static int getCodeCount(){
		return allCodeCount;
	}
	private void initLayout(Activity activity) {
		mLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.vio_input_code_dialog, null);
		Button btn = (Button) mLayout.findViewById(R.id.vio_input_code_dialog_code_ok);
		btn.setOnClickListener(this);
		mLayout.findViewById(R.id.vio_input_code_dialog_close).setOnClickListener(this);
		mLayout.findViewById(R.id.vio_input_code_dialog_refesh_code).setOnClickListener(this);
		titleTV = (TextView) mLayout.findViewById(R.id.vio_input_code_dialog_title);
		carLogo = (AHImageView) mLayout.findViewById(R.id.vio_input_code_dialog_car_logo);
		codeImg = (ImageView) mLayout.findViewById(R.id.vio_input_code_dialog_img_code);
		refreshBarProgressBar = (ProgressBar) mLayout.findViewById(R.id.vio_input_code_dialog_refesh_code_bar);
		editCode = (EditText) mLayout.findViewById(R.id.vio_input_code_dialog_edit_code);

		mLayout.findViewById(R.id.vio_input_code_dialog_root).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_round_white));
		titleTV.setTextColor(ResUtil.getColor(activity, "ahlib_textcolor06"));
		editCode.setTextColor(ResUtil.getColor(activity, "ahlib_textcolor04"));
		editCode.setHintTextColor(ResUtil.getColor(activity, "ahlib_textcolor05"));
		editCode.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_rect_for_certi));
		carLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.car_icon_unknown_day));
		btn.setTextColor(ResUtil.getColor(activity, "ahlib_textcolor09"));

		setContentView(mLayout);
		// Back presses and outside touches do not close the dialog, so only the buttons or an
		// explicit dismiss call can.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	/**
	 * Keeps the car and city ids that refresh uses. Business data is left as it was, so codeFinish
	 * receives null unless another overload set it.
	 */
	public void initData(String codebase64,String editHint,int carId,int cityId,ICodeInput iCodeInput){
		setCodebase64(codebase64);
		if(!TextUtils.isEmpty(editHint)){
			editCode.setHint(editHint);
		}
		mCarId = carId;
		mCityId = cityId;
		mICodeInput = iCodeInput;
	}
	/**
	 * Task variant: the task becomes the business data, and the title and logo come from the
	 * stored car record when one is found. Car and city ids are not set, and task-mode refresh
	 * does not use them.
	 */
	public void initData(VioTaskEntity taskEntity,ICodeInput iCodeInput){
		mBusinessData = taskEntity;
		mICodeInput = iCodeInput;
		setCodebase64(taskEntity.getAuthimage());
		VioCarEntity carInfo = VioCarDb.getInstance().getByCarId(taskEntity.getCarid());
		if(carInfo!= null){
			if(!TextUtils.isEmpty(carInfo.getCarNum())){
				titleTV.setText(carInfo.getCarNum());
			}
			carLogo.setImageUrl(carInfo.getCarLogo());
		}
		if(!TextUtils.isEmpty(taskEntity.getAuthinfo())){
			editCode.setHint(taskEntity.getAuthinfo());
		}
	}
	/**
	 * Code-entity variant: sets the title, logo, hint, image and the ids that refresh uses.
	 */
	public void initData(String title,String carLogoUrl,VioCodeEntity codeEntity,ICodeInput iCodeInput){
		mBusinessData = codeEntity;
		if(!TextUtils.isEmpty(title)){
			titleTV.setText(title);
		}
		carLogo.setImageUrl(carLogoUrl);
		if(!TextUtils.isEmpty(codeEntity.getCodedesc())){
			editCode.setHint(codeEntity.getCodedesc());
		}
		setCodebase64(codeEntity.getCodebase64());
		mCarId = codeEntity.getCarid();
		mCityId = codeEntity.getCityid();
		mICodeInput = iCodeInput;
	}
	/**
	 * Clears any typed code before showing the new image. Invalid base64 makes Base64.decode throw
	 * IllegalArgumentException. Bytes that are not an image make decodeByteArray return null,
	 * which leaves the image view empty.
	 */
	public void setCodebase64(String codebase64){
		editCode.setText("");
		byte[] bytes = Base64.decode(codebase64, Base64.DEFAULT);  
        Bitmap codeimg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        codeImg.setImageBitmap(codeimg);
	}
	private void refresh(){
		// A new servant is made for each refresh and fetches a fresh image for mCarId and mCityId;
		// the progress bar takes the image's place while it runs.
		refreshServant = new VioRefreshCodeServant();
		refreshServant.refreshCode(mCarId, mCityId, new ResponseListener<VioCodeEntity>(){

			@Override
			public void onReceiveData(VioCodeEntity data,
					EDataFrom dataFrom, Object tag) {
				refreshBarProgressBar.setVisibility(View.INVISIBLE);
				codeImg.setVisibility(View.VISIBLE);
				// An empty image in the response leaves both the old image and the typed text
				// unchanged.
				if(!TextUtils.isEmpty(data.getCodebase64())){
					setCodebase64(data.getCodebase64());
				}
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				refreshBarProgressBar.setVisibility(View.INVISIBLE);
				codeImg.setVisibility(View.VISIBLE);
				onFailed(error);
			}

			@Override
			public void onStart(Object tag) {
				super.onStart(tag);
				refreshBarProgressBar.setVisibility(View.VISIBLE);
				codeImg.setVisibility(View.INVISIBLE);
			}
			
		});
	}
	private void onFailed(AHError error) {
		ServantUtils.commmonFailedTips(error);
		Lg.e("Servant return error :" + error.errorcode + ",msg:"+error.errorMsg);
	}
	/**
	 * Each path that closes the dialog lowers the count before calling back, so the callback
	 * already sees the new count.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vio_input_code_dialog_refesh_code:
			if(isStartedByTask){//由task调起时，刷新以"-1"交给回调处理
				// With no callback, refresh in task mode does nothing and the dialog stays open.
				if(mICodeInput!=null){
					addCarCodeCount(-1);
					mICodeInput.codeFinish("-1", mBusinessData);
					dismiss();
				}
			}else{
				refresh();
			}
			break;
		case R.id.vio_input_code_dialog_close:
			// Closing lowers the count and dismisses even when there is no callback.
			addCarCodeCount(-1);
			if(mICodeInput!=null){
				mICodeInput.codeCancel();
			}
			dismiss();
			break;
		case R.id.vio_input_code_dialog_code_ok:
			// Input of only spaces counts as empty, as codeFinish gets the code trimmed.
			if(TextUtils.isEmpty(editCode.getText().toString().trim())){
				AHToastUtil.makeText(acitvity, 0, "请输入验证码").show();
			}else{
				addCarCodeCount(-1);
				if(mICodeInput!=null){
					String code = editCode.getText().toString();
					mICodeInput.codeFinish(code.trim(),mBusinessData);
				}
				dismiss();
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * codeFinish gets the trimmed code, or "-1" from a task-mode refresh, together with the
	 * business data set by initData; codeCancel is called from the close button.
	 */
	public interface ICodeInput{
		void codeFinish(String code,Object object);
		void codeCancel();
	}
	private static Object obj = new Object();
	/**
	 * All dialogs share this count under one static lock, and it is clamped at zero so extra
	 * decrements cannot make it negative.
	 */
	private void addCarCodeCount(int carCodeCount){
		synchronized (obj) {
			allCodeCount += carCodeCount;
			if(allCodeCount<0)
				allCodeCount = 0;
		}
	}
}
