// Sign-in stand-in for ShareSDK's Sina Weibo platform: a fixed local account.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, "weibo_20001", "微博乐友", "f",
				"http://203.0.113.10/Dorvitra/uploadFiles/images/avatar_weibo.png");
	}
}
