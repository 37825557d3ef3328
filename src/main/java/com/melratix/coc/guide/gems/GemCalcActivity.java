/*
 * Converts between gems and gold/elixir, dark elixir, playing time and US dollars, showing all
 * five converter panels or just one. The panel choice comes from the integer extra "htype" on the
 * launching intent, defaulting to all panels when the extra is absent. Each panel pairs a seek bar
 * with an EditText. Moving the bar writes its value into the text field, and the field's
 * TextWatcher runs the matching calc method. That method parses the input, converts it through
 * Util, formats it with getMsg and writes the sentence into the panel's result TextView. htype
 * must be read before initView runs, because initView uses it to pick panels and native ad slots.
 */
package com.melratix.coc.guide.gems;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.ads.AdNative;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.Util;

import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class GemCalcActivity extends CommonActivity {
    /**
     * Native ad unit id read from resources in onCreate. It is set before initView, which already
     * passes it to AdNative.refreshAd in single-panel mode.
     */
    String adId;
    EditText txtDark, txtGemToTime, txtGoldElixir, txtGemToUSD,
            txtDay, txtHour, txtMinutes, txtSeconds;
    LinearLayout llGoldElixir, llDark, llGemToTime, llGemToUSD, llTimeToGem;
    /**
     * Which converter(s) to show; onCreate overwrites this from the intent before any view setup
     * reads it.
     */
    int htype = Util.TYPE_GEM_ALL;
    TextView txtResultGoldElixir, txtResultDark, txtResultGemToTime, txtResultGemToUSD, txtResultTimeToGem;
    DiscreteSeekBar seekBarGoldElixir, seekBarDark, seekBarGemToTime, seekBarGemToUSD, seekBarDay, seekBarHour, seekBarMinutes, seekBarSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated first so the toolbar lookup below and every findViewById in
        // initView and startAds find their views.
        setContentView(R.layout.activity_gem_calc);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // Must precede initView, since initView decides panel visibility and the native ad slot
        // from this value.
        htype = getIntent().getIntExtra("htype", Util.TYPE_GEM_ALL);
        adId = getString(R.string.ad_id_na_2);
        initView();
        // Runs after initView, so in single-panel mode that panel's native ad has already been
        // requested and this only adds the banner.
        startAds();
        super.setTitleTB("CoC Gem Calculator");
    }

    /**
     * Calls Keys.checkPromote unconditionally, then places ads only when Keys.checkIsAds returns
     * true.
     */
    void startAds() {
        Keys.checkPromote(this);
        if (Keys.checkIsAds(this)) {
            LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
            // A single-panel screen gets a banner appended to mainlayout; the all-panels screen
            // instead fills the native ad slot inside the dark elixir panel.
            if (htype != Util.TYPE_GEM_ALL) {
                AdBaner.addGoogleAd(getString(R.string.ad_banner_id), mainlayout);
            } else {
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewDark);
            }
        }
    }

    /**
     * True shows all five panels and false hides them.
     */
    void showAllCons(boolean isShow) {
        int show = isShow ? View.VISIBLE : View.GONE;
        llGoldElixir.setVisibility(show);
        llDark.setVisibility(show);
        llGemToTime.setVisibility(show);
        llGemToUSD.setVisibility(show);
        llTimeToGem.setVisibility(show);
    }

    /**
     * Looks up the five panels and sets their visibility from htype, then finds every input, seek
     * bar and result view. It wires each seek bar to its text field and each text field to its
     * panel's calc method, so all recalculation flows through the TextWatchers.
     */
    void initView() {
        llGoldElixir = (LinearLayout) findViewById(R.id.llGoldElixir);
        llDark = (LinearLayout) findViewById(R.id.llDark);
        llGemToTime = (LinearLayout) findViewById(R.id.llGemToTime);
        llGemToUSD = (LinearLayout) findViewById(R.id.llGemToUSD);
        llTimeToGem = (LinearLayout) findViewById(R.id.llTimeToGem);

        // In all-panels mode every panel is shown and no native ad is requested here; otherwise
        // all are hidden and only the panel whose type equals htype is revealed with its own ad
        // slot. An htype matching none of the five leaves every panel hidden.
        if (htype == Util.TYPE_GEM_ALL) {
            showAllCons(true);
        } else {
            showAllCons(false);
            if (htype == Util.TYPE_CE_TO_GEM) {
                llGoldElixir.setVisibility(View.VISIBLE);
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewGE);
            }
            if (htype == Util.TYPE_DE_TO_GEM) {
                llDark.setVisibility(View.VISIBLE);
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewDark);
            }
            if (htype == Util.TYPE_GEM_TO_USD) {
                llGemToUSD.setVisibility(View.VISIBLE);
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewGemToUSD);
            }
            if (htype == Util.TYPE_GEM_TO_TIME) {
                llGemToTime.setVisibility(View.VISIBLE);
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewGemToTime);
            }
            if (htype == Util.TYPE_TIME_TO_GEM) {
                llTimeToGem.setVisibility(View.VISIBLE);
                AdNative.refreshAd(true, true, GemCalcActivity.this, adId, R.id.neAdviewTimeToGem);
            }
        }

        txtGoldElixir = (EditText) findViewById(R.id.txtGoldElixir);
        seekBarGoldElixir = (DiscreteSeekBar) findViewById(R.id.seekBarGoldElixir);

        txtDark = (EditText) findViewById(R.id.txtDark);
        seekBarDark = (DiscreteSeekBar) findViewById(R.id.seekBarDark);

        txtGemToTime = (EditText) findViewById(R.id.txtGemToTime);

        seekBarGemToUSD = (DiscreteSeekBar) findViewById(R.id.seekBarGemToUSD);

        txtGemToUSD = (EditText) findViewById(R.id.txtGemToUSD);
        seekBarGemToTime = (DiscreteSeekBar) findViewById(R.id.seekBarGemToTime);


        txtResultDark = (TextView) findViewById(R.id.txtResultDark);
        txtResultGemToTime = (TextView) findViewById(R.id.txtResultGemToTime);
        txtResultGemToUSD = (TextView) findViewById(R.id.txtResultGemToUSD);
        txtResultGoldElixir = (TextView) findViewById(R.id.txtResultGoldElixir);
        txtResultTimeToGem = (TextView) findViewById(R.id.txtResultTimeToGem);


        // The time-to-gem panel has four input pairs; an edit to any one of them recomputes the
        // whole duration from all four fields.
        txtDay = (EditText) findViewById(R.id.txtDay);
        txtHour = (EditText) findViewById(R.id.txtHour);
        txtMinutes = (EditText) findViewById(R.id.txtMinutes);
        txtSeconds = (EditText) findViewById(R.id.txtSeconds);
        seekBarDay = (DiscreteSeekBar) findViewById(R.id.seekBarDay);
        seekBarHour = (DiscreteSeekBar) findViewById(R.id.seekBarHour);
        seekBarMinutes = (DiscreteSeekBar) findViewById(R.id.seekBarMinutes);
        seekBarSeconds = (DiscreteSeekBar) findViewById(R.id.seekBarSeconds);

        // Fires on every edit. Empty text is skipped, so clearing the field keeps the last result
        // on screen instead of recomputing from nothing.
        txtDark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    caclDtoG();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Writes the bar value as text regardless of fromUser; because setText triggers the
        // field's TextWatcher, dragging the bar recomputes through the same path as typing.
        seekBarDark.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtDark.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Day, hour, minute and second watchers all call calcTtoG, which rereads all four fields
        // rather than only the one that changed.
        txtDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    calcTtoG();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Dragging the day bar to 2 sets the text "2", whose watcher then recomputes the total
        // duration.
        seekBarDay.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtDay.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        txtHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    calcTtoG();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarHour.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtHour.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        txtMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    calcTtoG();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarMinutes.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtMinutes.setText(value + "");

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        txtSeconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    calcTtoG();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarSeconds.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtSeconds.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Gem-to-time input; any non-empty text triggers caclGtoT.
        txtGemToTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    caclGtoT();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarGemToTime.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtGemToTime.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Gem-to-USD input; caclGtoU may reject the value instead of showing a result.
        txtGemToUSD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    caclGtoU();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarGemToUSD.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtGemToUSD.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Gold/elixir input; its result is written to txtResultGoldElixir by caclGE.
        txtGoldElixir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    caclGE();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBarGoldElixir.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtGoldElixir.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    /**
     * Parses the dark elixir text with Util.getDouble, converts it to gems and shows the formatted
     * sentence in the dark panel's result.
     */
    void caclDtoG() {
        double params = Util.getDouble(txtDark.getText().toString());
        double rs = Util.doCalcDarkElixirToGems(params);
        String msg = getMsg(params, rs, Util.TYPE_DE_TO_GEM);
        txtResultDark.setText(msg);
    }

    /**
     * Builds the input as a total number of seconds from the four time fields, converts it to
     * gems, and lets getMsg render the seconds back as a time string.
     */
    void calcTtoG() {

        double params = getDHMSToDouble();
        double rs = Util.doCalcTimeToGems(params);

        String msg = getMsg(params, rs, Util.TYPE_TIME_TO_GEM);
        txtResultTimeToGem.setText(msg);
    }

    /**
     * Parses the gem count; the displayed time text is produced inside getMsg from the input
     * itself, not from rs.
     */
    void caclGtoT() {

        double params = Util.getDouble(txtGemToTime.getText().toString());
        double rs = Util.doCalcGemsToTime(params);
        String msg = getMsg(params, rs, Util.TYPE_GEM_TO_TIME);
        txtResultGemToTime.setText(msg);
    }

    void caclGtoU() {

        double params = Util.getDouble(txtGemToUSD.getText().toString());
        // Values above 291,878,500 only set an error on the field and leave the previous result
        // text unchanged. For example, 300,000,000 is rejected, while exactly 291,878,500 is
        // converted.
        if (params > 291878500) {
            txtGemToUSD.setError("Your number must <= 291,878,500");
        } else {
            double rs = Util.doCalcGemToCash(params);
            String msg = getMsg(params, rs, Util.TYPE_GEM_TO_USD);
            txtResultGemToUSD.setText(msg);
        }


    }

    /**
     * Parses the gold/elixir amount, converts it to gems and writes the sentence to the
     * gold/elixir result view.
     */
    void caclGE() {
        double params = Util.getDouble(txtGoldElixir.getText().toString());
        double rs = Util.doCalcResourceToGems(params);
        String msg = getMsg(params, rs, Util.TYPE_CE_TO_GEM);
        txtResultGoldElixir.setText(msg);
    }

    /**
     * Formats both numbers with grouping and no decimals, then replaces the generic "p = r"
     * template with the one for typeId. For example, with params 1500, rs 20 and TYPE_DE_TO_GEM it
     * returns "1,500 DE = 20 Gems". Grouping and rounding follow the default locale and Formatter
     * rules, so 20.4 shows as "20".
     */
    String getMsg(double params, double rs, int typeId) {
        String p = String.format("%1$,.0f", params);
        String r = String.format("%1$,.0f", rs);
        // A result of exactly -1 is shown as "N/A" instead of a number.
        if (rs == -1) {
            r = "N/A";
        }
        String msg = String.format("%s = %s", p, r);
        if (typeId == Util.TYPE_CE_TO_GEM) {
            msg = String.format("%s G/E = %s Gems", p, r);
        }
        if (typeId == Util.TYPE_DE_TO_GEM) {
            msg = String.format("%s DE = %s Gems", p, r);
        }
        if (typeId == Util.TYPE_GEM_TO_USD) {
            // Two decimals only for a non-negative result, so a -1 keeps its "N/A"; for example,
            // 4.5 becomes "4.50" and the message reads "… Gems = $4.50 USD".
            if (rs >= 0) {
                r = String.format("%1$,.2f", rs);
            }
            msg = String.format("%s Gems = $%s USD", p, r);
        }
        if (typeId == Util.TYPE_GEM_TO_TIME) {
            // The right side is rebuilt from params through Util, which discards both rs and any
            // "N/A" set above.
            r = Util.doCalcGemsToTimeString(params);
            msg = String.format("%s Gems = %s", p, r);
        }
        if (typeId == Util.TYPE_TIME_TO_GEM) {
            // params here is a seconds total from getDHMSToDouble, so the left side shows a time
            // string instead of a plain number.
            p = Util.getTimeStringTrim(params);
            msg = String.format("%s = %s Gems", p, r);
        }
        return msg;
    }


    /**
     * Each field is read as a double and cast to long, which drops any fraction, then everything
     * is summed as seconds. For example, 1 day, 2 hours, 3 minutes and 4 seconds gives 86400 +
     * 7200 + 180 + 4 = 93784.
     */
    double getDHMSToDouble() {
        long d = (long) Util.getDoubleFromEditText(txtDay);
        long h = (long) Util.getDoubleFromEditText(txtHour);
        long m = (long) Util.getDoubleFromEditText(txtMinutes);
        long s = (long) Util.getDoubleFromEditText(txtSeconds);
        return TimeUnit.DAYS.toSeconds(d) + TimeUnit.HOURS.toSeconds(h) + TimeUnit.MINUTES.toSeconds(m) + s;
    }

    /**
     * Adds no menu items of its own; it only delegates to CommonActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * No item is handled here; all selections go to CommonActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }
}
