// Push stand-in for JPush's JPushInterface (JPush is not served as this API): accepts the alias
// and does nothing else; no push messages arrive.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/**
	 * The callback is never called here, unlike JPush, which reports the outcome to it.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
	}
}
