package com.melratix.coc.guide.common;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.layouts.DetailActivity;
import com.melratix.coc.guide.layouts.adapters.SuggestionsAdapter;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.PhotoParser;

import java.util.List;
import java.util.Locale;

/**
 * Base of every screen. Screens set their content view before calling onCreate here, so the
 * toolbar (R.id.toolbar) can be installed as the action bar. It also owns the shared options menu
 * (R.menu.menu_common, every item hidden until a screen shows it) and the photo search.
 */
public class CommonActivity extends AppCompatActivity {

    static final String COLUMN_ALBUM_ID = "albumId";

    Toolbar toolbar;
    Menu menu;
    /**
     * Visibility asked for each menu item id, kept so it holds when the menu is (re)created.
     */
    SparseBooleanArray menuItemsShown = new SparseBooleanArray();

    int catTypeIdSearch = 0;
    /**
     * Names for the search, fetched once per catTypeIdSearch.
     */
    List<Photo> listSearch;
    boolean isLoadingSearch = false;
    SearchView searchView;
    SuggestionsAdapter suggestionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Sets the title of the screen and its action bar.
     */
    public void setTitleTB(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void hideTBar() {
        Toolbar tb = getToolbar();
        if (tb != null) {
            tb.setVisibility(View.GONE);
        }
    }

    public void showTBar() {
        Toolbar tb = getToolbar();
        if (tb != null) {
            tb.setVisibility(View.VISIBLE);
        }
    }

    Toolbar getToolbar() {
        if (toolbar == null) {
            View view = findViewById(R.id.toolbar);
            if (view instanceof Toolbar) {
                toolbar = (Toolbar) view;
            }
        }
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        this.menu = menu;
        for (int i = 0; i < menuItemsShown.size(); i++) {
            applyMenuItem(menuItemsShown.keyAt(i), menuItemsShown.valueAt(i));
        }
        initSearch(menu.findItem(R.id.action_search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides an item of the shared menu. Before the menu exists the wish is kept and
     * applied when it is created.
     */
    public void showMenuItem(int id, boolean show) {
        menuItemsShown.put(id, show);
        applyMenuItem(id, show);
    }

    void applyMenuItem(int id, boolean show) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(show);
        }
        // a shown search item gets its names ready before the user types
        if (id == R.id.action_search && show) {
            loadSearchList();
        }
    }

    /**
     * The category type whose photos the search looks through.
     */
    public void setCatTypeIdSearch(int catTypeId) {
        if (catTypeId != catTypeIdSearch) {
            listSearch = null;
        }
        catTypeIdSearch = catTypeId;
    }

    void initSearch(MenuItem item) {
        if (item == null || !(item.getActionView() instanceof SearchView)) {
            return;
        }
        searchView = (SearchView) item.getActionView();
        suggestionsAdapter = new SuggestionsAdapter(this, null);
        // the text box's own filtering (on its filter thread) builds the rows for its text too
        suggestionsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return buildSuggestions(listSearch, constraint == null ? null : constraint.toString());
            }
        });
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        // suggestions from the first typed letter
        AutoCompleteTextView textView = findAutoComplete(searchView);
        if (textView != null) {
            textView.setThreshold(1);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listSearch == null) {
                    loadSearchList();
                } else {
                    showSuggestions(listSearch, newText);
                }
                return true;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                openSuggestion(position);
                return true;
            }
        });
    }

    static AutoCompleteTextView findAutoComplete(View view) {
        if (view instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AutoCompleteTextView found = findAutoComplete(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the names for the search off the main thread, once; nothing when it is already
     * there or on its way.
     */
    void loadSearchList() {
        if (listSearch != null || isLoadingSearch) {
            return;
        }
        isLoadingSearch = true;
        new LoadSearchTask(catTypeIdSearch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the photos whose name contains the query. The old rows are swapped out, not closed,
     * because the text box's filter may still hand them back.
     */
    void showSuggestions(List<Photo> list, String query) {
        if (suggestionsAdapter == null) {
            return;
        }
        suggestionsAdapter.swapCursor(buildSuggestions(list, query));
    }

    /**
     * Rows (_id = photo id, text = name, albumId) of the photos whose name contains the query,
     * ignoring case; none for an empty query.
     */
    static MatrixCursor buildSuggestions(List<Photo> list, String query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, COLUMN_ALBUM_ID});
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.length() > 0 && list != null) {
            for (Photo photo : list) {
                if (photo != null && photo.name != null
                        && photo.name.toLowerCase(Locale.ROOT).contains(q)) {
                    cursor.addRow(new Object[]{photo.id, photo.name, photo.albumId});
                }
            }
        }
        return cursor;
    }

    /**
     * Opens the detail of the suggestion at position.
     */
    void openSuggestion(int position) {
        Cursor cursor = suggestionsAdapter == null ? null : suggestionsAdapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("photoId", cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
        intent.putExtra("albumId", cursor.getInt(cursor.getColumnIndex(COLUMN_ALBUM_ID)));
        intent.putExtra("catTypeId", catTypeIdSearch);
        startActivity(intent);
    }

    private class LoadSearchTask extends AsyncTask<Void, Void, List<Photo>> {
        final int catTypeId;

        LoadSearchTask(int catTypeId) {
            this.catTypeId = catTypeId;
        }

        @Override
        protected List<Photo> doInBackground(Void... params) {
            return PhotoParser.getListPhotosAuto(catTypeId, 0, 0);
        }

        @Override
        protected void onPostExecute(List<Photo> list) {
            isLoadingSearch = false;
            if (catTypeId != catTypeIdSearch) {
                return;
            }
            // an empty answer (server down) is not kept, so the next typed letter asks again
            if (list != null && list.size() > 0) {
                listSearch = list;
            }
            if (searchView != null) {
                showSuggestions(list, searchView.getQuery().toString());
            }
        }
    }
}
