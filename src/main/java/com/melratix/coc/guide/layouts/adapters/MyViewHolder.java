/*
 * Holds the text, image, card and stats views of one inflated photo row, looked up once by id, so
 * the adapters in this package can fill them on each bind without searching the row again. The
 * fields are package-private, and the adapters read them directly.
 */
package com.melratix.coc.guide.layouts.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melratix.coc.guide.R;

public class MyViewHolder extends RecyclerView.ViewHolder{
    TextView txtName, txtDes, txtDownloadCount, txtViewCount, txtVoteCount;
    ImageView image, imgPlay;
    CardView cardView;

    /**
     * Kept as a plain View because SimilarRecycleAdapter only switches its visibility. Any id
     * absent from the inflated layout leaves its field null.
     */
    View relative_layout_stats;

    public MyViewHolder(View row) {
        super(row);
        this.txtName = (TextView)row.findViewById(R.id.txtName);
        this.txtDes = (TextView)row.findViewById(R.id.txtDes);
        this.txtVoteCount = (TextView)row.findViewById(R.id.txtVoteCount);
        this.txtViewCount = (TextView)row.findViewById(R.id.txtViewCount);
        this.txtDownloadCount = (TextView)row.findViewById(R.id.txtDownloadCount);
        this.image= (ImageView)row.findViewById(R.id.image);
        this.imgPlay= (ImageView)row.findViewById(R.id.imgPlay);
        cardView = (CardView) row.findViewById(R.id.cardView);
        relative_layout_stats = row.findViewById(R.id.relative_layout_stats);
    }
}
