package com.calvetia.content;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.calvetia.annotation.TaskAction;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.fragment.dialog.WallpaperActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Sets the wallpaper from a content URI.
 */
@TaskAction(actionType = ActionType.WALLPAPER, dialogClass = WallpaperActionInputDialog.class)
public class WallpaperAction extends Action {

	public final static String TAG = WallpaperAction.class.getSimpleName();

	public final static String IMAGE_URI = "image_uri";

	@SerializedName(IMAGE_URI)
	public String imageUri;

	@SuppressLint({ "ServiceCast", "NewApi" })
	@Override
	public ActionResponse exec(Context context) {
		LogUtil.d(TAG, "[exec] resource: " + this.imageUri);
		ActionResponse response = new ActionResponse();
		WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
		try {
			// A null imageUri fails inside Uri.parse; the opened stream is not closed here.
			wallpaperManager.setStream(context.getContentResolver().openInputStream(Uri.parse(this.imageUri)));
		} catch (FileNotFoundException e) {
			// A missing file is reported with a fixed message and no log entry.
			response.status = 1;
			response.errorMessage = "File not exists.";
		} catch (IOException e) {
			response.status = 1;
			response.errorMessage = e.getMessage();
			// Log.e throws if getMessage() returns null.
			Log.e("Calvetia", e.getMessage());
		}
		return response;
	}
}
