/*
 * Broadcast entry point for login and violation-query actions, and sender of violation results. A
 * login action triggers VioCarSync.sync(). A query action with both autoid and certid goes to the
 * presenter; otherwise it is answered at once through sendViloationError. The two static senders
 * build an ACTION_VIOLATION_RESULT intent limited to the caller's own package, with returncode 0
 * for results and -1 for errors.
 */
package com.calbedor.plugin.violation.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calbedor.mainlib.common.util.LogUtil;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.util.QuaryVioPresenter;
import com.calbedor.plugin.violation.util.VioCarSync;

public class CommonReceiver extends BroadcastReceiver {
    private static final String ACTION_LOGIN = "com.miravex.autohome.ACTION_VIOLATION_LOGIN_STATE_CHANGE";
    private static final String ACTION_LOGOUT = "com.miravex.autohome.ACTION_VIOLATION_LOGOUT_STATE_CHANGE";
    private static final String ACTION_QUARY_VIOLATION = "com.miravex.autohome.ACTION_QUARY_VIOLATION";
    private static final String ACTION_VIOLATION_RESULT = "com.miravex.autohome.ACTION_VIOLATION_RESULT";
    /**
     * One presenter per receiver instance, shared by every query that instance handles.
     */
    QuaryVioPresenter presenter = new QuaryVioPresenter();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("onion", "action=" + intent.getAction());

        if (ACTION_LOGIN.equals(intent.getAction())) {
            doLogin();
        } else if (ACTION_LOGOUT.equals(intent.getAction())) {
            doLogout(context);
        } else if (ACTION_QUARY_VIOLATION.equals(intent.getAction())) {
            String autoid = intent.getStringExtra("autoid");
            String certid = intent.getStringExtra("certid");
            // An empty or missing id yields the error reply. Its key joins the raw values, so a
            // missing id shows as "null", as in "12/null".
            if (TextUtils.isEmpty(autoid) || TextUtils.isEmpty(certid)) {
                sendViloationError(context, "违章查询错误,点击补充资料", autoid + "/" + certid);
            } else {
                presenter.quaryCarDetail(autoid, certid, context);
            }

        }
    }

    private void doLogin() {
        VioCarSync.sync();
    }

    private void doLogout(Context context) {

    }

    /**
     * key must be "autoid/certid" with integer parts, so "12/34" gives autoid 12 and certid 34.
     * These ids and the car fields are added only when myCarEntity is not null.
     */
    public static void sendViloationResult(Context context, MyCarEntity myCarEntity, String result, String key, int count, String totalscore, String totalPay) {
        Intent intent = new Intent();
        intent.setAction(CommonReceiver.ACTION_VIOLATION_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("result", result);
        intent.putExtra("returncode", 0);
        intent.putExtra("key", key);
        intent.putExtra("totalnumber", count);
        // One try covers all parsing. A bad key or a non-numeric totalscore throws, every extra
        // after that point is skipped, and the broadcast still goes out with whatever was set.
        try {
        if(myCarEntity != null){
            intent.putExtra("carid", myCarEntity.getCarid());
            String[] ids = key.split("/");
            intent.putExtra("autoid", Integer.parseInt(ids[0]));
            intent.putExtra("certid", Integer.parseInt(ids[1]));
            intent.putExtra("carid", myCarEntity.getCarid());
            intent.putExtra("licensenum", myCarEntity.getLicensenum());
        }
            intent.putExtra("totalscore", Integer.parseInt(totalscore));
            intent.putExtra("totalpay", Integer.parseInt(totalPay));
        }catch (Exception e){
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
    }


    public static void sendViloationError(Context context, String errorMessage, String key) {
        Intent intent = new Intent();
        intent.setAction(CommonReceiver.ACTION_VIOLATION_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("returncode", -1);
        intent.putExtra("errorMessage", errorMessage);
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }

}
