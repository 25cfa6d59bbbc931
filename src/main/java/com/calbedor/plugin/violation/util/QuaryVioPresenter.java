/*
 * Looks up a car by two ids, fetches its traffic violations and reports the outcome through
 * CommonReceiver, either as a success (text, count, points, fine) or as an error text, keyed by
 * "autoid/certid". quaryCarDetail first consults the static mapids map and a same-day record list
 * kept in module preferences. It then asks QuaryCarServant for the car unless its plate check
 * returned early. A car without a server id is registered by addCarToServer before quarViolation
 * runs, and the first two plate characters pick the city id from a JSON table parsed in the
 * constructor. Both violation replies go through operateResult, which either starts an agent task,
 * whose handler message leads to submitAgentTask and back into operateResult, or sums fines and
 * points and writes them to the preference cache.
 */
package com.calbedor.plugin.violation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calbedor.business.rnupdate.manager.AHRNDirManager;
import com.calbedor.mainlib.business.datamanage.preference.AHPreferenceBaseManager;
import com.calbedor.mainlib.common.util.LogUtil;
import com.calbedor.mainlib.core.AHBaseApplication;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.bean.VioAddCarResponse;
import com.calbedor.plugin.violation.bean.VioCacheBean;
import com.calbedor.plugin.violation.bean.VioResultBean;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.communicate.CommonReceiver;
import com.calbedor.plugin.violation.request.AddLoveCarServant;
import com.calbedor.plugin.violation.request.QuaryCarServant;
import com.calbedor.plugin.violation.request.QuaryViolationServant;
import com.calbedor.plugin.violation.request.SubmitAgentTaskServant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance carries the state of the query in progress (key, cityId, the car, the task and
 * is122). The callbacks read these fields when they fire, so a new quaryCarDetail call on the same
 * instance replaces the values that an earlier, unfinished query will use.
 */
public  class QuaryVioPresenter {
    public QuaryVioPresenter() {
        // Field initializers run before the constructor body and set map to null, so this branch
        // runs for every new instance.
        if(map==null){
            map = new HashMap<>();
            Gson gson = new Gson();
            // Parsing into the raw HashMap class makes Gson store each JSON number as a Double,
            // which matches the declared value type that the plate lookups unbox.
            map = gson.fromJson(VIO_CONFIG,map.getClass());
        }
    }

