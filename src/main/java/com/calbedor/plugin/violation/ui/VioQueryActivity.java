/*
 * Shows the signed-in user's cars and their traffic violations from the local databases, and
 * refreshes them over the network on pull-down. onCreate reads the cars from VioCarDb and
 * queryVioFromDb builds one list item per car from ViolationDb and VioCityDb; showResult then
 * opens the single-car page for one car, the add-car page for none, or shows the multi-car list.
 * onRefresh sends the cars' city timestamps to VioQueryVioServant, and onSuccessFul writes each
 * answer into the three databases, collects the new violation IDs, and may open verification-code
 * dialogs and ProxyExecutor tasks. When no task or code dialog is pending, a REFRESH_SEARCH
 * message rebuilds the list from the databases and toasts whether new violations appeared.
 * mHandler is the one path that rebuilds the list after callbacks, adapter messages and activity
 * results, and allCodeCount with mCodeQueryParam tracks the code dialogs still open.
 */
package com.calbedor.plugin.violation.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.alert.AHCustomDialog;
import com.calbedor.commonlib.view.alert.AHCustomSnackbar;
import com.calbedor.commonlib.view.alert.AHToastUtil;
import com.calbedor.commonlib.view.refreshableview.AHRefreshableListView;
import com.calbedor.commonlib.view.refreshableview.RefreshableView;
import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.core.BaseActivity;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.adapter.VioMultiCarListAdapter;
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
import com.calbedor.plugin.violation.common.choosecity.VioCityConfigService;
import com.calbedor.plugin.violation.common.constant.StatisticConstants;
import com.calbedor.plugin.violation.common.constant.ViolationUmsParam;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.view.NoDoubleClickListener;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.db.VioCityDb;
import com.calbedor.plugin.violation.db.ViolationDb;
import com.calbedor.plugin.violation.request.VioQueryVioServant;
import com.calbedor.plugin.violation.util.ProxyExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementing OnRefreshListener makes a pull-down on the list call onRefresh, which is the only
 * place a network query starts.
 */
public class VioQueryActivity extends BaseActivity implements RefreshableView.OnRefreshListener {

    // 消息：刷新查询并提示新违章
    public final static int        REFRESH_SEARCH        = 512;
    // 消息：刷新列表，不提示新违章也不跳转
    public final static int        REFRESH_NOT_TIPS_NOT_SKIP  = 608;
    // 删除车后刷新当前列表
    public final static int        REFRESH_LAYOUT_DEL_CAR= 768;
    
    /**
     * Makes mHandler call changeEditMode; mHandler is also handed to the list adapter.
     */
    public final static int        CHANGE_EDIT_MODE      = 1024;

    // 查询服务
    private VioQueryVioServant     mQueryServant;

    /**
     * These views are bound in fillStaticUIData and stay null before it runs, which is why
     * cancelQurey checks mViolationListView for null.
     */
    private RelativeLayout         mTopbarLayout;
    private TextView               mTitleTextView;
    private TextView               mBackTextView;
    private TextView               mRightTextView;
    private ImageView              mRightImageView;
    private FrameLayout            mTopViewStub;
    private TextView               mTopLine;
    private AHRefreshableListView  mViolationListView;
    private TextView               mEmptyView;

    /**
     * Items currently on screen: rebuilt by queryVioFromDb, filtered by delCarFromNowList, and
     * turned into request parameters by onRefresh.
     */
    private List<VioListItemEntity> mVioList;
    /**
     * The current user's cars as last read from VioCarDb; getCarInfoFromCache searches it to title
     * code dialogs, and it is re-read on each REFRESH message.
     */
    private List<VioCarEntity>      mLocalCarlist;
    /**
     * Created in fillStaticUIData; onPause and changeEditMode read its edit state, so both rely on
     * that method having run.
     */
    private VioMultiCarListAdapter mMultiCarListAdapter;
    /**
     * One listener serves the back, edit and add buttons and tells them apart by view id.
     */
    private OnClick                mClickListener          = new OnClick();
    private LinearLayout           mRootView;

    /** 主题定义颜色值 */
    private int                    mbgColor01;
    private int                    mbgColor31;
    private int                    mbgColor33;
    private int                    mtxColor02;
    private int                    mtxColor03;

    // 无车辆时空视图的图片
    private Drawable               emptyViewNoCarPic;

    // 本次查询得到的新违章id
    private Set<String>            mNewVioIds;

    // 记录发起的查询任务，便于取消
    private static List<ProxyExecutor> mProxyExecutorList    = new ArrayList<ProxyExecutor>();
    /**
     * Gates the code dialogs in processCode and the car-error dialog in checkCar. Only onRefresh
     * sets it true, and cancelQurey and codeCancel set it false, so dialogs appear only after a
     * pull-down refresh. mProxyExecutorList above is static, so every instance of this activity
     * shares it.
     */
    private boolean                allowShowVerifyDialog = false;
    /**
     * IDs of the violations now shown: record ids as decimal strings for detailed records and
     * picture URLs for picture entries. tipNewVio compares mNewVioIds against it, so both sets
     * must use the same two kinds of string.
     */
    private HashSet<String>        mVioIds;

    /**
     * 标示了要去的页面和数据： 0: 停留本页 1: 去单辆车信息页面,正常查询完毕后，进入单辆车，并且可以编辑 大于1:
     * 去多车列表页面，正常查询完毕后，进入多辆车页面,可以单辆车查看和编辑状态
     */
    private int                    intentToLeave           = 0;

