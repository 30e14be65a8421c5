// Push stand-in for JPush's TagAliasCallback: the app always passes null, so it has no members.
package cn.jpush.android.api;

/**
 * Declares no gotResult, unlike JPush's TagAliasCallback.
 */
public interface TagAliasCallback {
}
