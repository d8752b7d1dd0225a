package com.jalriro.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.JalriroError;
import com.jalriro.util.viewholder.ListViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class DocumentListPage extends BasePage {

	public static final String TAG = "DocumentListPage";
	public static final int FILE_SELECT_CODE = 1;

	/**
	 * Field initializers run before the constructor body, so fragment already exists here even
	 * though it is declared below.
	 */
	public DocumentListPage() {
		fragment.page = this;
	}

	final DocumentListFragment fragment = new DocumentListFragment();

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * Each element is read in getView as an object with title and subtitle strings; the holder is
	 * only touched on the UI thread.
	 */
	public void setDocuments(final JSONArray documents) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.list.setData(documents);
			}
		});
	}

	/**
	 * Asks for a single item; the result is matched against FILE_SELECT_CODE in
	 * DocumentListFragment.onActivityResult.
	 */
	public void openFileChooser() {
		Intent i = new Intent(
				fragment.getActivity().getApplicationContext(),
				ExFilePickerActivity.class
		);
		i.putExtra("OnlyOneItem", true);
		fragment.getActivity().startActivityForResult(i, FILE_SELECT_CODE);
	}

	public static class DocumentListFragment extends BaseFragment {

		/**
		 * Pairs the loading view with the list view and adapter; released in onDestroyView.
		 */
		ListViewHolder<DocumentListAdapter, JSONArray> list = new ListViewHolder<>();
		DocumentListPage page;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View root = inflater.inflate(R.layout.page_document_list, container, false);

			list.setProgress(root.findViewById(R.id.page_document_list_loading));
			list.setList((ListView) root.findViewById(R.id.page_document_list_listview), new DocumentListAdapter())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The RowTag was attached in getView, and the title view's tag holds that
						// row's JSONObject, so the event payload is the document object itself.
						RowTag row = (RowTag) view.getTag();
						page.trigger("click-document", row.title.getTag());
					}
				});

			root.findViewById(R.id.page_document_list_upload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page.trigger("uploadDocument");
				}
			});
			root.findViewById(R.id.page_document_list_create).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page.trigger("create");
				}
			});

			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			list.destroy();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			/**
			 * Called from openFileChooser's startActivityForResult
			 */

			// The lower 16 bits of requestCode hold the request id
			if ((requestCode & 0x0000ffff) == FILE_SELECT_CODE) {
				if (resultCode != Activity.RESULT_OK) {
					JalriroError.nonfatal(TAG, "File Picker gave with a non-OK result", null);
				} else {
					ExFilePickerParcelObject object = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());

					if (object.count > 0) {
						// Only the first selected name is used, in line with the OnlyOneItem
						// extra.
						String filename = object.names.get(0);
						// Copies the file into Jalriro storage under the same filename
						String endFile = getActivity().getFilesDir().getAbsolutePath() + "/" + filename;
						// The picker's path is joined to the name with no separator added, so it
						// must already end with one.
						String startFile = object.path + filename;
						File endFileObj = new File(endFile);

						InputStream in = null;
						OutputStream out = null;

						try {
							in = new FileInputStream(startFile);
							out = new FileOutputStream(endFileObj);

							int len;
							byte[] buf = new byte[1024];
							// read returns -1 at end of stream, which also ends the loop.
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						} catch (IOException e) {
							JalriroError.nonfatal(TAG, "An error occured in copying a file for the creation of a Blob Document", e);
							// On a failed copy no event is triggered; the finally block still
							// closes whichever streams were opened.
							return;
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						// The event is sent only when the copy completed, so the file at this URI
						// is whole.
						page.trigger("onUploadDocumentFileSelected", "file://" + endFile);
					} else {
						JalriroError.nonfatal(TAG, "No files selected from File Picker", null);
					}
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	static class DocumentListAdapter extends EnBaseAdapter<JSONArray> {

		/**
		 * Stays null until setData is called, and getCount reports 0 meanwhile, so the list starts
		 * out empty.
		 */
		JSONArray data = null;

		@Override
		public void setData(JSONArray data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return data.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject json = getItem(position);
			View view = convertView;

			// Recycled rows reuse their RowTag, so findViewById runs only once per inflated view.
			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				view = layoutInflater.inflate(R.layout.page_document_list_item, parent, false);

				view.setTag(new RowTag(
					(EnTextView) view.findViewById(R.id.page_document_list_item_title),
					(EnTextView) view.findViewById(R.id.page_document_list_item_subtitle),
					view.findViewById(R.id.page_document_list_item_separator)
				));
			}

			RowTag row = (RowTag) view.getTag();

			row.title.setText(json.optString("title"));
			row.subtitle.setText(json.optString("subtitle"));
			// Only the first row hides its separator, so separators appear only between rows.
			row.separator.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			// Store the JSON'ish object in here -- simple
			row.title.setTag(json);

			return view;
		}

	}

	static class RowTag {
		final EnTextView title;
		final EnTextView subtitle;
		final View separator;

		RowTag(EnTextView title, EnTextView subtitle, View separator) {
			this.title = title;
			this.subtitle = subtitle;
			this.separator = separator;
		}
	}

}
