/*
 * Action that sets the device wallpaper from the image at imageUri. exec opens the URI through the
 * content resolver, hands the stream to WallpaperManager and reports the outcome in an
 * ActionResponse. The annotation ties the class to the WALLPAPER action type and its input dialog.
 */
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
import java.io.InputStream;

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
		// Only the two catch blocks below change this response; on success it is returned as
		// constructed.
		ActionResponse response = new ActionResponse();
		WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
		// A null imageUri fails inside Uri.parse; the opened stream is closed after use.
		try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(this.imageUri))) {
			wallpaperManager.setStream(in);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught ahead of IOException because it is a subclass of it.
			// A target the resolver cannot open gets this fixed message.
			response.status = ActionResponse.FAILED;
			response.errorMessage = "File not exists.";
		} catch (IOException e) {
			response.status = ActionResponse.FAILED;
			response.errorMessage = e.getMessage();
			// String.valueOf, as Log.e throws on a null message.
			Log.e("Calvetia", String.valueOf(e.getMessage()));
		}
		// Runtime exceptions are not caught here and leave exec to the caller.
		// WidgetTask.execActions logs them and moves on.
		return response;
	}
}
