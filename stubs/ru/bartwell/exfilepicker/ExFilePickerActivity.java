// Stand-in for ru.bartwell.exfilepicker.ExFilePickerActivity (ExFilePicker 1.x; Maven Central serves
// only 2.1, a different API). It lists the folders, then the files, of a folder, starting at external
// storage; a folder opens on tap ("../" goes up), and a tapped file is the result: RESULT_OK with an
// ExFilePickerParcelObject naming it. Back gives RESULT_CANCELED. The app always asks for one file
// ("OnlyOneItem"), the only way this stand-in picks, so the extra is not read.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExFilePickerActivity extends Activity {
    private static final String UP = "../";

    private File folder;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                if (name.equals(UP)) {
                    show(folder.getParentFile());
                } else if (name.endsWith("/")) {
                    show(new File(folder, name));
                } else {
                    pick(name);
                }
            }
        });
        setContentView(list);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        this.folder = folder;
        setTitle(folder.getAbsolutePath());
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children != null ? Arrays.asList(children) : Collections.<File>emptyList()) {
            if (child.isDirectory()) {
                folders.add(child.getName() + "/");
            } else {
                files.add(child.getName());
            }
        }
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        names.clear();
        if (folder.getParentFile() != null) {
            names.add(UP);
        }
        names.addAll(folders);
        names.addAll(files);
        adapter.notifyDataSetChanged();
    }

    private void pick(String name) {
        Intent result = new Intent();
        result.putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(folder.getAbsolutePath() + "/", Collections.singletonList(name), 1));
        setResult(RESULT_OK, result);
        finish();
    }
}
