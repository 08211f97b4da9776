/*
 * Builds the verify_env report, whose body holds a single integer env code made of bit flags. The
 * setFlag methods set or clear bits 0 to 2, while addEnvFlag only ever sets one of bits 3 to 7, so
 * flags build up over calls. Reporting follows the server's envReportSwitch when a loaded config
 * has a reportConfig, and is on otherwise.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.verifysdk.data.ConfigManager;
import cn.jiguang.verifysdk.data.VerifyConfig;
import cn.jiguang.verifysdk.util.VerifyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvReport extends ReportEntity {
    /**
     * Starts with no bits set.
     */
    private int envCode = 0;

    public EnvReport(long time) {
        super(time);
    }

    @Override
    public String getReportType() {
        return "verify_env";
    }

    @Override
    public JSONObject buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("env", envCode);
            VerifyLog.info("EnvReport", "env code = " + this.envCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getEnvCode() {
        return envCode;
    }

    /**
     * 增加环境标记
     */
    public void addEnvFlag(int flag) {
        // Flags 2 to 5 set bits 3 to 6, and 1 or any other value sets bit 7. Example: after
        // setFlagOne(true) and addEnvFlag(3), envCode is 1 | 16 = 17.
        switch (flag) {
            case 2:
                envCode = envCode | (1 << 3);
                break;
            case 3:
                envCode = envCode | (1 << 4);
                break;
            case 4:
                envCode = envCode | (1 << 5);
                break;
            case 5:
                envCode = envCode | (1 << 6);
                break;
            case 1:
            default:
                envCode = envCode | (1 << 7);
                break;
        }
    }

    public void setFlagTwo(boolean support2G3GData) {
        if (support2G3GData) {
            envCode = envCode | (1 << 1);
        } else {
            // Clearing touches only bit 1, so all other flags are kept.
            envCode = envCode & ~(1 << 1);
        }
    }

    public void setFlagFour(boolean supportSmsAuth) {
        if (supportSmsAuth) {
            envCode = envCode | (1 << 2);
        } else {
            envCode = envCode & ~(1 << 2);
        }
    }

    public void setFlagOne(boolean supportHttps) {
        if (supportHttps) {
            envCode = envCode | (1 << 0);
        } else {
            envCode = envCode & ~(1 << 0);
        }
    }

    @Override
    public boolean isReportEnabled(Context context) {
        if (ConfigManager.getInstance().hasConfig()) {
            VerifyConfig.ReportConfig serverControlConf = ConfigManager.getInstance().getConfig().reportConfig;
            if (serverControlConf != null) {
                // Only a switch value of 1 enables the report; any other value turns it off.
                return serverControlConf.envReportSwitch == 1;
            }
        }
        return true;
    }
}
