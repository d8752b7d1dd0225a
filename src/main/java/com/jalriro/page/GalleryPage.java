package com.jalriro.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.imagezoom.ImageViewTouch;
import com.jalriro.imagezoom.ImageViewTouchBase;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureCompressTask;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnViewPager;
import com.jalriro.util.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * Full screen pager over pictures, each pan/zoomable, with back, delete, rotate and an optional
 * button. Delete and the button send the index of the picture shown; rotate turns it a quarter
 * counterclockwise and sends its index with the file of the rotated copy.
 */
public class GalleryPage extends BasePage {
	/***************************/
	/******* inner class *******/
	/***************************/
	static class GalleryEntry {
		final Picture picture;
		/**
		 * Rotation lives on the entry, not the fragment, so a page the pager rebuilds comes back
		 * at the angle it was left at.
		 */
		int rotation = 0;

		GalleryEntry(Picture picture) {
			this.picture = picture;
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	@SuppressLint("ValidFragment")
	public static class GalleryPictureFragment extends Fragment {
		final GalleryPage page;
		final GalleryEntry entry;
		final int index;

		/**
		 * These four are null whenever no view exists; the load callback checks viewer and loading
		 * before touching them.
		 */
		ImageViewTouch viewer = null;
		ProgressBar loading = null;
		Future<?> task = null;
		RefBitmap bitmap = null;

		GalleryPictureFragment(GalleryPage page, GalleryEntry entry, int index) {
			this.page = page;
			this.entry = entry;
			this.index = index;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View root = inflater.inflate(R.layout.page_gallery_picture, container, false);
			viewer = (ImageViewTouch) root.findViewById(R.id.page_gallery_picture_viewer);
			loading = (ProgressBar) root.findViewById(R.id.page_gallery_picture_loading);
			viewer.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			load(false);
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// The image is cleared from the view before the reference held on it is given back
			// below.
			viewer.setImageBitmap(null);
			viewer = null;
			loading = null;
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			// The fragment holds at most one reference on the shown bitmap and gives it back here.
			if (bitmap != null) {
				bitmap.decrement();
				bitmap = null;
			}
		}

		void rotate() {
			// Java's remainder keeps the sign, so the angle steps 0, -90, -180, -270 and back to 0
			// (-360 % 360).
			entry.rotation -= 90;
			entry.rotation %= 360;
			load(true);
		}

		/**
		 * Loads the entry's picture at its rotation; after a rotation the shown bitmap is also
		 * saved, and "rotate" is sent with the saved file.
		 */
		void load(final boolean rotated) {
			// A new load drops the one in flight and the bitmap shown, so only one reference is
			// held at a time.
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			if (bitmap != null) {
				bitmap.decrement();
				bitmap = null;
			}
			viewer.setVisibility(View.INVISIBLE);
			loading.setVisibility(View.VISIBLE);
			task = Picture.threadpool.submit(new PictureViewerTask(getActivity(), entry.picture, entry.rotation,
					new PictureViewerTask.OnPictureViewerDone() {
						@Override
						public void onPictureViewerDone(RefBitmap in) {
							// A bitmap that arrived in between is released before this one takes
							// its place.
							if (bitmap != null) bitmap.decrement();
							bitmap = in;
							task = null;
							// Viewer and loading are null once the view is gone, and a bitmap
							// arriving then is given back at once. A null bitmap means loading
							// failed: the spinner goes and the viewer stays hidden.
							if (bitmap != null && loading != null && viewer != null) {
								loading.setVisibility(View.INVISIBLE);
								viewer.setImageBitmap(bitmap.getBitmap());
								viewer.setVisibility(View.VISIBLE);
								viewer.startAnimation(Jalriro.fadeInAnimation());
								// Only a rotation writes a file, so opening a picture never saves
								// anything; the event carries this fragment's index, fixed when
								// the pager made it.
								if (rotated) {
									new PictureCompressTask(bitmap, getActivity().getFilesDir(), PictureCompressTask.FileFormat.JPG,
											new PictureCompressTask.OnPictureCompressDone() {
												@Override
												public void onPictureCompressDone(String path) {
													// A failed save sends nothing.
													if (path != null) {
														page.trigger("rotate", index, path);
													}
												}
											}).execute();
								}
							} else if (bitmap != null) {
								bitmap.decrement();
								bitmap = null;
							} else if (loading != null) {
								loading.setVisibility(View.INVISIBLE);
							}
						}
					}));
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	static class GalleryAdapter extends EnViewPager.Adapter {
		final GalleryPage page;
		final ArrayList<GalleryEntry> data = new ArrayList<>();
		long itemid = 0;

		GalleryAdapter(GalleryPage page, FragmentManager fm) {
			super(fm);
			this.page = page;
		}

		public void setData(JSONArray json_data) {
			data.clear();
			for (int i = 0; i < json_data.length(); i++) {
				// Every entry starts at rotation 0, so setting the pictures again forgets earlier
				// rotations.
				data.add(new GalleryEntry(new Picture(json_data.optJSONObject(i))));
			}
			notifyDataSetChanged();
		}

		@Override
		public int getNup() {
			return 1;
		}

		@Override
		public Fragment getItem(int i) {
			// The index given here is the one the "rotate" event reports.
			return new GalleryPictureFragment(page, data.get(i), i);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		// A fresh id on every call and POSITION_NONE below: new pictures never reuse the
		// fragment of the picture that was at their place before.
		@Override
		public long getItemId(int position) {
			return itemid++;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	public static class GalleryPageFragment extends BaseFragment {
		GalleryPage parent;
		EnViewPager pager = null;
		GalleryAdapter adapter = null;
		ViewHolder<TextView> button = new ViewHolder<>();
		JSONArray json_data = null;
		int index = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View root = inflater.inflate(R.layout.page_gallery, container, false);
			root.findViewById(R.id.page_gallery_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
			root.findViewById(R.id.page_gallery_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pager is null while no view exists; taps then send nothing.
					if (pager != null) {
						parent.trigger("delete", pager.getCurrentItem());
					}
				}
			});
			root.findViewById(R.id.page_gallery_rotate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager == null) return;
					// Rotates the fragment on screen; nothing happens if the pager has not made it
					// yet or its view is gone.
					GalleryPictureFragment f = (GalleryPictureFragment) adapter.getActiveFragment(pager, pager.getCurrentItem());
					if (f != null && f.viewer != null) {
						f.rotate();
					}
				}
			});
			button.setView((TextView) root.findViewById(R.id.page_gallery_button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						parent.trigger("button", pager.getCurrentItem());
					}
				}
			});
			// A new adapter per view, on the child fragment manager, so the picture fragments
			// belong to this fragment.
			adapter = new GalleryAdapter(parent, getChildFragmentManager());
			pager = (EnViewPager) root.findViewById(R.id.page_gallery_pager);
			pager.setPagerButtons(root.findViewById(R.id.page_gallery_prev),
					root.findViewById(R.id.page_gallery_next));
			// The pager asks these before turning the page: only picture viewers are asked, and
			// each reports whether its picture can still pan that way.
			pager.setCanScrollHook(new EnViewPager.CanScroll() {
				@Override
				public boolean shouldIntercept(View v) {
					return v.getId() == R.id.page_gallery_picture_viewer;
				}

				@Override
				public boolean canScroll(View v, int dx) {
					// A dx of 0 counts as -1.
					return ((ImageViewTouch) v).canScroll(dx > 0 ? +1 : -1);
				}
			});
			// Fills the pager now if the pictures came before the view.
			updatePager();
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Remember the picture so a recreated view reopens at it.
			if (pager != null) index = pager.getCurrentItem();
			pager = null;
			adapter = null;
			button.destroy();
		}

