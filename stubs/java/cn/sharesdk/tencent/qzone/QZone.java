/* Stand-in for the social share SDK (not served by Maven Central): a platform name. */
package cn.sharesdk.tencent.qzone;

/** Share target name. */
public class QZone {
    public static final String NAME = "QZone";
}
