/** Stand-in for the QiYu customer-service SDK (not served): resource ids; never resolved. */
package com.qiyukf.unicorn;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ysf_msg_left_bg = 0x7f0a0001;
        public static final int ysf_msg_right_bg = 0x7f0a0002;
        public static final int audio_wave_holo_blue_light = 0x7f0a0003;

        private drawable() {
        }
    }
}
