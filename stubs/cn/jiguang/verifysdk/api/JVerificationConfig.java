package cn.jiguang.verifysdk.api;

/** Stand-in for JiGuang's one-click sign-in SDK (a sign-in service, not served): the app key it is given. */
public class JVerificationConfig {
    private String jAppKey;

    public void setjAppKey(String jAppKey) {
        this.jAppKey = jAppKey;
    }
}
