/* Stand-in for the social share SDK (not served by Maven Central): a platform name and its share params. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** Share target name. */
public class WechatMoments {
    public static final String NAME = "WechatMoments";

    /** Share params for this target. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
