/*
 * Robolectric tests for the cartoon detail screen, which pages through items handed over in the
 * static CartoonDetailActivity.params. The tests open it either from the main screen's newest list
 * or directly with params set by detail(). They then check paging, hot counting, collecting, the
 * ad banner, loading the next page of the same source, and teardown. Most tests begin with
 * signIn(), which seeds app a1 and ensures a user; row() and rows() read the stored rows back to
 * check what the screen wrote.
 */
package com.velberia.cartoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.lorletec.LorletecAdListener;
import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.Launcher;
import com.velberia.cartoon.R;
import com.velberia.cartoon.activity.CartoonDetailActivity.CartoonDetailParams;
import com.velberia.cartoon.api.UserService;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.model.PlaceholderItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CartoonDetailActivityTest extends AppTestCase {

    /**
     * The launcher kept by openFromNewest, so that tests can later read its top activity and
     * activity stack.
     */
    private Launcher host;

    /** The account app a1 with 25 items (cNN: title tNN, hot 100 - NN) and the install's user signed up. */
    private static void signIn() {
        store("\"a1\": {\"key\": \"k1\", \"classes\": {" + contentRows(25) + "}}");
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "a1", "k1");
        UserService.ensureUser(RuntimeEnvironment.getApplication());
        // Drains the sign-up so that the user exists before any screen opens.
        idle();
    }

    /**
     * Linear search of a1's stored rows of one class for the given objectId; it returns null when
     * no row matches.
     */
    private static JSONObject row(String className, String id) throws Exception {
        JSONArray rows = rows("a1", className);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("objectId").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static ContentItem item(int n) {
        ContentItem item = new ContentItem();
        // Ids and titles are zero-padded to two digits, for example 7 gives c07 and t07, matching
        // the seeded rows.
        item.setId(String.format("c%02d", n));
        item.setTitle(String.format("t%02d", n));
        return item;
    }

    /** Items from..to (step 1 or -1) as a list fragment holds them. */
    private static List<ContentItem> items(int from, int to) {
        List<ContentItem> items = new ArrayList<>();
        // The loop stops one step past to, so both ends are included: items(25, 16) runs c25 down
        // to c16, ten items.
        for (int n = from; n != to + Integer.signum(to - from); n += Integer.signum(to - from)) {
            items.add(item(n));
        }
        return items;
    }

    /** The detail screen on items[index], opened as a list fragment opens it. */
    private static ActivityController<CartoonDetailActivity> detail(List<ContentItem> items, int index, int source, int page) {
        // Sets the static params before building, then runs the full create, start and resume
        // setup.
        CartoonDetailActivity.params = CartoonDetailParams.create(items, items.get(index), source, page);
        return Robolectric.buildActivity(CartoonDetailActivity.class).setup();
    }

    private static String title(Activity detail) {
        return ((TextView) detail.findViewById(R.id.title)).getText().toString();
    }

    /** Main screen, then a tap on the k-th cartoon of the newest list; returns the detail screen. */
    private CartoonDetailActivity openFromNewest(int k) throws Exception {
        host = new Launcher();
        host.print = false;
        host.open(MainActivity.class, new Intent());
        host.run(1000);
        ViewGroup list = (ViewGroup) Launcher.visible(host.top().getWindow().getDecorView(), R.id.recylerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // k counts down only on rows that have a name view, so ad rows are not counted; k = 2
            // clicks the third cartoon, c23.
            if (list.getChildAt(i).findViewById(R.id.name) != null && k-- == 0) {
                list.getChildAt(i).performClick();
            }
        }
        host.run(500);
        return (CartoonDetailActivity) host.top();
    }

    @Test
    public void tapInTheNewestListOpensTheDetailThatPagesAndCountsHot() throws Exception {
        startHosts();
        signIn();
        CartoonDetailActivity detail = openFromNewest(2);
        List<ContentItem> shown = CartoonDetailActivity.params.cartoons;
        // The detail gets the ten content items of the first newest page, with the ad placeholder
        // stripped out.
        assertEquals(10, shown.size());
        for (ContentItem item : shown) {
            assertFalse(item instanceof PlaceholderItem);
        }
        assertEquals("t23", title(detail));
        // Opening c23 adds one to its hot count: seeded as 100 - 23 = 77, now 78.
        assertEquals(78, row("ContentObject", "c23").getInt("hot"));

        final ViewPager pager = detail.findViewById(R.id.viewPage);
        assertEquals(2, pager.getCurrentItem());
        final PhotoView[] photo = new PhotoView[1];
        // Picks the page whose left edge equals the pager's scroll offset, which is the current
        // page, and waits until its image has a drawable.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    photo[0] = (PhotoView) pager.getChildAt(i);
                }
            }
            return photo[0].getDrawable() != null;
        });
        host.run(400);
        // After 400 ms more, the image is scaled to the screen width, within one pixel.
        assertEquals(detail.getResources().getDisplayMetrics().widthPixels, photo[0].getDisplayRect().width(), 1f);

        // Moving one page on shows the next older item, c22, and counts its view as well: 78 + 1 =
        // 79.
        pager.setCurrentItem(3);
        idle();
        assertEquals("t22", title(detail));
        assertEquals(79, row("ContentObject", "c22").getInt("hot"));

        // Back finishes the detail and leaves the main screen on top of the launcher's stack.
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void collectAndUncollectChangeTheStoreTheIconAndTheCollectedTab() throws Exception {
        signIn();
        CartoonDetailActivity detail = openFromNewest(0);
        View collect = detail.findViewById(R.id.collect);
        View collected = null;
        // Walks the main screen's fragments to find the collected tab's view; if several match,
        // the last one wins.
        for (android.support.v4.app.Fragment f : ((MainActivity) host.activities().get(0)).getSupportFragmentManager().getFragments()) {
            collected = f instanceof CartoonCollectFragment ? f.getView() : collected;
        }
        View message = collected.findViewById(R.id.messageLayout);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertFalse(collect.isSelected());
        assertTrue(message.isShown());

        collect.performClick();
        // While the save runs, the icon is not clickable; after the answer it is clickable again
        // and selected.
        assertFalse(collect.isClickable());
        host.run(300);
        // After the save, a1 holds exactly one Collect row, owned by the current user and pointing
        // at c25, the first newest item. The collected tab has reloaded to list t25 and hides its
        // message.
        JSONArray rows = rows("a1", "Collect");
        assertEquals(1, rows.length());
        assertEquals(AVUser.getCurrentUser().getObjectId(), rows.getJSONObject(0).getJSONObject("owner").getString("objectId"));
        assertEquals("c25", rows.getJSONObject(0).getJSONObject("contentObject").getString("objectId"));
        assertTrue(collect.isSelected());
        assertTrue(collect.isClickable());
        assertFalse(message.isShown());
        assertEquals("t25", ((TextView) Launcher.visible(collected, R.id.name)).getText());

        // A second tap deletes the row and restores the unselected icon and the tab's empty
        // message.
        collect.performClick();
        host.run(300);
        assertEquals(0, rows("a1", "Collect").length());
        assertFalse(collect.isSelected());
        assertTrue(message.isShown());
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-xxhdpi")
    public void bannerShowsAtTheScreenRatioIsRebuiltWhenNotReadyAndGoesWithTheScreen() throws Exception {
        signIn();
        ActivityController<CartoonDetailActivity> controller = detail(items(25, 16), 0, CartoonDetailParams.ORIGIN_NEWEST, 1);
        ViewPager pager = controller.get().findViewById(R.id.viewPage);
        ViewGroup banner = controller.get().findViewById(R.id.adLayout);
        assertEquals(1200 * 50 / 320, banner.getLayoutParams().height);
        assertEquals(1, banner.getChildCount());
        View ad = banner.getChildAt(0);
        assertEquals("广告", ((TextView) ((ViewGroup) ad).getChildAt(0)).getText());

        // Paging while the ad is still good keeps the same ad view in the banner.
        pager.setCurrentItem(1);
        idle();
        assertSame(ad, banner.getChildAt(0));

        // Reaches the private bannerView and its adListener by reflection, so that onNoAd can be
        // called as if no ad had come.
        Field field = CartoonDetailActivity.class.getDeclaredField("bannerView");
        field.setAccessible(true);
        Object bannerView = field.get(controller.get());
        Field listener = bannerView.getClass().getDeclaredField("adListener");
        listener.setAccessible(true);
        ((LorletecAdListener) listener.get(bannerView)).onNoAd();
        // After onNoAd, the next page change replaces the banner's single child with a new view.
        pager.setCurrentItem(2);
        idle();
        assertEquals(1, banner.getChildCount());
        assertNotSame(ad, banner.getChildAt(0));

        // Destroying the screen clears the static params and empties the banner.
        controller.pause().stop().destroy();
        assertNull(CartoonDetailActivity.params);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void createStripsThePlaceholdersFromTheGivenList() {
        // Placeholders sit at indices 0, 2, 3 and 5, and current is items.get(4), c02. The source
        // and page are passed through unchanged.
        List<ContentItem> items = new ArrayList<>(Arrays.asList(new PlaceholderItem(), item(1),
                new PlaceholderItem(), new PlaceholderItem(), item(2), new PlaceholderItem()));
        CartoonDetailParams params = CartoonDetailParams.create(items, items.get(4), CartoonDetailParams.ORIGIN_COLLECT, 3);
        assertEquals(Arrays.asList(item(1), item(2)), params.cartoons);
        assertEquals("c02", params.current.getId());
        assertEquals(3, params.page);
    }

    @Test
    public void threeItemsLeftAppendTheNextPageOfTheSameSource() throws Exception {
        signIn();
        // the hottest list at page 1 (c01..c10): 4 left at index 6 load nothing, 3 left at index 7 load page 1
        ActivityController<CartoonDetailActivity> controller = detail(items(1, 10), 6, CartoonDetailParams.ORIGIN_HOTEST, 1);
        assertEquals(10, CartoonDetailActivity.params.cartoons.size());
        ViewPager pager = controller.get().findViewById(R.id.viewPage);
        // Moving to index 7 leaves size - index = 10 - 7 = 3 items, which is enough to request the
        // next page.
        pager.setCurrentItem(7);
        idle();
        // The next page, c11 to c20, is appended in order, and the page counter moves from 1 to 2.
        assertEquals(items(1, 20), CartoonDetailActivity.params.cartoons);
        assertEquals(2, CartoonDetailActivity.params.page);
        // Index 10 is c11, the first appended item; it is reachable only because the list grew.
        pager.setCurrentItem(10);
        assertEquals("t11", title(controller.get()));
        controller.pause().stop().destroy();

        // the newest list opened at its last item, page 1
        detail(items(25, 16), 9, CartoonDetailParams.ORIGIN_NEWEST, 1);
        // Opened at index 9 of 10, only one item is left, so the load already runs during setup
        // and page 1, c15 down to c06, is appended.
        assertEquals(items(25, 6), CartoonDetailActivity.params.cartoons);
    }

    @Test
    public void aTurnedScreenKeepsItsItemsAndALeftOneIgnoresALateAnswer() throws Exception {
        signIn();
        // At index 8, c17, two items are left, so setup loads page 1. After recreate, the same
        // current item and the grown list of 20 are kept.
        ActivityController<CartoonDetailActivity> controller = detail(items(25, 16), 8, CartoonDetailParams.ORIGIN_NEWEST, 1);
        idle();
        controller.recreate();
        assertEquals("t17", title(controller.get()));
        assertEquals(items(25, 6), CartoonDetailActivity.params.cartoons);

        // 3 left at index 7: page 1 is asked for, and the screen is left before it comes
        controller = detail(items(25, 16), 6, CartoonDetailParams.ORIGIN_NEWEST, 1);
        ((ViewPager) controller.get().findViewById(R.id.viewPage)).setCurrentItem(7);
        // Destroying before idle() means the page answer arrives after the screen is gone; destroy
        // has set params to null, and the late answer must not restore them.
        controller.pause().stop().destroy();
        idle();
        assertNull(CartoonDetailActivity.params);
    }

    @Test
    public void anAnswerForAnEarlierPageDoesNotChangeTheIcon() throws Exception {
        signIn();
        ActivityController<CartoonDetailActivity> controller = detail(items(25, 16), 0, CartoonDetailParams.ORIGIN_NEWEST, 1);
        View collect = controller.get().findViewById(R.id.collect);
        // Collects c25 so that its icon is selected before the page changes.
        collect.performClick();
        idle();
        assertTrue(collect.isSelected());

        ViewPager pager = controller.get().findViewById(R.id.viewPage);
        // Going to c24 and straight back sends two collect-state queries, and the icon stays
        // hidden until an answer for the current item arrives.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(View.INVISIBLE, collect.getVisibility());
        // the answer for c24 (not collected) comes first; only c25's may show
        for (int i = 0; i < 20 && collect.getVisibility() != View.VISIBLE; i++) {
            // Runs main-looper tasks one at a time, up to 20, and stops as soon as the icon shows,
            // so the check sees the first answer that made it visible.
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(collect.isSelected());
    }

    @Test
    public void aFailedCollectShowsTheToastAndFreesTheIcon() throws Exception {
        signIn();
        ActivityController<CartoonDetailActivity> controller = detail(items(25, 16), 0, CartoonDetailParams.ORIGIN_NEWEST, 1);
        // Re-initializing with a wrong key makes the next cloud request, the collect save, fail.
        AVOSCloud.initialize(controller.get(), "a1", "wrong key");
        View collect = controller.get().findViewById(R.id.collect);
        collect.performClick();
        idle();
        // On failure, a toast with the failed string appears, and the icon is left unselected and
        // clickable again.
        assertEquals(controller.get().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(collect.isSelected());
        assertTrue(collect.isClickable());
    }
}
