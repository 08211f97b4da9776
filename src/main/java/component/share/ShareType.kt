/*
 * Lists kinds of shareable content, each with a fixed integer code.
 */
package component.share

enum class ShareType(val value:Int){
    /**
     * 文字
     */
    TEXT(0),

    /**
     * 图片
     */
    IMAGE(1),

    /**
     * 链接
     */
    URL(2),

    /**
     * 小程序类型
     */
    WX_MINI_PROGRAM(3),
    ;
}
