/*
 * Checks the app's calculator, storage-path and guide rules in two nested suites: Formulas calls
 * the static conversions in Util directly and needs no Android, while OnDevice builds real screens
 * under Robolectric. Most checks are tables of input and expected output, with the input in each
 * assertion message so a failing row names itself. The storage tests first grant write permission
 * through ctx(), then read back what HelperPath saved in SharedPreferencesUtil. The guide test
 * uses GuideTest helpers to build the list and TestSupport.nextStarted to see which page a tapped
 * row opens.
 */
package com.melratix.coc.guide.gems;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.melratix.coc.guide.CalculatorTest;
import com.melratix.coc.guide.GuideTest;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.TestSupport;
import com.melratix.coc.guide.common.HelperPath;
import com.melratix.coc.guide.common.SharedPreferencesUtil;
import com.melratix.coc.guide.common.Util;
import com.melratix.coc.guide.guidehtml.GuideDetailActivity;
import com.melratix.coc.guide.guidehtml.GuideHomeActivity;
import com.melratix.coc.guide.layouts.DownloadDoneActivity;
import com.melratix.coc.guide.xp.XPActivity;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enclosed runs each static nested class as its own suite, so Formulas runs under the plain JUnit
 * runner and OnDevice under its own Robolectric runner.
 */
@RunWith(Enclosed.class)
public class RulesTest {

    /** Util's formulas: plain JUnit, no Android needed. */
    public static class Formulas {

        /** Gold/elixir: 0, up to 100, interpolation, last loop breakpoint, storage max, more than one storage. */
        @Test
        public void resourceToGemsAtItsBreakpoints() {
            // Each pair is {gold, gems}: negative and zero give 0, and 550 lies halfway between
            // 100 (1 gem) and 1000 (5 gems), so 1 + 0.5 × 4 = 3. 8,001,000 is one full storage at
            // 2467 gems; 16,002,000 is two of them; 20,002,500 adds a 4,000,500 remainder worth
            // 1400.
            double[][] cases = {{-5, 0}, {0, 0}, {100, 1}, {550, 3}, {1000, 5}, {1000000, 600},
                    {8001000, 2467}, {16002000, 2 * 2467}, {20002500, 1400 + 2 * 2467}};
            for (double[] c : cases) {
                assertEquals("gold " + c[0], c[1], Util.doCalcResourceToGems(c[0]), 0);
            }
        }

        /** Dark elixir: the final segment runs on from 100,000 to the 200,000 storage, then storages add up. */
        @Test
        public void darkElixirToGemsAtItsBreakpoints() {
            // 250,000 is one full 200,000 storage (5667 gems) plus a 50,000 remainder priced at
            // 1667.
            double[][] cases = {{0, 0}, {1, 1}, {5.5, 3}, {10, 5}, {10000, 600}, {100000, 3000},
                    {200000, 5667}, {250000, 1667 + 5667}};
            for (double[] c : cases) {
                assertEquals("dark " + c[0], c[1], Util.doCalcDarkElixirToGems(c[0]), 0);
            }
        }

        /** Time to gems: 246 s still 1 gem, the hour/day/week breakpoints, past a week the last segment. */
        @Test
        public void timeToGemsAtItsBreakpoints() {
            // The 246/247 pair pins the first step: 246 seconds still costs 1 gem and one second
            // more costs 2. 1,209,600 is two weeks and lands in the last segment.
            double[][] cases = {{0, 0}, {246, 1}, {247, 2}, {3599, 19}, {3600, 20}, {86400, 260},
                    {604800, 1000}, {1209600, 1863}};
            for (double[] c : cases) {
                assertEquals("seconds " + c[0], c[1], Util.doCalcTimeToGems(c[0]), 0);
            }
        }

