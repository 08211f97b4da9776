package sharing

/**
 * 分享内容
 */
class ShareContent(var imageFilePath: String = "")
