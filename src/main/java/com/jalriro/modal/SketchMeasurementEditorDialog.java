/*
 * Edits the text and placement of a sketch measurement in a dialog. newInstance packs the text,
 * the placement ordinal and the segment's end coordinates into arguments under the keys below;
 * onCreate reads them back and onSaveInstanceState writes them again, so the dialog survives
 * recreation. Save resolves the public deferred with a Value holding the typed text and the
 * placement last picked on the toggle; Cancel resolves nothing.
 */
package com.jalriro.modal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.jalriro.R;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnToggleBar;
import com.jalriro.util.Deferred;

import org.json.JSONObject;

public class SketchMeasurementEditorDialog extends DialogFragment {

    private static final String TEXT = "text";
    private static final String PLACEMENT = "placement";
    private static final String STARTX = "startx";
    private static final String STARTY = "starty";
    private static final String ENDX = "endx";
    private static final String ENDY = "endy";

    String text;
    float startX, startY, endX, endY;
    String left_label, right_label;
    SketchMeasurement.Placement placement;
    /**
     * Result handed out through deferred on save.
     */
    public static class Value {
        public final String text;
        public final SketchMeasurement.Placement placement;
        public Value(String text, SketchMeasurement.Placement placement) {
            this.text = text;
            this.placement = placement;
        }
    }
    public final Deferred<Value> deferred = new Deferred<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a placement picked before recreation is kept; a
        // missing placement reads as ordinal 0.
        Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        text = args.getString(TEXT);
        startX = args.getFloat(STARTX);
        startY = args.getFloat(STARTY);
        endX = args.getFloat(ENDX);
        endY = args.getFloat(ENDY);
        placement = SketchMeasurement.Placement.VALUES[args.getInt(PLACEMENT, 0)];
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TEXT, text);
        // Writes the fields under the same keys onCreate reads.
        outState.putInt(PLACEMENT, placement.ordinal());
        outState.putFloat(STARTX, startX);
        outState.putFloat(STARTY, startY);
        outState.putFloat(ENDX, endX);
        outState.putFloat(ENDY, endY);
    }

    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_edit_text);

        // handlers
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input is found through the dialog at click time and paired with the
                // placement field as it stands then.
                EnEditText input = (EnEditText)((AlertDialog)dialog).findViewById(R.id.sketch_dialog_measurement_text);
                deferred.resolve(new Value(input.getText().toString(), placement));
            }
        });

        // setup view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sketch_dialog_measurement, null);
        EnEditText input = view.findViewById(R.id.sketch_dialog_measurement_text);
        EnToggleBar toggle = view.findViewById(R.id.sketch_dialog_measurement_placement);
        input.setText(text);
        // ButtonInfo, built from the placement and the segment's endpoints, supplies the toggle's
        // labels and direction and whether its order is inverted.
        final SketchMeasurement.ButtonInfo info = SketchMeasurement.ButtonInfo.getButtonInfo(getContext(), placement, startX, startY, endX, endY);
        toggle.setButtons(info.labels, info.direction);
        toggle.setListener(new EnToggleBar.OnSelected() {
            @Override
            public void onSelected(int which, JSONObject item) {
                // When inverted, the index is mirrored: choosing button 0 stores VALUES[1] and
                // button 1 stores VALUES[0].
                placement = SketchMeasurement.Placement.VALUES[info.inverted ? 1 - which : which];
            }
        });
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        input.requestFocus();
        // Focus goes to the input and the keyboard is asked to show as soon as the window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Creating the dialog this way gives onCreate the arguments it needs on first creation.
     */
    public static SketchMeasurementEditorDialog newInstance(String text, SketchMeasurement.Placement placement, PointF start, PointF end) {
        Bundle args = new Bundle(4);
        args.putString(TEXT, text);
        args.putInt(PLACEMENT, placement.ordinal());
        args.putFloat(STARTX, start.x);
        args.putFloat(STARTY, start.y);
        args.putFloat(ENDX, end.x);
        args.putFloat(ENDY, end.y);
        SketchMeasurementEditorDialog dialog = new SketchMeasurementEditorDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
