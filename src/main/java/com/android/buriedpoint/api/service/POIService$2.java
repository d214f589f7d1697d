package com.android.buriedpoint.api.service;

import com.android.buriedpoint.api.util.Logger;

import java.util.TimerTask;

class POIService$2 extends TimerTask {

    public void run() {
        Logger.debug("BP", "POIService - run --DATA--");
        try {
            service.flushCache();
        } catch (Exception e) {
            Logger.error("BP", "run", e);

        }
    }

    final POIService service;

    POIService$2(POIService poiservice) {
        super();
        service = poiservice;
    }
}
