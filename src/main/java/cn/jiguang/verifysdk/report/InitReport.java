/*
 * Builds the verify_init report, whose body holds a result code and the milliseconds between
 * startTiming and stopTiming, measured on the monotonic elapsedRealtime clock. Reporting follows
 * the server's initReportSwitch when a loaded config has a reportConfig, and is on otherwise.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.os.SystemClock;

import cn.jiguang.verifysdk.data.ConfigManager;
import cn.jiguang.verifysdk.data.VerifyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class InitReport extends ReportEntity {
    private int code;
    private int lasts;
    private long startTime;

    public InitReport(long time) {
        super(time);
    }

    @Override
    public String getReportType() {
        return "verify_init";
    }

    @Override
    public JSONObject buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("lasts", lasts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void startTiming() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopTiming() {
        // Without a prior startTiming, startTime is 0 and lasts keeps its old value, 0 if never
        // set; the difference is truncated to int.
        if (startTime > 0) {
            lasts = (int) Math.abs(SystemClock.elapsedRealtime() - startTime);
        }
    }

    @Override
    public boolean isReportEnabled(Context context) {
        if (ConfigManager.getInstance().hasConfig()) {
            VerifyConfig.ReportConfig serverControlConf = ConfigManager.getInstance().getConfig().reportConfig;
            if (serverControlConf != null) {
                // Only a switch value of 1 enables the report.
                return serverControlConf.initReportSwitch == 1;
            }
        }
        return true;
    }
}
