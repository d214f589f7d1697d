package com.android.buriedpoint.api.service;

import com.android.buriedpoint.api.model.ApiResponse;
import com.android.buriedpoint.api.model.LimitKey;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.StringUtils;
import com.obdenix.android.report.ReportSender;

import org.json.JSONObject;

import shared.local.data.AppConfig;
import shared.local.data.SdkDefaults;

/**
 * Chooses the upload period before the timer starts. It runs on its own thread, started from
 * registerScreenReceiver.
 */
class POIService$1 implements Runnable {
    public void run() {
        int stime = SdkDefaults.getMaxSize();
        try {
            // The query only runs with isSingle set and a non-empty api key. Otherwise stime keeps
            // the default.
            if(AppConfig.isSingle()&& StringUtils.isNotEmpty(AppConfig.getApi_key())){
                JSONObject actionjo = new JSONObject();
                actionjo.put("key", LimitKey.maxUploadTime.getValue());
                ApiResponse response =  ReportSender.sendReport(AppConfig.getContext(),AppConfig.getApi_key(), "queryConfig",actionjo);

                // Code 100 counts as success. A body without the key keeps the default.
                if(response!=null && response.getCode()== 100){
                    stime = new JSONObject(response.getBody()).optInt(LimitKey.maxUploadTime.getValue(),SdkDefaults.getMaxSize());
                }

                actionjo = new JSONObject();
                actionjo.put("key", LimitKey.maxSessionTime.getValue());
                 response =  ReportSender.sendReport(AppConfig.getContext(),AppConfig.getApi_key(), "queryConfig",actionjo);

                if(response!=null && response.getCode()== 100){
                    // Sets the background interval, in seconds, that POIService$3 uses to renew
                    // the session.
                    SdkDefaults.setInterval(new JSONObject(response.getBody()).optInt(LimitKey.maxSessionTime.getValue(), SdkDefaults.getInterval()));
                }
            }
        } catch (Exception e) {
            Logger.error("BP", "POIService - init maxUploadTime -");
        }finally {
            // Runs in finally so the timer starts even when a query throws, using whatever stime
            // was reached.
            service.startTimer(stime);
        }
    }

    final POIService service;

    POIService$1(POIService poiservice) {
        super();
        service = poiservice;
    }
}
