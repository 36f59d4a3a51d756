/* Stand-in for the social share SDK (not served by Maven Central): a share target that hands its content to Android's share sheet. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/** One share target; {@link #share} opens the system chooser with an ACTION_SEND intent. */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Sends text (plus title link and image URL on their own lines) and subject to the chooser. */
    public void share(ShareParams sp) {
        Context context = ShareSDK.getContext();
        if (context == null) {
            Log.w("ShareSDK", "share before initSDK: ignored");
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {sp.getText(), sp.getTitleUrl(), sp.getImageUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!TextUtils.isEmpty(sp.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
        }
        intent.putExtra("platform", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** What to share. */
    public static class ShareParams {
        private String text;
        private String imageUrl;
        private String title;
        private String titleUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }
    }
}