    /**
     * Formats only the calendar day in the default time zone, and isSameDate compares two instants
     * by these strings.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    QuaryCarServant quaryCarServant = new QuaryCarServant();
    MyCarEntity myCarEntity;
    AddLoveCarServant addLoveCarServant = new AddLoveCarServant();
    QuaryViolationServant quaryViolationServant = new QuaryViolationServant();
    SubmitAgentTaskServant agentTaskServant = new SubmitAgentTaskServant();
    /**
     * Sent with the agent task submission; it stays false until a response item sets it.
     */
    boolean is122 ;
    /**
     * Holds "autoid/certid". It indexes mapids and is passed to CommonReceiver, and both send
     * methods stay silent while it is empty.
     */
    String key = "";
    /**
     * Whole-number text of the plate-prefix value, sent with both the add-car request and the
     * violation request. It is "0" when the plate is null or has at most four characters.
     */
    String cityId="";
    private HashMap<String, Double> map = null;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the presenter. Android's Handler constructor throws if that thread has none.
     */
    private VioHanlder handler = new VioHanlder(this);
    /**
     * First task item of the latest response that had any. submitAgentTask sends it later.
     */
    VioTaskEntity taskEntity;
    /**
     * Holds the presenter strongly and handles messages on the presenter's thread: 4096 continues
     * with submitAgentTask, 8192 reports the generic error, and any other what value is ignored.
     */
    static class VioHanlder extends Handler{
        QuaryVioPresenter presenter = null;
        public VioHanlder(QuaryVioPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4096:
                    // Uses the car, task and is122 that were stored when operateResult started the
                    // AgentTask.
                    presenter.submitAgentTask();
                    break;
                case 8192:
                    presenter.sendErrorMessage("违章查询错误,点击补充资料");
                    break;
            }
        }
    }

    /**
     * Starts a query for one car. A cached car with a same-day record is answered from that
     * record, and a cached car without one goes straight to quarViolation.
     */
    public void quaryCarDetail(final String autoid, final String certid, final Context context) {

        key = autoid + "/" + certid;
        // Assigned before the cache lookup, so getPreference there and savePreference and
        // getPreference in the callbacks can reach the context.
        reference = new WeakReference<>(context);
        // Null when key was never stored in mapids, one element (the car) when no same-day record
        // exists, and two elements (car, record) otherwise.
        Object[] cacheRecoders = getCacheRecodersOrId(key);
        if (cacheRecoders != null) {
            LogUtil.i("onion", "memory缓存可行");
            if (cacheRecoders.length > 1) {
                VioCacheBean recoders = (VioCacheBean) cacheRecoders[1];
                LogUtil.i("onion", "缓存记录可行" + recoders);
                if(recoders.getViolationdata()!=null&&recoders.getViolationdata().size()>0){
                    // Rebuilds the success text from the cached strings, e.g. totalPay "300" and
                    // totalscore "3" give "罚款300元扣3分", together with the record count.
                    sendSuccessMessage("罚款"+recoders.totalPay+"元扣"+recoders.totalscore+"分" , recoders.getViolationdata().size(),recoders.totalscore,recoders.totalPay);
                }else{
                    sendSuccessMessage(SUCCESS_MESSAGE, 0,"0","0");
                }
            } else {//处理查询车
                myCarEntity = (MyCarEntity) cacheRecoders[0];
                String licensenum = myCarEntity.getLicensenum();
                double plateCityId = 0;
                // A null plate or one of four characters or fewer skips the lookup and leaves the
                // id at 0. A longer plate needs its first two characters in map, e.g. "粤B12345"
                // gives "粤B" and 440300.0; an unknown prefix sends the error and stops here.
                if(licensenum!=null&&licensenum.length()>4){
                    String preStr = licensenum.substring(0, 2);
                    if(map.containsKey(preStr)){
                        plateCityId = map.get(preStr);
                    }else{
                        sendErrorMessage("车牌号异常,点击修改资料");
                        return;
                    }
                }
                try{

                    // Truncating the double to int before it becomes text gives "440300" rather
                    // than "440300.0".
                    cityId = "" + (int)plateCityId;
                }catch (Exception e){
                    e.printStackTrace();
                    sendErrorMessage("车牌号异常,点击修改资料");
                    return;
                }
                quarViolation(myCarEntity);
            }
        }
        // Not guarded by the cache branches above, so this request is also sent after a cached
        // answer or after quarViolation was already started.
        quaryCarServant.quaryCar(autoid, certid, new ResponseListener<MyCarEntity>() {
            @Override
            public void onFailure(AHError error, Object o) {
                super.onFailure(error, o);
                // Failure is reported only while the context is still reachable.
                if (reference !=null && reference.get()!= null) {
                    sendErrorMessage("违章查询错误,点击补充资料");
                    return;
                }
            }
            @Override
            public void onReceiveData(MyCarEntity carEntity, EDataFrom eDataFrom, Object o) {

                if (carEntity != null) {
                    myCarEntity = carEntity;
                    String licensenum = carEntity.getLicensenum();
                    double plateCityId = 0;
                    if(licensenum!=null&&licensenum.length()>4){
                        String preStr = licensenum.substring(0, 2);
                        if(map.containsKey(preStr)){
                           plateCityId = map.get(preStr);
                        }else{
                            sendErrorMessage("车牌号异常,点击修改资料");
                            return;
                        }
                    }
                    try{

                        cityId = "" + (int)plateCityId;
                    }catch (Exception e){
                        e.printStackTrace();
                        sendErrorMessage("车牌号异常,点击修改资料");
                        return;
                    }
                    // A non-zero carid means the server already knows the car, so it is remembered
                    // in mapids for later cache lookups and queried directly. Otherwise it is
                    // marked complete and registered first.
                    if (carEntity.getCarid() != 0) {
                        mapids.put(key, myCarEntity);
                        quarViolation(carEntity);
                        return;
                    }
                    carEntity.setIscomplete(1);
                    addCarToServer(key, carEntity);
                } else {
                    sendErrorMessage("违章查询错误,点击补充资料");
                    return;
                }
            }
        });
    }

    /**
     * 查询成功处理
     */
    public void sendSuccessMessage(String successMsg, int Count,String totalscore,String totalPay) {
        if (!TextUtils.isEmpty(key)) {
            // Uses the application context rather than the weak one, and passes the car stored for
            // key, which is null if mapids holds none.
            CommonReceiver.sendViloationResult(AHBaseApplication.getContext(), mapids.get(key), successMsg, key, Count,totalscore,totalPay);
        }
    }

    /***
     * 查询失败处理
     */
    public void sendErrorMessage(String errMsg) {
        if (!TextUtils.isEmpty(key)) {
            CommonReceiver.sendViloationError(AHBaseApplication.getContext(), errMsg, key);
        }
    }

    /**
     * Registers a car that has no server id, using the cityId set by quaryCarDetail. On success it
     * copies the returned carid onto myCarEntity before querying violations.
     */
    private void addCarToServer(final String key, MyCarEntity carEntity) {
        addLoveCarServant.addLoveCar(carEntity,cityId, new ResponseListener<VioAddCarResponse>() {

            @Override
            public void onReceiveData(VioAddCarResponse vioAddCarResponse, EDataFrom eDataFrom, Object o) {
                // Stored before the null check, so a null response still leaves the car in mapids
                // with carid 0, and the next quaryCarDetail with this key takes the cache path.
                mapids.put(key, myCarEntity);
                if (vioAddCarResponse != null) {
                    myCarEntity.setCarid(vioAddCarResponse.getCarid());
                    quarViolation(myCarEntity);
                } else {
                    sendErrorMessage("违章查询错误,点击补充资料");
                    return;
                }
            }

            @Override
            public void onFailure(AHError error, Object o) {
                super.onFailure(error, o);
                LogUtil.i("onion",error.errorMsg);
                sendErrorMessage("违章查询错误,点击补充资料");
            }
        });
    }


    /**
     * Asks for violations with the current cityId field and the entity's carid as text. Every
     * reply goes to operateResult and every failure to the generic error.
     */
    private void quarViolation(MyCarEntity entity) {
        quaryViolationServant.quaryCar(cityId, entity.getCarid() + "", new ResponseListener<VioResultBean>() {
            @Override
            public void onFailure(AHError error, Object o) {
                super.onFailure(error, o);
                sendErrorMessage("违章查询错误,点击补充资料");
            }

            @Override
            public void onReceiveData(VioResultBean vioResultBean, EDataFrom eDataFrom, Object o) {
                operateResult(vioResultBean);
            }
        });
    }

    /**
     * Chooses one outcome per response. A task item starts the agent flow; otherwise the first
     * item is read either as a 122 result or as per-city violation lists. A null response, or one
     * with neither items nor tasks, gives the generic error.
     */
    private void operateResult(VioResultBean vioResultBean) {
        String carid = "";
        if (vioResultBean != null) {
            if (vioResultBean.getItems() != null && vioResultBean.getItems().size() > 0) {
                // It is only updated when items exist, so otherwise the previous value is kept
                // and later passed to submitAgentTask.
                is122 = vioResultBean.getItems().get(0).getIs122() == 1;
                carid = vioResultBean.getItems().get(0).getCarid() + "";
            }
        }
        // Task items take priority over items, and only the first task is used.
        if (vioResultBean != null && vioResultBean.getTaskitems() != null && vioResultBean.getTaskitems().size() > 0) {//走代办
            taskEntity = vioResultBean.getTaskitems().get(0);
            // AgentTask receives the handler, whose 4096 message later calls submitAgentTask with
            // this taskEntity.
            AgentTask agentTask = new AgentTask(taskEntity, handler);
            agentTask.start();
        } else if (vioResultBean != null && vioResultBean.getItems() != null && vioResultBean.getItems().size() > 0) {//处理各种审核结果
            VioResultBean.ItemsBean.City122Bean city122Bean = vioResultBean.getItems().get(0).getCity122();
            // Needs both the is122 flag, which may be left over from an earlier response, and a
            // non-null city122 object. Otherwise the per-city lists are summed.
            if (is122 && city122Bean != null) {//122
                // Return code 3 carries the count; any other code reports the 122 error message.
                if (city122Bean.getReturncode122() == 3) {
                    // A count of zero is cached and reported as no violations. A negative count
                    // sends its errormsg. A positive count is reported with "-" for fine and
                    // points and leaves the cache untouched.
                    int violationCount = city122Bean.getTotalcount();
                    if (violationCount == 0) {
                        try{
                           if(!TextUtils.isEmpty(carid)){
                               // Cached with zero totals and a null list, so a later same-day
                               // cache hit finds no records and reports SUCCESS_MESSAGE.
                               updateCache(carid, 0,0,null);///没有违章也存起来
                           }
                        }catch (Exception e){
                            e.printStackTrace();

                        }
                        sendSuccessMessage(SUCCESS_MESSAGE, 0,"0","0");
                        return;
                    } else if (violationCount < 0) {///错误信息
                        sendErrorMessage(city122Bean.getErrormsg() + "");
                    } else {///有违章
                        sendSuccessMessage(violationCount + "条违章", violationCount,"-","-");
                        return;
                    }
                } else {
                    sendErrorMessage(city122Bean.getErrormsg());
                }
            } else {
                int totalPay = 0;//总计罚款
                int totalScore = 0;//总计罚分
                VioResultBean.ItemsBean itemsBean = vioResultBean.getItems().get(0);
                List<VioResultBean.ItemsBean.ViolationRecoder> mData = new ArrayList<>();//各种违章的集合
                if (itemsBean.getCarreturncode() == 0) {///查询成功
                    String imageUrl;
                    VioResultBean.ItemsBean.CitysBean citysBean;
                    // A null city list means no iterations, so the totals stay 0 and the
                    // zero-violation message is sent.
                    for (int i = 0; itemsBean.getCitys() != null && i < itemsBean.getCitys().size(); i++) {
                        citysBean = itemsBean.getCitys().get(i);
                        imageUrl = citysBean.getAuthimage();
                        // Any city that asks for a verification image stops the whole result
                        // before the cache is written, even if earlier cities had records.
                        if (!TextUtils.isEmpty(imageUrl)) {///验证码
                            sendErrorMessage("违章查询需填写验证码,请点击查看详情");
                            return;
                        }
                        if (citysBean.getViolationdata() != null && citysBean.getViolationdata().size() > 0) {
                            for (int j = 0; j < citysBean.getViolationdata().size(); j++) {
                                // Example: a record with pay 200 and score 3 in one city and one
                                // with pay 100 and score 0 in another give totalPay 300,
                                // totalScore 3 and a count of 2.
                                totalPay = totalPay + citysBean.getViolationdata().get(j).getPay();
                                totalScore = totalScore + citysBean.getViolationdata().get(j).getScore();
                            }
                            mData.addAll(citysBean.getViolationdata());
                        }
                    }
                    try{
                        // Overwrites or appends this car's record for the day. A failure while
                        // saving is only printed, and the result is still reported.
                        updateCache(itemsBean.getCarid() + "", totalPay,totalScore, mData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (mData.size() > 0) {
                        sendSuccessMessage("罚款" + totalPay + "元扣" + totalScore + "分", mData.size(),totalScore+"",totalPay+"");
                    } else {
                        sendSuccessMessage(SUCCESS_MESSAGE, 0,"0","0");
                    }
                    return;
                } else {
                    try{
                        // A non-zero carreturncode sends the server's returnmessage as the error
                        // text.
                        sendErrorMessage(itemsBean.getReturnmessage());
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                        sendErrorMessage("违章查询失败，点击查看详情");
                    }

                }
            }
        } else {
            sendErrorMessage("违章查询错误,点击补充资料");
            return;
        }

    }

    /**
     * Rewrites the whole record list. It reads the list from preferences, starting empty when none
     * is stored or no context is available, updates the first entry with the same carid or appends
     * a new one, then saves. quarytime is stored as seconds since the epoch, which
     * getCacheRecodersOrId multiplies back to milliseconds.
     */
    private void updateCache(String carId, int totalPay,int totalScore, List<VioResultBean.ItemsBean.ViolationRecoder> mData) {
        List<VioCacheBean> recodersList = getPreference();

        if (recodersList == null) {
            recodersList = new ArrayList<>();
        }
        int i;
        for (i = 0; i < recodersList.size(); i++) {
            if (!TextUtils.isEmpty(carId) && carId.equals(recodersList.get(i).carid)) {
                VioCacheBean cacheBean = recodersList.get(i);
                cacheBean.quarytime = (System.currentTimeMillis() / 1000) + "";
                cacheBean.totalPay = totalPay+"";
                cacheBean.totalscore = totalScore+"";
                cacheBean.violationdata = mData;
                break;
            }
        }
        // i can only equal the size when no entry matched, because a match breaks out early. An
        // empty carId never matches, so it always adds an entry.
        if (i == recodersList.size()) {////说明原缓存无该数据
            VioCacheBean cacheBean = new VioCacheBean();
            cacheBean.carid = carId;
            cacheBean.quarytime = (System.currentTimeMillis() / 1000) + "";
            cacheBean.totalPay = totalPay+"";
            cacheBean.totalscore = totalScore+"";
            cacheBean.violationdata = mData;
            recodersList.add(cacheBean);
        }
        // Without a live context savePreference writes nothing, and this update is lost.
        savePreference(recodersList);
    }

    /**
     * Sends the car, the task from the last task response and is122. The reply goes back through
     * operateResult, which starts another agent task if it again carries task items.
     */
    private void submitAgentTask() {
        agentTaskServant.submitAgentTask(myCarEntity, taskEntity, is122, new ResponseListener<VioResultBean>() {
            @Override
            public void onFailure(AHError ahError, Object o) {
                LogUtil.i("onion","失败"+ahError.errorMsg);
                sendErrorMessage("违章查询错误,点击补充资料");
            }

            @Override
            public void onReceiveData(VioResultBean vioResultBean, EDataFrom eDataFrom, Object o) {
                operateResult(vioResultBean);
            }
        });
    }


    /**
     * JSON object from two-character plate prefix to a number, where several prefixes share one
     * value. Each constructor parses it into map.
     */
    private static final String VIO_CONFIG = "{\"粤C\":440400,\"粤B\":440300,\"粤A\":440100,\"辽N\":211300,\"粤S\":441900,\"辽M\":211200,\"粤R\":441800,\"辽P\":211400,\"粤Q\":441700,\"粤P\":441600,\"粤N\":441500,\"粤M\":441400,\"粤L\":441300,\"粤K\":440900,\"辽V\":210100,\"粤J\":440700,\"粤H\":441200,\"粤G\":440800,\"粤F\":440200,\"粤E\":440600,\"粤D\":440500,\"桂A\":450100,\"辽B\":210200,\"辽A\":210100,\"辽D\":210400,\"辽C\":210300,\"辽F\":210600,\"辽E\":210500,\"粤Z\":440100,\"辽H\":210800,\"粤Y\":445500,\"辽G\":210700,\"粤X\":445400,\"辽J\":210900,\"粤W\":445300,\"粤V\":445200,\"辽L\":211100,\"粤U\":445100,\"辽K\":211000,\"粤T\":442000,\"桂N\":450700,\"桂P\":450600,\"藏A\":540100,\"藏B\":542100,\"桂J\":451100,\"藏C\":542200,\"桂K\":450900,\"藏D\":542300,\"桂L\":451000,\"藏E\":542400,\"桂M\":451200,\"藏F\":542500,\"桂F\":451400,\"藏G\":542600,\"桂G\":451300,\"藏H\":540100,\"桂H\":450300,\"藏J\":540100,\"桂B\":450200,\"桂C\":450300,\"桂D\":450400,\"桂E\":450500,\"桂R\":450800,\"皖D\":340400,\"皖E\":340500,\"皖B\":340200,\"皖C\":340300,\"皖A\":340100,\"皖R\":341700,\"皖S\":341600,\"皖P\":341800,\"皖Q\":341400,\"皖N\":341500,\"皖L\":341300,\"皖M\":341100,\"皖J\":341000,\"皖K\":341200,\"皖H\":340800,\"皖F\":340600,\"皖G\":340700,\"陕G\":610900,\"陕H\":611000,\"陕E\":610500,\"陕F\":610700,\"陕K\":610800,\"陕J\":610600,\"新L\":652200,\"新M\":652800,\"新N\":652900,\"新H\":654300,\"新J\":650200,\"新K\":652100,\"新D\":654500,\"新E\":652700,\"新F\":654000,\"新G\":654200,\"陕C\":610300,\"新A\":650100,\"陕D\":610400,\"新B\":652300,\"陕A\":610100,\"新C\":655100,\"陕B\":610200,\"新P\":653000,\"新Q\":653100,\"新R\":653200,\"陕V\":610403,\"沪G\":310100,\"沪F\":310100,\"沪I\":310100,\"沪H\":310100,\"沪C\":310100,\"沪B\":310100,\"沪E\":310100,\"沪D\":310100,\"沪A\":310100,\"湘E\":430500,\"沪W\":310100,\"湘D\":430400,\"沪V\":310100,\"湘G\":430800,\"沪Y\":310100,\"湘F\":430600,\"沪X\":310100,\"湘A\":430100,\"沪S\":310100,\"沪R\":310100,\"湘C\":430300,\"沪U\":310100,\"湘B\":430200,\"沪T\":310100,\"宁D\":640400,\"沪O\":310100,\"宁C\":640300,\"沪N\":310100,\"宁B\":640200,\"沪Q\":310100,\"宁A\":640100,\"沪P\":310100,\"沪K\":310100,\"沪J\":310100,\"沪M\":310100,\"宁E\":640500,\"沪L\":310100,\"湘U\":433100,\"湘S\":430100,\"湘M\":431100,\"湘L\":431000,\"湘N\":431200,\"湘H\":430900,\"沪Z\":310100,\"湘K\":431300,\"湘J\":430700,\"豫B\":410200,\"豫A\":410100,\"豫D\":410400,\"豫C\":410300,\"豫F\":410600,\"豫E\":410500,\"豫H\":410800,\"豫G\":410700,\"豫J\":410900,\"豫L\":411100,\"吉C\":220300,\"豫K\":411000,\"吉D\":220400,\"豫N\":411400,\"吉A\":220100,\"豫M\":411200,\"吉B\":220200,\"豫P\":411600,\"吉G\":220800,\"吉H\":222400,\"豫R\":411300,\"吉E\":220500,\"豫Q\":411700,\"吉F\":220600,\"豫S\":411500,\"豫U\":419000,\"吉K\":221000,\"吉J\":220700,\"贵F\":522400,\"贵E\":522300,\"贵H\":522600,\"贵G\":520400,\"贵J\":522700,\"贵B\":520200,\"贵A\":520100,\"贵D\":522200,\"贵C\":520300,\"渝J\":500100,\"渝I\":500100,\"渝L\":500100,\"渝K\":500100,\"渝F\":500100,\"渝E\":500100,\"渝H\":500100,\"渝G\":500100,\"渝B\":500100,\"渝A\":500100,\"渝D\":500100,\"渝C\":500100,\"渝Z\":500100,\"渝Y\":500100,\"渝V\":500100,\"渝U\":500100,\"渝X\":500100,\"渝W\":500100,\"渝R\":500100,\"渝Q\":500100,\"渝T\":500100,\"渝S\":500100,\"渝N\":500100,\"渝M\":500100,\"渝P\":500100,\"渝O\":500100,\"闽C\":350500,\"闽D\":350200,\"闽A\":350100,\"闽B\":350300,\"闽G\":350400,\"闽H\":350700,\"闽E\":350600,\"闽F\":350800,\"闽K\":350100,\"闽J\":350900,\"浙F\":330400,\"川H\":510800,\"浙E\":330500,\"浙H\":330800,\"川F\":510600,\"浙G\":330700,\"川E\":510500,\"浙B\":330200,\"川L\":511100,\"浙A\":330100,\"川K\":511000,\"浙D\":330600,\"川J\":510900,\"浙C\":330300,\"川D\":510400,\"川C\":510300,\"川B\":510700,\"川A\":510100,\"川X\":511600,\"川W\":513400,\"川V\":513300,\"川U\":513200,\"川Z\":511400,\"川Y\":511900,\"川M\":512000,\"浙J\":331000,\"川T\":511800,\"川S\":511700,\"浙L\":330900,\"川R\":511300,\"浙K\":331100,\"川Q\":511500,\"甘F\":620900,\"甘G\":620700,\"甘D\":620400,\"甘E\":620500,\"甘B\":620200,\"甘C\":620300,\"甘A\":620100,\"甘P\":623000,\"甘N\":622900,\"甘L\":620800,\"甘M\":621000,\"甘J\":621100,\"甘K\":621200,\"甘H\":620600,\"冀H\":130800,\"蒙J\":150900,\"蒙K\":150600,\"冀J\":130900,\"蒙L\":150800,\"蒙M\":152900,\"冀A\":130100,\"冀C\":130300,\"冀B\":130200,\"冀E\":130500,\"冀D\":130400,\"冀G\":130700,\"冀F\":130600,\"蒙A\":150100,\"蒙B\":150200,\"冀S\":130900,\"蒙C\":150300,\"冀R\":131000,\"蒙D\":150400,\"蒙E\":150700,\"冀T\":131100,\"蒙F\":152200,\"蒙G\":150500,\"蒙H\":152500,\"京E\":110100,\"京D\":110100,\"京G\":110100,\"京F\":110100,\"京I\":110100,\"京H\":110100,\"京K\":110100,\"京J\":110100,\"京A\":110100,\"京C\":110100,\"京B\":110100,\"青D\":632300,\"京U\":110100,\"青E\":632500,\"京T\":110100,\"青B\":632100,\"京W\":110100,\"青C\":632200,\"京V\":110100,\"青H\":632800,\"京Y\":110100,\"京X\":110100,\"青F\":632600,\"青G\":632700,\"京Z\":110100,\"京M\":110100,\"京L\":110100,\"京O\":110100,\"京N\":110100,\"京Q\":110100,\"京P\":110100,\"赣B\":360700,\"京S\":110100,\"赣A\":360100,\"京R\":110100,\"青A\":630100,\"苏N\":321300,\"赣D\":360800,\"苏M\":321200,\"赣C\":360900,\"晋H\":140900,\"苏L\":321100,\"赣F\":361000,\"苏K\":321000,\"赣E\":361100,\"晋J\":141100,\"苏J\":320900,\"赣H\":360200,\"晋C\":140300,\"赣G\":360400,\"晋D\":140400,\"苏H\":320800,\"赣J\":360300,\"晋E\":140500,\"苏G\":320700,\"晋F\":140600,\"苏F\":320600,\"赣L\":360600,\"苏E\":320500,\"赣K\":360500,\"苏D\":320400,\"晋A\":140100,\"苏C\":320300,\"赣M\":360100,\"晋B\":140200,\"苏B\":320200,\"苏A\":320100,\"晋K\":140700,\"晋L\":141000,\"鄂A\":420100,\"晋M\":140800,\"黑D\":230800,\"鄂S\":421300,\"黑C\":231000,\"鄂R\":423300,\"黑B\":230200,\"黑A\":230100,\"黑H\":230400,\"黑G\":230300,\"黑F\":230700,\"琼D\":461100,\"黑E\":230600,\"琼E\":460400,\"黑L\":230100,\"琼B\":460200,\"黑K\":230900,\"琼C\":461200,\"黑J\":230500,\"琼A\":460100,\"黑P\":232700,\"黑N\":231100,\"黑M\":231200,\"鄂C\":420300,\"鄂B\":420200,\"鄂E\":420500,\"鄂D\":421000,\"鄂G\":420700,\"鄂F\":420600,\"鄂H\":420800,\"鄂K\":420900,\"鄂J\":421100,\"鄂M\":423100,\"鄂L\":421200,\"鄂N\":423200,\"鄂Q\":422800,\"鄂P\":423400,\"津B\":120100,\"津A\":120100,\"黑R\":231300,\"津D\":120100,\"津C\":120100,\"津R\":120100,\"津Q\":120100,\"津T\":120100,\"津S\":120100,\"津N\":120100,\"津M\":120100,\"津P\":120100,\"津O\":120100,\"津J\":120100,\"津I\":120100,\"津L\":120100,\"津K\":120100,\"津F\":120100,\"津E\":120100,\"津H\":120100,\"津G\":120100,\"云J\":530800,\"云L\":532900,\"云K\":532800,\"云N\":533100,\"云M\":530500,\"云P\":530700,\"云B\":530100,\"津Z\":120100,\"云A\":530100,\"津Y\":120100,\"云D\":530300,\"云C\":530600,\"云F\":530400,\"津V\":120100,\"云E\":532300,\"津U\":120100,\"云H\":532600,\"津X\":120100,\"云G\":532500,\"津W\":120100,\"鲁S\":371200,\"鲁Q\":371300,\"鲁R\":371700,\"鲁W\":370100,\"鲁U\":370200,\"鲁V\":370700,\"云R\":533400,\"云Q\":533300,\"鲁Y\":370600,\"云S\":530900,\"鲁C\":370300,\"鲁D\":370400,\"鲁A\":370100,\"鲁B\":370200,\"鲁G\":370700,\"鲁H\":370800,\"鲁E\":370500,\"鲁F\":370600,\"鲁K\":371000,\"鲁L\":371100,\"鲁J\":370900,\"鲁O\":370100,\"鲁P\":371500,\"鲁M\":371600,\"鲁N\":371400}";
    /**
     * Static, so every presenter shares it for the life of the process, keyed by "autoid/certid".
     * Entries are added after a car lookup or an add-car reply and are never removed here.
     */
    private static HashMap<String, MyCarEntity> mapids = new HashMap<>();
    /**
     * Weak, so the presenter does not keep the caller's context alive. Once it is cleared,
     * preference reads return null, writes are skipped and car-lookup failures are not reported.
     */
    WeakReference<Context> reference;
    private static final String SUCCESS_MESSAGE = "您当前没有违章";
    /**
     * Name of the preference store. AHRNDirManager's version for this module is also passed when
     * the store is opened.
     */
    public static final String MODULENAME = "CarService_Violation";
    /**
     * Preference key that holds the JSON list of VioCacheBean records.
     */
    public static final String RECODER_KEY = "CAR_SERVICES_VIOLATION_RN_RECODERS";

    private Object[] getCacheRecodersOrId(String key) {
        if (mapids.containsKey(key)) {
            String carid = mapids.get(key).getCarid() + "";
            List<VioCacheBean> recodersList = getPreference();
            int j;
            for (j = 0; recodersList != null && j < recodersList.size(); j++) {
                if (carid.equals(recodersList.get(j).carid)) {
                    // quarytime holds seconds. A value that is not a decimal long makes parseLong
                    // throw a NumberFormatException out of this method.
                    long time1 = Long.parseLong(recodersList.get(j).getQuarytime()) * 1000;
                    long time2 = System.currentTimeMillis();
                    // Same day means the same yyyy-MM-dd in the default time zone, not within 24
                    // hours: a record saved at 23:50 is not reused at 00:10.
                    if (isSameDate(time1, time2)) {
                        return new Object[]{mapids.get(key), recodersList.get(j)};//后者为缓存的详情
                    } else {
                        return new Object[]{mapids.get(key)};
                    }
                }
            }
            // Reached when the list is missing or has no record for this carid. Only the car is
            // returned, so the caller queries violations again.
            if (recodersList == null || j == recodersList.size()) {
                return new Object[]{mapids.get(key)};
            }
        }
        return null;
    }

    private boolean isSameDate(long time1, long time2) {
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        return simpleDateFormat.format(date1).equals(simpleDateFormat.format(date2));
    }

    /**
     * Serializes the full list with HttpsHelper.beanGson and stores it under RECODER_KEY,
     * replacing the list that was there.
     */
    private void savePreference(List<VioCacheBean> recodersList) {

        if (reference != null && reference.get() != null) {
            String modleVersionName = AHRNDirManager.getModuleVersion(MODULENAME);
            AHPreferenceBaseManager preference = AHPreferenceBaseManager.initWithRootPath(reference.get(), MODULENAME, modleVersionName);
            preference.putString(RECODER_KEY, HttpsHelper.beanGson
                    .toJson(recodersList));
        }

    }

    /**
     * Returns null when there is no live context, nothing is stored, or the stored text fails to
     * parse; the caught exception is only printed.
     */
    private List<VioCacheBean> getPreference() {
        if (reference != null && reference.get() != null) {
            String modleVersionName = AHRNDirManager.getModuleVersion(MODULENAME);
            AHPreferenceBaseManager preference = AHPreferenceBaseManager.initWithRootPath(reference.get(), MODULENAME, modleVersionName);
            String recoderStrs = preference.getString(RECODER_KEY, null);
            if (recoderStrs != null) {
                try {
                    // The TypeToken carries the element type, so the list holds VioCacheBean
                    // objects rather than Gson's generic maps.
                    return HttpsHelper.beanGson.fromJson(recoderStrs, new TypeToken<List<VioCacheBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
