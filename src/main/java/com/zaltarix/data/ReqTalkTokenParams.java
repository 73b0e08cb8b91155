package com.zaltarix.data;

/**
 * 对讲所需参数
 */
public class ReqTalkTokenParams {
    /**
     *请求版本号
     */
    public String version;
    /**
     *手机APP当前的语言
     */
    public String lang;
    /**
     *用户的token
     */
    public String token;
    /**
     *用户所在的房间号
     */
    public String roomId;
}
