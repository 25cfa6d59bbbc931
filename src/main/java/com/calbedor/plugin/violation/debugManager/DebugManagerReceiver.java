/*
 * Debug-only receiver that switches network features of AHNetConfigs on or off from an intent's
 * type and isOpen extras. Nothing happens unless the client config reported debug when this
 * receiver instance was created.
 */
package com.calbedor.plugin.violation.debugManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.net.AHNetConfigs;

public class DebugManagerReceiver  extends BroadcastReceiver {
    private static String ACTION_DEBUG_MANAGER = "com.miravex.autohome.plugindebugmanager";
    boolean isDebug = AHClientConfig.getInstance().isDebug();
    private String httpDns = "httpdns";
    private String reverseProxy = "reverseProxy";
    private String antihijack = "antihijack";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isDebug && ACTION_DEBUG_MANAGER.equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            boolean isOpen = intent.getBooleanExtra("isOpen",false);
            // Any enabling request, whatever its type, first sets the reverse proxy list and runs
            // init before the matching switch below is applied. An unknown type stops after that
            // step.
            if (isOpen == true){
                AHNetConfigs.getInstance().setReverseProxys(new String[]{"203.0.113.10", "203.0.113.11"});
                AHNetConfigs.getInstance().init(context);
            }
            if (httpDns.equals(type)){
                AHNetConfigs.getInstance().setHttpDNSEnable(isOpen);
            }else if (reverseProxy.equals(type)){
                AHNetConfigs.getInstance().setReverseProxyEnable(isOpen);
            }else if (antihijack.equals(type)){
                AHNetConfigs.getInstance().setAntiHijackEnable(isOpen);
            }

        }
        }
}
