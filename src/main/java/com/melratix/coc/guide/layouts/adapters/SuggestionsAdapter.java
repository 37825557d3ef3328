/*
 * Shows search suggestions from a Cursor as blue text rows. newView inflates the platform
 * simple_list_item_1 layout, whose root is a TextView, and bindView relies on that when it casts.
 * bindView reads SUGGEST_COLUMN_TEXT_1 from the cursor's current row. Flags 0 registers no content
 * observer and no automatic requery.
 */
package com.melratix.coc.guide.layouts.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratix.coc.guide.common.Keys;

public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        try {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        // Reached only after a caught error, so the list receives null for this row.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            TextView tv = (TextView) view;
            // getColumnIndex gives -1 when the cursor lacks this column, and any exception that
            // follows is reported rather than thrown.
            final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            final String text = cursor.getString(textIndex);
            tv.setText(text);
            tv.setTextColor(Color.BLUE);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

}
