/*
 * Builds the sdk_type report, which sends the custom and dynamic types as a two-element array
 * under sdk.verfy. It remembers the last pair sent in SdkCache, as the key "custom_dynamic".
 * Sending is skipped when nothing was sent before and both values are 0, or when the pair equals
 * the cached key. Unlike the base class, the body is sent without the time field.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.data.SdkCache;
import cn.jiguang.verifysdk.util.VerifyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkTypeReport extends ReportEntity {
    private int customType;
    private int dynamicType;

    public SdkTypeReport(long time, int customType, int dynamicType) {
        super(time);
        this.customType = customType;
        this.dynamicType = dynamicType;
    }

    @Override
    public String getReportType() {
        return "sdk_type";
    }

    @Override
    public JSONObject buildBody() {
        JSONObject json = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(customType);
            jsonArray.put(dynamicType);
            JSONObject verifyJson = new JSONObject();
            verifyJson.put("verfy", jsonArray);
            json.put("sdk", verifyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean isReportEnabled(Context context) {
        // 比较自定义和动态配置是否都为 0，以及和上次上传过的值是否相等
        String cacheType = SdkCache.getInstance().getSdkType(context);
        if (TextUtils.isEmpty(cacheType) && customType == 0 && dynamicType == 0) {
            VerifyLog.debug("SdkTypeReport", "Both custom and dynamic are 0 and do not need to be reported");
            return false;
        }
        if (getTypeKey().equals(cacheType)) {
            // 两个都不等的时候才上报
            VerifyLog.debug("SdkTypeReport", "Sdk Type no change");
            return false;
        }
        return true;
    }

    @Override
    public void doReport(Context context) {
        super.doReport(context);

        // The key is saved after super.doReport returns, and it returns even when sending failed
        // because the base method catches every Throwable; a later report of the same pair is then
        // skipped. Example: custom 1 and dynamic 0 save "1_0".
        SdkCache.getInstance().saveSdkType(context, getTypeKey());
    }

    @Override
    public JSONObject buildReportJson() {
        return buildBody();
    }

    private String getTypeKey() {
        return customType + "_" + dynamicType;
    }
}
