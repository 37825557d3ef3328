/*
 * Robolectric tests that drive the gem and XP calculator screens through their widgets and read
 * the result text views. Helpers build GemCalcActivity with an int htype extra, type into
 * EditTexts and move DiscreteSeekBars. Results are asserted right after each change with no
 * waiting, so the screens must react to these changes at once. The menu test pairs each button
 * click with the next intent taken from TestSupport.nextStarted.
 */
package com.melratix.coc.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melratix.coc.guide.gems.GemCalcActivity;
import com.melratix.coc.guide.gems.GemHomeActivity;
import com.melratix.coc.guide.xp.XPActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.melratix.coc.guide.TestSupport.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * htype travels as an int extra, and 0 shows every panel. setup() runs through resume, so the
     * widgets are ready before type or slide is called.
     */
    public static GemCalcActivity calc(int htype) {
        Intent intent = new Intent(TestSupport.app(), GemCalcActivity.class).putExtra("htype", htype);
        return Robolectric.buildActivity(GemCalcActivity.class, intent).setup().get();
    }

    /**
     * The asserts that follow a call rely on the screen recomputing from the new text without any
     * wait.
     */
    public static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Moving the bar also updates the matching text field; for example, progress 10 on seekBarDark
     * makes txtDark read "10".
     */
    public static void slide(Activity activity, int id, int value) {
        ((DiscreteSeekBar) activity.findViewById(id)).setProgress(value);
    }

    /** The six buttons of the gem menu open GemCalcActivity with their htype. */
    @Test
    public void gemMenuButtonsOpenTheCalculatorWithTheirHtype() {
        // The menu gets htype as the String "gem", unlike the int htype it passes on to the
        // calculator.
        Intent start = new Intent(TestSupport.app(), GemHomeActivity.class).putExtra("htype", "gem");
        GemHomeActivity menu = Robolectric.buildActivity(GemHomeActivity.class, start).setup().get();
        assertEquals("Gem Calculator", menu.getSupportActionBar().getTitle().toString());
        int[] buttons = {R.id.btnCalcGoldElixir1, R.id.btnCalcDark1, R.id.btnCalcGemToTime1,
                R.id.btnCalcGemToUSD1, R.id.btnCalcAll1, R.id.btnCalcTimeToGem1};
        // These are index-aligned with buttons; for example, btnCalcAll1 at index 4 maps to 0, the
        // show-all value.
        int[] htypes = {1, 2, 3, 4, 0, 5};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Taking exactly one started intent per click keeps each intent paired with its own
            // button.
            Intent started = TestSupport.nextStarted();
            assertEquals(GemCalcActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(htypes[i], started.getIntExtra("htype", -1));
        }
    }

    /** Typing in a field or moving a seek bar shows each calculator's result; USD has a limit. */
    @Test
    public void gemCalculatorsFollowFieldsAndSeekBars() {
        // htype 0 keeps all five panels visible, so every field and seek bar used below can be
        // reached.
        GemCalcActivity calc = calc(0);
        type(calc, R.id.txtGoldElixir, "550");
        assertEquals("550 G/E = 3 Gems", text(calc, R.id.txtResultGoldElixir));
        slide(calc, R.id.seekBarDark, 10);
        assertEquals("10", text(calc, R.id.txtDark));
        assertEquals("10 DE = 5 Gems", text(calc, R.id.txtResultDark));
        slide(calc, R.id.seekBarGemToTime, 19);
        assertEquals("19 Gems = 59m 59s", text(calc, R.id.txtResultGemToTime));
        slide(calc, R.id.seekBarGemToUSD, 3000);
        assertEquals("3,000 Gems = $24.98 USD", text(calc, R.id.txtResultGemToUSD));
        // 291878501 is one over the limit of 291,878,500. The field shows an error and the USD
        // result keeps the last valid value, 3,000 Gems.
        type(calc, R.id.txtGemToUSD, "291878501");
        EditText usd = (EditText) calc.findViewById(R.id.txtGemToUSD);
        assertEquals("Your number must <= 291,878,500", usd.getError().toString());
        assertEquals("3,000 Gems = $24.98 USD", text(calc, R.id.txtResultGemToUSD));
        slide(calc, R.id.seekBarHour, 1);
        assertEquals("1h = 20 Gems", text(calc, R.id.txtResultTimeToGem));
        // The hour bar still holds 1, so the result combines both inputs into "1d 1h" instead of
        // replacing the hour.
        type(calc, R.id.txtDay, "1");
        assertEquals("1d 1h = 265 Gems", text(calc, R.id.txtResultTimeToGem));
    }

    /** The htype extra shows only its panel; 0 shows all five, an unknown value none. */
    @Test
    public void gemCalculatorShowsThePanelOfItsHtype() {
        int[] panels = {R.id.llGoldElixir, R.id.llDark, R.id.llGemToTime, R.id.llGemToUSD, R.id.llTimeToGem};
        // htype 6 matches no panel, so every panel must be GONE. For htype 3, only p = 2
        // (llGemToTime) gives shown = true.
        for (int htype = 0; htype <= 6; htype++) {
            GemCalcActivity calc = calc(htype);
            for (int p = 0; p < panels.length; p++) {
                boolean shown = htype == 0 || htype == p + 1;
                assertEquals("htype " + htype + " panel " + p, shown ? View.VISIBLE : View.GONE,
                        calc.findViewById(panels[p]).getVisibility());
            }
        }
    }

    /** XP to the next level and total XP to a level, from the fields and the seek bars. */
    @Test
    public void xpCalculatorShowsNextLevelAndTotalXp() {
        Intent start = new Intent(TestSupport.app(), XPActivity.class).putExtra("htype", "wiki");
        XPActivity xp = Robolectric.buildActivity(XPActivity.class, start).setup().get();
        assertEquals("CoC Exp Calculator", xp.getSupportActionBar().getTitle().toString());
        // The level typed in txtLevel1 and the position of seekBar1 feed the same result field: 10
        // gives "500", and sliding to 300 later changes it to "60,000".
        type(xp, R.id.txtLevel1, "10");
        assertEquals("500", text(xp, R.id.txtResult1));
        slide(xp, R.id.seekBar2, 10);
        assertEquals("10", text(xp, R.id.txtLevel2));
        assertEquals("2,250", text(xp, R.id.txtResult2));
        slide(xp, R.id.seekBar1, 300);
        assertEquals("60,000", text(xp, R.id.txtResult1));
    }
}
