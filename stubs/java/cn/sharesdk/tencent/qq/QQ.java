/* Stand-in for the social share SDK (not served by Maven Central): a platform name. */
package cn.sharesdk.tencent.qq;

/** Share target name. */
public class QQ {
    public static final String NAME = "QQ";
}
