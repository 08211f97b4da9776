/*
 * Subclass of the JPush JCommonService that adds no behavior.
 */
package com.brivivik.opensdk.api

import cn.jpush.android.service.JCommonService

class JiGuangService : JCommonService()