		@Override
		public boolean onBack() {
			parent.trigger("back");
			return true;
		}

		/** data may arrive before or after the view exists; whichever comes second fills the pager */
		void updatePager() {
			// Each fill replaces every entry, which also resets all rotations.
			if (pager == null || json_data == null) return;
			adapter.setData(json_data);
			pager.setAdapter(adapter);
			// index is the one given with setPictures, or the picture shown when the last view was
			// destroyed.
			pager.setCurrentItem(index);
		}
	}

	/***************************/
	/******* GalleryPage *******/
	/***************************/
	private GalleryPageFragment fragment = new GalleryPageFragment();

	public GalleryPage() {
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * The pictures to page through and the index of the one to show first; the index is narrowed
	 * from long to int.
	 */
	public void setPictures(final JSONArray pictures, final long picture_index) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// index is set before updatePager so the pager opens at it; a later view
				// destruction overwrites it with the picture then shown.
				fragment.json_data = pictures;
				fragment.index = (int) picture_index;
				fragment.updatePager();
			}
		});
	}

	/**
	 * A null or empty text hides the button.
	 */
	public void setButton(final String text) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.button.withView(new ViewHolder.OnViewSet<TextView>() {
					@Override
					public void onViewSet(TextView view) {
						ViewHolder.setTextHelper(view, text);
					}
				});
			}
		});
	}
}
