/*
 * Lets the user choose the front or back camera and a picture size for a camera action, and
 * returns the choice as a Bundle of facing, width and height. onCreate opens each camera to read
 * its supported picture sizes, builds one size adapter per facing, and wires the facing spinner to
 * swap the size spinner's adapter. onCreateView then restores a saved facing and size from the
 * arguments. The size listener parses the selected label back into mWidth and mHeight, which
 * getInputData returns. onCreate must run before onCreateView, because the restore uses the
 * spinners, lists and adapters that onCreate sets up.
 */
package com.calvetia.fragment.dialog;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraActionInputDialog extends ActionInputDialog {
	/** Log Cat Tag */
	public static final String TAG = CameraActionInputDialog.class.getSimpleName();

	/**
	 * One adapter per facing. Each is null when no camera of that facing exists. The facing
	 * listener compares them by identity with the size spinner's current adapter.
	 */
	SpinnerAdapter mFrontCamPictureSizeAdapter;
	SpinnerAdapter mBackCamPictureSizeAdapter;
	String facingNameBack;
	String facingNameFront;
	Spinner mFacingSpinner;
	Spinner mImageSizeSpinner;

	/**
	 * mFacing holds a Camera.CameraInfo facing constant, or -1 when the arguments lack it. mWidth
	 * and mHeight are pixels, or -1 for an unknown size.
	 */
	int mFacing;
	int mWidth;
	int mHeight;
	
	/**
	 * Back camera is always inserted at index 0, so onCreateView can map BACK to position 0; FRONT
	 * is found by its label.
	 */
	private List<String> facings;
	/**
	 * "W x H" labels per facing, in the order the camera reports them, or the single unknown-size
	 * label. Each stays null when no camera has that facing.
	 */
	private List<String> backCameraPictureSizeList;
	private List<String> frontCameraPictureSizeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
		
		view = getBodyView();

		// カメラの向き選択用のSpinnerを初期化
		mFacingSpinner = (Spinner) view.findViewById(R.id.fragment_trigger_camera_facing);
		
		// 画像サイズ選択用のSpinnerを初期化
		mImageSizeSpinner = (Spinner) view.findViewById(R.id.fragment_trigger_camera_size);
		
		facingNameBack = getString(R.string.label_camera_back);
		facingNameFront = getString(R.string.label_camera_front);

		final int numOfCams = Camera.getNumberOfCameras();
		LogUtil.d(TAG, "[onCreate] numOfCams: " + numOfCams);

		facings = new ArrayList<String>();
		Camera.CameraInfo camInfo;
		// For example, a front camera at id 0 and a back camera at id 1 still give ["Back",
		// "Front"], because back is inserted at 0. If two cameras share a facing, the later one's
		// size list replaces the earlier one and its label is added again.
		for (int i = 0; i < numOfCams; i++) {
			camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, camInfo);
			switch (camInfo.facing){
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				facings.add(0, facingNameBack);
				backCameraPictureSizeList = getCameraSupportPictureSizeList(i);
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				facings.add(facingNameFront);
				frontCameraPictureSizeList = getCameraSupportPictureSizeList(i);
				break;
			}
		}

		// Thrown when no camera facing back or front was found, since the dialog then has nothing
		// to offer.
		if(facings.isEmpty() 
				|| ((backCameraPictureSizeList == null) && (frontCameraPictureSizeList == null))){
			throw new RuntimeException("端末にカメラが搭載されていません。"
					+ " NumberOfCameras -> " + numOfCams);
		}

		// Spinnerにアダプタをセット
		final ArrayAdapter<String> facingAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1, facings);
		mFacingSpinner.setAdapter(facingAdapter);
		mFacingSpinner.setSelection(0);

		//カメラが備える対応画像サイズ用バインドアダプタを取得
		if(backCameraPictureSizeList != null && !backCameraPictureSizeList.isEmpty()){
			mBackCamPictureSizeAdapter = new ArrayAdapter<String>(
					getActivity(),android.R.layout.simple_list_item_1, backCameraPictureSizeList);
		}
		if(frontCameraPictureSizeList != null && !frontCameraPictureSizeList.isEmpty()){
			mFrontCamPictureSizeAdapter = new ArrayAdapter<String>(
					getActivity(),android.R.layout.simple_list_item_1, frontCameraPictureSizeList);
		}
		
		// レイアウトに画像サイズ用バインドアダプタを適用
		mFacingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final String facing = (String) parent.getItemAtPosition(position);
				if(facing.equals(facingNameBack)){
					mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
					// Only a change of facing resets the size, so a size selected in onCreateView stays.
					if(mImageSizeSpinner.getAdapter() != mBackCamPictureSizeAdapter){
						mImageSizeSpinner.setAdapter(mBackCamPictureSizeAdapter);
						mImageSizeSpinner.setSelection(0);
					}
				} else if (facing.equals(facingNameFront)){
					mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
					if(mImageSizeSpinner.getAdapter() != mFrontCamPictureSizeAdapter){
						mImageSizeSpinner.setAdapter(mFrontCamPictureSizeAdapter);
						mImageSizeSpinner.setSelection(0);
					}
				}else{
					throw new RuntimeException("facing: " + facing);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		mImageSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final String itemString = (String) mImageSizeSpinner.getItemAtPosition(position);
				// The unknown-size placeholder gives -1, which leaves the size to the camera.
				if(itemString.equals(getString(R.string.label_unkown_size))){
					mWidth = -1;
					mHeight = -1;
					return;
				}
				// Item text must be "W x H", e.g. "1920 x 1080" gives 1920 and 1080.
				final String[] sizeSet = itemString.split(" x ");
				mWidth = Integer.parseInt(sizeSet[0]);
				mHeight = Integer.parseInt(sizeSet[1]);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		// 対応カメラサイズリストが無ければSpinnerを無効に
		if(CollectionUtil.isEmpty(backCameraPictureSizeList) &&
				CollectionUtil.isEmpty(frontCameraPictureSizeList)){
			mImageSizeSpinner.setEnabled(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "[onCreateView]");

		Bundle args = getArguments();
		if(args != null){
			// Absent keys read as -1, so with no saved facing neither branch of the switch runs.
			mFacing = args.getInt("facing", -1);
			mWidth = args.getInt("width", -1);
			mHeight = args.getInt("height", -1);
			// The size spinner gets the saved facing's list first, so selecting that facing keeps
			// the size selected below.
			switch (mFacing){
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				mImageSizeSpinner.setAdapter(mBackCamPictureSizeAdapter);
				mFacingSpinner.setSelection(0);
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				mImageSizeSpinner.setAdapter(mFrontCamPictureSizeAdapter);
				mFacingSpinner.setSelection(facings.indexOf(facingNameFront));
				break;
			}
			// Rebuilds the label in the same format getCameraSupportPictureSizeList produces, e.g.
			// 640 and 480 give "640 x 480", and selects the first row that matches. With no match
			// the size spinner keeps its current row.
			if(mWidth > 0 && mHeight > 0){
				StringBuilder buf = new StringBuilder();
				buf.append(mWidth);
				buf.append(" x ");
				buf.append(mHeight);
				// Any facing other than BACK, including -1, searches the front list.
				final List<String> pictureSizeList = (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK? backCameraPictureSizeList: frontCameraPictureSizeList);
				for(int i=0; i<pictureSizeList.size(); i++) {
					if(pictureSizeList.get(i).equals(buf.toString())) {
						mImageSizeSpinner.setSelection(i);
						mImageSizeSpinner.invalidate();
						break;
					}
				}
			}
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Opens the camera with the given id, reads its supported picture sizes and releases it before
	 * building the labels. It returns one "W x H" label per size, or only the unknown-size label
	 * when there are none. It must only be called for an id that Camera.open can open.
	 */
	List<String> getCameraSupportPictureSizeList(int cameraId){
		final List<String> pictureSizeList = new ArrayList<String>();
		final Camera camera = Camera.open(cameraId);
		List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPictureSizes();
		// A camera that reports no sizes gives null, not an empty list.
		if(supportedSizes == null){
			supportedSizes = new ArrayList<Camera.Size>();
		}
		LogUtil.d(TAG, "[getCameraSupportPictureSizeList] supported size num: "
				+ supportedSizes.size());
		camera.release();
		for (Camera.Size size : supportedSizes) {
			StringBuilder buf = new StringBuilder();
			buf.append(size.width);
			buf.append(" x ");
			buf.append(size.height);
			LogUtil.d(TAG, "[getCameraSupportPictureSizeList] supported size: "
					+ buf.toString());
			pictureSizeList.add(buf.toString());
		}
		if(pictureSizeList.isEmpty()){
			pictureSizeList.add(getResources().getString(R.string.label_unkown_size));
		}
		return pictureSizeList;
	}

	@Override
	public CalvetiaContent.Action.ActionType getActionType() {
		return CalvetiaContent.Action.ActionType.CAMERA;
	}

	@Override
	protected String getDialogTitle() {
		return getString(R.string.dialog_title_action_camera);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_action_input_camera;
	}

	@Override
	protected Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData]");
		Bundle data = null;
		// A facing of -1, meaning it is absent from the arguments and not yet set by the facing
		// listener, yields null instead of a Bundle.
		if(mFacing > -1){
			data = new Bundle();
			data.putInt("facing", mFacing);
			data.putInt("width", mWidth);
			data.putInt("height", mHeight);
		}
		return data;
	}
}
