/*
 * Shows the violation list of one car and keeps it in step with the server. onCreate takes the car
 * either from a serialized extra or from the local car, city and violation tables, shows it, and
 * starts a query. Each answer is written into those tables and may open verification-code dialogs
 * or start proxy tasks. Once no task and no code dialog is pending, a REFRESH_VIOLATIONS message
 * makes the handler reload the car, toast whether new violations came, and redraw. The top bar
 * edits, deletes or adds a car through other screens, whose results come back in onActivityResult.
 * mVioIds holds what is on display and mNewVioIds what the latest answers brought, and comparing
 * the two decides the toast.
 */
package com.calbedor.plugin.violation.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.alert.AHCustomDialog;
import com.calbedor.commonlib.view.alert.AHCustomProgressDialog;
import com.calbedor.commonlib.view.alert.AHToastUtil;
import com.calbedor.commonlib.view.imageview.AHImageView;
import com.calbedor.commonlib.view.refreshableview.AHRefreshableListView;
import com.calbedor.commonlib.view.refreshableview.RefreshableView;
import com.calbedor.mainlib.business.analysis.UmsAnalytics;
import com.calbedor.mainlib.business.analysis.UmsParams;
import com.calbedor.mainlib.business.ui.commonbrowser.activity.CommBrowserActivity;
import com.calbedor.mainlib.common.net.ServantUtils;
import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.core.BaseActivity;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.adapter.VioSingleCarListAdapter;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioCodeList;
import com.calbedor.plugin.violation.bean.VioListItemEntity;
import com.calbedor.plugin.violation.bean.VioQueryEntity;
import com.calbedor.plugin.violation.bean.VioQueryParamEntity;
import com.calbedor.plugin.violation.bean.VioQueryResult;
import com.calbedor.plugin.violation.bean.VioTaskBackResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.bean.BaseResult;
import com.calbedor.plugin.violation.common.constant.StatisticConstants;
import com.calbedor.plugin.violation.common.constant.ViolationUmsParam;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.view.NoDoubleClickListener;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.db.VioCityDb;
import com.calbedor.plugin.violation.db.ViolationDb;
import com.calbedor.plugin.violation.request.VioDelCarServant;
import com.calbedor.plugin.violation.request.VioQueryVioServant;
import com.calbedor.plugin.violation.util.ProxyExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pull-to-refresh on the list reruns the query through onRefresh; load-more is switched off in
 * fillStaticUIData.
 */
