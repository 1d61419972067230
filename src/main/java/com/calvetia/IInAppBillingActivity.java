/*
 * An abstract activity that binds to the Google Play in-app billing service and keeps a local
 * record of whether the upgrade item is owned. Once the service connects, it checks ownership and
 * writes the result to the default SharedPreferences flag "item_purchased_001". purchase() starts
 * a background thread that asks the service for a buy intent and launches it. The result comes
 * back through onActivityResult, which saves the purchase JSON to the private file "unlock", sets
 * the flag and calls the subclass's onPurchaseSuccess. consume() clears both records, and every
 * service call needs mService, which is non-null only while the connection is up.
 */
package com.calvetia;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.calvetia.util.LogUtil;
import com.m2.util.AndroidUtil;
import com.m2.util.CollectionUtil;
import com.m2.util.LocalFileUtil;
import com.m2.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金系処理を実装するアクティビティ
 * 
 */
public abstract class IInAppBillingActivity extends AppCompatActivity {
  /**
   * Used for LogUtil debug output; most status messages are logged under the literal tag
   * "Calvetia" instead.
   */
  private static final String TAG = IInAppBillingActivity.class.getSimpleName();

  /**
   * Billing API version passed to getPurchases and getBuyIntent.
   */
  protected static final int API_VERSION = 3;

  /** 購入リクエストコード */
  protected static final int BUY_REQUEST_CODE = 10000;

  /**
   * Purchase type strings passed to the service; the ownership check on connect and PurchaseThread
   * both use TYPE_INAPP.
   */
  public static final String TYPE_INAPP = "inapp";
  public static final String TYPE_SUBS = "subs";

  /**
   * Values compared against the "RESPONSE_CODE" entries returned by the service; printResponse
   * maps each to log text, so a code without a constant here, such as 2, is logged as unknown.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0; // 成功
  public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; // ユーザーがキャンセル
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // 課金不可
  public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; // アイテムが存在しない
  public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; // 不正なリクエスト
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6; // エラー
  public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; // 既に所有しているアイテム
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8; // 所有していない

  /**
   * Random 64-character payload from the most recent purchase() call, which is also passed to the
   * PurchaseThread it starts.
   */
  String mDeveloperPayload;

  /** 課金API */
  protected IInAppBillingService mService;

  /**
   * Result of bindService; onDestroy unbinds only when this is true, because a bind that returned
   * false has no connection to release.
   */
  protected boolean serviceBinded;

  /** 課金サービス接続 */
  protected ServiceConnection mServiceCon;

