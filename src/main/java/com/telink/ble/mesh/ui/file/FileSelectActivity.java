package com.telink.ble.mesh.ui.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telink.ble.mesh.ui.BaseActivity;
import com.welvetro.mindor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files ending in the suffix extra found in the downloads and the app's files
 * folders; the chosen one's path goes back as "Result".
 */
public class FileSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        String suffix = getIntent().getStringExtra("com.telink.file.selector.suffix");
        List<String> paths = new ArrayList<>();
        // Downloads are listed first, then the app's files folder; a folder that is null or cannot
        // be listed is skipped.
        for (File dir : new File[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getExternalFilesDir(null)}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                // Without the suffix extra every file is listed; subfolders are not entered.
                if (file.isFile() && (suffix == null || file.getName().endsWith(suffix))) paths.add(file.getPath());
            }
        }
        ListView list = findViewById(R.id.lv_file);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // paths is the list the adapter shows, so the clicked position maps straight to its
            // path.
            setResult(RESULT_OK, new Intent().putExtra("Result", paths.get(position)));
            finish();
        });
    }
}
