/** Stand-in for the QiYu customer-service SDK (not served): chat look settings holder. */
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int msgBackgroundColor;
    public int avatarShape;
    public String leftAvatar;
    public String rightAvatar;
    public int tipsTextColor;
    public float tipsTextSize;
    public int msgItemBackgroundLeft;
    public int msgRobotItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public int msgRobotItemBackgroundRight;
    public int audioMsgAnimationLeft;
    public int audioMsgAnimationRight;
    public int textMsgColorLeft;
    public int hyperLinkColorLeft;
    public int textMsgColorRight;
    public int hyperLinkColorRight;
    public float textMsgSize;
    public int titleBackgroundColor;
    public boolean titleCenter;
    public boolean hideEmoji;
    public boolean hideAudio;
    public boolean hideAudioWithRobot;
    public boolean hideKeyboardOnEnterConsult;
}
