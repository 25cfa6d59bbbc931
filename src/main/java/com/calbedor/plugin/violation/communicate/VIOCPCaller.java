/*
 * Passes violation car data to the garage plugin through a content URI read by PluginDataHelper,
 * and holds a parser for JSON replies that carry a returncode and a result object.
 */
package com.calbedor.plugin.violation.communicate;

import android.net.Uri;

import com.calbedor.mainlib.common.helper.PluginDataHelper;
import com.calbedor.plugin.violation.common.util.Lg;

import org.json.JSONObject;

public class VIOCPCaller {

    public static void syncVioCarToGarage(String carlistjson){

        // Sends the car list JSON, encoded, as the cars query parameter of the garage data content
        // URI and only logs the reply.
        String url="content://com.calbedor.plugin.garage.data.garage/savecarlist?cars="+Uri.encode(carlistjson);
        String s = PluginDataHelper.getData(Uri.parse(url));
        Lg.d( "VIOCPCaller,syncVioCarToGarage,return:"+s);
    }

    /**
     * Returns result.sk only when returncode is 0. A nonzero code throws, and the catch turns that
     * into a stack trace and the initial empty string. Malformed JSON or a missing result object
     * ends the same way, so {"returncode":1,"result":{}} yields "".
     */
    private static String parsek(String data) {
        String sk = "";
        try {
            JSONObject jroot = new JSONObject(data);
            int returncode = jroot.getInt("returncode");
            JSONObject jresult = jroot.getJSONObject("result");
            if (returncode == 0) {
                sk = jresult.optString("sk");
            } else {
                throw new RuntimeException(("main.data.sk call error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sk;
    }
}
