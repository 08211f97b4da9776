/*
 * Names the two WeChat share targets, each with a fixed integer value.
 */
package component.share

enum class SharePlatform(val value:Int){
    /**
     * 分享给好友
     */
    WECHAT(0),

    /**
     * 分享到朋友圈
     */
    MOMENTS(1),
    ;
}
