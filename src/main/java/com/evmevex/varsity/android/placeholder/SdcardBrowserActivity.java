/*
 * Lists the sub-folders of the app's external files directory that contain a folio.xml file,
 * sorted by path, and opens the tapped one through FolioOpenController. Injection runs in onCreate
 * before the folders are read, and the activity registers itself as the application's current
 * activity while it is resumed.
 */
package com.evmevex.varsity.android.placeholder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.library.FolioOpenController;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Debug browser of folios stored as folders: lists the folders in the app's external files
 * directory that hold a folio manifest (folio.xml), and opens the one picked.
 */
public class SdcardBrowserActivity extends Activity
{
    @Inject FolioOpenController _folioOpenController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // getExternalFilesDir returns null when external storage is unavailable; the title then
        // shows null and the list is empty.
        File root = getExternalFilesDir(null);
        setTitle(getString(R.string.sdcard_browser_title, root));
        File[] folioFolders = root == null ? null : root.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return new File(file, "folio.xml").isFile();
            }
        });
        // listFiles also returns null on an I/O error; both cases fall back to an empty array, so
        // the adapter gets zero rows.
        final File[] folders = folioFolders == null ? new File[0] : folioFolders;
        Arrays.sort(folders);
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++)
        {
            names[i] = folders[i].getName();
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the sorted array, which matches names row for row because
                // names was built from that array after sorting.
                _folioOpenController.openFolio(folders[position]);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        // The current activity is cleared only if it is still this one, so an activity resumed in
        // the meantime stays current.
        if (MainApplication.getCurrentActivity() == this)
        {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
