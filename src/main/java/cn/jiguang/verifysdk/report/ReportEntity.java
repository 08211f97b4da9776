/*
 * Base class for report types: subclasses supply the type name, the JSON body and an on/off check,
 * and report runs doReport only when that check passes. doReport takes buildReportJson (the body
 * plus the constructor's time) and adds base fields through JCoreInterface.fillBaseReport under
 * the report type. It then hands the result to JCoreInterface.report.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.VerifyLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportEntity {
    protected long time;

    public ReportEntity(long time) {
        this.time = time;
    }

    public abstract String getReportType();

    public abstract JSONObject buildBody();

    public abstract boolean isReportEnabled(Context context);

    public void report(Context context) {
        if (isReportEnabled(context)) {
            doReport(context);
        } else {
            VerifyLog.debug("ReportEntity", "report disabled . type = " + getReportType());
        }
    }

    public void doReport(Context context) {
        // Any failure while building or sending is logged and swallowed, so doReport never throws
        // to its caller.
        try {
            JSONObject report = JCoreInterface.fillBaseReport(buildReportJson(), getReportType());
            TestLog.logData(10001, "数据上报", new Object[]{getReportType(), report});
            JCoreInterface.report(context, report, true);
            VerifyLog.debug("ReportEntity", "report=" + report.toString() + " hash = " + this.hashCode());
        } catch (Throwable e) {
            VerifyLog.errorInternal("ReportEntity", "reportErrorInfo error:" + e);
        }
    }

    public long getTime() {
        return time;
    }

    public JSONObject buildReportJson() {
        JSONObject json = buildBody();
        // A null body is returned as it is; if putting time fails, the body is returned without
        // it.
        if (json != null) {
            try {
                json.put("time", time);
            } catch (JSONException e) {
                // ignore
            }
        }
        return json;
    }
}
