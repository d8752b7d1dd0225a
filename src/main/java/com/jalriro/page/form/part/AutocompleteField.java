/*
 * Text field that offers suggestions from the config key options and runs a script callback when
 * one is picked. Each option is read as a JSON object whose name value is shown in the dropdown.
 * The adapter holds the array, and its filter always returns all of it, so typing does not narrow
 * the list. configure replaces the onselect thunk after disposing the old one, and dispose
 * releases the current one.
 */
package com.jalriro.page.form.part;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutocompleteField extends TextField {
  public final static String KEY = "name";
  public final static String CONFIG_OPTIONS = "options";
  public final static String SELECT = "onselect";

  /**
   * Thunk run when a suggestion is tapped. This field owns it: it is disposed when replaced and
   * when the field is disposed.
   */
  private Thunk on_select;

  public AutocompleteField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);
  }

  @Override
  protected void postInflation() {
    AutoCompleteTextView textview = (AutoCompleteTextView) getInput();
    textview.setAdapter(new LocationAutoCompleteAdapter(KEY));
    // Suggestions appear after the first typed character.
    textview.setThreshold(1);
    textview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Runs in EXCLUSIVE mode with no arguments; neither the picked item nor its position is
        // passed along.
        EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, on_select);
      }
    });
  }

  @Override
  public void configure(JSONObject config) {
    super.configure(config);
    if (config.has(CONFIG_OPTIONS)) {
      AutoCompleteTextView textview = (AutoCompleteTextView) getInput();
      // The cast holds because postInflation installed this adapter on the same view.
      LocationAutoCompleteAdapter adapter = (LocationAutoCompleteAdapter) textview.getAdapter();
      adapter.setData(config.optJSONArray(CONFIG_OPTIONS));
    }
    if (config.has(SELECT)) {
      // The previous thunk is released before the new one takes its place.
      EventLoop.disposeThunk(on_select);
      on_select = (Thunk) config.opt(SELECT);
    }
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_autocompletefield;
  }

  @Override
  public void dispose() {
    EventLoop.disposeThunk(on_select);
  }

  /**
   * Adapter over a JSON array of options. With a key, each entry is an object whose key value is
   * its label; with a null key, each entry is a plain string.
   */
  public static class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private JSONArray data = null;
    private String key = null;

    public LocationAutoCompleteAdapter(String key) {
      this.key = key;
    }

    public void setData(JSONArray data) {
      this.data = data;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // No data yet gives an empty list.
      return data == null ? 0 : data.length();
    }

    @Override
    public String getItem(int index) {
      return key == null ? data.optString(index) : data.optJSONObject(index).optString(key);
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    /**
     * The row tag holds the whole option object (or the string), not just its label.
     */
    Object getTag(int index) {
      return key == null ? data.optString(index) : data.optJSONObject(index);
    }

    @Override
    public View getView(int index, View convert, ViewGroup parent) {
      // A new row view is built only when none is offered for reuse; a recycled row just gets new
      // text and a new tag.
      if (convert == null) {
        EnTextView t = new EnTextView(parent.getContext());
        t.setLayoutParams(new AbsListView.LayoutParams(
          AbsListView.LayoutParams.MATCH_PARENT,
          AbsListView.LayoutParams.WRAP_CONTENT));
        Resources resources = parent.getContext().getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.skipMedium);
        t.setPadding(padding, padding, padding, padding);

        convert = t;
      }

      EnTextView t = (EnTextView) convert;
      t.setText(this.getItem(index));
      t.setTag(this.getTag(index));

      return convert;
    }

    @Override
    public Filter getFilter() {
      return new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence arg0) {
          // The typed constraint is ignored and the full array is returned, so every option stays
          // listed while the user types.
          FilterResults fres = new FilterResults();

          fres.values = data;
          fres.count = data == null ? 0 : data.length();

          return fres;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults arg1) {
          notifyDataSetChanged();
        }
      };
    }
  }
}