        /** Gems to time at the breakpoints where it is the inverse its comment names, and the text form. */
        @Test
        public void gemsToTimeIsTheLongestTimeTheGemsCover() {
            assertEquals(0, Util.doCalcGemsToTime(0), 0);
            // A negative gem count gives 246 seconds, the same as one gem, while 0 gives 0.
            assertEquals(246, Util.doCalcGemsToTime(-5), 0);
            double[] gems = {1, 19, 20, 259, 999};
            for (double g : gems) {
                double seconds = Util.doCalcGemsToTime(g);
                // Both assertions together show that the returned seconds are the longest time g
                // gems pay for: that time costs g gems, and one second more costs g + 1.
                assertEquals("gems " + g, g, Util.doCalcTimeToGems(seconds), 0);
                assertEquals("gems " + g, g + 1, Util.doCalcTimeToGems(seconds + 1), 0);
            }
            assertEquals("0s", Util.doCalcGemsToTimeString(0));
            // One gem covers 246 seconds, which the string form writes as 4 minutes and 6 seconds.
            assertEquals("4m 6s", Util.doCalcGemsToTimeString(1));
            assertEquals("59m 59s", Util.doCalcGemsToTimeString(19));
            assertEquals("6d 23h 59m 59s", Util.doCalcGemsToTimeString(999));
        }

        /** Gems to USD: greedy packs, repeated 500 packs up to 1,000 gems. */
        @Test
        public void gemsToCashTakesPacksGreedily() {
            // 1000 gems cost two of the 4.99 packs (9.98), but 1001 goes to the 9.99 price. 28,000
            // is exactly twice the 14,000 price of 99.99.
            double[][] cases = {{-1, 0}, {0, 0}, {1, 4.99}, {500, 4.99}, {1000, 9.98}, {1001, 9.99},
                    {3000, 24.98}, {14000, 99.99}, {28000, 199.98}};
            for (double[] c : cases) {
                // The 1e-9 tolerance absorbs binary rounding in sums such as 4.99 + 4.99.
                assertEquals("gems " + c[0], c[1], Util.doCalcGemToCash(c[0]), 1e-9);
            }
        }

        /** Time strings: all four units, and the trimmed form without leading/trailing zero units. */
        @Test
        public void timeStringsAndTrimming() {
            assertEquals("1d 1h 1m 1s", Util.getTimeString(90061));
            assertEquals("0d 0h 0m 0s", Util.getTimeString(0));
            // Trimming drops leading and trailing zero units but keeps inner ones: 882,000 s is 10
            // days (864,000) plus 18,000 s, which is 5 hours, giving "10d 5h"; 3661 keeps all
            // three of hours, minutes and seconds.
            String[][] trims = {{"0", "0s"}, {"59", "59s"}, {"300", "5m"}, {"3600", "1h"}, {"3661", "1h 1m 1s"},
                    {"86400", "1d"}, {"90061", "1d 1h 1m 1s"}, {"36000", "10h"},
                    {"864000", "10d"}, {"882000", "10d 5h"}};
            for (String[] t : trims) {
                assertEquals(t[1], Util.getTimeStringTrim(Double.parseDouble(t[0])));
            }
        }
    }

    /** Rules that need Android: calculator screens, storage paths, guide codes. */
    @RunWith(RobolectricTestRunner.class)
    public static class OnDevice {

        /** XP: both branches at 199/200/299/300 agree with total(level+1) - total(level); the gaps show 0. */
        @Test
        public void xpFormulasAtTheirBreakpoints() {
            XPActivity xp = Robolectric.buildActivity(XPActivity.class).setup().get();
            // Each row is {level, txtResult1, txtResult2}, with the same level typed in both
            // fields. txtResult1 equals the difference between consecutive txtResult2 values, for
            // example 4,575,000 − 4,515,000 = 60,000 at level 300 and 995,000 − 985,050 = 9,950 at
            // level 199.
            String[][] cases = {{"199", "9,950", "985,050"}, {"200", "10,450", "995,000"},
                    {"299", "59,950", "4,455,050"}, {"300", "60,000", "4,515,000"}, {"301", "61,000", "4,575,000"}};
            for (String[] c : cases) {
                CalculatorTest.type(xp, R.id.txtLevel1, c[0]);
                CalculatorTest.type(xp, R.id.txtLevel2, c[0]);
                assertEquals(c[1], TestSupport.text(xp, R.id.txtResult1));
                assertEquals(c[2], TestSupport.text(xp, R.id.txtResult2));
            }
            // Half levels just past each breakpoint must show 0 rather than a value computed from
            // either branch.
            for (String gap : new String[]{"199.5", "299.5"}) {
                CalculatorTest.type(xp, R.id.txtLevel1, gap);
                assertEquals(gap, "0", TestSupport.text(xp, R.id.txtResult1));
            }
        }

