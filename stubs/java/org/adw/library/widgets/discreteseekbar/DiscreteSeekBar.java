// Stand-in for the org.adw.library.widgets.discreteseekbar library (not served by any reachable
// registry): a seek bar with a min..max integer range that reports every value change, written
// from the callers (GemCalcActivity, XPActivity). It wraps a plain android.widget.SeekBar.
// Layout attributes read by name: dsb_min, dsb_max, dsb_value (defaults 0, 100, min).
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class DiscreteSeekBar extends FrameLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar bar;
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean syncing;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int v = Integer.MIN_VALUE;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = attrs.getAttributeIntValue(i, min);
                } else if ("dsb_max".equals(name)) {
                    max = attrs.getAttributeIntValue(i, max);
                } else if ("dsb_value".equals(name)) {
                    v = attrs.getAttributeIntValue(i, 0);
                }
            }
        }
        if (max < min) {
            max = min;
        }
        value = clamp(v == Integer.MIN_VALUE ? min : v);

        bar = new SeekBar(context);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        syncBar();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!syncing) {
                    setValue(min + progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return value;
    }

    /** Sets the lower bound; max is raised to it if lower, the value is clamped. */
    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        syncBar();
        setValue(value, false);
    }

    /** Sets the upper bound; min is lowered to it if higher, the value is clamped. */
    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        syncBar();
        setValue(value, false);
    }

    /** Sets the value (clamped to min..max); a change is reported with fromUser false. */
    public void setProgress(int progress) {
        setValue(progress, false);
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    private void setValue(int v, boolean fromUser) {
        v = clamp(v);
        boolean changed = v != value;
        value = v;
        syncBar();
        if (changed && listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    private void syncBar() {
        if (bar == null) {
            return;
        }
        syncing = true;
        bar.setMax(max - min);
        bar.setProgress(value - min);
        syncing = false;
    }
}
