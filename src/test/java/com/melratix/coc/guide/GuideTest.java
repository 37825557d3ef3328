/*
 * Robolectric tests for the guide list screen and the guide page it opens. guides builds a
 * GuideHomeActivity through its whole lifecycle with an htype extra, rows binds every adapter
 * position into a new view holder, and titles reads each row's title. The tests click those rows
 * and check the intent the app started next. One test reads the list screen's private
 * updateAdsTimer field to check it is cancelled on destroy. Another replays the started intent
 * into GuideDetailActivity and checks the asset URL its WebView loaded.
 */
package com.melratix.coc.guide;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.melratix.coc.guide.guidehtml.GuideDetailActivity;
import com.melratix.coc.guide.guidehtml.GuideHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** The guides list as the home tiles start it (htype gem / army / videos). */
    public static GuideHomeActivity guides(String htype) {
        // The htype extra selects which list the screen fills. setup() takes the activity through
        // create, start and resume, so the adapter is attached before rows reads it.
        Intent intent = new Intent(TestSupport.app(), GuideHomeActivity.class).putExtra("htype", htype);
        return Robolectric.buildActivity(GuideHomeActivity.class, intent).setup().get();
    }

    /** The list's rows, bound by its adapter as the RecyclerView would. */
    public static List<RecyclerView.ViewHolder> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewRecycle);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound straight from the adapter rather than through layout,
            // so every position can be reached. Passing getItemViewType gives rows of different
            // view types a matching holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    public static List<String> titles(List<RecyclerView.ViewHolder> rows) {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows) {
            // Every row's layout needs a txtTitle TextView; a row without one makes findViewById
            // return null and this line throw.
            names.add(((TextView) row.itemView.findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    /** Gem and army lists show the array names in order; a row opens its guide page, a video row YouTube. */
    @Test
    public void guideListsOpenTheirPagesAndVideos() {
        GuideHomeActivity gem = guides("gem");
        List<RecyclerView.ViewHolder> rows = rows(gem);
        String[] names = gem.getResources().getStringArray(R.array.array_fee_gem_names);
        assertEquals("How to get Free Gems", gem.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList(names), titles(rows));
        // Row 1 must map to the second array name, vkId 102 and the achievements page. The intent
        // also carries htype on, which the page test below shows decides the asset folder.
        rows.get(1).itemView.performClick();
        Intent page = TestSupport.nextStarted();
        assertEquals(GuideDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(102, page.getIntExtra("vkId", 0));
        assertEquals(names[1], page.getStringExtra("vkName"));
        assertEquals("gem_achievements.html", page.getStringExtra("vkFileName"));
        assertEquals("gem", page.getStringExtra("htype"));

        GuideHomeActivity army = guides("army");
        List<RecyclerView.ViewHolder> armyRows = rows(army);
        assertEquals(Arrays.asList(army.getResources().getStringArray(R.array.array_army_names)), titles(armyRows));
        armyRows.get(0).itemView.performClick();
        page = TestSupport.nextStarted();
        assertEquals(101, page.getIntExtra("vkId", 0));
        assertEquals("army_gowipe.html", page.getStringExtra("vkFileName"));
        assertEquals("army", page.getStringExtra("htype"));

        // In the videos list, row 2 starts an ACTION_VIEW intent for a web URL instead of
        // GuideDetailActivity.
        rows(guides("videos")).get(2).itemView.performClick();
        Intent video = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=cgGuideV003", video.getDataString());
    }

    /** With ads in the list, the list's ad refresh timer stops when the screen is destroyed. */
    @Test
    public void adRefreshTimerStopsWithTheScreen() {
        Intent intent = new Intent(TestSupport.app(), GuideHomeActivity.class).putExtra("htype", "gem");
        ActivityController<GuideHomeActivity> screen = Robolectric.buildActivity(GuideHomeActivity.class, intent).setup();
        // The private field is read by reflection, so renaming updateAdsTimer in the activity
        // breaks this test at run time, not at compile time.
        Timer timer = ReflectionHelpers.getField(screen.get(), "updateAdsTimer");
        assertFalse(TestSupport.cancelled(timer));
        // The timer only has to be cancelled once destroy has run; the test does not fix which of
        // the three callbacks cancels it.
        screen.pause().stop().destroy();
        assertTrue(TestSupport.cancelled(timer));
    }

    /** The page the list opens loads its asset from html/, freegem/ or the assets root. */
    @Test
    public void guidePageLoadsTheAssetOfItsFolder() throws Exception {
        // Each case pairs a list's htype with the asset path its first row's page must load: army
        // pages come from html/, gem pages from freegem/, and the xmod page from the assets root.
        String[][] cases = {{"army", "html/army_gowipe.html"}, {"gem", "freegem/gem_obstacles.html"},
                {"xmod", "xmod_about.html"}};
        for (String[] c : cases) {
            rows(guides(c[0])).get(0).itemView.performClick();
            Intent intent = TestSupport.nextStarted();
            // The intent the list started is fed into a real GuideDetailActivity, so the page gets
            // exactly the extras the list put on it.
            GuideDetailActivity page = Robolectric.buildActivity(GuideDetailActivity.class, intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.webView);
            // Robolectric's WebView only records the URL and does not load it, so the asset's
            // presence is checked separately below.
            assertEquals("file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
            assertEquals(intent.getStringExtra("vkName"), page.getSupportActionBar().getTitle().toString());
            InputStream in = page.getAssets().open(c[1]);
            // Reading one byte shows the asset is packaged and not empty. The path is the failure
            // message, so a failing case names its file.
            assertTrue(c[1], in.read() != -1);
            in.close();
        }
    }
}
