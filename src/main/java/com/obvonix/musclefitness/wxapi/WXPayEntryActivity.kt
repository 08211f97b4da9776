package com.obvonix.musclefitness.wxapi

import wechat.WechatHandlerActivity

/** 微信支付回调 Activity */
class WXPayEntryActivity : WechatHandlerActivity()
