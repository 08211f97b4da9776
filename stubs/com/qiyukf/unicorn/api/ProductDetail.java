/** Stand-in for the QiYu customer-service SDK (not served): product card shown in the chat. */
package com.qiyukf.unicorn.api;

public class ProductDetail {
    private final String title;
    private final boolean alwaysSend;

    private ProductDetail(Builder builder) {
        this.title = builder.title;
        this.alwaysSend = builder.alwaysSend;
    }

    public static class Builder {
        private String title;
        private boolean alwaysSend;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAlwaysSend(boolean alwaysSend) {
            this.alwaysSend = alwaysSend;
            return this;
        }

        public ProductDetail build() {
            return new ProductDetail(this);
        }
    }
}