    // 子线程回调
    private Handler                mHandler                = new Handler() {
                                                               // Handler() with no Looper binds to the thread that
                                                               // creates the activity, the main thread, so every
                                                               // case below may touch views.
                                                               @Override
                                                               public void handleMessage(
                                                                       Message msg) {
                                                                   switch (msg.what) {
                                                                      // 要去的页面延后显示
                                                                      case REFRESH_NOT_TIPS_NOT_SKIP:
                                                                           // Reloads the cars and redraws in place: no page
                                                                           // jump, no scroll and no toast. onActivityResult
                                                                           // sends this for request 2051.
                                                                           mLocalCarlist = VioCarDb.getInstance()
                                                                           .getCarsByUserid(BaseServant.getUserId());
                                                                           queryVioFromDb(mLocalCarlist, false,false);
                                                                          break;

                                                                      case REFRESH_SEARCH:
                                                                          // Sent when all pending work of a refresh is done,
                                                                          // or after a car was added or edited. The cars are
                                                                          // re-read so any return codes stored by onSuccessFul
                                                                          // and processTask are seen.
                                                                          mLocalCarlist = VioCarDb.getInstance()
                                                                              .getCarsByUserid(BaseServant.getUserId());
                                                                      if (checkCar(mLocalCarlist)) {
                                                                          // tipNewVio must run before queryVioFromDb, because
                                                                          // queryVioFromDb clears mVioIds and refills it with
                                                                          // the new data. It would then already hold every new
                                                                          // ID, and the toast would always report no new
                                                                          // violations.
                                                                          tipNewVio();
                                                                          queryVioFromDb(mLocalCarlist, true, true);
                                                                      } else {
                                                                          // A car carries a non-zero return code, so remaining
                                                                          // executors are cancelled and dialogs turned off,
                                                                          // and the list is redrawn without a toast. checkCar
                                                                          // runs first so it still sees allowShowVerifyDialog
                                                                          // before this clears it.
                                                                          cancelQurey();	                                                                        
                                                                          queryVioFromDb(mLocalCarlist, true, true);
                                                                      }
                                                                      break;

                                                                      case REFRESH_LAYOUT_DEL_CAR:
                                                                          // arg1 carries the removed car's id; the car is
                                                                          // filtered out of the list in memory without
                                                                          // re-reading VioCarDb.
                                                                          int carid = msg.arg1;
                                                                      delCarFromNowList(carid);
                                                                      break;

                                                                      // Network-error snackbar shown for 3000 ms; onFailed
                                                                      // posts this message after a 10 ms delay.
                                                                      case 100:
                                                                          AHCustomSnackbar.createTextTip(
                                                                                  VioQueryActivity.this,
                                                                                  VioQueryActivity.this.getString(R.string.network_error_info),
                                                                                  mTopbarLayout, 3000);
                                                                      break;
                                                                      case CHANGE_EDIT_MODE:
                                                                          changeEditMode();
                                                                      default:
                                                                          break;
                                                                   }

                                                               }
                                                           };

    /**
     * Codes typed into the dialogs, grouped one entry per car. They are submitted as a batch and
     * cleared once allCodeCount reaches zero, and onRefresh clears them before a new round.
     */
    private List<VioQueryParamEntity> mCodeQueryParam    = new ArrayList<VioQueryParamEntity>();
    /**
     * Count of code dialogs still waiting for an answer. Example: two cars returning 2 and 1 codes
     * raise it to 3; each entered or cancelled code lowers it by one, and the answer that brings
     * it to 0 submits the batch.
     */
    private int                    allCodeCount            = 0;

    /**
     * 做一些初始化工作
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A data URI with a host other than "vioquery" closes the activity at once; the return
        // keeps the rest of onCreate from running.
        if (!dumpSchemaToIntent()) {
            finish();
            return;
        }
        intentToLeave = 0;
        // 更新城市配置信息，选择城市页从缓存读取
        VioCityConfigService.getInstance().update();
        // 字体颜色引用
        mbgColor01 = ResUtil.getColor(this, "ahlib_bgcolor01");
        mbgColor31 = ResUtil.getColor(this, "ahlib_bgcolor31");
        mbgColor33 = ResUtil.getColor(this, "ahlib_bgcolor33");
        mtxColor02 = ResUtil.getColor(this, "ahlib_textcolor02");
        mtxColor03 = ResUtil.getColor(this, "ahlib_textcolor03");

        // 图片
        emptyViewNoCarPic = getResources().getDrawable(R.drawable.vio_no_car);
        // showResult, reached from queryVioFromDb below, uses mTopViewStub, mEmptyView and the
        // adapter, so those views must exist by then.
        super.setContentView(R.layout.vio_query_result);
        
        // The ID sets are created before the first queryVioFromDb call, which clears mVioIds and
        // fills it.
        mVioIds=new HashSet<String>();
        mNewVioIds=new HashSet<String>();

        mLocalCarlist=VioCarDb.getInstance().getCarsByUserid(BaseServant.getUserId());
        // With canTurntoOhterPage true, one car leads straight to the single-car page and this
        // activity finishes; no cars opens the add-car page with request 2048; two or more show
        // the list.
        queryVioFromDb(mLocalCarlist, true, false);
        createPvParams();
    }

    /**
     * 多辆车时统计违章列表页
     */
    @Override
    public void onResume() {
        // A value above 1 means showResult displayed the multi-car list, so only that case is
        // counted.
        if (intentToLeave != 0 && intentToLeave != 1) {
            // v490_illegal_list 违章列表-多辆车
            StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-多辆车");
        }
        super.onResume();
    }

