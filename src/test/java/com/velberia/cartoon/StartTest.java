/*
 * Drives a cold start from the launcher intent. After the splash, the guide pager must show five
 * pages. Its last page's use button must open the main screen, and the newest list must show the
 * seeded rows newest first.
 */
package com.velberia.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velberia.cartoon.activity.GuideActivity;
import com.velberia.cartoon.activity.MainActivity;
import com.velberia.cartoon.activity.SplashActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void splashGoesThroughTheGuideToTheNewestList() throws Exception {
        startHosts();
        // Seeds the master record with one LCAcount entry pointing at a1 with key k1, and gives a1
        // twelve content rows, c01 to c12.
        store(MASTER + "{\"LCAcount\": [{\"appId\": \"a1\", \"appKey\": \"k1\", \"usage\": 0, \"test\": false}]}},"
                + "\"a1\": {\"key\": \"k1\", \"classes\": {" + contentRows(12) + "}}");
        Launcher host = new Launcher();
        host.print = false;
        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Runs 2500 ms of the app clock so the splash has handed over to the guide before the
        // checks.
        host.run(2500);

        Activity guide = host.top();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps straight to the fifth and last page, where the use button is visible.
        pager.setCurrentItem(4, false);
        host.run(100);
        Launcher.visible(pager, R.id.use).performClick();
        host.run(1000);

        Activity main = host.top();
        assertTrue(main instanceof MainActivity);
        RecyclerView newest = (RecyclerView) Launcher.visible(main.getWindow().getDecorView(), R.id.recylerView);
        List<String> titles = new ArrayList<>();
        // Only rows with a name view are cartoons; other children, such as ad rows, are skipped.
        for (int i = 0; i < newest.getChildCount(); i++) {
            TextView name = newest.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        // With rows c01 to c12 the newest comes first, so t12 is followed by t11.
        assertEquals("t12", titles.get(0));
        assertEquals("t11", titles.get(1));
    }
}