  /**
   * Built on the thread that constructs the activity, so PurchaseThread can post to it to show a
   * Toast from a background thread; any message whose what is non-zero shows the purchase-failed
   * toast, and what 0 does nothing.
   */
  protected Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if(msg.what != 0) {
        Toast.makeText(getApplicationContext(),
            R.string.msg_error_purchase_failed, Toast.LENGTH_SHORT).show();
      }
      return false;
    }
  });

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LogUtil.d(TAG, "[onCreate]");
    super.onCreate(savedInstanceState);

    // The package is set explicitly so the intent targets only the Play Store billing service;
    // newer Android versions refuse to bind implicit service intents.
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");

    mServiceCon = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        LogUtil.d(TAG, "[onServiceDisconnected]");
        // With mService null, inquiryPurchasedItems returns null, so isPurchased can report
        // ownership only from the local file.
        mService = null;
        Log.i("Calvetia", "IInAppBillingService disconnected.");
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.d(TAG, "[onServiceConnected] " + name);
        mService = IInAppBillingService.Stub.asInterface(service);
        Log.i("Calvetia", "IInAppBillingService connected.");


        // isPurchased reads the "unlock" file first, so the flag can become true from a cached
        // record without a service round trip.
        boolean purchased = false;
        try {
          // 購入済み状態を確認
          purchased =isPurchased(getUpgradeItemId(),IInAppBillingActivity.TYPE_INAPP);
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously and overwrites the flag on every connection, including
        // reconnects.
        pref.edit().putBoolean("item_purchased_001", purchased).commit();
      }
    };

    // BIND_AUTO_CREATE starts the service if it is not running; when this returns false, no
    // connection callbacks will follow and mService stays null.
    serviceBinded = bindService(serviceIntent, mServiceCon, BIND_AUTO_CREATE);
    LogUtil.d(TAG, "serviceBinded: " + serviceBinded);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mServiceCon != null && serviceBinded) {
      // バインド解除
      unbindService(mServiceCon);
      serviceBinded = false;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.d(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

    // Only the result of the buy flow started by PurchaseThread is handled; other request codes
    // are ignored.
    if (requestCode == IInAppBillingActivity.BUY_REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        LogUtil.d(TAG, "[onActivityResult] upgrade purchase request success");

        // Extras placed on the result Intent by the billing purchase flow.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        String stateChanged = data.getStringExtra("PURCHASE_STATE_CHANGED");

        LogUtil.d(TAG, "[onActivityResult] purchaseData: " + purchaseData);
        LogUtil.d(TAG, "[onActivityResult] dataSignature: " + dataSignature);
        LogUtil.d(TAG, "[onActivityResult] stateChanged: " + stateChanged);

        // Without purchase data, no file is written, the flag is not set and onPurchaseSuccess is
        // not called.
        if (purchaseData != null) {
          // 課金の情報を取り出す
          try {
            // These fields are parsed only for logging, but a missing key throws a JSONException
            // that is rethrown before the file and flag are written.
            JSONObject jo = new JSONObject(purchaseData);
            String orderId = jo.getString("orderId");
            String productId = jo.getString("productId");
            String developerPayload = jo.getString("developerPayload");

            LogUtil.d(TAG, "[onActivityResult] orderId: " + orderId + ", productId: " + productId + ", developerPayload: " + developerPayload);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }

          // 購入済みファイル書き込み
          writePurchaseDataFile(purchaseData);

          // 購入済みフラグを立てる
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          // The flag is set after the file is written, so both records show ownership before the
          // subclass callback runs with the raw purchase JSON.
          pref.edit().putBoolean("item_purchased_001", true).commit();

          onPurchaseSuccess(purchaseData);
        }
      } else {
        // A cancelled or failed purchase is only logged; no toast or callback is triggered.
        LogUtil.d(TAG, "[onActivityResult] upgrade purchase request failed");
      }
    }
  }

  /**
   * アプリ内課金アイテム一覧を取得
   */
  protected List<String> getInappPurchaseItems() throws RemoteException {

    // Goes through getPurchases to inquiryPurchasedItems, which returns null while the service is
    // disconnected.
    Bundle purchases = getPurchases("inapp");

    List<String> purchaseDatas = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

    if(purchaseDatas != null && !purchaseDatas.isEmpty()) {
      try {
        // Each entry is parsed only to log its fields; one entry missing any of these keys aborts
        // the whole method with a RuntimeException.
        for(String purchaseData: purchaseDatas) {
          JSONObject purchaseDataObj = new JSONObject(purchaseData);

          String packageName = purchaseDataObj.getString("packageName");
          String orderId = purchaseDataObj.getString("orderId");
          String productId = purchaseDataObj.getString("productId");
          String developerPayload = purchaseDataObj.getString("developerPayload");
          String purchaseTime = purchaseDataObj.getString("purchaseTime");
          String purchaseState = purchaseDataObj.getString("purchaseState");
          String purchaseToken = purchaseDataObj.getString("purchaseToken");

          LogUtil.d(TAG,
              "packageName: " + packageName +
              ", orderId: " + orderId +
              ", productId: " + productId +
              ", developerPayload: " + developerPayload +
              ", purchaseTime: " + purchaseTime +
              ", purchaseState: " + purchaseState +
              ", purchaseToken: " + purchaseToken);
        }
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    }

    // Returns the list from the Bundle unchanged, or null if the service sent no
    // "INAPP_PURCHASE_DATA_LIST".
    return purchaseDatas;
  }

  /**
   * 課金アイテムの購入tokenを取得
   *
   * 見つからない場合はnull。
   */
  protected String getPurchasedToken(String productId, String type) throws RemoteException {
    LogUtil.d(TAG, "[getPurchasedToken] productId: " + productId + ", type: " + type);

    Bundle purchases = getPurchases(type);

    List<String> purchaseDatas =
        purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

    LogUtil.d(TAG, "[getPurchasedToken] purchaseDatas: " + purchaseDatas.size());

    LogUtil.d(TAG, "");
    LogUtil.d(TAG, "[getPurchasedToken] " + purchaseDatas);
    LogUtil.d(TAG, "");

    if(!CollectionUtil.isEmpty(purchaseDatas)) {
      JSONObject purchaseDataObj;
      try {
        for(String purchaseData: purchaseDatas) {
          purchaseDataObj = new JSONObject(purchaseData);
          LogUtil.d(TAG, "[getPurchasedToken] purchased productId: " + purchaseDataObj.getString("productId"));
          LogUtil.d(TAG, "[getPurchasedToken] purchased productId: " + productId);
          // The first matching entry wins; for example, with entries for products A and B and
          // productId B, the second entry's purchaseToken is returned.
          if(productId.equals(purchaseDataObj.getString("productId"))) {
            // 一致した場合は購入token
            return purchaseDataObj.getString("purchaseToken");
          }
        }
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    }

    // 見つからない場合はnull
    return null;
  }

  /**
   * Checks the local "unlock" file first and then the billing service, and caches a service match
   * back to the file.
   */
  protected boolean isPurchased(String productId, String type) throws RemoteException {
    LogUtil.d(TAG, "[isPurchased] ");
    Log.i("Calvetia", "Confirm purchased.");

    // ローカルに記録されたINAPP購入情報チェック
    String fileData = null;
    try {
      // Reads the same file that writePurchaseDataFile and onActivityResult write and that consume
      // deletes.
      byte[] buf = LocalFileUtil.read(getApplicationContext(), "unlock");
      fileData = new String(buf);

      Log.i("Calvetia", "purchase data file exist.");
    } catch (FileNotFoundException e) {
      Log.i("Calvetia", "purchase data file not found.");
    } catch (IOException e) {
      Log.e("Calvetia", "caught IOException...", e);
    }

    // A missing or empty file falls through to the service query.
    if(!TextUtils.isEmpty(fileData)) {
      LogUtil.d(TAG, "[isPurchased] file data -> " + fileData);

      String fOrderId = null;
      String fProductId = null;
      try {
        JSONObject fPurchaseData = new JSONObject(fileData);
        fOrderId = fPurchaseData.getString("orderId");
        fProductId = fPurchaseData.getString("productId");
      } catch (JSONException e) {}

      // A JSON parse failure leaves fOrderId null, so this check fails and the service is asked
      // instead; a file {"orderId":"A","productId":"X"} with productId "X" returns true without
      // contacting the service.
      if(!TextUtils.isEmpty(fOrderId) && productId.equals(fProductId)) {
        // 購入済み
        Log.i("Calvetia", "return -> Purchased");
        return true;
      }
    }

    // 課金サービスから購入済みか確認
    Bundle ownedItems = inquiryPurchasedItems(type);
    // inquiryPurchasedItems returns null while the service is disconnected, which counts as not
    // purchased.
    if (ownedItems == null) {
      Log.i("Calvetia", "return -> Not purchased");
      return false;
    } else {
      // Bundle.getInt returns 0 when the key is absent, so a bundle without "RESPONSE_CODE" is
      // handled as success.
      int responseCode = ownedItems.getInt("RESPONSE_CODE");
      if(responseCode != 0) {
        // not response
        Log.e("Calvetia", "inquiry request failed. response code " + responseCode);
        Log.i("Calvetia", "return -> Not purchased");
        return false;
      } else {
        ArrayList<String> purchaseDataList =
            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if(purchaseDataList == null || purchaseDataList.isEmpty()) {
          Log.i("Calvetia", "return -> Not purchased");
          return false;
        } else {
          // 購入ずみ
          Log.i("Calvetia", "purchased item count: " + purchaseDataList.size());

          try {
            for (String purchaseData : purchaseDataList) {
              LogUtil.d(TAG, "[isPurchased] purchase data -> " + purchaseData);
              JSONObject orderJoson = new JSONObject(purchaseData);
              String p = orderJoson.getString("productId");

              // A matching entry is written to the "unlock" file, so later checks succeed from the
              // file alone.
              if(p.equals(productId)) {
                LogUtil.d(TAG, "[isPurchased] purchased product: " + p);
                writePurchaseDataFile(purchaseData);
                Log.i("Calvetia", "return -> Purchased");
                return true;
              }
            }
          } catch (JSONException e) {
            Log.e("Calvetia", "購入情報の解析に失敗しました。");
            e.printStackTrace();
          }

          Log.i("Calvetia", "return -> Not purchased");
          return false;
        }
      }
    }
  }

  /**
   * 購入済みのアイテムを取得
   */
  protected Bundle getPurchases(String type) throws RemoteException {
    LogUtil.d(TAG, "[getPurchases] type: " + type);
    return inquiryPurchasedItems(type);
  }


  /**
   * Returns null while mService is null, and throws IllegalArgumentException for a null or empty
   * type. Passing a null continuation token requests only the first page of results.
   */
  public Bundle inquiryPurchasedItems(String type) throws RemoteException {
    Bundle ownedItems = null;

    LogUtil.d(TAG, "[inquiryPurchasedItems]");
    if(TextUtils.isEmpty(type)) {
      throw new IllegalArgumentException("type is required.");
    }

    if (mService == null) {
      Log.i("Calvetia", "[inquiry] return null. because InAppBillingService is null." );

    } else {
      // 指定されたタイプの課金アイテム情報取得
      Log.i("Calvetia", "getPurchases -> type [" + type + "]."); // [inapp or subs]

      ownedItems = mService.getPurchases(API_VERSION, this.getPackageName(), type, null);

      // Debug builds also log the product ids in "INAPP_PURCHASE_ITEM_LIST".
      if (AndroidUtil.isDebaggable(this)) {
        // debug
        if(ownedItems == null) {
          Log.i("Calvetia" ,"Purchase item nothing.");
        } else {
          List<String> purchaseItems = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
          if(purchaseItems != null) {
            LogUtil.d(TAG, "purchaseItems.size: " + purchaseItems.size());
            for (String purchaseItem : purchaseItems) {
              LogUtil.d(TAG, "purchaseItem -> " + purchaseItem);
            }
          }
        }
      }
    }

    return ownedItems;
  }

  /**
   * 課金アイテムの消費
   */
  protected int consume(String purchaseToken) throws RemoteException {
    LogUtil.d(TAG, "[consume] purchaseToken: " + purchaseToken);

    // Requires a connected service; unlike the other calls, this one passes the API version as a
    // literal 3.
    int responseCode = mService.consumePurchase(3, this.getPackageName(), purchaseToken);
    printResponse(responseCode);
    LogUtil.d(TAG, "[consume] consume request responseCode: " + responseCode);

    // On success, both the file and the flag are cleared, so a later isPurchased call depends on
    // the service alone.
    if (responseCode == IInAppBillingActivity.BILLING_RESPONSE_RESULT_OK) {
      // 購入済みフラグを元に戻す
      LogUtil.d(TAG, "[consume] delte purchase file");
      // deleteFile also returns false when the file did not exist, for example after a consume
      // that follows a consume.
      boolean result = this.deleteFile("unlock");
      if (!result) {
        Log.e(TAG, "アンロックファイルの削除に失敗しました。");
      }

      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      pref.edit().putBoolean("item_purchased_001", false).commit();
    }

    return responseCode;
  }

  /**
   * 課金
   */
  protected void purchase() {
    // ランダムなペイロードを作成
    mDeveloperPayload = StringUtil.genRandomString(64);
    // getBuyIntent runs on a separate thread, which needs mService to be connected when it runs.
    new PurchaseThread(getUpgradeItemId(), mDeveloperPayload).start();
  }

  protected String getUpgradeItemId() {
    // Product id from a string resource, shared by the ownership check on connect and by
    // purchase().
    return getString(R.string.upgrade_item_id);
  }

  protected void writePurchaseDataFile(String purchaseData) {
    LogUtil.d(TAG, "[writePurchaseDataFile] purchaseData: " + purchaseData);
    try {
      // Overwrites the file, so it holds only the most recent purchase record, stored UTF-8
      // encoded and private to the app.
      LocalFileUtil.write(this, "unlock", purchaseData.getBytes("utf-8"), MODE_PRIVATE);
    } catch (IOException e) {
      Log.e("Calvetia", "unlock file wirte failed -> " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * 購入リクエスト
   */
  class PurchaseThread extends Thread {
    private final String LOG_TAG = PurchaseThread.class.getSimpleName();

    private String mProductId;
    private String mDeveloperPlayload;

    PurchaseThread(String productId, String developerPlayload) {
      mProductId = productId;
      mDeveloperPlayload = developerPlayload;
    }

    @Override
    public void run() {
      LogUtil.d(LOG_TAG, "[run] purchase productId -> " + mProductId);

      if (AndroidUtil.isDebaggable(getApplicationContext())) {
        LogUtil.d(TAG, "mDeveloperPlayload: " + mDeveloperPlayload);
      }

      Bundle buyIntentBundle;
      try {
        // A RemoteException here is rethrown as unchecked on the worker thread.
        buyIntentBundle = mService.getBuyIntent(API_VERSION, getPackageName(), mProductId, IInAppBillingActivity.TYPE_INAPP, mDeveloperPlayload);
      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }
      // The response code decides whether the bundle holds a usable "BUY_INTENT".
      int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
      LogUtil.d(TAG, "[run] getBuyIntent() responseCode: " + responseCode);

      if (responseCode == IInAppBillingActivity.BILLING_RESPONSE_RESULT_OK) {
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

        try {
          // BUY_REQUEST_CODE routes the purchase result back to onActivityResult.
          startIntentSenderForResult(pendingIntent.getIntentSender(), IInAppBillingActivity.BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
          throw new RuntimeException(e);
        }
      } else {
        Log.e("Calvetia", "購入用インテントを取得できませんでした。");

        // Posts what 1 to mHandler, which shows the failure toast on the handler's thread.
        mHandler.sendEmptyMessage(1);
      }
    }
  }

  /**
   * Called from onActivityResult after the "unlock" file and flag are written, with the raw
   * purchase JSON.
   */
  protected abstract void onPurchaseSuccess(String purchaseData);

  /**
   * Only logs a readable label for a response code; it does not change any state.
   */
  protected void printResponse(int responseCode) {
    String message;
    switch(responseCode) {
      case BILLING_RESPONSE_RESULT_OK:
        message = "success";
        break;
      case BILLING_RESPONSE_RESULT_USER_CANCELED:
        message = "user canceled";
        break;
      case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
        message = "billing unavailable";
        break;
      case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
        message = "item unavailable";
        break;
      case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
        message = "developer error";
        break;
      case BILLING_RESPONSE_RESULT_ERROR:
        message = "result error";
        break;
      case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
        message = "item already owned";
        break;
      case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
        message = "not owed";
        break;
      default:
        // Codes without a case, such as 2, end up here.
        message = "unkown reponse";
    }

    LogUtil.d(TAG, "[printResponse] responseCode: " + responseCode + ", message: " + message);
  }
}