    /**
     * 离开界面时，作一些数据处理
     */
    @Override
    protected void onPause() {
        // Leaving the page also leaves edit mode, so the activity comes back with the normal "编辑"
        // button and pull-to-refresh on.
        super.onPause();
        endPv();
        //退出编辑模式
        if (mMultiCarListAdapter.isShowEditBlock()) {
            changeEditMode();
        }
    }

    /**
     * Returns true for a plain launch (no data URI, or one without a host) and for a URI whose
     * scheme is set and whose host is "vioquery"; any other host, such as "other", returns false
     * and onCreate finishes.
     */
    private boolean dumpSchemaToIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        Lg.d("VioQueryActivity recv scheme: " + uri);
        // 没有scheme数据时正常打开
        if (uri == null || uri.getHost() == null) {
            return true;
        }

        if (uri.getScheme() == null || uri.getHost() == null || !uri.getHost().equals("vioquery")) {
            return false;
        }
        setIntent(intent);
        return true;
    }

    /**
     * 开始的时候，定义静态布局
     */
    @Override
    public void fillStaticUIData() {
        mRootView = (LinearLayout) this.findViewById(R.id.vio_query_result_root_background);
        mTopbarLayout = (RelativeLayout) this.findViewById(R.id.vio_query_result_topbar_layout);
        mBackTextView = (TextView) this.findViewById(R.id.common_top_nav_back);
        mBackTextView.setOnClickListener(mClickListener);
        mTitleTextView = (TextView) this.findViewById(R.id.common_top_nav_center_title);
        mTitleTextView.setText(this.getString(R.string.violation_list_title));
        mRightTextView = (TextView) this.findViewById(R.id.common_top_nav_right_txt);
        mRightTextView.setVisibility(TextView.VISIBLE);
        // changeEditMode switches this label between "编辑" and "完成" in step with the adapter's edit
        // block.
        mRightTextView.setText("编辑");
        mRightTextView.setOnClickListener(mClickListener);
        mTopViewStub = (FrameLayout) this.findViewById(R.id.common_top_nav_right_stub);
        // The first right image is hidden; img2 serves as the add-car button.
        this.findViewById(R.id.common_top_nav_right_img).setVisibility(ImageView.GONE);
        mRightImageView = (ImageView) this.findViewById(R.id.common_top_nav_right_img2);
        mRightImageView.setImageResource(R.drawable.nav_add);
        mRightImageView.setOnClickListener(mClickListener);
        mTopLine = (TextView) this.findViewById(R.id.vio_query_result_line);
        mViolationListView = (AHRefreshableListView) findViewById(R.id.vio_query_result_list_listview);
        // The adapter receives mHandler, the same handler whose messages rebuild this list and
        // toggle edit mode.
        mMultiCarListAdapter = new VioMultiCarListAdapter(this,mHandler);
        mViolationListView.setAdapter(mMultiCarListAdapter);
        // Load-more is off, which is why onLoadMore is empty.
        mViolationListView.setLoadMoreEnabled(false);
        mViolationListView.setOnRefreshListener(this);
        mEmptyView=(TextView)this.findViewById(R.id.vio_query_empty_result);
        changeBgColorAndDrawable();
    }

    /**
     * 设置各种页面背景色，图片
     */
    private void changeBgColorAndDrawable(){
        // Applies the colors read once in onCreate; onSkinChangedActivity calls this again.
        mRootView.setBackgroundColor(mbgColor31);
        mBackTextView.setTextColor(mtxColor02);
        mTitleTextView.setTextColor(mtxColor03);
        mTopLine.setBackgroundColor(mbgColor33);
        mViolationListView.setDivider(new ColorDrawable(mbgColor33));
        mViolationListView.setDividerHeight(1);
        mEmptyView.setTextColor(mtxColor03);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyViewNoCarPic, null, null);
    }
    /**
     * 用于发起刷新或者重新查询的查询请求，query submitflag:是否提交验证码信息
     * @param param
     */
    private void doQueryRequest(List<VioQueryParamEntity> param,boolean submitflag){
        // Each call replaces mQueryServant, so cancelQurey can cancel only the most recent
        // request. Both callbacks end by calling onRefreshComplete on the list.
        mQueryServant = new VioQueryVioServant();
        mQueryServant.query(param, submitflag, new ResponseListener<VioQueryResult>(){
            @Override
            public void onReceiveData(VioQueryResult data, EDataFrom dataFrom,
                    Object tag) {
                onSuccessFul(data);
            }
            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
                onFailed(error);
            }
        });
    }

    /**
     * 从当前缓存中找到指定车辆的cacheentity
     * @param carid 
     */
    private VioCarEntity getCarInfoFromCache(int carid){
        // Linear scan over mLocalCarlist; if ids repeat, the last match wins, and an empty list or
        // unknown id gives null.
        VioCarEntity carLocalInfo=null;
        if(mLocalCarlist!=null&&!mLocalCarlist.isEmpty()){
            for(VioCarEntity car:mLocalCarlist){
                if(car.getCarid()==carid){
                    carLocalInfo=car;
                }
            }
        }
        return carLocalInfo;
    }
    
    /**
     * 每次查询后提示是否有新违章，提示后清理， 这里需要保证mNewVioIds与mVioIds类型一致。
     */
    private void tipNewVio() {
        // mNewVioIds is cleared only when new violations were found; otherwise it is kept until
        // onRefresh clears it. Example: mVioIds {"11","22"} and mNewVioIds {"22","33"}: "33" is
        // missing from the old set, so the "可惜" toast shows.
        if (hasNewVio(mVioIds, mNewVioIds)) {
            AHToastUtil.makeText(this, 0, "可惜，您有新违章").show();
            mNewVioIds.clear();
        } else {
            AHToastUtil.makeText(this, 0, "恭喜，没有新违章").show();
        }
    }

    /*
     * 查询完毕后，将新的违章id加入到一个集合. 注意：如果查询完毕后，先判断是否有新违章，然后在清空集合mNewVioIds
     */
    private void dumpNewVioIDs(List<VioCityGroupEntity> newVioPicList, List<VioViolationEntity> newVioList) {
        // Picture URLs serve as IDs, matching the URLs that queryVioFromDb puts into mVioIds for
        // picture entries.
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
                // Record ids 0 and -1 are skipped, so an entry with recordid 0 never counts as
                // new.
                if (!"".equals(vid) && !"0".equals(vid) && !"-1".equals(vid)) {
                    mNewVioIds.add(vid);
                }
            }
        }
    }

    /**
     * 比较两个集合中的内容. 以{@code newVioIDs}中是否有{@code oldVioIDs}不包含的id为准；
     * 
     * @return 返回真表明有新违章记录
     */
    private boolean hasNewVio(Set<String> oldVioIDs, Set<String> newVioIDs) {
        // No new IDs gives false; new IDs against an empty old set gives true; otherwise it
        // returns true at the first new ID the old set lacks. Example: old {} and new {"5"} gives
        // true.
        boolean hasNewVio = false;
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
        return hasNewVio;
    }

    /**
     * 控制是否进入下一个页面的核心代码
     * @param result
     */
    public void onSuccessFul(VioQueryResult result) {
        // A non-zero returncode skips all processing; the method then only stops the refresh
        // animation.
        if (result.returncode == 0) {
            List<VioQueryEntity> vioQueryList = result.vioQueryList;
            if (vioQueryList != null && !vioQueryList.isEmpty()) {
                // Resets the pending-code count before processCode adds this response's codes to
                // it.
                clearCodeCount();
                for (VioQueryEntity vioQ : vioQueryList) {
                    VioCarEntity codeCarInfo=getCarInfoFromCache(vioQ.carid);
                    //验证码信息
                    processCode(codeCarInfo,vioQ.codeList);
                    // 处理车辆
                    VioCarDb.getInstance()
                            .updateCarStatus(vioQ.carid, vioQ.carReturnCode, vioQ.carReturnMsg);
                    // 更新城市清单
                    List<VioCityGroupEntity> needClearViolation = VioCityDb.getInstance()
                            .update(vioQ.cityGroupList);
                    // 根据城市id清理违章
                    ViolationDb.getInstance().delVios(needClearViolation);
                    // 保存新的违章
                    ViolationDb.getInstance().addOrUpdate(vioQ.violationList);
                    // [新违章处理]违章id插入到集合里，用于比较新违章
                    dumpNewVioIDs(vioQ.cityGroupList, vioQ.violationList);
                }
                //任务处理
                processTask(result.taskList);
            }
            // The list is rebuilt here only when no ProxyExecutor task and no code dialog is
            // pending. Otherwise the last task callback or the last dialog answer triggers the
            // rebuild. This check runs even when vioQueryList is empty.
            if(ProxyExecutor.getTaskCount()==0&&VioInputCodeDialog.getCodeCount()==0){
                mHandler.sendEmptyMessage(REFRESH_SEARCH); 
            }
        }
        mViolationListView.onRefreshComplete();
    }
    


    /**
     * 处理任务入口
     * 
     * @param taskList
     */
    private void processTask(List<VioTaskEntity> taskList) {
        // With no tasks, no executor is created and the check at the end of onSuccessFul alone
        // decides the refresh.
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        
        // Each executor is kept in the static list so cancelQurey can stop it.
        ProxyExecutor pe=new ProxyExecutor(this);
        mProxyExecutorList.add(pe);
        pe.setTask(taskList, new ProxyExecutor.ExecutorCallback(){
            @Override
            public void callback(VioTaskBackResult vioResult,boolean isSucc) {
                // A failed task writes nothing to the databases, but still runs the pending check
                // below, so it does not hold back the final refresh.
                if(isSucc){
                    // 处理车辆
                    VioCarDb.getInstance().updateCarStatus(vioResult.carList);
                    // 更新城市清单
                    List<VioCityGroupEntity> needClearViolation = VioCityDb
                            .getInstance().update(vioResult.cityGrouplist);
                    // 根据城市id清理违章
                    ViolationDb.getInstance().delVios(needClearViolation);
                    // 保存新的违章
                    ViolationDb.getInstance().addOrUpdate(vioResult.violationList);
                    // [新违章处理]违章id插入到集合里，用于比较新违章
                    dumpNewVioIDs(vioResult.cityGrouplist, vioResult.violationList);
                }
                
                if(ProxyExecutor.getTaskCount()==0&&VioInputCodeDialog.getCodeCount()==0){
                    mHandler.sendEmptyMessage(REFRESH_SEARCH); 
                }
            }
        });
    }

    /**
     * 清空验证码计数
     */
    private synchronized void clearCodeCount(){
     // Synchronized like the other two counter methods, so they take the same lock on the
     // activity.
     allCodeCount=0;   
    }
    
    /**
     * 增加车辆违章地总数是指查询这辆车时，违章地的验证码之和，如果没写一次验证码，就减一，当所有的验证码都搞定以后， 执行重新查询。多辆车对应多个验证码，按车
     * 对所有验证码进行分组提交。
     * 
     * @param carCodeCount
     */
    private synchronized void addCarCodeCount(int carCodeCount) {
        // Takes negative values too: processCode passes -1 for a code without an image and for a
        // cancelled dialog.
        allCodeCount = allCodeCount + carCodeCount;
    }
    
    /**
     * 汇总车和该车对应的各个城市的验证码，等同于批量更新车辆的验证码
     * @param carid
     * @param cityCode
     */
    private synchronized void addVioQueryParamEntity(int carid,VioCityGroupEntity cityCode){
        // Adds the entered code to this car's entry, creating the entry if needed, then lowers the
        // pending count. Example: car 7 answers two cities, so one entry with two city groups, and
        // the count drops from 2 to 0.
        boolean isExit=false;
        for(VioQueryParamEntity vqpe:mCodeQueryParam){
            if(vqpe.carid==carid){
                if(vqpe.cityGroupList==null){
                    vqpe.cityGroupList=new ArrayList<VioCityGroupEntity>();
                }
                vqpe.cityGroupList.add(cityCode);
                isExit=true;
            }
        }
        
        if(!isExit){
            VioQueryParamEntity v=new VioQueryParamEntity();
            v.carid=carid;
            v.cityGroupList=new ArrayList<VioCityGroupEntity>();
            v.cityGroupList.add(cityCode);
            mCodeQueryParam.add(v);
        }
        allCodeCount--;
    }
    
    /**
     * 每一个城市展示一个code 弹出窗口
     * @param vioCodeList
     */
    private void processCode(VioCarEntity codeCarInfo,VioCodeList vioCodeList){
        // Without a user-started refresh, or after any dialog was cancelled, no dialogs open and
        // allCodeCount is left unchanged.
        if(!allowShowVerifyDialog){
            return;
        }
        if(vioCodeList==null){
            return;
        }
        ArrayList<VioCodeEntity> codeList=vioCodeList.codeList;
        if(codeList==null||codeList.isEmpty()){
            return;
        }
       
        // The whole list is counted first, and each code without an image is then taken back off.
        // Example: 3 codes, one with an empty base64 image, give a count of 3 and then 2, with two
        // dialogs shown.
        final int oneCarCodeSize=codeList.size();
        addCarCodeCount(oneCarCodeSize);
        for(final VioCodeEntity codeEntity:codeList){
            if(TextUtils.isEmpty(codeEntity.getCodebase64())){
                addCarCodeCount(-1);
                continue;
            }
            // One dialog per code; the car number and logo come from the cached car found by
            // getCarInfoFromCache.
            VioInputCodeDialog inputCodeDialog = new VioInputCodeDialog(VioQueryActivity.this, false);
            String title=codeCarInfo.getCarNum();
            String carLogoUrl=codeCarInfo.getCarLogo();
            inputCodeDialog.initData(title, carLogoUrl, codeEntity, new VioInputCodeDialog.ICodeInput(){
                @Override
                public void codeFinish(String codeValue,Object codeEntity) {
                  // Rebuilds a city group from the answered code so the resubmitted query carries
                  // the entered code with that car, city and timestamp.
                  VioCodeEntity paramCodeEntity=(VioCodeEntity) codeEntity;
                  VioCityGroupEntity cityGroup=new VioCityGroupEntity();
                  cityGroup.setAuthCode(codeValue);
                  cityGroup.setCarid(paramCodeEntity.getCarid());
                  cityGroup.setCityid(paramCodeEntity.getCityid());
                  cityGroup.setCityname(paramCodeEntity.getCityname());
                  cityGroup.setTimestamp(paramCodeEntity.getTimestamp());
                  addVioQueryParamEntity(paramCodeEntity.getCarid(), cityGroup);
                  // Only the answer that brings the count to zero submits. The batch is copied and
                  // mCodeQueryParam cleared before the request, so later answers start a new
                  // batch; submitflag true marks the request as carrying codes.
                  if(allCodeCount==0){
                   List<VioQueryParamEntity> queryParam=new ArrayList<VioQueryParamEntity>();
                   queryParam.addAll(mCodeQueryParam);
                   mCodeQueryParam.clear();
                   doQueryRequest(queryParam, true);
                  } 
                }

                @Override
                public void codeCancel() {
                    // Turning the flag off stops further code dialogs and the car-error dialog in
                    // checkCar until the next onRefresh.
                    allowShowVerifyDialog=false;
                    // The cancelled code still lowers the pending count. Closing the last dialog
                    // sends the codes already entered, as codeFinish does; its answer then sends
                    // the refresh.
                    addCarCodeCount(-1);
                    if(allCodeCount==0&&!mCodeQueryParam.isEmpty()){
                        List<VioQueryParamEntity> queryParam=new ArrayList<VioQueryParamEntity>();
                        queryParam.addAll(mCodeQueryParam);
                        mCodeQueryParam.clear();
                        doQueryRequest(queryParam, true);
                    }else if(ProxyExecutor.getTaskCount()==0 && VioInputCodeDialog.getCodeCount()==0){
                        mHandler.sendEmptyMessage(REFRESH_SEARCH); 
                    }
                }
            });
            inputCodeDialog.show();
        }
    }
    
    /**
     * Builds one parameter per list item from its city timestamp groups. Any exception, such as a
     * null vioList before a list was built, is logged, and the parameters built up to that point
     * are returned.
     */
    private List<VioQueryParamEntity> packQueryParams(List<VioListItemEntity> vioList){
        List<VioQueryParamEntity> queryParam=new ArrayList<VioQueryParamEntity>();
        try{
            for(VioListItemEntity i:vioList){
                VioQueryParamEntity p = new VioQueryParamEntity();
                p.carid = i.getCarid();
                p.cityGroupList.addAll(i.cityTimestampList);
                queryParam.add(p);
            }
        }catch (Exception e) {
            Lg.e("VioQueryActvity, pack param err:" + e.getMessage());
        }
        return queryParam;
    }
    
    
    /**
     * 查询完毕后，除了处理返回码为0的逻辑，也要处理结果不为0的逻辑
     * @param list
     */
    private boolean checkCar(List<VioCarEntity> list){
        // Returns true only when every car has return code 0. It stops at the first failing car,
        // so at most one dialog opens, and only while allowShowVerifyDialog is true.
        boolean isOk=true;
        for(int i=0;i<list.size();i++){
            final VioCarEntity car = list.get(i);
            if (car.getCarreturncode() == 0) {    
                continue;
            }
            isOk=false;
            String retMsg = car.getReturnmessage();
            String carNum = car.getCarNum();
            if(allowShowVerifyDialog){
                AHCustomDialog dialog = new AHCustomDialog(VioQueryActivity.this).setMessage(carNum+":"+retMsg);
                dialog.setTitle("提示");
                dialog.setCancelBtnOnClickListener("稍后修改", new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setOkBtnOnClickListener("立即修改",new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入修改车辆信息页面
                        Intent i = new Intent(VioQueryActivity.this, VioAddCarActivity.class);
                        i.putExtra("viocardata", car);
                        i.putExtra("editmode", true);
                        startActivityForResult(i, 2050);
                    }
                });
                dialog.show();
            }
            break;
        }
        return isOk;
    }
    
    /**
     * 显示主页面
     */
    private void queryVioFromDb(List<VioCarEntity> localCarlist,boolean canTurntoOhterPage,boolean scrollToTop) {
        // mVioIds is rebuilt from scratch on every call, so it always reflects the list just
        // built.
        mVioIds.clear();
        if (localCarlist != null && !localCarlist.isEmpty()) {
            mVioList = new ArrayList<VioListItemEntity>();
            for (VioCarEntity localCar : localCarlist) {               
                VioListItemEntity itemCar = new VioListItemEntity();
                itemCar.setBrandId(localCar.getBrandId());
                itemCar.setBrandName(localCar.getBrandName());
                itemCar.setCarid(localCar.getCarid());
                itemCar.setCarLogo(localCar.getCarLogo());
                itemCar.setCarName(localCar.getCarName());
                itemCar.setCarNum(localCar.getCarNum());
                itemCar.setCarreturncode(localCar.getCarreturncode());
                itemCar.setCarType(localCar.getCarType());
                itemCar.setCityIds(localCar.getCityIds());
                itemCar.setCarTypeName(localCar.getCarTypeName());
                itemCar.setEnginenumber(localCar.getEnginenumber());
                itemCar.setFramenumber(localCar.getFramenumber());
                itemCar.setId(localCar.getId());
                itemCar.setRegisternumber(localCar.getRegisternumber());
                itemCar.setReturnmessage(localCar.getReturnmessage());
                itemCar.setSeriesId(localCar.getSeriesId());
                itemCar.setSeriesName(localCar.getSeriesName());
                itemCar.setSpecId(localCar.getSpecId());
                itemCar.setSpecName(localCar.getSpecName());
                itemCar.setUserid(localCar.getUserid());
                itemCar.setUserpwd(localCar.getUserpwd());
                itemCar.setUsername(localCar.getUsername());

                itemCar.violationList = new ArrayList<VioViolationEntity>();
                itemCar.cityTimestampList = new ArrayList<VioCityGroupEntity>();
                // 获得城市群组的最新信息
                String[] cityids = localCar.getCityIds().split(",");
                for (String cityid : cityids) {
                    int cId = Integer.parseInt(cityid);
                    int carId = localCar.getCarid();

                    List<VioViolationEntity> carCityVios = ViolationDb.getInstance()
                            .getVios(carId, cId);
                    if (carCityVios != null) {
                        itemCar.violationList.addAll(carCityVios);
                    }
                    // The city group is used without a null check, and its car and city ids are
                    // set from the loop values so later matching and the query parameters carry
                    // them.
                    VioCityGroupEntity cityGroup = VioCityDb.getInstance().getOneCity(carId, cId);
                    // 补全车辆id和城市id
                    cityGroup.setCarid(carId);
                    cityGroup.setCityid(cId);
                    itemCar.cityTimestampList.add(cityGroup);
                }

                // 处理违章大图
                for (VioCityGroupEntity viocity : itemCar.cityTimestampList) {
                    if (!TextUtils.isEmpty(viocity.getViolationurl())) {
                        VioViolationEntity vioPic = new VioViolationEntity();
                        vioPic.setCarid(viocity.getCarid());
                        vioPic.setCityid(viocity.getCityid());
                        vioPic.setVioType(1);
                        vioPic.setCityname(viocity.getCityname());
                        vioPic.setViolationurl(viocity.getViolationurl());
                        itemCar.violationList.add(vioPic);
                    }
                }

                int newVioTimes = 0;
                int vioTimes = 0;
                int sumScore = 0;
                int sumPay = 0;
                // Every entry counts toward vioTimes, but only detailed records (type 0) add score
                // and fine. Example: two records of score 3 and pay 200 plus one picture give
                // vioTimes 3, sumScore 6 and sumPay 400.
                for (VioViolationEntity v : itemCar.violationList) {
                    vioTimes++;
                    if (v.getVioType() == 0) {// 详细的记录
                        sumScore = sumScore + v.getScore();
                        sumPay = sumPay + v.getPay();
                        mVioIds.add(String.valueOf(v.getRecordid()));
                    } else {
                        mVioIds.add(v.getViolationurl());
                    }
                }

                // 从本地取得这辆车在本地最后的违章数据，用于和当前的违章列表对比，记录新的违章记录数
                List<VioViolationEntity> carVioHistoryList = ViolationDb.getInstance()
                        .getHistoryViosByCar(localCar.getCarid());
                if (carVioHistoryList == null || carVioHistoryList.isEmpty()) {
                    newVioTimes = vioTimes;
                } else {
                    // 在旧数据中搜寻是否已有该条违章，无则增加新违章数
                    for (VioViolationEntity newVio : itemCar.violationList) {
                        boolean newIdExit = false;
                        int newVioid = newVio.getRecordid();
                        String vioUrl = newVio.getViolationurl() == null ? "" : newVio
                                .getViolationurl();
                        for (VioViolationEntity oldVio : carVioHistoryList) {
                            if (newVio.getVioType() == 0) {
                                if (newVioid == oldVio.getRecordid()) {
                                    newIdExit = true;
                                }
                            } else if (newVio.getVioType() == 1) {
                                if (vioUrl.equals(oldVio.getViolationurl())) {
                                    newIdExit = true;
                                }
                            }
                        }
                        if (!newIdExit) {
                            newVioTimes++;
                        }
                    }
                }

                itemCar.setSumPay(sumPay);
                itemCar.setSumScore(sumScore);
                itemCar.setViotimes(vioTimes);
                itemCar.setNewViotimes(newVioTimes);
                mVioList.add(itemCar);
            }

            showResult(mVioList, canTurntoOhterPage,scrollToTop);
        } else {
            // No cars: showResult either opens the add-car page or shows the empty view.
            showResult(null, canTurntoOhterPage,false);
        }
    }

    /**
     * One item with gotoOhterPage opens the single-car page and finishes. More items, or one item
     * without gotoOhterPage, show the list and set intentToLeave to the item count. An empty list
     * opens the add-car page when gotoOhterPage is set, else shows the empty view.
     */
    private void showResult(List<VioListItemEntity> list,boolean gotoOhterPage,boolean scrollToTop){
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1 && gotoOhterPage) {
                intentToLeave = 1;
                Intent intent = new Intent(this, VioSingleCarActivity.class);
                intent.putExtra("comefrom", VioSingleCarActivity.COME_FROM_VIO_QUERY);
                intent.putExtra("itemdata", list.get(0));
                intent.putExtra("iseditable", true);
                startActivity(intent);
                finish();
            } else {
                // 开始显示列表，获取列表信息所需的所有可见数据
                intentToLeave = list.size();
                changeView(false);
                mMultiCarListAdapter.setList(list);
                mMultiCarListAdapter.notifyDataSetChanged();
                if(scrollToTop){
                    mViolationListView.setSelection(0);
                } 
            }
        } else {
            // 如果数据为空，按默认逻辑进入增加车辆信息页面
            if(gotoOhterPage){
                intentToLeave = 0;
                Intent intent = new Intent(this, VioAddCarActivity.class);
                intent.putExtra("editmode", false);
                startActivityForResult(intent, 2048);
            }else{
                changeView(true);
            }           
        }
    }
    
    /**
     * 从当前界面删除指定车id，并刷新数据
     * @param carid
     */
    private void delCarFromNowList(int carid){
        // Passes gotoOhterPage false to showResult, so removing cars never navigates; removing the
        // last one shows the empty view.
        List<VioListItemEntity> newVioList=new ArrayList<VioListItemEntity>();
        if(mVioList!=null&&!mVioList.isEmpty()){
            for(VioListItemEntity item:mVioList){
                if(item.getCarid()!=carid){
                   newVioList.add(item);
                }
            }}
        mVioList=newVioList;
        showResult(mVioList, false,false);
    }
    
    /**
     * 结果列表和空列表之间切换视图
     *         是否显示空信息
     */
    private void changeView(boolean isShowEmptyView) {
        // The empty state also hides mTopViewStub; the list becomes invisible but keeps its place
        // in the layout.
        if (isShowEmptyView) {
            mTopViewStub.setVisibility(View.GONE);
            mViolationListView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mTopViewStub.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mViolationListView.setVisibility(View.VISIBLE);
        }
    }

    /** 内部类=按钮时间监听器 */
    private class OnClick extends NoDoubleClickListener {

        /**
         * Each button first cancels any running query, its executors and its dialogs before
         * acting.
         */
        @Override
        protected void onNoDoubleClick(View v) {
            Intent i;
            switch (v.getId()) {
                case R.id.common_top_nav_back:
                    cancelQurey();
                    finish();
                    break;
                case R.id.common_top_nav_right_txt:
                    cancelQurey();
                    changeEditMode();
                    break;
                case R.id.common_top_nav_right_img2:
                    cancelQurey();
                    StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-添加");
                    i = new Intent(VioQueryActivity.this, VioAddCarActivity.class);
                    i.putExtra("editmode", false);
                    startActivityForResult(i, 2048);
                    break;
                default:
                    break;
            }
        }

    }
    
    private void onFailed(AHError error) {
        // Error code 103 asks the user to log in again; any other error shows the snackbar through
        // message 100 after 10 ms. Both paths stop the refresh animation.
        if (error.errorcode == 103) {
            UserHelper.showRelogin();
        } else {
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(100);
                }              
            }, 10);
        }
        Lg.e("Servant return error :" + error.errorcode + ",msg:" + error.errorMsg);
        mViolationListView.onRefreshComplete();
    }
   
    /**
     * 切换编辑模式
     */
    private void changeEditMode() {
        // Pull-to-refresh is off while the edit block shows and back on after, so a query cannot
        // start during editing.
        if (mMultiCarListAdapter.isShowEditBlock()) {
            mRightTextView.setText("编辑");
            mMultiCarListAdapter.showEditBlock(false);
            mViolationListView.setPullRefreshEnabled(true);
        } else {
            mRightTextView.setText("完成");
            mMultiCarListAdapter.showEditBlock(true);
            mViolationListView.setPullRefreshEnabled(false);
            // v490_illegal_list 违章列表-编辑
            StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-编辑");
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2048 comes from adding a car and 2050 from editing one. On RESULT_OK the
        // returned extras are read, so data must be non-null.
        if (requestCode == 2048
                || requestCode == 2050) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean addSucc = bundle.getBoolean("addsucc", false);
                if (addSucc) {
                    intentToLeave++;
                    // The returned IDs replace mNewVioIds, and REFRESH_SEARCH then toasts based on
                    // them; a missing set means no new violations.
                    HashSet<String> vids = (HashSet<String>) bundle.getSerializable("newvioids");
                    if (vids == null) {
                        vids = new HashSet<String>();
                    }
                    mNewVioIds = vids;
                    // 查询的时候提示新违章
                    mHandler.sendEmptyMessage(REFRESH_SEARCH);
                }
            } else {
                 // Cancelled with no cars on record: shows the empty view rather than leaving a
                 // blank page.
                 if (mLocalCarlist == null || mLocalCarlist.isEmpty()) {
                     changeView(true);
                 }
            }
        }
        
        // Returning from request 2051 redraws without a toast or navigation.
        if(requestCode==2051){
         mHandler.sendEmptyMessage(REFRESH_NOT_TIPS_NOT_SKIP);   
        } 

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onSkinChangedActivity() {
        changeBgColorAndDrawable();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the latest request, all executors and the dialogs before the activity goes away.
        cancelQurey();
        super.onDestroy();
    }
    
    /**
     * mProxyExecutorList is static, so this cancels and drops the executors of every instance of
     * this activity.
     */
    private void cancelQurey(){
        if(mViolationListView!=null){
            mViolationListView.onRefreshComplete();
        }
        if(mQueryServant!=null){
            mQueryServant.cancel();
        }
        allowShowVerifyDialog=false;
        for(ProxyExecutor p:mProxyExecutorList){
            if(p!=null){
                p.cancelTask();
            }
        }
        mProxyExecutorList.clear();
    }

    /**
     * Sets the page-view label used by the statistics calls endPv and endLastedBeginNext.
     */
    private void createPvParams() {
        this.mPvParams = new ViolationUmsParam();
        setPvLabel("owner_illegal_query_list_page");
    }
    
    public void onLoadMore() {
    }
    
    /**
     * mNewVioIds is cleared so this round's toast reflects only IDs found from now on; dialogs are
     * allowed again, and the parameters come from the list built out of the databases. submitflag
     * false means no codes are sent.
     */
    public void onRefresh() {
        mNewVioIds.clear();
        // 新一轮查询不带上一轮未提交的验证码
        mCodeQueryParam.clear();
        allowShowVerifyDialog=true;
        List<VioQueryParamEntity> queryParam=packQueryParams(mVioList);
        doQueryRequest(queryParam, false);
        
        // 重新统计pv，并记录“违章列表-刷新”点击
        endPv();
        createPvParams();
        endLastedBeginNext(mPvParams);
        StatisticConstants.addUMengCount("v490_illegal_list", "违章列表-刷新");
    }
}