        /** getMsg per type: N/A for -1, USD with two decimals, time strings; the USD limit itself passes. */
        @Test
        public void calculatorMessagesAndUsdLimit() {
            GemCalcActivity calc = CalculatorTest.calc(4);
            // The third argument picks the message type; a result of -1 prints N/A instead of a
            // number.
            assertEquals("5 G/E = N/A Gems", calc.getMsg(5, -1, 1));
            assertEquals("1,234,568 DE = 7 Gems", calc.getMsg(1234567.5, 7, 2));
            assertEquals("19 Gems = 59m 59s", calc.getMsg(19, -1, 3));
            assertEquals("5 Gems = $N/A USD", calc.getMsg(5, -1, 4));
            assertEquals("1,200 Gems = $12.30 USD", calc.getMsg(1200, 12.3, 4));
            assertEquals("1h 1m = 20 Gems", calc.getMsg(3660, 20, 5));
            // A type outside the known ones prints the grouped amount and N/A with no unit.
            assertEquals("3,660 = N/A", calc.getMsg(3660, -1, 9));
            // Typing the largest amount the USD field must accept checks that the limit itself is
            // inclusive: there is no error, and the grouped price shows in the result field.
            CalculatorTest.type(calc, R.id.txtGemToUSD, "291878500");
            assertNull(((EditText) calc.findViewById(R.id.txtGemToUSD)).getError());
            assertEquals("291,878,500 Gems = $2,084,641.51 USD", TestSupport.text(calc, R.id.txtResultGemToUSD));
        }

        /**
         * Grants WRITE_EXTERNAL_STORAGE before returning, so HelperPath may create folders under
         * external storage.
         */
        static Context ctx() {
            Context ctx = TestSupport.app();
            TestSupport.grantStorage();
            return ctx;
        }

        /** getFilePath: no saved path finds one and saves it; a saved folder is reused; a stale one is replaced. */
        @Test
        public void storagePathIsSavedReusedAndReplacedWhenStale() {
            Context ctx = ctx();
            String first = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "CoC_Maps").getAbsolutePath();
            // With nothing saved, the path resolves to CoC_Maps under the public Pictures folder,
            // and that folder is created and saved.
            assertEquals(first, HelperPath.getFilePath("CoC_Maps", ctx, true));
            assertEquals(first, SharedPreferencesUtil.getPathImg(ctx));
            assertTrue(new File(first).isDirectory());

            File mine = new File(ctx.getFilesDir(), "mine");
            assertTrue(mine.mkdir());
            SharedPreferencesUtil.savePathImg(ctx, mine.getAbsolutePath());
            assertEquals(mine.getAbsolutePath(), HelperPath.getFilePath("CoC_Maps", ctx, true));
            // With the third argument false, the saved path is ignored and the default folder is
            // returned.
            assertEquals(first, HelperPath.getFilePath("CoC_Maps", ctx, false));

            // This folder was never created, so the saved path is stale and must be replaced by
            // the default and saved again.
            String stale = new File(ctx.getFilesDir(), "card-gone/CoC_Maps").getAbsolutePath();
            SharedPreferencesUtil.savePathImg(ctx, stale);
            assertEquals(first, HelperPath.getFilePath("CoC_Maps", ctx, true));
            assertEquals(first, SharedPreferencesUtil.getPathImg(ctx));
        }

