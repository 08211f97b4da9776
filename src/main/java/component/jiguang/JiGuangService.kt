/*
 * Declares an empty subclass of JPush's JCommonService, so it inherits all of that service's
 * behavior unchanged.
 */
package component.jiguang

import cn.jpush.android.service.JCommonService

class JiGuangService : JCommonService() {
}
