package com.elvodex.livewallpaper.dandelions.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * Opened when the user manages this app's space. It asks for confirmation at once.
 */
public class ManageSpaceActivity extends Activity{
	private static final String LOGTAG = "ManageSpaceActivity";

    private static final int DLG_CLEAR_DATA = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showDialog builds the dialog through onCreateDialog.
		showDialogInner(DLG_CLEAR_DATA);
	}
    
    private void showDialogInner(int id) {
        showDialog(id);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
            case DLG_CLEAR_DATA:
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Delete")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("All of this application's data will be deleted permanently." +
                    		"This includes all files, settings, databases and so on."
                    		)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            initiateClearUserData();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ManageSpaceActivity.this.finish();
                        }
                    }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						ManageSpaceActivity.this.finish();
						
					}
                })
                .create();
                break;
            
            default:
            	// Unknown ids produce no dialog.
            	dialog = null;
            	break;
        }
        return dialog;
	}
	
	  /*
     * Clears the user data, by performing the following steps:
     * 1. Clear databases
     * 2. Clear internal files
     * 3. Clear preferences
     */
    private void initiateClearUserData() {
        // Any exception skips the remaining steps. The activity still finishes.
        try {
            // Delete the database files
            deleteDatabases();
            deleteFiles();
            deletePreferences();
        } catch (Exception e) {
            /* Ignore */
        } finally {
        	finish();
        }
    }
    /*
     * Deletes the shared preferences which store this applications' preferences
     */
    private void deletePreferences() {
        // shared_prefs is a sibling of the files directory. For example, <data>/files leads to
        // <data>/shared_prefs.
        File filesDir = getFilesDir();
        File parent = filesDir.getParentFile();
        File prefDir = new File(parent.getPath() + "/shared_prefs");
        // listFiles returns null when the directory does not exist.
        File[] prefFiles = prefDir.listFiles();
        if (prefFiles != null && prefFiles.length > 0) {
            for (File prefFile : prefFiles) {
                // Clearing through an editor also empties the in-memory preferences cache.
                // Otherwise a cached instance could write the file back after it is deleted. The
                // name is the file name without ".xml".
                SharedPreferences.Editor editor = getSharedPreferences(
                        prefFile.getName().replace(".xml", ""), MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                prefFile.delete();
            }
        }
    }
    /*
     * Deletes all the files saved to this application
     */
    private void deleteFiles() {
        String files[] = fileList();
        if (files.length > 0) {
            for (String file : files) {
                deleteFile(file);
            }
        }
    }
    /*
     * Deletes all the databases which have been created in this application
     */
    private void deleteDatabases() {
        String databases[] = databaseList();
        if (databases.length > 0) {
            for (String database : databases) {
                deleteDatabase(database);
            }
        }
    }
    
}
