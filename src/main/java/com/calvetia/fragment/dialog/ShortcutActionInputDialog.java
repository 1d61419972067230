/*
 * Lets the user pick an app-provided shortcut and holds it as a title, an intent URI string and
 * optional PNG icon bytes for a SHORTCUT action. Tapping the frame starts a two-step pick. First
 * the system chooser lists activities that handle ACTION_CREATE_SHORTCUT. Then the chosen one is
 * launched, and its result supplies the name, intent and icon. onActivityResult stores these in
 * mTitle, mUri and mIcon, which getInputData copies out; arguments with the same keys seed them
 * when the view is created. Icons arrive either as a bitmap or as a resource reference resolved
 * against the providing package.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.util.SerializeUtil;

public class ShortcutActionInputDialog extends ActionInputDialog {

    public static final String TAG = ShortcutActionInputDialog.class.getSimpleName();
    /**
     * Request code for the first step, the chooser of shortcut-creating activities; its result is
     * itself the intent to launch next.
     */
    private static final int REQ_CODE_SHORTCUT_PICKUP = 19999;
    /**
     * Request code for the second step, whose result carries the shortcut extras.
     */
    private static final int REQ_CODE_SHORTCUT_SUB_PICKUP = 20000;

    ImageView mIconView;
    TextView mTitleView;
    private String mTitle;
    private String mUri;
    private byte[] mIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // The body view is fetched here, before onCreateView, so the icon and text views exist
        // when onCreateView fills them.
        view = getBodyView();
        mIconView = (ImageView) view.findViewById(R.id.icon);
        mTitleView = (TextView) view.findViewById(R.id.text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");
        // default
        mIconView.setImageResource(R.drawable.ic_launch_black_48dp);
        mTitleView.setText(R.string.label_shortcut_noselect);

        // set data
        Bundle args = getArguments();
        // Arguments overwrite the defaults only where present: an empty title keeps the
        // placeholder text and a null icon keeps the default image, while the URI is stored as
        // given.
        if (args != null) {
            mTitle = args.getString("title");
            mUri = args.getString("uri");
            mIcon = args.getByteArray("icon");
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleView.setText(mTitle);
            }
            if (mIcon != null) {
                mIconView.setImageBitmap(SerializeUtil.toBitmap(mIcon));
            }
        }

        View shortcutSelectView = view.findViewById(R.id.frame);
        shortcutSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK_ACTIVITY with EXTRA_INTENT set to ACTION_CREATE_SHORTCUT lists only
                // activities that can create shortcuts, under this action's name as the chooser
                // title.
                Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.action_name_shortcut));
                startActivityForResult(intent, REQ_CODE_SHORTCUT_PICKUP);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SHORTCUT;
    }


@Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_shortcut);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_icon_text;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        // Stays null until a URI exists, from arguments or a completed pick; the icon key is added
        // only when bytes are held, and the title is stored even if null.
        Bundle data = null;

        // check launch input
        if (!TextUtils.isEmpty(mUri)) {
            data = new Bundle();
            data.putString("title", mTitle);
            data.putString("uri", mUri);
            if (mIcon != null) {
                data.putByteArray("icon", mIcon);
            }
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SHORTCUT_PICKUP) {
                // The chooser returns the picked component as an intent, which is launched as is
                // so that app builds its shortcut.
                startActivityForResult(data, REQ_CODE_SHORTCUT_SUB_PICKUP);
            } else if (requestCode == REQ_CODE_SHORTCUT_SUB_PICKUP) {
                String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                Parcelable iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                LogUtil.d(TAG, "[onActivityResult] shortcutName: " + shortcutName);
                LogUtil.d(TAG, "[onActivityResult] icon: " + icon);
                LogUtil.d(TAG, "[onActivityResult] iconResource: " + iconResource);

                Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                mTitle = shortcutName;
                // toUri(0) flattens the shortcut's launch intent into a string so it can be kept
                // in a bundle.
                mUri = intent.toUri(0);
                mTitleView.setText(mTitle);
                Bitmap bmp = getBitmapIcon(data);
                if (bmp != null) {
                    mIconView.setImageBitmap(bmp);
                    // The icon is kept as PNG bytes at quality 100, the same form the "icon"
                    // argument is read back from in onCreateView.
                    mIcon = SerializeUtil.toByteArray(bmp, Bitmap.CompressFormat.PNG, 100);

                } else {
                    // With no usable icon, no earlier shortcut's icon is kept either.
                    mIconView.setImageResource(CalvetiaContent.Action.ActionType.SHORTCUT.getIcon());
                    mIcon = null;

                }
            }
        }
    }

    /**
     * Prefers a bitmap in EXTRA_SHORTCUT_ICON and tries EXTRA_SHORTCUT_ICON_RESOURCE only when
     * none is there; a missing package or resource ends in null, which makes onActivityResult fall
     * back to the default icon.
     */
    private Bitmap getBitmapIcon(Intent i) {
        Bitmap bitmap = null;
        Object o = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (o instanceof Bitmap) {
            bitmap = (Bitmap) o;
        } else {
            o = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (o instanceof Intent.ShortcutIconResource) {
                try {
                    Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) o;
                    Resources resources =
                            getActivity().getPackageManager().getResourcesForApplication(res.packageName);
                    if (resources != null) {
                        // resourceName is the full resource name, package and type included, so no
                        // default type or package is passed; an unknown name gives id 0, and
                        // getDrawable then throws Resources.NotFoundException, caught below.
                        final int id = resources.getIdentifier(res.resourceName, null, null);
                        Drawable drawable = resources.getDrawable(id);

                        bitmap = drawableToBitmap(drawable);
                    }

                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn onto a new
     * bitmap of its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            // Translucent drawables get ARGB_4444 to keep alpha, opaque ones RGB_565; for example
            // a non-opaque 48x48 drawable becomes a 48x48 ARGB_4444 bitmap.
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
