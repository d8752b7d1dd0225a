package com.jalriro.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.HandleHolder;
import com.jalriro.util.viewholder.ViewHolder;

/**
 * The fully-fledged web browser for browsing the web, and extracting prices for
 * bookmarking.
 */
public class BrowserPage extends BasePage {
	/**
	 * Fragment side of the browser page. It implements BrowserInterface so the chrome and view
	 * clients can report page events back here, and it relays user actions to the parent page as
	 * named events.
	 */
	public static class BrowserPageFragment extends BaseFragment implements
	BrowserInterface {

		/**
		 * The BrowserPage this fragment is owned by. This is set manually after
		 * creating the fragment.
		 */
		BrowserPage parent;

		/**
		 * The bundle containing the webview's saved state, restored when the
		 * view is recreated. Null until the view has been destroyed once.
		 */
		Bundle savestate = null;

		/**
		 * The loading progress bar.
		 */
		ProgressBar loading = null;

		/**
		 * The webview holder for the fragments webview object.
		 */
		ViewHolder<WebView> webview_holder = new ViewHolder<WebView>();

		/**
		 * The titlebar handle.
		 */
		HandleHolder<TitleBar> titlebar = new HandleHolder<TitleBar>();

		/**
		 * The currency used for price extraction. While null, no price
		 * extraction script is injected into loaded pages.
		 */
		String currency = null;

		/** The input selector to intercept, or null for none. */
		String intercept_input_selector = null;

		/**
		 * JavaScript is enabled on purpose, because the price extractor and the currency
		 * assignment are injected as javascript: URLs after each page finishes loading.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.page_browser, container,
					false);

			loading = (ProgressBar) root
					.findViewById(R.id.page_browser_loading);

			// Set up a webview and delegate all events to the interface.
			WebView webview = (WebView) root
					.findViewById(R.id.page_browser_webview);

			webview.setWebChromeClient(new BrowserChrome(this));
			webview.setWebViewClient(new BrowserClient(this));

			// Set up webview settings.
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setBuiltInZoomControls(true);
			settings.setDomStorageEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			// If the savestate has been saved, then restore it.
			if (savestate != null) {
				// The webview state saved in onDestroyView is restored here, so history and the
				// current page survive the view being recreated.
				webview.restoreState(savestate);
			}

			// Store the webview for future reference.
			webview_holder.setView(webview);

			// Set up the back button.
			root.findViewById(R.id.page_browser_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBack();
						}
					});

			// Set up the titlebar.
			EnTextView title = (EnTextView) root
					.findViewById(R.id.page_browser_title);
			EnTextView search = (EnTextView) root
					.findViewById(R.id.page_browser_search);
			View separator = root.findViewById(R.id.page_browser_separator);
			EnTextView helptext = (EnTextView) root
					.findViewById(R.id.page_browser_helptext);
			EnButton change_retailer = (EnButton) root
					.findViewById(R.id.page_browser_change_retailer);

			change_retailer.setOnClickListener(change_onclick);
			search.setOnClickListener(refine_onclick);
			separator.setOnClickListener(refine_onclick);
			helptext.setOnClickListener(refine_onclick);
			titlebar.setHandle(new TitleBar(title, search, separator, helptext,
					change_retailer));

			// All done.
			return root;
		}

		/** The onClickListener that handles the change retailer button. */
		View.OnClickListener change_onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.trigger("change-retailer");
			}
		};

		/** The onClickListener that handles the refine button. */
		View.OnClickListener refine_onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefineSearch();
			}
		};

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			// Save the savestate.
			savestate = new Bundle();
			// This runs before the holder is destroyed, because the webview is no longer reachable
			// through the holder afterwards.
			webview_holder.getView().saveState(savestate);

			// Destroy all handles.
			webview_holder.destroy();
			loading = null;
			titlebar.destroy();
		}

		/**
		 * All handlers below null-check the views, since webview callbacks can still arrive after
		 * onDestroyView has released them.
		 */
		@Override
		public void onPageStarted(String url) {
			// Hide the webview, show the progress bar.
			if (webview_holder.getView() != null)
				webview_holder.getView().setVisibility(View.GONE);

			if (loading != null) {
				loading.setIndeterminate(true);
				loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressChanged(int progress) {
			if (loading != null) {
				loading.setIndeterminate(false);
				loading.setProgress(progress);
			}
		}

		@Override
		public void onPageFinished(String url, String title) {
			// Display the webview, hide the progress bar.
			if (webview_holder.getView() != null)
				webview_holder.getView().setVisibility(View.VISIBLE);

			if (loading != null)
				loading.setVisibility(View.GONE);

			// Update the page's title.
			if (titlebar.getHandle() != null)
				titlebar.getHandle().setPageTitle(title);
		}

		@Override
		public String getCurrency() {
			return currency;
		}

		@Override
		public void onRefineSearch() {
			parent.trigger("refine-search");
		}

		@Override
		public void onBookmark(String url, String title, Double price) {
			parent.trigger("bookmark", url, title, price);
		}

		@Override
		public boolean onBack() {
			WebView webview = webview_holder.getView();
			if (webview != null && webview.canGoBack()) {
				// Fetch the browser history.
				final WebBackForwardList history = webview
						.copyBackForwardList();
				// The current index counts only the entries behind the current page. With entries
				// 0..3 and the current page at 3, count is 3 and entries 0..2 are listed, newest
				// first.
				int count = history.getCurrentIndex();

				// Fill an array of items that represent the page history.
				String[] items = new String[count];
				for (int i = 0; i < count; ++i) {
					// The order is reversed so that item 0 is the page just before the current
					// one.
					items[count - i - 1] = history.getItemAtIndex(i).getTitle();
				}

				// Display a selector that allows the user to move back
				// quickly in history.
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_browser_history)
				.setNegativeButton(R.string.action_cancel, null)
				.setPositiveButton(R.string.action_exit_browser,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onExit();
					}
				}).setItems(items,

				new DialogInterface.OnClickListener() {
					// Because of the reversal, choosing item "which" goes back which+1 steps. Item
					// 0 goes back one page.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Find the reverse index of the item.
						webview.goBackOrForward(-which - 1);
					}
				}).show();

			} else {
				// No history to go back to, so exit without a confirmation.
				onExit();
			}

			// The back event is always handled here.
			return true;
		}

		/**
		 * Handles exiting the browser by triggering the exit event.
		 */
		void onExit() {
			parent.trigger("exit");
		}
	}

	/**
	 * The class that handles updating the top bar of the browser when different
	 * events are triggered.
	 */
	static class TitleBar {
		/**
		 * Holds the title bar views. Either the plain title is shown, or the search views are
		 * shown, never both.
		 */
		final EnTextView title;
		final EnTextView search;
		final View separator;
		final EnTextView helptext;
		final EnButton change_retailer;
		final View[] search_views;

		TitleBar(EnTextView title, EnTextView search, View separator,
				EnTextView helptext, EnButton change_retailer) {
			this.title = title;
			this.search = search;
			this.separator = separator;
			this.helptext = helptext;
			this.change_retailer = change_retailer;
			this.search_views = new View[] { search, separator, helptext,
					change_retailer };
		}

		/**
		 * A null text means there is no search. The search views are hidden and the title is
		 * cleared until the next page reports its title.
		 */
		void setSearch(String text) {
			if (text != null) {
				search.setText(text);
				title.setVisibility(View.GONE);
				for (View v : search_views)
					v.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText("");
				for (View v : search_views)
					v.setVisibility(View.GONE);
			}
		}

		void setPageTitle(String text) {
			title.setText(text);
		}
	}

	/**
	 * The BrowserInterface interface methods.
	 */
	interface BrowserInterface {
		void onPageStarted(String url);

		void onProgressChanged(int progress);

		void onPageFinished(String url, String title);

		String getCurrency();

		void onRefineSearch();

		void onBookmark(String url, String title, Double price);
	}

	/**
	 * Manages WebChrome events.
	 */
	static class BrowserChrome extends WebChromeClient {
		final BrowserInterface iface;

		BrowserChrome(BrowserInterface iface) {
			this.iface = iface;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			iface.onProgressChanged(newProgress);
		}
	}

	/**
	 * Manages WebView events.
	 */
	static class BrowserClient extends WebViewClient {
		private static final String TAG = "BrowserClient";
		final BrowserInterface iface;

		public BrowserClient(BrowserInterface iface) {
			this.iface = iface;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			iface.onPageStarted(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			iface.onPageFinished(url, view.getTitle());

			String currency = iface.getCurrency();
			if (currency != null) {
				// Extraction runs only while a currency is set. The extractor script is loaded
				// first, and the currency is then written onto window.jalriro.
				view.loadUrl(EventLoop.PRICE_EXTRACTOR_JS);
				// The currency is inserted without escaping. A quote inside it would break the
				// injected script.
				view.loadUrl(String.format(
						"javascript:window.jalriro.currency='%1$s';",
						currency));
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The extractor and refine links go through these custom schemes, and they are
			// consumed here rather than loaded.
			if (url.startsWith("jalriro-price")) {
				Uri uri = Uri.parse(url);
				// The price is taken from the path with its leading slash removed. For
				// jalriro-price:/12.5 this gives 12.5.
				String price_string = (uri.getPath() == null || uri.getPath().isEmpty()) ? "" : uri.getPath().substring(1);
				try {
					double price = Double.parseDouble(price_string);
					iface.onBookmark(view.getUrl(), view.getTitle(), price);
				} catch (NumberFormatException e) {
					Log.e(TAG, "Could not parse price: " + price_string, e);
				}
				// The URL is consumed even when the price cannot be parsed, so the webview never
				// tries to navigate to it.
				return true;
			} else if (url.startsWith("jalriro-refine")) {
				iface.onRefineSearch();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * The BrowserPageFragment instance owned by this page.
	 */
	BrowserPageFragment fragment;

	/**
	 * Constructs a BrowserPage instance.
	 */
	public BrowserPage() {
		// The fragment holds a back-reference to this page so it can trigger events. It must be
		// set before any click or bookmark arrives.
		fragment = new BrowserPageFragment();
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * Load the specified URL in the current webview instance for the user to
	 * browse, and update the search metadata (if any) with the given value.
	 * 
	 * @param url
	 *            The url to load
	 * @param search
	 *            The original search query the user made.
	 */
	public void loadUrl(final String url, final String search) {
		// The webview and title bar may not exist yet. The holders apply the changes once the
		// views are set.
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.webview_holder.withView(new ViewHolder.OnViewSet<WebView>() {
					@Override
					public void onViewSet(WebView view) {
						view.loadUrl(url);
					}
				});

				fragment.titlebar.withHandle(new HandleHolder.OnHandleSet<TitleBar>() {
					@Override
					public void onHandleSet(TitleBar handle) {
						handle.setSearch(search);
					}
				});
			}
		});
	}

	/**
	 * Sets the input selector that should be intercepted.
	 * 
	 * @param selector
	 *            The button input selector to intercept, or null for no
	 *            intercept.
	 */
	public void setInterceptInputSelector(final String selector) {
		// This value is only stored here. Nothing in this class reads it.
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.intercept_input_selector = selector;
			}
		});
	}

	/**
	 * Sets the currency to use for future page extractions. When this currency
	 * is set to null, page extractions stop.
	 * 
	 * @param currency
	 *            The currency to use.
	 */
	public void setScanPagesWithCurrency(final String currency) {
		// The currency is written on the UI thread, the same thread where onPageFinished reads it.
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.currency = currency;
			}
		});
	}
}