public class VioSingleCarActivity extends BaseActivity implements
		RefreshableView.OnRefreshListener {
	public static final String PARAM_TAG_COME_FROM = "comefrom";
	public static final String PARAM_TAG_IS_EDITABLE = "iseditable";
	public static final String PARAM_TAG_CAR_ID = "carid";
	/**
	 * Values of the comefrom extra. The two query values carry the whole car in itemdata, while
	 * the my-car value carries only carid and makes the page read the car from the database; any
	 * other value closes the page.
	 */
	public static final int COME_FROM_VIO_QUERY_ITEM = 64;
	public static final int COME_FROM_MY_CAR = 48;
	public static final int COME_FROM_VIO_QUERY = 80;
	/**
	 * The what code of the handler's only message; it is sent after add or edit results, and after
	 * query work once no proxy task and no code dialog is pending.
	 */
	public static final int REFRESH_VIOLATIONS = 512;
	public static final String PARAM_TAG_ITEM_DATA = "itemdata";

	/**
	 * Kept in a field so the progress dialog's dismiss listener can cancel the running delete.
	 */
	private VioDelCarServant mVioDelCar = null;

	/**
	 * The car on display with its violations and totals, replaced by findVioFromDB and by the
	 * handler. A delete empties its list but leaves it non-null, so a later refresh message still
	 * runs.
	 */
	private VioListItemEntity vioEntity;
	private int mComeFrom;
	/**
	 * Key used by findCarFromDb; onActivityResult switches it to the car id an add or edit
	 * returns.
	 */
	private int mCarId;
	private boolean mIsEditable;

	private LinearLayout mRootView;
	private RelativeLayout mTopbarLayout;
	private TextView mBackTextView;
	private TextView mTitleTextView;
	private FrameLayout mTopViewStub;
	private ImageView mEditImageView;
	private ImageView mDelImageView;
	private ImageView mAddImageView;
	private AHRefreshableListView mListView;
	private TextView mEmptyView;
	private TextView mPayTextView;
	private View mPayTextViewTopLine;
	private VioSingleCarListAdapter mAdapter;
	private View mListHeaderView;
	private LinearLayout mHeaderRootView;
	private TextView headerTopLine;
	private TextView headerBottomLine;
	private AHImageView carLogo;
	private TextView carNumber;
	private TextView vioTips;
	private TextView pay1;
	private TextView pay;
	private TextView pay2;
	private TextView score1;
	private TextView score;
	private TextView score2;
	private TextView undo1;
	private TextView undo;
	private TextView undo2;

	/**
	 * Theme colors and drawables, read once in onCreate and applied by changeBgColorAndDrawable.
	 */
	private int mbgColor29;
	private int mbgColor01;
	private int mbgColor31;
	private int mbgColor33;
	private int mtxColor02;
	private int mtxColor03;
	private int mtxColor06;
	private int mtxColor07;
	private int mtxtColor17;
	private Drawable bgRoundRed;
	private Drawable bgRoundGray;
	private Drawable unknownCarPic;
	private Drawable emptyViewNoCarPic;

	/**
	 * True between showProgressDialog and cancelProgressDialog. A delete tap during that time only
	 * shows a toast, and a dismiss while it is still true cancels the delete request.
	 */
	private boolean isPosting;

	// 标识当前是否在空页面，完成添加车辆后决定添车成功后的显示页面。
	private boolean mCurrPageIsEmptyView = false;
	/**
	 * Set from the latest query or add result together with payUrl; it enables the pay footer,
	 * which opens payUrl in the in-app browser.
	 */
	private Boolean isShowPayButton;
	private String payUrl;

	private OnClick mClickListener = new OnClick();

	/**
	 * Handles the top-bar buttons and the pay footer. Back, edit, delete and add each call
	 * cancelQuery first, so a running query, its code dialogs and its tasks cannot change the page
	 * while another screen or dialog takes over.
	 */
	private class OnClick extends NoDoubleClickListener {
		@Override
		protected void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_nav_back:
				// Stores the shown list as history and stops the query before closing.
				saveVioCarHistory();
				cancelQuery();
				finish();
				break;
			case R.id.common_top_nav_right_img:// 编辑
				cancelQuery();
				StatisticConstants.addUMengCount("v490_illegal_list",
						"违章列表-编辑");
				Intent intent = new Intent(VioSingleCarActivity.this,
						VioAddCarActivity.class);
				intent.putExtra("editmode", true);
				intent.putExtra("viocardata", vioEntity);
				// Request code 2433 comes back in onActivityResult as an edit; the edit screen
				// gets the whole current car in viocardata.
				startActivityForResult(intent, 2433);
				break;
			case R.id.common_top_nav_right_img2:// 删除
				cancelQuery();
				// A delete still in flight blocks a second one.
				if (isPosting) {
					AHToastUtil.makeText(VioSingleCarActivity.this, 0,
							"正在提交，请稍后再试").show();
					return;
				}
				AHCustomDialog dialog = new AHCustomDialog(
						VioSingleCarActivity.this).setMessage("是否删除车辆?");
				dialog.setTitle("提示");
				dialog.setCancelBtnOnClickListener("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setOkBtnOnClickListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes by vioEntity's car id at the time of the tap, not by mCarId.
						delCar(vioEntity.getCarid());
					}
				});
				dialog.show();
				break;
			case R.id.common_top_nav_right_img3:// 添加
				cancelQuery();
				StatisticConstants.addUMengCount("v490_illegal_list",
						"违章列表-添加");
				Intent intentAdd = new Intent(VioSingleCarActivity.this,
						VioAddCarActivity.class);
				intentAdd.putExtra("editmode", false);
				// Request code 2432 is handled in onActivityResult as an add; where its result is
				// shown depends on mCurrPageIsEmptyView.
				startActivityForResult(intentAdd, 2432);
				break;

			case R.id.violation_footer_pay_textview:
				// Logs the payment event with the user id before opening the payment page.
				UmsParams params = new UmsParams();
				params.put("userid", String.valueOf(UmsAnalytics.getUserId()), 1);
				UmsAnalytics.postEventWithParams("car_payment", params);
				CommBrowserActivity.invoke(VioSingleCarActivity.this, payUrl);
				break;
			}
		}
	}

	/**
	 * Gate for prompts: it becomes true only in onRefresh and false again in cancelQuery or when a
	 * code dialog is cancelled. While it is false, checkCar shows no edit prompt and processCode
	 * opens no code dialog, so the query made on opening never asks the user for codes.
	 */
	private boolean allowShowVerifyDialog=false;

	/**
	 * Only the latest request is held; each doQueryRequest replaces it, so cancelQuery cancels
	 * that one alone.
	 */
	private VioQueryVioServant mQueryServant;

	/**
	 * Ids of the violations on display: the record id as text for type 0 and the picture url for
	 * type 1. tipNewVio checks mNewVioIds against this set.
	 */
	private HashSet<String> mVioIds;

	/**
	 * Created on the activity's thread, so refresh messages sent from network or executor
	 * callbacks are handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIOLATIONS:// 最后统计是否有新记录
				if (vioEntity != null) {
					// The car is reloaded because the query may have changed its stored return
					// code through updateCarStatus. A car no longer stored leaves the page as it is.
					VioListItemEntity localCar = findCarFromDb();
					if (localCar == null) {
						break;
					}
					vioEntity = localCar;
					// checkCar fails on a non-zero stored return code; then no toast is shown, but
					// the stored violations are still loaded and shown below.
					boolean checkPass = checkCar(vioEntity);
					if (!checkPass) {
						cancelQuery();
						cancelProgressDialog();
					} else {
						// tipNewVio must run before findVioFromDB, because findVioFromDB refills
						// mVioIds from the database and the comparison has to see the ids shown
						// before this query.
						tipNewVio();
					}
					findVioFromDB(vioEntity);
					showResult();
				}
				break;
			}
		};
	};

	/**
	 * Codes entered in dialogs and not yet sent. addVioQueryParamEntity keeps at most one entry
	 * here and grows its city list with each code.
	 */
	private List<VioQueryParamEntity> mCodeQueryParam = new ArrayList<VioQueryParamEntity>();

	/**
	 * Code dialogs still unanswered for the current answer. Example: 3 codes, one with an empty
	 * image, give 3 and then 2; the first entry brings it to 1 and the second to 0, and that
	 * second entry sends both codes in one request.
	 */
	private int allCodeCount = 0;

	/**
	 * Leaves at once when dumpSchemaToIntent refuses the link. The colors and drawables must be
	 * loaded before changeBgColorAndDrawable runs, and showEditIcon below needs the views that
	 * fillStaticUIData assigns.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		boolean needOpen = dumpSchemaToIntent();
		if (!needOpen) {
			finish();
			return;
		}
		mbgColor29 = ResUtil.getColor(this, "ahlib_bgcolor29");
		mbgColor01 = ResUtil.getColor(this, "ahlib_bgcolor01");
		mbgColor31 = ResUtil.getColor(this, "ahlib_bgcolor31");
		mbgColor33 = ResUtil.getColor(this, "ahlib_bgcolor33");
		mtxColor02 = ResUtil.getColor(this, "ahlib_textcolor02");
		mtxColor03 = ResUtil.getColor(this, "ahlib_textcolor03");
		mtxColor06 = ResUtil.getColor(this, "ahlib_textcolor06");
		mtxColor07 = ResUtil.getColor(this, "ahlib_textcolor07");
		mtxtColor17 = ResUtil.getColor(this, "ahlib_textcolor17");

		bgRoundRed = getResources().getDrawable(R.drawable.bg_round_red);
		bgRoundGray = getResources().getDrawable(R.drawable.bg_round_gray);
		unknownCarPic = getResources().getDrawable(
				R.drawable.car_icon_unknown_day);
		emptyViewNoCarPic = getResources().getDrawable(R.drawable.vio_no_car);
		super.setContentView(R.layout.vio_single_car_result);

		// Both id sets must exist before initVioIds, findVioFromDB or a query answer adds to them.
		mVioIds = new HashSet<String>();
		mNewVioIds = new HashSet<String>();
		Intent intent = getIntent();
		mIsEditable = intent.getBooleanExtra(PARAM_TAG_IS_EDITABLE, false);
		showEditIcon(mIsEditable);
		mComeFrom = intent.getIntExtra(PARAM_TAG_COME_FROM, 0);
		// The query screens pass the whole entity, and its violations are taken as already seen,
		// so mVioIds starts from them rather than from the database.
		if (mComeFrom == COME_FROM_VIO_QUERY_ITEM
				|| mComeFrom == COME_FROM_VIO_QUERY) {
			vioEntity = (VioListItemEntity) intent
					.getSerializableExtra(PARAM_TAG_ITEM_DATA);
			initVioIds(vioEntity);
			mCarId = vioEntity.getCarid();
			showResult();
		} else if (mComeFrom == COME_FROM_MY_CAR) {
			mCarId = intent.getIntExtra(PARAM_TAG_CAR_ID, 0);
			// The my-car path has only an id, so the car and then its violations and city rows are
			// read from the local tables.
			vioEntity = findCarFromDb();
			if (vioEntity == null) {
				AHToastUtil.makeText(this, 0, "未找到车辆信息").show();
				finish();
			} else {
				findVioFromDB(vioEntity);
				showResult();
			}
		} else {
			finish();
		}

		// Each opening that gets past the link check queries once. allowShowVerifyDialog is still
		// false here, so this query opens no code dialog and no car prompt.
		List<VioQueryParamEntity> queryParam = packQueryParams(vioEntity);
		doQueryRequest(queryParam, false);
		createPvParams();
		StatisticConstants.addUMengCount("v490_illegal_list",
				"违章列表-单辆车");
	}

	/**
	 * Returns false to close the activity. With no uri or no host, the normal intent extras are
	 * used. A viosinglecar link is only accepted with comefrom equal to COME_FROM_MY_CAR, and its
	 * values are copied into the extras onCreate reads. A missing or non-numeric parameter refuses
	 * the link.
	 */
	private boolean dumpSchemaToIntent() {
		// Example: a viosinglecar link with comefrom=48 and carid=7 is accepted and opens car 7
		// from the database, while comefrom=64 is refused.
		Intent intent = getIntent();
		Uri uri = intent.getData();
		Lg.d("VioSingleCarActivity recv scheme: " + uri);
		if (uri == null || uri.getHost() == null) {
			return true;
		}
		if (uri.getScheme() != null && uri.getHost() != null
				&& uri.getHost().equals("viosinglecar")) {
			int comefrom, carid;
			try {
				comefrom = Integer.parseInt(uri
						.getQueryParameter(PARAM_TAG_COME_FROM));
				carid = Integer.parseInt(uri
						.getQueryParameter(PARAM_TAG_CAR_ID));
			} catch (NumberFormatException e) {
				return false;
			}
			// 只有来自爱车
			if (!(comefrom == COME_FROM_MY_CAR)) {
				return false;
			}
			// The parsed values are written back as extras so that the branches in onCreate read
			// them as if they came from a normal launch.
			intent.putExtra(PARAM_TAG_COME_FROM, comefrom);
			intent.putExtra(PARAM_TAG_CAR_ID, carid);
			setIntent(intent);
			return true;
		}
		return false;
	}

	private void initVioIds(VioListItemEntity item) {
		// item.violationList must be non-null; the ids are built the same way as in findVioFromDB
		// so that both sets can be compared.
		for (VioViolationEntity v : item.violationList) {
			if (v.getVioType() == 0) {
				mVioIds.add(String.valueOf(v.getRecordid()));
			} else {
				mVioIds.add(v.getViolationurl());
			}
		}
		ViolationDb.getInstance().addOrUpdateHistory(item.violationList);
	}

	private void showEditIcon(boolean isShow) {
		// INVISIBLE rather than GONE keeps the space of the icons in the top bar.
		if (isShow) {
			mDelImageView.setVisibility(View.VISIBLE);
			mEditImageView.setVisibility(View.VISIBLE);
			mAddImageView.setVisibility(View.VISIBLE);
		} else {
			mDelImageView.setVisibility(View.INVISIBLE);
			mEditImageView.setVisibility(View.INVISIBLE);
			mAddImageView.setVisibility(View.INVISIBLE);
		}
	}

	private void changeView(boolean isShowEmptyView) {
		// Switches between the list and the empty "no car" view and records which one is shown in
		// mCurrPageIsEmptyView, which onActivityResult reads.
		if (isShowEmptyView) {
			mTopViewStub.setVisibility(View.GONE);
			mDelImageView.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			mPayTextView.setVisibility(View.GONE);
			mPayTextViewTopLine.setVisibility(View.GONE);
			mCurrPageIsEmptyView = true;
		} else {
			mTopViewStub.setVisibility(View.VISIBLE);
			// The delete icon is made visible first and then showEditIcon sets all three icons, so
			// on a read-only page it still ends invisible.
			mDelImageView.setVisibility(View.VISIBLE);
			showEditIcon(mIsEditable);
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mPayTextView.setVisibility(View.VISIBLE);
			mPayTextViewTopLine.setVisibility(View.VISIBLE);
			mCurrPageIsEmptyView = false;
		}
	}

	// 查询
	private void findVioFromDB(VioListItemEntity item) {
		// Rebuilds the list from the stored violations of each city in cityIds, adds one picture
		// entry per city that has a violation url, and then computes the totals. cityIds must hold
		// comma-separated integers; any other piece, an empty string included, makes parseInt
		// throw.
		mVioIds.clear();
		if (item != null) {
			item.violationList = new ArrayList<VioViolationEntity>();// 违章信息置空再添加
			item.cityTimestampList = new ArrayList<VioCityGroupEntity>();
			String[] cityids = item.getCityIds().split(",");
			for (String cityid : cityids) {
				int cId = Integer.parseInt(cityid);
				int carId = item.getCarid();
				List<VioViolationEntity> carCityVios = ViolationDb
						.getInstance().getVios(carId, cId);
				if (carCityVios != null) {
					item.violationList.addAll(carCityVios);
				}
				VioCityGroupEntity cityGroup = VioCityDb.getInstance()
						.getOneCity(carId, cId);
				// The row is stamped with this car and city because packQueryParams later sends
				// these rows in the query.
				cityGroup.setCarid(carId);
				cityGroup.setCityid(cId);
				item.cityTimestampList.add(cityGroup);
			}

			// Cities whose answer was a picture url get a type 1 entry, shown with the city name,
			// so they appear in the list next to the record-based violations.
			for (VioCityGroupEntity viocity : item.cityTimestampList) {
				if (!TextUtils.isEmpty(viocity.getViolationurl())) {
					VioViolationEntity vioPic = new VioViolationEntity();
					vioPic.setCarid(viocity.getCarid());
					vioPic.setCityid(viocity.getCityid());
					vioPic.setVioType(1);
					vioPic.setCityname(viocity.getCityname());// 图片类型的显示城市名字
					vioPic.setViolationurl(viocity.getViolationurl());
					item.violationList.add(vioPic);
				}
			}

			// Example: two type-0 violations worth 3 points/200 and 6 points/100 plus one picture
			// entry give viotimes 3, score 9 and pay 300; picture entries add to the count only.
			int newVioTimes = 0;
			int vioTimes = 0;
			int sumScore = 0;
			int sumPay = 0;
			for (VioViolationEntity v : item.violationList) {

				vioTimes = vioTimes + 1;
				if (v.getVioType() == 0) {
					sumScore += v.getScore();
					sumPay += v.getPay();
					mVioIds.add(String.valueOf(v.getRecordid()));
				} else {
					mVioIds.add(v.getViolationurl());
				}
			}

			List<VioViolationEntity> carVioHistoryList = ViolationDb
					.getInstance().getHistoryViosByCar(item.getCarid());
			// With no stored history every entry counts as new. Otherwise an entry is new when no
			// history entry has the same record id (type 0) or url (type 1); for example, 3
			// entries of which 2 are in history give 1.
			if (carVioHistoryList == null || carVioHistoryList.isEmpty()) {
				newVioTimes = vioTimes;
			} else {
				for (VioViolationEntity newVio : item.violationList) {
					int newVioid = newVio.getRecordid();
					// A null url becomes empty text so that equals can be called on it.
					String vioUrl = newVio.getViolationurl() == null ? ""
							: newVio.getViolationurl();
					boolean newIdExit = false;
					for (VioViolationEntity oldVio : carVioHistoryList) {
						if (newVio.getVioType() == 0) {
							if (newVioid == oldVio.getRecordid()) {
								newIdExit = true;
							}
						} else if (newVio.getVioType() == 1) {
							if (vioUrl.equals(oldVio.getViolationurl()))
								newIdExit = true;
						}
					}
					if (!newIdExit) {
						newVioTimes++;
					}
				}
			}
			// 更新存放的历史记录数距
			ViolationDb.getInstance().addOrUpdateHistory(item.violationList);
			item.setSumPay(sumPay);
			item.setSumScore(sumScore);
			item.setViotimes(vioTimes);
			item.setNewViotimes(newVioTimes);
			vioEntity = item;
		}
	}

	/******************* 新违章ID分析 ***********************/
	private Set<String> mNewVioIds;

	private boolean checkCar(final VioListItemEntity localCar) {
		// A non-zero stored return code marks car data the server rejected. The edit prompt
		// appears only while allowShowVerifyDialog is true, and its result comes back under
		// request code 2434, which is handled like an edit.
		if (localCar.getCarreturncode() != 0) {
			final String retMsg = localCar.getReturnmessage();
			final String carNum = localCar.getCarNum();
			if (allowShowVerifyDialog) {
				AHCustomDialog dialog = new AHCustomDialog(
						VioSingleCarActivity.this).setMessage(carNum
						+ ":" + retMsg);
				dialog.setTitle("提示");
				dialog.setCancelBtnOnClickListener("稍后修改",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setOkBtnOnClickListener("立即修改", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(VioSingleCarActivity.this,
								VioAddCarActivity.class);
						i.putExtra("viocardata", localCar);
						i.putExtra("editmode", true);
						startActivityForResult(i, 2434);
					}
				});
				dialog.show();
			}
			// The query is stopped even when no prompt is shown.
			cancelQuery();
			cancelProgressDialog();
			return false;
		}
		return true;
	}

	private VioListItemEntity findCarFromDb() {
		// Copies the stored car row into a new list item. The violation and city lists are not
		// filled here, so findVioFromDB has to run before the item is shown or queried.
		VioListItemEntity item;
		VioCarEntity localCar = VioCarDb.getInstance().getByCarId(mCarId);
		if (localCar == null) {
			item = null;
		} else {
			item = new VioListItemEntity();
			item.setBrandId(localCar.getBrandId());
			item.setBrandName(localCar.getBrandName());
			item.setCarid(localCar.getCarid());
			item.setCarLogo(localCar.getCarLogo());
			item.setCarName(localCar.getCarName());
			item.setCarNum(localCar.getCarNum());
			item.setCarreturncode(localCar.getCarreturncode());
			item.setCarType(localCar.getCarType());
			item.setCityIds(localCar.getCityIds());
			item.setCarTypeName(localCar.getCarTypeName());
			item.setEnginenumber(localCar.getEnginenumber());
			item.setFramenumber(localCar.getFramenumber());
			item.setId(localCar.getId());
			item.setRegisternumber(localCar.getRegisternumber());
			item.setReturnmessage(localCar.getReturnmessage());
			item.setSeriesId(localCar.getSeriesId());
			item.setSeriesName(localCar.getSeriesName());
			item.setSpecId(localCar.getSpecId());
			item.setSpecName(localCar.getSpecName());
			item.setUserid(localCar.getUserid());
			item.setUserpwd(localCar.getUserpwd());
			item.setUsername(localCar.getUsername());
		}
		return item;
	}

	/**
	 * Looks up the top bar, list, header, empty view and pay footer, and wires every button to the
	 * shared OnClick listener.
	 */
	@Override
	public void fillStaticUIData() {
		mRootView = (LinearLayout) findViewById(R.id.vio_single_car_result_root);
		mTopbarLayout = (RelativeLayout) findViewById(R.id.vio_single_car_result_topbar_layout);
		mBackTextView = (TextView) findViewById(R.id.common_top_nav_back);
		mBackTextView.setOnClickListener(mClickListener);
		mTitleTextView = (TextView) findViewById(R.id.common_top_nav_center_title);
		mTitleTextView.setText(getString(R.string.violation_list_title));

		mTopViewStub = (FrameLayout) findViewById(R.id.common_top_nav_right_stub);
		findViewById(R.id.common_top_nav_right_txt).setVisibility(View.GONE);
		mEditImageView = (ImageView) findViewById(R.id.common_top_nav_right_img);
		mEditImageView.setOnClickListener(mClickListener);
		mEditImageView.setImageResource(R.drawable.vio_edit_btn_selector);
		mDelImageView = (ImageView) findViewById(R.id.common_top_nav_right_img2);
		mDelImageView.setImageResource(R.drawable.vio_del_btn_selector);
		mDelImageView.setOnClickListener(mClickListener);
		mAddImageView = (ImageView) findViewById(R.id.common_top_nav_right_img3);
		mAddImageView.setOnClickListener(mClickListener);
		mAddImageView.setImageResource(R.drawable.nav_add);

		// The header is inflated without a parent and added to the list, so the car summary
		// scrolls together with the violations.
		mListHeaderView = LayoutInflater.from(VioSingleCarActivity.this)
				.inflate(R.layout.vio_single_car_vio_item_header, null);
		mHeaderRootView = (LinearLayout) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_layout);

		headerTopLine = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_top_line);
		headerBottomLine = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_bottom_line);
		carLogo = (AHImageView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_car_pic);
		carNumber = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_carnum);
		vioTips = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_tips);

		pay1 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_pay1);
		pay = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_pay);
		pay2 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_pay2);
		score1 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_score1);
		score = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_score);
		score2 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_score2);

		undo1 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_undo1);
		undo = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_undo);
		undo2 = (TextView) mListHeaderView
				.findViewById(R.id.vio_single_car_vio_item_header_undo2);

		mEmptyView = (TextView) findViewById(R.id.vio_single_car_result_empty);

		mListView = (AHRefreshableListView) findViewById(R.id.vio_single_car_result_listview);

		mPayTextView = (TextView) findViewById(R.id.violation_footer_pay_textview);
		mPayTextViewTopLine = findViewById(R.id.violation_footer_pay_layout_top_line);
		// Stays disabled until a query or add result says the pay button may be shown.
		mPayTextView.setEnabled(false);
		mPayTextView.setOnClickListener(mClickListener);

		mAdapter = new VioSingleCarListAdapter(this);
		mListView.addHeaderView(mListHeaderView);
		mListView.setLoadMoreEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);

		changeBgColorAndDrawable();
	}

	/**
	 * Resets the page and header to their default look, with the unknown-car picture and the gray
	 * badge; showResult later puts in the car's own logo and badge.
	 */
	private void changeBgColorAndDrawable() {
		mRootView.setBackgroundColor(mbgColor31);
		mBackTextView.setTextColor(mtxColor02);
		mTitleTextView.setTextColor(mtxColor03);
		mHeaderRootView.setBackgroundColor(mbgColor29);
		headerBottomLine.setBackgroundColor(mbgColor33);
		carLogo.setImageDrawable(unknownCarPic);
		carNumber.setTextColor(mtxColor06);
		vioTips.setTextColor(mtxtColor17);
		vioTips.setBackgroundDrawable(bgRoundGray);
		pay1.setTextColor(mtxColor03);
		pay.setTextColor(mtxColor07);
		pay2.setTextColor(mtxColor03);
		score1.setTextColor(mtxColor03);
		score.setTextColor(mtxColor07);
		score2.setTextColor(mtxColor03);
		undo1.setTextColor(mtxColor03);
		undo.setTextColor(mtxColor07);
		undo2.setTextColor(mtxColor03);

		mEmptyView.setTextColor(mtxColor03);
		mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null,
				emptyViewNoCarPic, null, null);
	}

	private void showResult() {
		// Does nothing while no car is loaded. Otherwise it switches to the list view and fills
		// the header and adapter from vioEntity's totals and list.
		if (vioEntity != null) {
			changeView(false);
			carLogo.setImageUrl(vioEntity.getCarLogo());

			carNumber.setText(vioEntity.getCarNum());
			// Example: a newViotimes of 2 shows "2条新违章" in white on the red badge, while 0 keeps
			// the gray "no new violations" look.
			if (vioEntity.getNewViotimes() == 0) {
				vioTips.setText("没有新违章");
				vioTips.setTextColor(mtxtColor17);
				vioTips.setBackgroundDrawable(bgRoundGray);
			} else {
				vioTips.setText(vioEntity.getNewViotimes() + "条新违章");
				vioTips.setTextColor(Color.parseColor("#ffffff"));
				vioTips.setBackgroundDrawable(bgRoundRed);
			}
			pay.setText(String.valueOf(vioEntity.getSumPay()));
			score.setText(String.valueOf(vioEntity.getSumScore()));
			undo.setText(String.valueOf(vioEntity.getViotimes()));
			if (vioEntity.violationList == null
					|| vioEntity.violationList.isEmpty()) {
				mAdapter.setList(null);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.setList(vioEntity.violationList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void tipNewVio() {
		// mNewVioIds is cleared only when a new id was found; otherwise it stays until onRefresh
		// clears it or onActivityResult replaces it.
		if (hasNewVio(mVioIds, mNewVioIds)) {
			AHToastUtil.makeText(VioSingleCarActivity.this, 0,
					"可惜，您有新违章").show();
			mNewVioIds.clear();
		}else{
			AHToastUtil.makeText(VioSingleCarActivity.this, 0,
					"恭喜，没有新违章").show();
		}
	}

	private void dumpNewVioIDs(List<VioCityGroupEntity> newVioPicList,
			List<VioViolationEntity> newVioList) {
		// Collects ids from a query or task answer into mNewVioIds, in the same form as mVioIds,
		// so that hasNewVio can compare them.
		if (newVioPicList != null && !newVioPicList.isEmpty()) {
			for (VioCityGroupEntity cityVio : newVioPicList) {
				String vioPicUrl = cityVio.getViolationurl();
				if (!TextUtils.isEmpty(vioPicUrl)) {
					mNewVioIds.add(vioPicUrl);
				}

			}
		}
		if (newVioList != null && !newVioList.isEmpty()) {

			for (VioViolationEntity entity : newVioList) {
				String vid = String.valueOf(entity.getRecordid());
				// Record ids 0 and -1 are not added.
				if (!"".equals(vid) && !"0".equals(vid) && !"-1".equals(vid)) {
					mNewVioIds.add(vid);
				}
			}
		}
	}

	private boolean hasNewVio(Set<String> oldVioIDs, Set<String> newVioIDs) {
		// Example: old {"11","12"} and new {"12","13"} give true because "13" is missing from the
		// old set. An empty new set gives false, and a non-empty new set against an empty old set
		// gives true.
		if (newVioIDs == null || newVioIDs.isEmpty()) {
			return false;
		}

		if (oldVioIDs == null || oldVioIDs.isEmpty()) {
			return true;
		}

		for (String newId : newVioIDs) {
			if (!oldVioIDs.contains(newId)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data.getExtras() is read without a null check, so the add and edit screens must return
		// an intent with extras along with RESULT_OK.
		if (requestCode == 2432
				&& resultCode == RESULT_OK) {// 添车成功
			Bundle bundle = data.getExtras();
			boolean addSucc = bundle.getBoolean("addsucc", false);
			// 到支付页面需要的url参数
			payUrl = bundle.getString("payurl", "");
			isShowPayButton = bundle.getBoolean("isshowpaybutton", false);
			if (addSucc) {
				if (!mCurrPageIsEmptyView) {// 不是空页面，证明是在查询结果页面添车。
					@SuppressWarnings("unchecked")
					HashSet<String> vioIds = (HashSet<String>) bundle
							.getSerializable("newvioids");
					if (vioIds == null || vioIds.isEmpty()) {
						AHToastUtil.makeText(VioSingleCarActivity.this, 0,
								"恭喜，没有新违章").show();
					} else
						// 提示新违章
						AHToastUtil.makeText(VioSingleCarActivity.this, 0,
								"可惜，您有新违章").show();
					// 回到查询页面重新查询
					Intent intent = new Intent(this, VioQueryActivity.class);
					startActivity(intent);
					finish();
				} else {// 空页面添车，则在当前显示结果。
					// On the empty page the new car takes the place of the deleted one, and mCarId
					// points the handler's findCarFromDb at it. Since the delete cleared mVioIds,
					// any id in newvioids brings up the "new violations" toast.
					int newCarid = bundle.getInt("newcarid", 0);
					if (newCarid != 0) {
						mCarId = newCarid;
					}
					@SuppressWarnings("unchecked")
					HashSet<String> vids = (HashSet<String>) bundle
							.getSerializable("newvioids");
					if (vids == null)
						vids = new HashSet<String>();
					mNewVioIds = vids;
					mHandler.sendEmptyMessage(REFRESH_VIOLATIONS);
					// Unboxes isShowPayButton, which was set from the extras just above.
					mPayTextView.setEnabled(isShowPayButton);
				}
			}
		}
		if ((requestCode == 2434 || requestCode == 2433)
				&& resultCode == RESULT_OK) {// 编辑车辆成功
			Bundle bundle = data.getExtras();
			boolean editSucc = bundle.getBoolean("addsucc", false);
			if (editSucc) {
				// A zero or missing newcarid keeps the current car.
				int newCarid = bundle.getInt("newcarid", 0);
				if (newCarid != 0) {
					mCarId = newCarid;
				}
				@SuppressWarnings("unchecked")
				HashSet<String> vids = (HashSet<String>) bundle
						.getSerializable("newvioids");
				// A missing set keeps the ids gathered before the edit.
				if (vids != null)
					mNewVioIds = vids;
				mHandler.sendEmptyMessage(REFRESH_VIOLATIONS);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void delCar(final int carid) {
		// The progress dialog also sets isPosting, which blocks another delete until the answer
		// arrives.
		showProgressDialog("正在提交");
		mVioDelCar = new VioDelCarServant();
		mVioDelCar.del(carid, new ResponseListener<BaseResult>() {
			@Override
			public void onReceiveData(BaseResult data, EDataFrom dataFrom,
					Object tag) {
				// successful callback
				cancelProgressDialog();
				onSuccessFul(data, carid);
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				cancelProgressDialog();
				// 登录异常
				if (error.errorcode == 103) {
					UserHelper.showRelogin();
				} else {
					ServantUtils.commmonFailedTips(error);
				}
				Lg.e("VioSingleCarActivity vio del car error :" + error.errorcode
						+ ",msg:" + error.errorMsg);
				super.onFailure(error, tag);
			}
		});
	}

	public void onSuccessFul(BaseResult result, int carid) {
		// The local data is cleared only when the server reports success.
		if (result.returncode == 0) {// 删车成功需要清空本地这辆车的所有数据。
			VioCarDb.getInstance().delCarAllData(carid);
			AHToastUtil.makeText(this, 1, "删除成功").show();
			// Clearing mVioIds makes every id of a car added next count as new.
			mVioIds.clear();
			// The deleted car's violations are not written back to history on back.
			vioEntity.violationList = new ArrayList<VioViolationEntity>();
			changeView(true);// 显示空页面

		} else {
			// A null message is turned into empty text so that the toast does not read "null".
			result.message = result.message == null ? "" : result.message;
			AHToastUtil.makeText(this, 0,
					"删除失败" + result.message).show();
		}
	}

	private AHCustomProgressDialog customProgressDialog;

	private void showProgressDialog(final String tip) {
		// The dialog is created lazily with a dismiss listener; cancelProgressDialog drops it, so
		// each delete gets a fresh one.
		if (customProgressDialog == null) {
			customProgressDialog = AHToastUtil.makeTextForProgress(this, tip);
			customProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// This runs only if the dialog is dismissed while isPosting is still
							// true, that is, by anything other than cancelProgressDialog; the
							// delete request is then cancelled.
							if (isPosting) {
								if (mVioDelCar != null) {
									mVioDelCar.cancel();
								}
								isPosting = false;
							}
						}
					});
		}
		if (!customProgressDialog.isShowing())
			customProgressDialog.show();
		isPosting = true;
	}

	private void cancelProgressDialog() {
		// isPosting is cleared before dismiss so the dismiss listener leaves the finished request
		// alone.
		isPosting = false;
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	public void onSkinChangedActivity() {
		// Reapplies the theme colors, which also resets the logo and badge to their default look.
		changeBgColorAndDrawable();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh is the only place that opens the gate for code dialogs and car
		// prompts; old new-ids and unsent codes are dropped so they cannot mix into this round.
		mNewVioIds.clear();
		// 新一轮查询不带上一轮未提交的验证码
		mCodeQueryParam.clear();
		allowShowVerifyDialog=true;
		List<VioQueryParamEntity> queryParam = packQueryParams(vioEntity);
		doQueryRequest(queryParam, false);
		// The page-view tracking ends its current record and starts the next one with new params
		// for this refresh.
		endPv();
		createPvParams();
		endLastedBeginNext(mPvParams);
		StatisticConstants.addUMengCount("v490_illegal_list",
				"违章列表-刷新");
	}

	/**
	 * Left empty because fillStaticUIData turns load-more off.
	 */
	public void onLoadMore() {
	}

	/************* 查询 ***************/

	private List<VioQueryParamEntity> packQueryParams(VioListItemEntity item) {
		// Builds one entry for the car with all of its city rows. An exception inside, such as one
		// from a null item, is logged and leaves the list empty.
		List<VioQueryParamEntity> queryParam = new ArrayList<VioQueryParamEntity>();
		try {

			VioQueryParamEntity p = new VioQueryParamEntity();
			p.carid = item.getCarid();
			p.cityGroupList.addAll(item.cityTimestampList);
			queryParam.add(p);

		} catch (Exception e) {
			Lg.e("VioQueryActvity, pack param err:" + e.getMessage());
		}
		return queryParam;
	}

	private void doQueryRequest(List<VioQueryParamEntity> queryParam,
			boolean isSubmitWithCode) {
		// isSubmitWithCode is true only when the entries carry codes entered in dialogs.
		mQueryServant = new VioQueryVioServant();
		mQueryServant.query(queryParam, isSubmitWithCode,
				new ResponseListener<VioQueryResult>() {
					@Override
					public void onReceiveData(VioQueryResult data,
							EDataFrom dataFrom, Object tag) {
						// successful callback
						onSuccessFul(data);
					}

					@Override
					public void onFailure(AHError error, Object tag) {
						super.onFailure(error, tag);
						// 登录异常
						if (error.errorcode == 103) {
							UserHelper.showRelogin();
						} else {
							ServantUtils.commmonFailedTips(error);
						}
						Lg.e("VioSingleCarActivity query error :"
								+ error.errorcode + ",msg:" + error.errorMsg);
						// On failure the spinner stops but no refresh message is sent, so the page
						// keeps its current data.
						mListView.onRefreshComplete();
					}
				});
	}

	public void onSuccessFul(VioQueryResult result) {
		// On success it stores the pay state, writes every car result into the local tables,
		// collects new ids, and either sends the refresh or leaves that to the pending tasks and
		// dialogs.
		if (result.returncode == 0) {
			// 到支付页面需要的url参数
			payUrl = result.payurl;
			isShowPayButton = result.isShowPayButton;
			if (mPayTextView != null)
				mPayTextView.setEnabled(isShowPayButton);
			List<VioQueryEntity> vioQueryList = result.vioQueryList;
			if (vioQueryList != null && !vioQueryList.isEmpty()) {
				// The code count restarts for each answer that carries car results, before
				// processCode adds this answer's codes.
				clearCodeCount();
				for (VioQueryEntity vioQ : vioQueryList) {
					// vioEntity is passed as a VioCarEntity and supplies the dialog title and
					// logo, whatever carid the entry has.
					processCode(vioEntity, vioQ.codeList);
					VioCarDb.getInstance().updateCarStatus(vioQ.carid,
							vioQ.carReturnCode, vioQ.carReturnMsg);

					// The cities returned by update have their stored violations deleted before
					// the answer's violations are stored.
					List<VioCityGroupEntity> needClearViolation = VioCityDb
							.getInstance().update(vioQ.cityGroupList);
					ViolationDb.getInstance().delVios(needClearViolation);
					ViolationDb.getInstance().addOrUpdate(vioQ.violationList);
					dumpNewVioIDs(vioQ.cityGroupList, vioQ.violationList);
				}

				processTask(result.taskList);
			}
			// Sends the refresh only when nothing else is pending; otherwise the last task
			// callback or code answer triggers it.
			if (ProxyExecutor.getTaskCount() == 0
					&& VioInputCodeDialog.getCodeCount() == 0) {
				mHandler.sendEmptyMessage(REFRESH_VIOLATIONS);
			}
		} else {
			// A non-zero return code is shown as a failed query with the server's message.
			result.message = result.message == null ? "" : result.message;
			AHToastUtil.makeText(this, 0, "查询失败" + result.message)
					.show();
		}
		mListView.onRefreshComplete();
	}

	/**************** 处理查询工具任务列表 ********************/
	private static List<ProxyExecutor> mProxyExecutorList = new ArrayList<ProxyExecutor>();

	/**
	 * Runs the server's task list through a new executor. The executor is added to a static list,
	 * so cancelQuery on any instance of this page cancels it. Each callback stores its results
	 * like a query answer, and the one that finds both counters at zero sends the refresh.
	 */
	private void processTask(List<VioTaskEntity> taskList) {
		if (taskList != null && !taskList.isEmpty()) {
			ProxyExecutor executor = new ProxyExecutor(this);
			mProxyExecutorList.add(executor);
			executor.setTask(taskList, new ProxyExecutor.ExecutorCallback() {
				@Override
				public void callback(VioTaskBackResult vioResult,
						boolean isSucc) {
					if (isSucc) {
						VioCarDb.getInstance().updateCarStatus(vioResult.carList);
						List<VioCityGroupEntity> needClearViolation = VioCityDb
								.getInstance().update(vioResult.cityGrouplist);
						ViolationDb.getInstance().delVios(needClearViolation);
						ViolationDb.getInstance().addOrUpdate(
								vioResult.violationList);
						dumpNewVioIDs(vioResult.cityGrouplist,
								vioResult.violationList);
					}
					if (ProxyExecutor.getTaskCount() == 0
							&& VioInputCodeDialog.getCodeCount() == 0) {
						mHandler.sendEmptyMessage(REFRESH_VIOLATIONS);
					}
				}
			});
		}
	}

	/**
	 * These counters are synchronized because code dialogs and query answers both change
	 * allCodeCount.
	 */
	private synchronized void clearCodeCount() {
		allCodeCount = 0;
	}

	private synchronized void addCarCodeCount(int carCodeCount) {
		allCodeCount = allCodeCount + carCodeCount;
	}

	private synchronized void addVioQueryParamEntity(int carid,
			VioCityGroupEntity cityCode) {
		// Every code goes into one entry, created by the first code with its carid; later codes
		// only add their city rows. Each call takes one from allCodeCount.
		if (mCodeQueryParam.isEmpty()) {
			VioQueryParamEntity v = new VioQueryParamEntity();
			v.carid = carid;
			v.cityGroupList = new ArrayList<VioCityGroupEntity>();
			v.cityGroupList.add(cityCode);
			mCodeQueryParam.add(v);
		} else {
			VioQueryParamEntity vqpe = mCodeQueryParam.get(0);
			vqpe.cityGroupList.add(cityCode);
		}
		allCodeCount = allCodeCount - 1;
	}

	/** 处理验证码,每添加一个查询参数，则添加相应的codeCount **/
	private void processCode(VioCarEntity codeCarInfo, VioCodeList vioCodeList) {
		// Opens one dialog per code that has an image, and only while allowShowVerifyDialog is
		// true.
		if (!allowShowVerifyDialog) {
			return;
		}
		if (vioCodeList == null) {
			return;
		}
		ArrayList<VioCodeEntity> codeList = vioCodeList.codeList;
		if (codeList == null || codeList.isEmpty()) {
			return;
		}
		int oneCarCodeSize = codeList.size();
		// All codes are counted first, and each code without an image then takes one back, since
		// no dialog is opened for it.
		addCarCodeCount(oneCarCodeSize);
		for (VioCodeEntity codeEntity : codeList) {
			if (TextUtils.isEmpty(codeEntity.getCodebase64())) {
				addCarCodeCount(-1);
				continue;
			}
			VioInputCodeDialog inputCodeDialog = new VioInputCodeDialog(this,
					false);
			String title = codeCarInfo.getCarNum();
			String carLogoUrl = codeCarInfo.getCarLogo();
			inputCodeDialog.initData(title, carLogoUrl, codeEntity,
					new VioInputCodeDialog.ICodeInput() {

						@Override
						public void codeFinish(String codeValue,
								Object codeEntity) {
							VioCodeEntity paramCodeEntity = (VioCodeEntity) codeEntity;
							VioCityGroupEntity cityGroup = new VioCityGroupEntity();
							cityGroup.setAuthCode(codeValue);

							cityGroup.setCarid(paramCodeEntity.getCarid());
							cityGroup.setCityid(paramCodeEntity.getCityid());
							cityGroup
									.setCityname(paramCodeEntity.getCityname());
							cityGroup
									.setTimestamp(paramCodeEntity.getTimestamp());
							addVioQueryParamEntity(paramCodeEntity.getCarid(),
									cityGroup);
							// Only the last outstanding answer sends the collected codes. The list
							// is copied and cleared first so that codes from a later round start
							// from empty.
							if (allCodeCount == 0) {
								List<VioQueryParamEntity> queryParam = new ArrayList<VioQueryParamEntity>();
								queryParam.addAll(mCodeQueryParam);
								mCodeQueryParam.clear();
								doQueryRequest(queryParam, true);
							}
						}

						@Override
						public void codeCancel() {
							// Turning the gate off stops further dialogs for the rest of this
							// round and for later answers until the next pull-to-refresh.
							allowShowVerifyDialog = false;
							addCarCodeCount(-1);
							// Closing the last dialog sends the codes entered so far, as codeFinish
							// does; its answer then sends the refresh.
							if (allCodeCount == 0 && !mCodeQueryParam.isEmpty()) {
								List<VioQueryParamEntity> queryParam = new ArrayList<VioQueryParamEntity>();
								queryParam.addAll(mCodeQueryParam);
								mCodeQueryParam.clear();
								doQueryRequest(queryParam, true);
							} else if (ProxyExecutor.getTaskCount() == 0
									&& VioInputCodeDialog.getCodeCount() == 0) {// 任务执行完成
								mHandler.sendEmptyMessage(REFRESH_VIOLATIONS);
							}
						}
					});
			inputCodeDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page-view record whenever the page leaves the screen.
		endPv();
	}

	// ----- PV统计-----//
	private void createPvParams() {
		mPvParams = new ViolationUmsParam();
		setPvLabel("owner_illegal_single_car_page");
	}

	@Override
	public void onBackPressed() {
		// Saves the shown list as history; the query itself is only stopped later, in onDestroy.
		saveVioCarHistory();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the query, tasks and progress dialog so that no callback works on a destroyed
		// page.
		cancelQuery();
		cancelProgressDialog();
		super.onDestroy();
	}

	private void saveVioCarHistory() {
		// Hands the violations currently on display to addOrUpdateHistory, so that a later
		// findVioFromDB can compare against them.
		if (vioEntity != null) {
			ViolationDb.getInstance().addOrUpdateHistory(vioEntity.violationList);
		}
	}

	private void cancelQuery() {
		// Stops the refresh spinner, cancels the latest query and closes the gate for dialogs.
		// Because the executor list is static, this cancels tasks started by any instance of this
		// page.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		if (mQueryServant != null) {
			mQueryServant.cancel();
		}
		allowShowVerifyDialog = false;
		for (ProxyExecutor p : mProxyExecutorList) {
			if (p != null)
				p.cancelTask();
		}
		mProxyExecutorList.clear();
	}

}
