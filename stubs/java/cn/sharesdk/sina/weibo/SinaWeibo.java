/* Stand-in for the social share SDK (not served by Maven Central): a platform name. */
package cn.sharesdk.sina.weibo;

/** Share target name. */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
