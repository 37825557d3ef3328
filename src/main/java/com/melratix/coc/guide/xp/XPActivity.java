/*
 * Screen holding two independent level calculators. Each seek bar writes its value into its
 * EditText, and that field's text watcher reruns its calculation, so dragging and typing both go
 * through the same path. xpCal1 maps a level to a per-level amount and xpCal2 to a cumulative
 * total, both formatted into their result TextViews. Ads load before init wires the views.
 */
package com.melratix.coc.guide.xp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.ads.AdNative;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.Util;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class XPActivity extends CommonActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xp);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);

        startAds();
        init();
        super.setTitleTB("CoC Exp Calculator");
    }

    /**
     * Below 300 the extra term is the product of a positive and a negative factor below 200, so
     * max makes it 0. Example: 10 gives 10*9*25 = 2250; 250 gives 1,556,250 + 225*51*50 =
     * 2,130,000; 300 gives 2,242,500 + 2,272,500 = 4,515,000; 301 uses the second branch, 58500*2
     * + 500*4 + 4,456,000 = 4,575,000.
     */
    void xpCal2() {
        String rsm = "";
        double rs;
        double params = Util.getDoubleFromEditText(txtLevel2);
        if (params <= 300) {
            rs = (params * (params - 1) * 25) + Math.max(0, 225 * (Math.abs(params - 199) * (params - 200)));
        } else {
            rs = (58500 * (params - 299)) + (500 * (Math.pow((params - 299), 2))) + 4456000;
        }

        rsm = Util.getDoubleStringFormat(rs);

        txtResult2.setText(rsm);
    }

    void xpCal1() {
        String rsm = "";
        double rs = 0;
        double params = Util.getDoubleFromEditText(txtLevel1);

        // Examples: 150 gives 150*50 = 7500; 250 gives 9950 + 500*51 = 35,450; 300 gives 59,000 +
        // 1000*1 = 60,000.
        if (params <= 199) {
            rs = params * 50;
        } else if (params >= 200 && params <= 299) {
            rs = 9950 + (500 * (params - 199));
        } else if (params >= 300) {
            rs = 59000 + (1000 * (params - 299));
        }
        rsm = Util.getDoubleStringFormat(rs);
        txtResult1.setText(rsm);
    }

    DiscreteSeekBar seekBar1;
    DiscreteSeekBar seekBar2;
    EditText txtLevel1;
    EditText txtLevel2;
    TextView txtResult1;
    TextView txtResult2;

    void init() {
        txtLevel1 = (EditText) findViewById(R.id.txtLevel1);
        txtLevel2 = (EditText) findViewById(R.id.txtLevel2);
        txtResult1 = (TextView) findViewById(R.id.txtResult1);
        txtResult2 = (TextView) findViewById(R.id.txtResult2);
        seekBar1 = (DiscreteSeekBar) findViewById(R.id.seekBar1);
        seekBar2 = (DiscreteSeekBar) findViewById(R.id.seekBar2);

        // setText triggers txtLevel1's TextWatcher, which calls xpCal1, so the seek bar needs no
        // direct calculation call.
        seekBar1.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtLevel1.setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        seekBar2.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                txtLevel2.setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        txtLevel1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field leaves the last result on screen.
                if (s.length() != 0)
                    xpCal1();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtLevel2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    xpCal2();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Keys.checkPromote always runs; the banner (added into mainlayout) and the native ad (into
     * neAdview1) load only when Keys.checkIsAds returns true.
     */
    void startAds() {
        Keys.checkPromote(this);
        if (Keys.checkIsAds(this)) {
            LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
            AdBaner.addGoogleAd(getString(R.string.ad_banner_id), mainlayout);
            AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_2), R.id.neAdview1);

        }
    }

}
