/*
 * Shows notes as a grid in which each cell is filled from one row of a cursor handed in through
 * onCursorChanged. A SimpleCursorAdapter does the binding, and its ViewBinder sets each cell's
 * body text, doodle thumbnail, voice flag, background and date. Doodle thumbnails come from a
 * SuperImageCacheMachine owned by the binder. It takes load tasks and reports finished drawables
 * through a Handler, which finds the target ImageView by its Uri tag. Scrolling pauses that
 * loading, and a content-changed event from GlobalEventCenter drops the cached image for the
 * changed Uri. Tapping a cell opens the note editor; the binder and event registration are made in
 * onActivityCreated and torn down in onDestroyView.
 */
package com.melrivik.notebook;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melrivik.notebook.components.GridItem;
import com.melrivik.notebook.event.FileContentChangeEvent;
import com.melrivik.notebook.event.GlobalEventCenter;
import com.melrivik.notebook.event.NotesEventBase;
import com.melrivik.notebook.event.OnContentChangedListener;
import com.melrivik.notebook.imageCache.ImageUpdateCallBackData;
import com.melrivik.notebook.imageCache.SuperImageCacheMachine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class NotesListGridViewFragment extends Fragment implements
		NotesListActivity.OnCursorChangedListener, OnContentChangedListener {
	private static final String TAG = NotesListGridViewFragment.class
			.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Stays null until onActivityCreated, so a cursor delivered earlier to onCursorChanged is
	 * dropped.
	 */
	private SimpleCursorAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Created in onActivityCreated; onContentChanged checks it for null because events can only
	 * arrive after registration there.
	 */
	private GridViewBinder mGridViewBinder = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note_list_grid_view_fragment,
				container, false);

		mGridView = (GridView) view
				.findViewById(R.id.note_list_grid_view_fragment_gridview);
		bindWidgetsActions();
		return view;
	}

	private void bindWidgetsActions() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id is the cursor row's _id as reported by the adapter, so id 42 gives
				// CONTENT_URI with "/42" appended, which the editor opens with ACTION_VIEW.
				Uri noteUri = ContentUris.withAppendedId(
						NoteProvider.CONTENT_URI, id);
				Intent intent = new Intent(Intent.ACTION_VIEW, noteUri,
						getActivity(), NoteEditorActivity.class);
				NotesListGridViewFragment.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// The from and to arrays pair by index, so meta_info binds to grid_item, doodle_path to
		// the thumbnail, and so on. The cursor starts null until onCursorChanged swaps one in, and
		// flag 0 registers no content observer. title has no case in the binder, so the adapter's
		// default text binding fills it.
		mAdapter = new SimpleCursorAdapter(
				getActivity(),
				R.layout.note_list_grid_view_fragment_grid_item,
				null,
				new String[] { "meta_info",
						"title",
						"doodle_path",
						"voice_path",
						"background",
						"modified" },
				new int[] { R.id.grid_item, R.id.grid_item_title,
						R.id.grid_item_doodle_thumbnail_image,
						R.id.grid_item_voice_flag,
						R.id.grid_item_main_layout, R.id.grid_item_date }, 0);

		// The grid view is passed as the container the binder searches for tagged thumbnails; the
		// constructor also starts the cache machine.
		mGridViewBinder = new GridViewBinder(getActivity(),mGridView);
		// Pairs with removeEventListener in onDestroyView.
		GlobalEventCenter.getInstance().registerEventListener(this);
		mAdapter.setViewBinder(mGridViewBinder);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause thumbnail loading while the grid is scrolling
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Thumbnail loading runs only while the grid is idle; both fling and
					// touch-scroll states pause it.
					mGridViewBinder.getImageCacheMachine().setPause(false);
				} else {
					mGridViewBinder.getImageCacheMachine().setPause(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration and starts the binder's image loading shutdown, both set up in
		// onActivityCreated.
		GlobalEventCenter.getInstance().removeEventListener(this);
		mGridViewBinder.cleanup();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCursorChanged(Cursor cursor) {
		if (mAdapter != null) {
			// swapCursor hands back the old cursor without closing it, so the old cursor stays the
			// caller's to close.
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onContentChanged(Uri uri) {
		if (mGridViewBinder != null) {
			// Dropping the cached drawable makes the next bind of that note miss the cache and
			// queue a fresh load.
			mGridViewBinder.getImageCacheMachine().clearImageCache(uri);
		}
	}

	@Override
	public boolean isWantedEventType(int type) {
		return (type == FileContentChangeEvent.TYPE_CONTENT_CHANGED);
	}

	@Override
	public void handleEvent(NotesEventBase notesEventBase) {
		if (notesEventBase != null
				&& notesEventBase.getEventType() == FileContentChangeEvent.TYPE_CONTENT_CHANGED) {
			// The cast is valid only because the event type was checked just above.
			Uri changedUri = ((FileContentChangeEvent) notesEventBase).mUri;
			if (changedUri != null) {
				onContentChanged(changedUri);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Returns true for the columns it handles and false for the rest, so the adapter's default
	 * binding covers them. It is static, so it holds no reference to the fragment.
	 */
	static class GridViewBinder implements
			SimpleCursorAdapter.ViewBinder {
		View containerView;
		/**
		 * Created without a Looper argument, so it runs on the thread that builds the binder.
		 * Lookup is by Uri tag, so if the cell has since been rebound to another note, no view
		 * matches and the late image is dropped.
		 */
		private Handler doodleImageUpdatehandler = new Handler() {
			public void handleMessage(Message msg) {
				ImageUpdateCallBackData doodleImageUpdateCallBackData = (ImageUpdateCallBackData) msg.obj;
				ImageView doodleImageView = (ImageView) containerView
						.findViewWithTag(doodleImageUpdateCallBackData.mUri);
				if (doodleImageView != null) {
					doodleImageView
							.setBackgroundDrawable(doodleImageUpdateCallBackData.mDrawable);
				}
			}
		};
		private SuperImageCacheMachine superImageCacheMachine;

		public GridViewBinder(Context context, View containerView) {
			this.containerView = containerView;
			superImageCacheMachine = new SuperImageCacheMachine(context);
			// The handler is set before startup so results have a destination from the first task.
			superImageCacheMachine.setCallBackHandler(doodleImageUpdatehandler);
			superImageCacheMachine.startup();
		}

		public SuperImageCacheMachine getImageCacheMachine() {
			return superImageCacheMachine;
		}

		public void cleanup() {
			if (superImageCacheMachine != null) {
				superImageCacheMachine.shutdown();
			}
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;

			// Matches on the cursor column index, so the PROJECTION_* constants must equal the
			// positions of those columns in the cursor.
			switch (columnIndex) {
			// The meta_info column drives the grid item body, whose text is read from the body
			// column.
			case NotesListActivity.PROJECTION_META_INFO:
				// view is the child whose id is this column's to-id, so findViewById with that
				// same id returns view itself.
				GridItem gridItem = (GridItem) view
						.findViewById(R.id.grid_item);
				String body = cursor
						.getString(NotesListActivity.PROJECTION_BODY);
				gridItem.updateText(body);
				result = true;
				break;

			case NotesListActivity.PROJECTION_DOODLE_PATH:

				String doodlePath = cursor.getString(columnIndex);
				ImageView doodleImageView = (ImageView) view
						.findViewById(R.id.grid_item_doodle_thumbnail_image);
				// An empty path removes the thumbnail from the layout with GONE, while later
				// failures only hide it with INVISIBLE.
				if (TextUtils.isEmpty(doodlePath)) {
					doodleImageView.setVisibility(View.GONE);
					result = true;
					break;
				}

				Uri uri = Uri.parse(doodlePath);
				// The SoftReference may already be cleared, so both it and its target are checked.
				SoftReference<Drawable> cachedImage = superImageCacheMachine.getCachedImage(uri);

				Object oldTag = doodleImageView.getTag();
				// This tag is what the update handler searches for when a load finishes.
				doodleImageView.setTag(uri);

				if (cachedImage != null && cachedImage.get() != null) {
					doodleImageView.setBackgroundDrawable(cachedImage.get());
				} else {
					// The thumbnail is reset to transparent only when the view last showed a
					// different Uri. A rebind of the same note then keeps its old picture while
					// the reload is queued.
					if (uri == null || oldTag == null || !oldTag.equals(uri)) {
						doodleImageView
								.setBackgroundResource(R.drawable.transparent);
					}
					String keyTag = uri.getPath();
					superImageCacheMachine.addTask(keyTag, uri);
				}

				// The thumbnail is visible only when external storage is mounted and the file at
				// the Uri's path exists.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (uri != null) {
						File f = new File(uri.getPath());
						if (f.exists()) {
							doodleImageView.setVisibility(View.VISIBLE);
						} else {
							doodleImageView.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					doodleImageView.setVisibility(View.INVISIBLE);
				}

				result = true;
				break;
			case NotesListActivity.PROJECTION_VOICE_PATH:
				String voicePath = cursor.getString(columnIndex);
				ImageView voiceImageView = (ImageView) view.findViewById(R.id.grid_item_voice_flag);

				// Unlike the doodle case, an empty voice path keeps the flag's space with
				// INVISIBLE.
				if (TextUtils.isEmpty(voicePath)) {
					voiceImageView.setVisibility(View.INVISIBLE);
					result = true;
					break;
				}

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File f = null;
					Uri tempUri = Uri.parse(voicePath);
					if (tempUri.getScheme() != null
							&& tempUri.getScheme().equals("file")) {
						f = new File(tempUri.getPath());
					} else {
						f = new File(voicePath);
					}
					if (f.exists()) {
						voiceImageView.setVisibility(View.VISIBLE);
					} else {
						voiceImageView.setVisibility(View.INVISIBLE);
					}
				} else {
					voiceImageView.setVisibility(View.INVISIBLE);
				}
				result = true;
				break;
			case NotesListActivity.PROJECTION_BACKGROUND:
				String backgroundPath = cursor.getString(columnIndex);
				RelativeLayout mainLayout = (RelativeLayout) view
						.findViewById(R.id.grid_item_main_layout);

				// An empty value leaves the layout's current background and text colours
				// untouched.
				if (TextUtils.isEmpty(backgroundPath)) {
					result = true;
					break;
				}
				Context context = view.getContext();
				if (backgroundPath.startsWith("content://")) {
					changeThemeBackground(Uri.parse(backgroundPath), view);
				} else {
					// With null type and package, getIdentifier needs a fully qualified
					// "package:type/name". An unmatched name returns 0, which the mapping turns
					// into background_1.
					int resId = view.getResources().getIdentifier(
							backgroundPath, null, null);
					mainLayout.setBackgroundResource(NotesbackgroundMapping
							.getBackgroundGridPreviewImgRes(resId));
					// The colour is applied to both the title and the body text. Both are found
					// under view, which is the main layout here.
					int textColor = NotesbackgroundMapping.getTextColor(context,
							resId);

					TextView titleText = (TextView) view
							.findViewById(R.id.grid_item_title);
					titleText.setTextColor(textColor);

					GridItem gridItem_tmp = (GridItem) view
							.findViewById(R.id.grid_item);
					gridItem_tmp.setTextColor(textColor);
				}
				result = true;
				break;
			case NotesListActivity.PROJECTION_MODIFIED_DATE:
				long date = cursor.getLong(columnIndex);

				TextView dateTextView = (TextView) view
						.findViewById(R.id.grid_item_date);

				// A date of 0 leaves the date text as it was.
				if (date != 0) {
					// Today's notes show the localized "today" string instead of a formatted date.
					if (Utils.isToday(date)) {
						dateTextView
								.setText(view
										.getResources()
										.getString(
												R.string.notebook_view_note_date_today_txt));
					} else {
						dateTextView.setText(Utils.getFormatedDateString(
								view.getContext(), date));
					}
				}
				result = true;
				break;
			}
			return result;
		}

		private void changeThemeBackground(Uri backgroundUri, View view) {
			if (backgroundUri != null) {
				// Load the current background Uri; the stream is closed on every path
				try (InputStream stream = view.getContext().getContentResolver()
							.openInputStream(backgroundUri)) {
					// createFromStream returns null for data it cannot decode, and the background
					// is then left unchanged; open or read errors are printed and likewise leave
					// it.
					Drawable backGroundDrawable = BitmapDrawable
							.createFromStream(stream, "");
					if (backGroundDrawable != null) {
						View mainLayout = view
								.findViewById(R.id.grid_item_main_layout);
						mainLayout.setBackgroundDrawable(backGroundDrawable);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