        /** findBestSdCardPath skips every path marked bad, saves the one it finds; null marks nothing. */
        @Test
        public void badPathsAreSkippedByFindBestSdCardPath() {
            Context ctx = ctx();
            String first = HelperPath.getFilePath("CoC_Maps", ctx, false);
            // Passing the current folder marks it bad and returns a different CoC_Maps folder,
            // which becomes the saved path.
            String second = HelperPath.findBestSdCardPath(ctx, first);
            assertFalse(first.equals(second));
            assertTrue(second.endsWith(File.separator + "CoC_Maps") && new File(second).isDirectory());
            assertEquals(second, SharedPreferencesUtil.getPathImg(ctx));
            // After one call, the bad list holds exactly the path that was passed in.
            assertEquals(Arrays.asList(first), HelperPath.getBadPaths(ctx));

            String third = HelperPath.findBestSdCardPath(ctx, second);
            assertFalse(third.equals(first) || third.equals(second));
            assertTrue(HelperPath.getBadPaths(ctx).containsAll(Arrays.asList(first, second)));

            // Passing null adds no entry, so the bad list stays at two paths.
            assertEquals(first, HelperPath.findBestSdCardPath(ctx, null));
            assertEquals(2, HelperPath.getBadPaths(ctx).size());
        }

        /** DownloadDoneActivity without a path closes at once. */
        @Test
        public void downloadDoneWithoutPathCloses() {
            assertTrue(Robolectric.buildActivity(DownloadDoneActivity.class).setup().get().isFinishing());
        }

        /** Guides: codes 101.., name i pairs with file i (+".html"), videos keep raw links, htype picks arrays and title. */
        @Test
        public void guideRowsPairNamesWithFilesByHtype() {
            // Rows pair {htype extra, expected action-bar title}; arrays holds the matching name
            // and file string arrays for each case, in the same order.
            String[][] cases = {{"xmod", "xMod CoC"}, {"videos", "CoC Video"}, {"tactics", "Army Compositions"}};
            int[][] arrays = {{R.array.array_xmod_names, R.array.array_xmod_files},
                    {R.array.array_video_names, R.array.array_video_files},
                    {R.array.array_army_names, R.array.array_army_files}};
            for (int k = 0; k < cases.length; k++) {
                GuideHomeActivity home = GuideTest.guides(cases[k][0]);
                assertEquals(cases[k][1], home.getSupportActionBar().getTitle().toString());
                String[] names = home.getResources().getStringArray(arrays[k][0]);
                String[] files = home.getResources().getStringArray(arrays[k][1]);
                List<RecyclerView.ViewHolder> rows = GuideTest.rows(home);
                assertEquals(Arrays.asList(names), GuideTest.titles(rows));
                for (int i = 0; i < rows.size(); i++) {
                    RecyclerView.ViewHolder row = rows.get(i);
                    Button button = (Button) row.itemView.findViewById(R.id.button);
                    // Button tags start at 101 and follow row order.
                    assertEquals(101 + i, button.getTag());
                    // Case 1 is the videos guide, whose rows show a play button instead of opening
                    // an HTML page, so only the other cases are clicked.
                    if (k == 1) {
                        assertEquals("Play Video", button.getText().toString());
                    } else {
                        row.itemView.performClick();
                        Intent page = TestSupport.nextStarted();
                        assertEquals(files[i] + ".html", page.getStringExtra("vkFileName"));
                        assertEquals(names[i], page.getStringExtra("vkName"));
                    }
                }
            }
            // Built with only the htype, name and file extras; the page's WebView must end up with
            // no loaded URL.
            Intent noId = new Intent(TestSupport.app(), GuideDetailActivity.class).putExtra("htype", "army")
                    .putExtra("vkName", "x").putExtra("vkFileName", "army_goho.html");
            GuideDetailActivity page = Robolectric.buildActivity(GuideDetailActivity.class, noId).setup().get();
            assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
