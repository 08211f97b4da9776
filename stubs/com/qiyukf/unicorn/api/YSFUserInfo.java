/** Stand-in for the QiYu customer-service SDK (not served): user info; data is a JSON string. */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
