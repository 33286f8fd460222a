package com.melrivik.notebook;

import android.app.ListFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * List of notes bound from the cursor supplied by NotesListActivity, one row per note with its
 * title, or its body when it has no title, and its date. Tapping a row opens the note as the grid
 * does.
 */
public class NotesListListViewFragment extends ListFragment implements NotesListActivity.OnCursorChangedListener {

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.note_list_list_view_fragment_list_item, null,
                new String[] { "title", "modified" },
                new int[] { R.id.list_item_summary_text, R.id.list_item_date }, 0);
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                TextView textView = (TextView) view;
                if (columnIndex == NotesListActivity.PROJECTION_TITLE) {
                    String title = cursor.getString(columnIndex);
                    textView.setText(TextUtils.isEmpty(title)
                            ? cursor.getString(NotesListActivity.PROJECTION_BODY) : title);
                } else {
                    long date = cursor.getLong(columnIndex);
                    textView.setText(Utils.isToday(date)
                            ? getString(R.string.notebook_view_note_date_today_txt)
                            : Utils.getFormatedDateString(getActivity(), date));
                }
                return true;
            }
        });
        setListAdapter(mAdapter);
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Cursors that arrive before the adapter exists are dropped, as in the grid.
        if (mAdapter != null) {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(NoteProvider.CONTENT_URI, id),
                getActivity(), NoteEditorActivity.class));
    }
}
