package com.umeng.socialize.bean;

/** Stand-in for Umeng's SHARE_MEDIA (see com.umeng.socialize.UMShareAPI): the platforms. */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, FACEBOOK, TWITTER
}
