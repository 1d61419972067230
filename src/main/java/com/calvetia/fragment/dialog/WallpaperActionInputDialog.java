/*
 * Action dialog for choosing a wallpaper image. A tap on the body opens the system picker.
 * onActivityResult then decodes the picked image, downsampling large ones, scales it for preview
 * with adjustSize and remembers its URI string. onCreateView instead restores an image whose URI
 * arrived in the "image_uri" argument, and getInputData returns that same key, so a saved action
 * reopens with its picture. The URI string is what leaves the dialog; the bitmap is for display
 * only.
 */
package com.calvetia.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.util.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperActionInputDialog extends ActionInputDialog {

    /** log tag */
    public static final String TAG = WallpaperActionInputDialog.class.getSimpleName();

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int GET_CONTENT_REQUEST_CODE = 10000;

    /** 壁紙イメージビュー */
    ImageView mWallImgView;

    /** 壁紙未設定時メッセージ */
    TextView mNoImageMessageView;

    /** 設定した画像のUri */
    String mImageUriStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set listener to body view
        view = getBodyView();

        // Looked up once here so that both onCreateView and onActivityResult can update the
        // preview.
        mWallImgView = (ImageView)view.findViewById(R.id.dialog_action_wallpaper_image);
        mNoImageMessageView = (TextView)view.findViewById(R.id.dialog_action_wallpaper_message);
        view.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {

                // 画像ファイル選択アプリを表示
                Intent intent = new Intent();
                // ACTION_OPEN_DOCUMENT, available from KitKat, returns document URIs whose read
                // permission can be made persistable in onActivityResult; older versions use
                // ACTION_GET_CONTENT instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {   // 4.3以下
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } // if
                else { // 4.4以上
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                intent.setType("image/*");
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, GET_CONTENT_REQUEST_CODE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtil.d(TAG, "[onCreateView]");

        Bundle bundle = getArguments();

        // 予め設定されている画像uriから画像を表示する
        if (null != bundle) {
            // Same key that getInputData writes, so the URI round-trips through the caller's
            // arguments.
            String imgUriStr = bundle.getString("image_uri");

            if (!TextUtils.isEmpty(imgUriStr)) {
                // OK keeps the saved image unless another one is picked.
                mImageUriStr = imgUriStr;

                // uri から画像を取得して表示する
                Bitmap imgBitmap = null;
                InputStream in = null;
                try {
                    // When decoding fails, decodeStream returns null and the message view keeps
                    // its text; so it does when the image is gone or may no longer be read.
                    in = getActivity().getContentResolver().openInputStream(Uri.parse(imgUriStr));
                    imgBitmap = BitmapFactory.decodeStream(in);

                } catch (FileNotFoundException | SecurityException e) {
                    // Errors only go to the stack trace; the dialog still opens, just without a
                    // preview.
                    e.printStackTrace();
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }

                if (imgBitmap != null) {
                    // 画像サイズを調整する
                    imgBitmap = adjustSize(imgBitmap);
                    mWallImgView.setImageBitmap(imgBitmap);
                    mNoImageMessageView.setText("");
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 画像ファイル選択アプリから選択された画像を表示
        if (requestCode == GET_CONTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            LogUtil.d(TAG, "[onActivityResult] data uri: " + data.getData());

            Bitmap bitmapImg = null;
            InputStream in = null;
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // The first pass reads only the dimensions and allocates no pixels, so the size
                // check can run before the full decode.
                option.inJustDecodeBounds = true;

                in = getActivity().getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(in, null, option);
                // The bounds pass consumes the stream, so it is closed here and reopened for the
                // real decode.
                in.close();

                LogUtil.d(TAG, "[onActivityResult] options.outWidth: " + option.outWidth
                                + ", options.outHeight" + option.outHeight);

                // 画像サイズが大きい場合は小さくして取り込む
                if (option.outWidth > 1200 || option.outHeight > 1200) {
                    // 2分の1縮小
                    option.inSampleSize = 2;
                }

                // If either side exceeds 1200 pixels, inSampleSize 2 halves both dimensions: a
                // 3000x2000 image decodes as 1500x1000, while a 1200x900 image decodes at full
                // size. Bounds mode is switched off so that the second pass returns a bitmap.
                option.inJustDecodeBounds = false;

                in = getActivity().getContentResolver().openInputStream(data.getData());
                // With inJustDecodeBounds off, this returns the bitmap, or null for data that
                // cannot be decoded.
                bitmapImg = BitmapFactory.decodeStream(in, null, option);
                LogUtil.d(TAG, "[onActivityResult] bitmap: " + bitmapImg);

            } catch (IOException | SecurityException e) {
                // An image that cannot be opened leaves bitmapImg null.
                e.printStackTrace();
            } finally {
                // Closes the second stream, or the first one when the bounds pass threw before its
                // own close.
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Nothing is shown or kept for an image that could not be opened or decoded.
            if (bitmapImg == null) {
                return;
            }
            LogUtil.d(TAG, "[onActivityResult] bitmap.width: " + bitmapImg.getWidth()
                        + ", bitmap.height: " + bitmapImg.getHeight());

            // 画像サイズを調整する
            bitmapImg = adjustSize(bitmapImg);

            // 選択した画像を表示
            mWallImgView.setImageBitmap(bitmapImg);
            mNoImageMessageView.setText("");    // メッセージを消す

            // 画像URIを保存
            // A document URI can be read again after a restart only with a persistable permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Skipped before KitKat, where picker URIs come from ACTION_GET_CONTENT.
                getActivity().getContentResolver().takePersistableUriPermission(
                        data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Stored only after a successful decode, so OK never saves a URI whose image could not
            // be read.
            mImageUriStr = data.getDataString();

        } // if
    }

    /**
     * Bitmap サイズの調整
     * @param bitmap Bitmap
     * @return resized Bitmap
     */
    private Bitmap adjustSize(Bitmap bitmap) {

        // 画面サイズ取得
        DisplayMetrics metrics = new DisplayMetrics();
        // Display density converts the 320x480 dp reference box into pixels; the (int) casts drop
        // fractions, so for example density 1.5 gives a box of 480 by 720 pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LogUtil.d(TAG, "[adjustSize] metrics.density: " + metrics.density);
        LogUtil.d(TAG, "[adjustSize] metrics.densityDpi: " + metrics.densityDpi);

        // 画面の縦サイズ：480dp, 横サイズ: 320dpを基準に画像サイズを調整する。
        Bitmap resizeBitmap;
        // Portrait images start from the 480 dp height; square and landscape images take the else
        // branch and start from the 320 dp width. At density 2, a 1000x1500 image gets deff
        // 960/1500 = 0.64 and adjustWidth 640, which is not above 640, so resizeVerticalBase
        // receives 960.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            float adjustHeight = (int)(480 * metrics.density);
            float deff = adjustHeight / bitmap.getHeight();
            float adjustWidth = deff * bitmap.getWidth();
            if (adjustWidth > (int)(320 * metrics.density)) {
                // At density 2, a 1000x1100 image gets deff of about 0.873 and adjustWidth of
                // about 873, which is above 640, so resize receives that width.
                resizeBitmap = BitmapUtil.resize(bitmap, adjustWidth);
            } else {
                resizeBitmap = BitmapUtil.resizeVerticalBase(bitmap, adjustHeight);
            }
        } // if
        else {
            float adjustWidth = (int)(320 * metrics.density);
            float deff = adjustWidth / bitmap.getWidth();
            float adjustHeight = deff * bitmap.getHeight();

            // At density 2, a 1200x800 image gets deff of about 0.533 and adjustHeight of about
            // 427, which is within 960, so resize receives 640.
            if (adjustHeight > (int)(480 * metrics.density)) {
                resizeBitmap = BitmapUtil.resizeVerticalBase(bitmap, adjustHeight);
            } else {
                resizeBitmap = BitmapUtil.resize(bitmap, adjustWidth);
            }
        }

        LogUtil.d(TAG, "[adjustSize] resizeBitmap width: " + resizeBitmap.getWidth()
                + ", height: " + resizeBitmap.getHeight());

        return resizeBitmap;
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        // Marks this dialog's output as a wallpaper action.
        return CalvetiaContent.Action.ActionType.WALLPAPER;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_wallpaper_select);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_wallpaper;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");

        Bundle bundle = null;
        // Returns null when no image was restored or picked, so the caller gets no bundle rather
        // than an empty one.
        if (!TextUtils.isEmpty(mImageUriStr)) {
            bundle = new Bundle();
            bundle.putString("image_uri", mImageUriStr);
        }

        return bundle;
    }
}
