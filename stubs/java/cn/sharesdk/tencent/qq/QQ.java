// Sign-in stand-in for ShareSDK's QQ platform: a fixed local account.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME, "qq_10001", "QQ乐友", "m",
				"http://203.0.113.10/Dorvitra/uploadFiles/images/avatar_qq.png");
	}
}
