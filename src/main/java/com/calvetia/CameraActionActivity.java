package com.calvetia;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.calvetia.content.CameraAction;
import com.calvetia.util.LogUtil;
import com.m2.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * カメラアクション: 指定されたカメラとサイズで写真を1枚撮影して保存するだけのActivity
 *
 * <p>There is no viewfinder: the preview goes to a dummy SurfaceTexture. The JPEG is saved in the
 * folder the recording action uses, and the activity finishes.</p>
 */
@SuppressWarnings("deprecation")
public class CameraActionActivity extends Activity implements Camera.PictureCallback {
    public static final String TAG = CameraActionActivity.class.getSimpleName();

    private static final String SAVE_FILE_EXT = ".jpg";
    private static final SimpleDateFormat SAVE_FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.getDefault());

    private Camera mCamera;
    private SurfaceTexture mDummyTexture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int facing = getIntent().getIntExtra(CameraAction.FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
        int width = getIntent().getIntExtra(CameraAction.WIDTH, -1);
        int height = getIntent().getIntExtra(CameraAction.HEIGHT, -1);
        LogUtil.d(TAG, "[onCreate] facing: " + facing + ", width: " + width + ", height: " + height);

        mCamera = Camera.open(getCameraId(facing));
        Camera.Parameters params = mCamera.getParameters();
        if (width > 0 && height > 0) {
            params.setPictureSize(width, height);
        }
        mCamera.setParameters(params);

        // takePicture needs a running preview, which needs a surface.
        mDummyTexture = new SurfaceTexture(0);
        try {
            mCamera.setPreviewTexture(mDummyTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mCamera.startPreview();
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The same folder as the recording action: <external storage>/<app name>.
        File saveDir = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/" + getString(R.string.app_name));
        if (!saveDir.exists()) {
            if (!saveDir.mkdir()) {
                Log.e(TAG, "Failed make directory -> " + saveDir.getAbsolutePath());
            }
        }

        File saveFile = new File(saveDir, SAVE_FILE_NAME_FORMAT.format(new Date()) + SAVE_FILE_EXT);
        try {
            FileUtil.write(saveFile, data);
            LogUtil.d(TAG, "[onPictureTaken] saved: " + saveFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Failed save picture -> " + saveFile.getAbsolutePath(), e);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]");
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mDummyTexture != null) {
            mDummyTexture.release();
            mDummyTexture = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the id of the first camera with the given facing, or 0 if there is none.
     */
    private int getCameraId(int facing) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
