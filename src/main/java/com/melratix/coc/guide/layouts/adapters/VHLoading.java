/*
 * Holds the ProgressWheel of an item_loading row so that PhotoListRecycleAdapter can make it
 * visible when it binds a null loading entry.
 */
package com.melratix.coc.guide.layouts.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melratix.coc.guide.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class VHLoading extends RecyclerView.ViewHolder {
    public ProgressWheel progressBar;

    public VHLoading(View view) {
        super(view);
        progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
    }
}
