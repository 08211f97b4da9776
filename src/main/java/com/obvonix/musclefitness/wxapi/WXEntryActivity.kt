package com.obvonix.musclefitness.wxapi

import wechat.WechatHandlerActivity

/** 微信回调 Activity */
class WXEntryActivity : WechatHandlerActivity()
