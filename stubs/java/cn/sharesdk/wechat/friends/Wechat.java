/* Stand-in for the social share SDK (not served by Maven Central): a platform name. */
package cn.sharesdk.wechat.friends;

/** Share target name. */
public class Wechat {
    public static final String NAME = "Wechat";
}
