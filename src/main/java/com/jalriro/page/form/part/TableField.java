package com.jalriro.page.form.part;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of text cells. Columns are given as "columns": [{"key": ..., "label": ...}]; the labels
 * head the table. The add button appends an empty row, and each row has a button that removes it.
 * The value is an array of rows, each an object holding its cells by column key; rows whose
 * cells are all empty are left out.
 *
 * The table's first child is the heading row, and every child after it is a row of cells
 * followed by its remove button.
 */
public class TableField extends Field {
    public final static String CONFIG_COLUMNS = "columns";
    private final static String COLUMN_KEY = "key";
    private final static String COLUMN_LABEL = "label";

    // No initialisers: postInflation and configure run from Field's constructor, before they would.
    private TableLayout table;
    private View add_button;
    private JSONArray columns;
    private boolean disabled;
    // Set once Field has installed its hooks, so that values set before that are no edits.
    private boolean hooked;

    public TableField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_table_field;
    }

    @Override
    protected void postInflation() {
        table = (TableLayout) getRoot().findViewById(R.id.page_form_table_field_table);
        add_button = getRoot().findViewById(R.id.page_form_table_field_add);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new row is empty, so getContent leaves it out of the value until a cell is
                // typed in.
                addRow(null);
                onInputChange();
            }
        });
        // The heading row is always child 0. configure fills it with labels, and setRows and
        // getContent skip it.
        table.addView(new TableRow(table.getContext()));
    }

    @Override
    protected void installDirtyHooks() {
        super.installDirtyHooks();
        hooked = true;
    }

    /**
     * This field has no text input, so "enabled" is applied here and taken out of the config
     * before Field.configure, which would set it on the input.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_COLUMNS)) {
            // The rows are read before the columns change, because getContent reads each cell by
            // the old column count and keys.
            Object rows = getContent();
            columns = config.optJSONArray(CONFIG_COLUMNS);
            // The heading exists from postInflation, which runs before any configure.
            TableRow heading = (TableRow) table.getChildAt(0);
            heading.removeAllViews();
            for (int i = 0; i < columns.length(); i++) {
                EnTextView label = new EnTextView(table.getContext());
                label.setText(columns.optJSONObject(i).optString(COLUMN_LABEL));
                heading.addView(label);
            }
            // The rows are laid out again for the new columns.
            setRows((JSONArray) rows);
        }
        if (config.has(CONFIG_ENABLED)) {
            setInputEnabled(config.optBoolean(CONFIG_ENABLED));
            // The key is taken out of the caller's config object itself, not a copy.
            config.remove(CONFIG_ENABLED);
        }
        super.configure(config);
    }

    private void addRow(JSONObject cells) {
        final TableRow row = new TableRow(table.getContext());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                onInputChange();
            }
        };
        // Before any columns are set, a row holds only its remove button.
        int count = columns == null ? 0 : columns.length();
        for (int i = 0; i < count; i++) {
            EnEditText cell = new EnEditText(table.getContext());
            if (cells != null) {
                cell.setText(cells.optString(columns.optJSONObject(i).optString(COLUMN_KEY)));
            }
            // Added after the text is set, so filling a row is no edit.
            cell.addTextChangedListener(watcher);
            // The cells follow the current enabled state, so a row added while the field is
            // disabled is disabled too.
            cell.setEnabled(!disabled);
            row.addView(cell);
        }

        EnButton2 remove = new EnButton2(table.getContext());
        remove.setColor(EnButton2.Button2Color.gray);
        remove.setText(R.string.action_remove);
        remove.setEnabled(!disabled);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row takes its cells' text with it, so the value drops that row at once.
                table.removeView(row);
                onInputChange();
            }
        });
        row.addView(remove);

        table.addView(row);
    }

    private void setRows(JSONArray rows) {
        // Everything past the heading row is a row of cells.
        while (table.getChildCount() > 1) {
            // Rows are removed from the end, so index 0, the heading, is never touched.
            table.removeViewAt(table.getChildCount() - 1);
        }
        for (int i = 0; rows != null && i < rows.length(); i++) {
            addRow(rows.optJSONObject(i));
        }
    }

    @Override
    protected Object getContent() {
        JSONArray rows = new JSONArray();
        int count = columns == null ? 0 : columns.length();
        // r starts at 1 to skip the heading row.
        for (int r = 1; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            JSONObject cells = new JSONObject();
            boolean empty = true;
            try {
                for (int i = 0; i < count; i++) {
                    // Child i is cell i for every i below count. The remove button comes last, at
                    // index count, so it is never read.
                    String text = ((EnEditText) row.getChildAt(i)).getText().toString();
                    // With two columns, cells "" and "3" make a row kept with both keys, and ""
                    // and "" make a row that is dropped.
                    empty = empty && text.length() == 0;
                    cells.put(columns.optJSONObject(i).optString(COLUMN_KEY), text);
                }
            } catch (JSONException e) {
                // put fails only for a null key, and optString never gives one
            }
            if (!empty) {
                rows.put(cells);
            }
        }
        return rows;
    }

    /**
     * Takes an array of rows; anything else, such as JSON null, empties the table.
     */
    @Override
    protected void setContent(Object content) {
        setRows(content instanceof JSONArray ? (JSONArray) content : null);
        // Before the hooks are installed, this is the first value and counts as no edit.
        if (hooked) {
            onInputChange();
        }
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        // The flag is kept so that rows added later by addRow take the same state.
        disabled = !enabled;
        add_button.setEnabled(enabled);
        for (int r = 1; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            // This covers every cell and the row's remove button.
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
