/*
 * Robolectric tests for the main screen's three list tabs, newest, hottest and collected, and for
 * the parts beneath them: ContentApi paging, the load-more footer and the adapter's ad rows.
 * open() starts the hosts, seeds app a1 through cloud(), builds the main screen and returns the
 * tab fragment of the requested type. Tests read each adapter's items by reflection and map them
 * to id lists in which every ad placeholder is "ad". Calling cloud() again mid-test swaps the
 * stored rows or key, so later requests fail or find more rows.
 */
package com.velberia.cartoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.R;
import com.velberia.cartoon.adapter.CartoonAdapter;
import com.velberia.cartoon.api.ContentApi;
import com.velberia.cartoon.api.callback.ResponseCallback;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.model.PlaceholderItem;
import com.velberia.cartoon.widget.LoadMoreFooterView;
import com.velberia.cartoon.widget.LoadMoreFooterView.Status;
import com.velberia.cartoon.widget.RequestStateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartoonListsTest extends AppTestCase {

    /**
     * The main screen of the current test, set by open().
     */
    private MainActivity main;

    /** Store app a1 (its key: key) with these classes; the app calls it with k1 as user u1. */
    private void cloud(String classes, String key) {
        // The stored key may differ from the k1 the app sends, which makes requests fail; user u1
        // with password p is seeded for the login below.
        store("\"a1\": {\"key\": \"" + key + "\", \"classes\": {\"_User\": [{\"objectId\": \"u1\", \"username\": \"u1\", \"password\": \"p\"}]," + classes + "}}");
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "a1", "k1");
        // Logs in as u1 with an empty callback; idle() lets the login complete before the caller
        // goes on.
        AVUser.logInInBackground("u1", "p", new LogInCallback<AVUser>() {
            public void done(AVUser user, AVException e) { }
        });
        idle();
    }

    private <T> T open(String classes, String key, Class<T> tab) throws Exception {
        startHosts();
        cloud(classes, key);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 ms of app clock lets every tab load its first page before the fragment is looked up.
        run(100);
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return tab.cast(f);
        }
        throw new AssertionError(tab);
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due in that time.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static CartoonAdapter adapter(Object fragment) throws Exception {
        // adapter is a private field of each list fragment, so it is read by reflection.
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField("adapter");
        f.setAccessible(true);
        return (CartoonAdapter) f.get(fragment);
    }

    /**
     * Scrolls to the last row and forces a measure and layout pass at the current size, so the
     * list sees that its end is reached. The footer status is read before the clock runs, catching
     * LOADING, and run(100) then lets the page load finish.
     */
    private static Status scrollToEnd(IRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Status meanwhile = footer(list).getStatus();
        run(100);
        return meanwhile;
    }

    private static LoadMoreFooterView footer(IRecyclerView list) {
        return (LoadMoreFooterView) list.getLoadMoreFooterView();
    }

    private static List<String> ids(Object fragment) throws Exception {
        return ids(adapter(fragment).getItems());
    }

    private static List<String> ids(List<ContentItem> items) {
        List<String> ids = new ArrayList<>();
        // Placeholders become "ad", so tests can locate ad positions and strip them with
        // content().
        for (ContentItem item : items) ids.add(item instanceof PlaceholderItem ? "ad" : item.getId());
        return ids;
    }

    private static List<String> content(List<String> ids) {
        List<String> out = new ArrayList<>(ids);
        out.removeIf("ad"::equals);
        return out;
    }

    private static List<String> range(int from, int to) {
        List<String> out = new ArrayList<>();
        // Both ends are included in either direction: range(25, 16) is c25 down to c16, and
        // range(1, 10) is c01 up to c10.
        for (int i = from; from > to ? i >= to : i <= to; i += from > to ? -1 : 1) out.add(String.format("c%02d", i));
        return out;
    }

    @Test
    public void newestListsTheLatestPagesUntilTheEnd() throws Exception {
        CartoonNewestFragment newest = open(contentRows(25), "k1", CartoonNewestFragment.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("最新最热收藏", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        // Opening the main screen starts an update service that carries the package name, channel
        // and version code.
        Intent update = shadowOf(main).getNextStartedService();
        assertEquals("com.velberia.cartoon", update.getStringExtra("packageName"));
        assertEquals("official", update.getStringExtra("channel"));
        assertEquals(8, update.getIntExtra("versionCode", 0));

        IRecyclerView list = newest.recyclerView;
        List<String> ids = ids(newest);
        assertEquals(range(25, 16), content(ids));
        // The first page has one ad at an even index. The list puts one row before the items, so
        // item index ad is list position ad + 1, which must span both columns. For the same
        // reason, the first cartoon row is child 2 when the ad leads, and child 1 otherwise.
        int ad = ids.indexOf("ad");
        assertEquals(0, ad % 2);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(ad + 1));
        View row = list.getChildAt(ad == 0 ? 2 : 1);
        ImageView icon = row.findViewById(R.id.icon);
        // Polls until the first cartoon row's icon has an image.
        await(() -> {
            run(50); // Picasso batches its answers on the app clock
            return icon.getDrawable() != null;
        });

        // The first scroll reports LOADING while the request runs and appends c15 down to c06; the
        // next one appends c05 down to c01.
        assertEquals(Status.LOADING, scrollToEnd(list));
        assertEquals(range(25, 6), content(ids(newest)));
        scrollToEnd(list);
        assertEquals(range(25, 1), content(ids(newest)));
        scrollToEnd(list);
        // The third scroll finds nothing more, so the footer reaches THE_END and shows its end
        // view.
        assertEquals(Status.THE_END, footer(list).getStatus());
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.theEndView).getVisibility());
        // Even after the store grows to 35 rows, THE_END blocks further loads: the list keeps 25
        // cartoons plus one ad for each of its 3 pages, 28 ids.
        cloud(contentRows(35), "k1");
        scrollToEnd(list);
        assertEquals(28, ids(newest).size());

        list.scrollToPosition(0);
        run(100);
        // Tapping a cartoon row opens the detail with the row's tag as the current item and all 25
        // loaded cartoons, ads stripped, as its list.
        row.performClick();
        assertEquals(CartoonDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertSame(row.getTag(), CartoonDetailActivity.params.current);
        assertEquals(range(25, 1), ids(CartoonDetailActivity.params.cartoons));

        // Destroying a second main screen leaves no current user and records a stopped service.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(AVUser.getCurrentUser());
        assertNotNull(shadowOf(main).getNextStoppedService());
    }

    @Test
    public void hottestRefreshesOnPullAndPagesAgain() throws Exception {
        // Hot is seeded as 100 - NN, so c01 is hottest and the list runs upward from c01.
        CartoonHotestFragment hottest = open(contentRows(25), "k1", CartoonHotestFragment.class);
        IRecyclerView list = hottest.recyclerView;
        assertEquals(range(1, 10), content(ids(hottest)));
        // Two scrolls load c11 to c20 and then c21 to c25.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(range(1, 25), content(ids(hottest)));

        list.scrollToPosition(0);
        run(100);
        // An image in the refresh header that rotates around the Y axis while the list is pulled.
        ImageView turning = hottest.getView().findViewById(R.id.imageload1);
        long t = SystemClock.uptimeMillis();
        // A drag from y 50 down to 650 in 20 px steps pulls the list; all events share one
        // timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 650; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(turning.getRotationY() != 0);
        // Releasing the drag refreshes: the rotation resets and only the first page remains, so
        // the next scroll loads page 2 again.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
        run(100);
        assertEquals(0, turning.getRotationY(), 0);
        assertEquals(range(1, 10), content(ids(hottest)));
        scrollToEnd(list);
        assertEquals(range(1, 20), content(ids(hottest)));
    }

    @Test
    public void collectedShowsTheUsersCollectsAndRefreshesOnBroadcast() throws Exception {
        // Three Collect rows: k1 and k2 belong to u1, on c03 (created 1) and c05 (created 2), and
        // k3 belongs to u2, on c07. u1 must see c05 before c03, newest collect first, and u2's row
        // is left out.
        String collects = ",\"Collect\": [" + collect("k1", "u1", 3, 1) + "," + collect("k2", "u1", 5, 2) + "," + collect("k3", "u2", 7, 3) + "]";
        CartoonCollectFragment collected = open(contentRows(8) + collects, "k1", CartoonCollectFragment.class);
        assertEquals(Arrays.asList("c05", "c03"), content(ids(collected)));
        // Two cartoons plus one ad row make three items, and with items present the state view is
        // hidden.
        assertEquals(3, ids(collected).size());
        assertEquals(View.GONE, collected.requestStateView.getVisibility());

        for (ContentItem item : adapter(collected).getItems()) {
            // Removes each collected cartoon through the API; the refresh broadcast then makes the
            // tab reload, leaving it empty with its message shown.
            if (!(item instanceof PlaceholderItem)) ContentApi.removeCollect(item, new Result<Boolean>());
        }
        idle();
        CartoonCollectFragment.sendRefreshBroadcast(main);
        run(100);
        assertEquals(0, adapter(collected).getItemCount());
        assertEquals(View.VISIBLE, collected.requestStateView.getVisibility());
        assertEquals("暂无收藏", ((TextView) collected.requestStateView.findViewById(R.id.message)).getText().toString());
    }

    private static String collect(String id, String owner, int content, int created) {
        // Builds a Collect row in single-quoted JSON; content n becomes c0n, so n must be a single
        // digit.
        return String.format("{'objectId': '%s', 'createdAt': %d, 'owner': {'__type': 'Pointer', 'className': '_User', 'objectId': '%s'},"
                + " 'contentObject': {'__type': 'Pointer', 'className': 'ContentObject', 'objectId': 'c0%d'}}", id, created, owner, content);
    }

    /**
     * A callback that keeps the last success value; a failure leaves value null.
     */
    private static class Result<T> implements ResponseCallback<T> {
        T value;

        public void onSuccess(T response) { value = response; }

        public void onFailure(Exception e) { }
    }

    @Test
    public void failedLoadsShowTheErrorLayoutAndRetryTheSamePage() throws Exception {
        // The store's key differs from the app's k1, so the first load fails and the error layout
        // shows with an empty adapter.
        CartoonNewestFragment newest = open(contentRows(25), "other-key", CartoonNewestFragment.class);
        RequestStateView state = newest.requestStateView;
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(View.VISIBLE, state.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(0, adapter(newest).getItemCount());

        cloud(contentRows(25), "k1");
        // Tapping the state view retries: it hides at once, and the first page loads as ten
        // cartoons plus one ad.
        state.performClick();
        assertEquals(View.GONE, state.getVisibility());
        run(100);
        assertEquals(11, adapter(newest).getItemCount());

        cloud(contentRows(25), "other-key");
        newest.onLoadMore();
        run(100);
        // A failed load-more leaves the footer GONE, a status that still allows another try.
        assertEquals(Status.GONE, footer(newest.recyclerView).getStatus());
        cloud(contentRows(25), "k1");
        newest.onLoadMore();
        // Two calls in a row append only one page, c15 down to c06, because the footer blocks
        // loading while the first call is in flight.
        newest.onLoadMore();
        run(100);
        assertEquals(range(25, 6), content(ids(newest)));
    }

    @Test
    public void loadMoreNeedsMoreThanFourRowsAndAnIdleFooter() throws Exception {
        // Three rows plus one ad make four items; with no more than four, load-more does nothing
        // and the footer stays GONE.
        CartoonNewestFragment newest = open(contentRows(3), "k1", CartoonNewestFragment.class);
        assertEquals(4, adapter(newest).getItemCount());
        newest.onLoadMore();
        assertEquals(Status.GONE, footer(newest.recyclerView).getStatus());

        LoadMoreFooterView footer = new LoadMoreFooterView(main);
        Status[] states = {Status.GONE, Status.LOADING, Status.ERROR, Status.THE_END};
        int[] shown = {0, R.id.loadingView, R.id.errorView, R.id.theEndView};
        // Only GONE and ERROR allow another load; each status shows only its own view, and GONE
        // shows none.
        boolean[] canLoad = {true, false, true, false};
        for (int i = 0; i < states.length; i++) {
            footer.setStatus(states[i]);
            assertEquals(canLoad[i], footer.canLoadMore());
            for (int id : new int[]{R.id.loadingView, R.id.errorView, R.id.theEndView}) {
                assertEquals(id == shown[i], footer.findViewById(id).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void contentApiPagesOrdersAndAddsOneAdRowPerSource() throws Exception {
        cloud(contentRows(25) + ",\"Collect\": [" + collect("k1", "u1", 3, 1) + "," + collect("k3", "u2", 7, 3) + "]", "k1");
        Result<List<ContentItem>> latest = new Result<>();
        Result<List<ContentItem>> hottest = new Result<>();
        Result<List<ContentItem>> collected = new Result<>();
        // Pages start at 0 with ten rows each: newest page 1 is c15 to c06, hottest page 2 is c21
        // to c25, and collected page 0 holds u1's only collect, c03, with its Collect id k1. With
        // false, no ad placeholder is added.
        ContentApi.loadLatest(1, false, latest);
        ContentApi.loadHottest(2, false, hottest);
        ContentApi.loadCollected(0, false, collected);
        idle();
        assertEquals(range(15, 6), ids(latest.value));
        assertEquals(range(21, 25), ids(hottest.value));
        assertEquals(Arrays.asList("c03"), ids(collected.value));
        assertEquals("t03", collected.value.get(0).getTitle());
        assertEquals("k1", collected.value.get(0).getCollectId());

        // Over 30 tries, the two-argument call on newest page 2, c05 to c01, adds exactly one ad
        // at an even index, six items in all, wherever the ad lands.
        for (int i = 0; i < 30; i++) {
            Result<List<ContentItem>> page = new Result<>();
            ContentApi.loadLatest(2, page);
            idle();
            List<String> ids = ids(page.value);
            assertEquals(6, ids.size());
            assertEquals(0, ids.indexOf("ad") % 2);
            assertEquals(ids.indexOf("ad"), ids.lastIndexOf("ad"));
        }
    }

    @Test
    public void adRowsShowAFullWidthAdReplacedOnEachBind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CartoonAdapter adapter = new CartoonAdapter(activity);
        adapter.setItems(new ArrayList<>(Arrays.asList(new ContentItem(), new PlaceholderItem())));
        assertEquals(CartoonAdapter.VIEW_TYPE_CARTOON, adapter.getItemViewType(0));
        assertEquals(CartoonAdapter.VIEW_TYPE_ADVERT, adapter.getItemViewType(1));

        // Builds and binds an advert row on a bare parent; the ad view must fill the 300 px width
        // it is given.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        ViewGroup item = (ViewGroup) row.itemView;
        adapter.bindViewHolder(row, 1);
        View ad = item.getChildAt(0);
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(300, ad.getMeasuredWidth());

        // Binding again swaps in a new ad and detaches the old one, leaving exactly one child.
        adapter.bindViewHolder(row, 1);
        assertEquals(1, item.getChildCount());
        assertNotSame(ad, item.getChildAt(0));
        assertNull(ad.getParent());
    }
}
