/*
 * Shows a long toast telling the user which wallpaper to pick, then opens the system live
 * wallpaper chooser and waits for its result. When the chooser returns, onActivityResult finishes
 * the activity. If starting the chooser throws, okToFinish is cleared, the toast is cancelled and
 * an alert asks the user to check device support, and that alert's Ok button finishes the activity
 * instead.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {

  /**
   * onActivityResult checks for this same code, so results from any other request leave the
   * activity open.
   */
  private int REQUEST_CODE = 1;
  private boolean okToFinish = true;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    String appName = getResources().getString(R.string.service_name);
    Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>." + 
        "<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
    
    Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.BOTTOM, 5, 5);
    toast.show();
    
    try {
      Intent i = new Intent();
      i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"); 
      startActivityForResult(i, REQUEST_CODE);
    } catch (Exception e) {
      // Cleared so that a later result cannot close the activity while the alert is showing; the
      // alert's button closes it instead.
      okToFinish = false;
      toast.cancel();
      printErrorAlert();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE && okToFinish) {
      finish();
    }
  }
  
  private void printErrorAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Problem Loading Live Wallpaper");
    builder.setMessage("Your device might not support live wallpapers."+
      " Check to see if your device supports live wallpapers by doing the following:\n" +
			"\nHome > Menu > Wallpaper > Live Wallpapers\n");
		builder.setCancelable(true);
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
						LaunchActivity.this.finish();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
  }
}
