/*
 * Robolectric tests for sharing: the detail screen's share button opens a sheet of five targets,
 * and the text each target sends is built from the item and a shortened link. The short-link
 * client is checked against a loopback HTTP handler for the answer it gets, the thread it answers
 * on and how it handles malformed replies. The long share URL's query layout is pinned without any
 * network. The first two tests start the loopback hosts before any request is made.
 */
package com.velberia.cartoon;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.DwzUtil;
import cn.sharesdk.ShareConfig;
import cn.sharesdk.ShareFragment;
import cn.sharesdk.ShareModel;

import com.avos.avoscloud.AVOSCloud;
import com.velberia.cartoon.activity.CartoonDetailActivity;
import com.velberia.cartoon.activity.CartoonDetailActivity.CartoonDetailParams;
import com.velberia.cartoon.model.ContentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubs.LoopbackHosts;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {

    /**
     * Reads the sheet's private shareModel field by reflection to get the short link it holds; the
     * test polls this until it is non-null.
     */
    private static String shortUrl(ShareFragment sheet) throws Exception {
        Field model = ShareFragment.class.getDeclaredField("shareModel");
        model.setAccessible(true);
        return ((ShareModel) model.get(sheet)).getShortUrl();
    }

    @Test
    public void eachTargetSharesItsParamsWithTheShortLinkAndATapOutsideCloses() throws Exception {
        startHosts();
        // Seeds app a1 with key k1 and no classes, then initializes the cloud client and the share
        // config with the same credentials before the detail screen is built.
        store("\"a1\": {\"key\": \"k1\", \"classes\": {}}");
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "a1", "k1");
        ShareConfig.init(RuntimeEnvironment.getApplication());
        ContentItem item = new ContentItem();
        item.setId("c01");
        item.setTitle("t01");
        String list = "http://img.cartoon.example/list/1.png";
        item.setListImage(list);
        item.setContentImage("http://img.cartoon.example/content/1.png");
        // The long share URL is taken before the screen opens; QQ and QZone send it instead of the
        // short link.
        String url = item.getShareUrl();
        // The static params are assigned before the activity is built, as a list screen does, with
        // c01 as the only and current item.
        CartoonDetailActivity.params = CartoonDetailParams.create(new ArrayList<>(Collections.singletonList(item)),
                item, CartoonDetailParams.ORIGIN_NEWEST, 1);
        CartoonDetailActivity detail = Robolectric.buildActivity(CartoonDetailActivity.class).setup().get();

        // Six rounds: five tap a target, and the sixth, View.NO_ID, taps the sheet's background
        // instead. platforms has only five entries because it is read only in the target branch.
        int[] targets = {R.id.sina, R.id.qq, R.id.qqZone, R.id.wx, R.id.circle, View.NO_ID};
        String[] platforms = {"SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments"};
        for (int i = 0; i < targets.length; i++) {
            // Each round reopens the sheet, because the previous round ends with it dismissed.
            detail.findViewById(R.id.share).performClick();
            // Runs the pending fragment transaction now, so the sheet is already the fragment at
            // index 0.
            detail.getSupportFragmentManager().executePendingTransactions();
            final ShareFragment sheet = (ShareFragment) detail.getSupportFragmentManager().getFragments().get(0);
            ViewGroup targetRow = sheet.getView().findViewById(R.id.animLayout);
            assertNotNull(targetRow.getAnimation());
            assertEquals(5, targetRow.getChildCount());
            for (int t = 0; t < 5; t++) {
                assertTrue(((TextView) targetRow.getChildAt(t)).getText().length() > 0);
            }
            // The short link arrives asynchronously, so the shared text can only be checked once
            // it is set.
            await(() -> shortUrl(sheet) != null);
            String link = shortUrl(sheet);
            assertTrue(link.startsWith("http://t.cn/"));
            if (targets[i] == View.NO_ID) {
                // A tap on the sheet's root, outside any target, starts dismissal: right after it
                // the row is animating and the sheet is still added. It is removed only after the
                // 300 ms idle below.
                sheet.getView().performClick();
                assertNotNull(targetRow.getAnimation());
                assertTrue(sheet.isAdded());
            } else {
                sheet.getView().findViewById(targets[i]).performClick();
                // The started activity carries the actual share intent as its EXTRA_INTENT
                // parcelable.
                Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                        .getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(platforms[i], sent.getStringExtra("platform"));
                // Expected text per target: SinaWeibo gets the short link, a space, a newline and
                // the list image. QQ and QZone get the long share URL and the list image. Wechat
                // gets the short link and the title, and WechatMoments gets the short link and the
                // list image.
                assertEquals(new String[] {link + " \n" + list, url + "\n" + list, url + "\n" + list,
                        link + " t01", link + "\n" + list}[i], sent.getStringExtra(Intent.EXTRA_TEXT));
                // Only QQ and QZone, indices 1 and 2, carry the title as subject; the other
                // targets have none.
                assertEquals(i == 1 || i == 2 ? "t01" : null, sent.getStringExtra(Intent.EXTRA_SUBJECT));
            }
            // 300 ms lets the dismissal finish, after which the sheet must be detached in every
            // round, whether a target or the background was tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(sheet.isAdded());
        }
    }

    /** "fail", or the short link, which must arrive on the main looper. */
    private static String shorten(String url) throws Exception {
        // The AtomicReference hands the callback's outcome back to the test thread, and await
        // polls until either callback has set it.
        final AtomicReference<String> result = new AtomicReference<>();
        DwzUtil.create(url, new DwzUtil.DwxCallback() {
            @Override
            public void success(String shortUrl) {
                // A link delivered off the main looper is replaced by a marker string, so the
                // caller's equality check fails rather than passing.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? shortUrl : "off the main looper");
            }

            @Override
            public void fail() {
                result.set("fail");
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theShortLinkArrivesOnTheMainLooperAndBadAnswersFail() throws Exception {
        // Status and body live in a mutable array so that later rounds can change the handler's
        // answer without registering a new handler.
        final String[] answer = {"200", "[{\"url_short\": \"http://t.cn/abc\", \"type\": 0}]"};
        final AtomicReference<String> request = new AtomicReference<>();
        startHosts().handle(LoopbackHosts.SHORT_LINK_API, exchange -> {
            // With the \A delimiter, next() returns the whole request body as one token.
            request.set(new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = answer[1].getBytes(UTF_8);
            // An empty body is announced with length -1, meaning no body follows; the write of
            // zero bytes then adds nothing.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        });
        // The long URL holds '+' and '=', so the url_long parameter must be form-encoded to
        // survive; for example, '+' becomes %2B.
        String longUrl = "http://pic.share.example/s.html?title=a+b==&image=c";
        assertEquals("http://t.cn/abc", shorten(longUrl));
        assertTrue(request.get().endsWith("&url_long=" + URLEncoder.encode(longUrl, "UTF-8")));

        // Five bad answers, each of which must end in fail: a 500 with a valid body, an empty 200,
        // an entry without url_short, an empty array, and an error object instead of an array.
        String[][] bad = {{"500", answer[1]}, {"200", ""}, {"200", "[{\"url_long\": \"x\"}]"}, {"200", "[]"}, {"200", "{\"error\": \"x\"}"}};
        for (String[] status : bad) {
            answer[0] = status[0];
            answer[1] = status[1];
            assertEquals("fail", shorten(longUrl));
        }
    }

    @Test
    public void theShareUrlCarriesTitleAndContentImageInBase64OnOneLine() throws Exception {
        ContentItem item = new ContentItem();
        // its Base64 holds a '+', which a query would read as a space
        item.setTitle("末班车");
        // The image URL is 77 characters, so its Base64 is ceil(77 / 3) * 4 = 104 characters, more
        // than the 76 at which line-wrapping encoders break. java.util's basic encoder never
        // breaks lines, so a match shows the share URL has no newline.
        String image = "http://img.cartoon.example/content/a-path-long-enough-to-wrap-in-base64/1.png";
        item.setContentImage(image);
        Base64.Encoder base64 = Base64.getEncoder();
        // Expected layout: a fixed appName, then the title and the image, each Base64-encoded and
        // then URL-encoded, with decode=2 between them.
        assertEquals(ShareConfig.shareUrl + "?appName=xieemanhua&title=" + URLEncoder.encode(base64.encodeToString("末班车".getBytes(UTF_8)), "UTF-8")
                + "&decode=2&image=" + URLEncoder.encode(base64.encodeToString(image.getBytes(UTF_8)), "UTF-8"), item.getShareUrl());
    }
}
