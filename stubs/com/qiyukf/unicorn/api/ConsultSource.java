/** Stand-in for the QiYu customer-service SDK (not served): where a consultation comes from. */
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public String uri;
    public String title;
    public String custom;
    public boolean isSendProductonRobot;
    public ProductDetail productDetail;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
