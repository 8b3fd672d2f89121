/*
 * When the timer fires and the tracker has a location, writes it into the pending NetworkReport
 * and posts that report as a wifi log message on the timer thread; with no location nothing is
 * sent. The tracker is released either way.
 */
package vn.tordavio.wifilist.service.monitor;

import java.util.TimerTask;

import vn.tordavio.wifilist.data.network.MessageFactory;

class LocationReportTask extends TimerTask {
    final LocationTracker sampler;

    LocationReportTask(LocationTracker tracker) {
        this.sampler = tracker;
    }

    @Override
    public void run() {
        if (sampler.location!=null) {
            NetworkReport report = (NetworkReport) sampler.pending.get();
            report.updateLocation(sampler.location);
            ApiClient.postObject(MessageFactory.buildWifiLogAdd(report.toJson()));
        }
        sampler.release();
    }
}
