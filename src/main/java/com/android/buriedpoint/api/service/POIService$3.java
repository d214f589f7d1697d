package com.android.buriedpoint.api.service;

import com.android.buriedpoint.api.util.SessionManager;

import shared.local.data.SdkDefaults;

class POIService$3 extends Thread {
   // renews the session once the app has stayed in the background longer than the interval
   public void run(){
       try {
           String session_id = null;
           long t = 0;
           while (!service.destroyed) {
               if (service.isAppInForeground()) {
                   // In the foreground the id is fetched once and the background clock is reset.
                   if(session_id==null){
                       session_id = SessionManager.getSessionId(service.getApplicationContext());
                   }
                   t = 0;
               } else {
                   if(t==0){
                       t = System.currentTimeMillis();
                   }
                   // The interval is in seconds. With 30, a new id is made after more than 30000
                   // ms in the background, or at once if none exists yet.
                   if(session_id==null || System.currentTimeMillis()-t> SdkDefaults.getInterval()*1000){
                       session_id = SessionManager.createSessionId(service.getApplicationContext());
                       t = 0;
                   }
               }
               // Polls once a second; an interrupt or any exception ends the loop.
               Thread.sleep(1000);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }


    POIService$3( final POIService poiservice) {
        super();
        service = poiservice;
    }

    final POIService service;
}
