/*
 * Hosts a web app inside a WebView and connects it to native features: barcode scanning through an
 * external scanner app, the clipboard, Google Play in-app purchases, AdMob rewarded and
 * interstitial ads, and camera or gallery image picking for file inputs. The page calls methods on
 * the object exposed as android_interface. The activity answers by evaluating named page functions
 * such as barcodeResult, setPlans or sendVerification on the UI thread. Push links arrive either
 * in the launch intent or through a local broadcast, and both go through loadWebWithUrl, which
 * replaces a null or off-origin link with the default address. The purchase and file-picker flows
 * keep pending state in fields (the progress HUD, mFilePathCallback, mCameraPhotoPath) that later
 * callbacks finish.
 */
package com.evsario.itracking;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evsario.itracking.Api.DeviceModel;
import com.evsario.itracking.Api.PlanModel;
import com.evsario.itracking.Api.PlansModel;
import com.evsario.itracking.Api.VerificationModel;
import com.evsario.itracking.Utility.CheckPermissionUtility;
import com.evsario.itracking.Utility.GoolgePlayBillingUtility;
import com.evsario.itracking.Utility.NetworkUtility;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, RewardedVideoAdListener {
  /**
   * Base address of the web app. isAppUrl compares scheme, host and port against it to decide
   * which navigations stay in the WebView.
   */
  public static final String LOAD_URL_DEFAULT = "https://app.parcelwatch.example";

  public static final String ADS_GOOGLE_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String ADS_GOOGLE_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
  public static final String ADS_GOOGLE_ID_REWARD = "YOUR_REWARDED_AD_UNIT_ID";

  /**
   * Names of the bridge calls the page makes; the JavaScriptInterface methods carry the same
   * names.
   */
  public static final String APP_LOADED_EVENT_NAME = "appLoadedEvent";
  public static final String LOGIN_SUCCESS_EVENT_NAME = "loginEvent";
  public static final String BARCODE_SCANNER_EVENT_NAME = "barcodeScannerEvent";
  public static final String COPY_TO_CLIPBOARD_EVENT_NAME = "copyToClipboardEvent";
  public static final String PRODUCTS_EVENT_NAME = "productsEvent";
  public static final String BUY_PRODUCT_EVENT_NAME = "buyProductEvent";
  public static final String VERIFICATION_FINISH_EVENT_NAME = "verificationFinishEvent";
  public static final String ADS_EVENT_NAME = "adsEvent";

  /**
   * Local broadcast action and its extra key. The receiver below reads the shipment_link extra,
   * and onCreate reads the same key from the launch intent.
   */
  public static final String PUSH_NOTIFICATION_EVENT = "PushNotificationEvent";
  public static final String PUSH_NOTIFICATION_SHIPMENT_LINK = "shipment_link";

  /**
   * The two permission codes come back in onRequestPermissionsResult to choose which picker to
   * start once access is granted. RC_INPUT_FILE and RC_ZXING route onActivityResult.
   */
  public final static int PERMISSIONS_ACCESS_CAMERA = 11;
  public final static int PERMISSIONS_ACCESS_GALLERY = 12;
  public final static int RC_INPUT_FILE = 1;
  private final static int RC_ZXING = 2;

  /**
   * Package of the external scanner app. Its scan action is this package plus ".SCAN", and MARKET
   * opens its store listing when the app is missing.
   */
  private static final String ZXING = "com.google.zxing.client.android";
  private static final String SCAN = ".SCAN";
  private static final String SCAN_RESULT = "SCAN_RESULT";
  private static final String MARKET = "market://details?id=" + ZXING;

  private LinearLayout launchView;
  private LinearLayout errorView;
  private WebView webView;
  /**
   * Pending WebView file-chooser callback. It is set in onShowFileChooser and cleared once it has
   * been answered.
   */
  private ValueCallback<Uri[]> mFilePathCallback;
  /**
   * "file:" URI string of the temp file the camera writes to. It is used as the picked result when
   * the camera returns no data URI.
   */
  private String mCameraPhotoPath;
  private BillingClient mBillingClient;
  private RewardedVideoAd mRewardedVideoAd;
  private InterstitialAd mInterstitialAd;
  private KProgressHUD hud;
  /**
   * Last push link requested. It is written at startup and on each broadcast.
   */
  private String urlStringPushStartup;

  /**
   * Receives push links while the activity exists. It is registered in onCreate and unregistered
   * in onDestroy, so it only fires between the two.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      receivedPushNotification(intent.getStringExtra(PUSH_NOTIFICATION_SHIPMENT_LINK));
    }
  };

  /**
   * Records the link and loads it. A null or off-origin link ends up loading the default address
   * instead.
   */
  private void receivedPushNotification(String urlString) {
    this.urlStringPushStartup = urlString;
    this.loadWebWithUrl(urlString);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(PUSH_NOTIFICATION_EVENT));

    // On API 24 and later, calls StrictMode.disableDeathOnFileUriExposure by reflection. This lets
    // the file: URI handed to the camera in prepareLaunchCamera be sent without
    // FileUriExposedException. Any reflection failure is only logged and startup continues.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
        m.invoke(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Blocking progress HUD that the user cannot cancel. It is shown in buyProductEvent and
    // dismissed either there, when no owned purchases are found, or when the page calls
    // verificationFinishEvent.
    hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f);

    // The activity itself is the PurchasesUpdatedListener, so purchase results from
    // launchBillingFlow arrive in onPurchasesUpdated.
    mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
    GoolgePlayBillingUtility.startConnection(mBillingClient, this);

    launchView = findViewById(R.id.launchView);
    errorView = findViewById(R.id.errorView);
    webView = findViewById(R.id.webView);
    webView.setWebChromeClient(new CustomWebChromeClient(this));
    webView.setWebViewClient(new CustomWebViewClient());
    // Bridge methods are invoked on a WebView background thread, not the UI thread, which is why
    // each one that touches views or the WebView posts its work with runOnUiThread.
    webView.addJavascriptInterface(new JavaScriptInterface(), "android_interface");
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);

    // A notification that launched the activity carries its link here. Otherwise the default
    // address is loaded.
    urlStringPushStartup = getIntent().getStringExtra(PUSH_NOTIFICATION_SHIPMENT_LINK);
    if (urlStringPushStartup != null) {
      loadWebWithUrl(urlStringPushStartup);
    } else {
      loadWeb();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    GoolgePlayBillingUtility.closeConnection(mBillingClient);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
  }

  @Override
  public void onBackPressed() {
    // Asks the page through goBack(''). evaluateJavascript hands back the JSON-encoded result, so
    // only the string "true" steps the WebView back (when it has history). Any other value,
    // including "null" when the function returns nothing, shows a confirm dialog whose OK finishes
    // the activity.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        webView.evaluateJavascript("goBack('');", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String result) {
            if (result.equals("true")) {
              if (webView.canGoBack()) {
                webView.goBack();
              }
            } else {
              AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
              dlgBuilder.setMessage(R.string.message_on_back_button).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  dialogInterface.dismiss();
                }
              }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  finish();
                }
              });

              dlgBuilder.show();
            }
          }
        });
      }
    });
  }

  /**
   * Shows the launch overlay, which stays until the page calls appLoadedEvent, and hides the error
   * view. It then loads the URL and creates fresh rewarded and interstitial ad objects, starting
   * one load of each. It runs for every push link, so each call replaces the previous ad
   * instances.
   */
  private void loadWebWithUrl(String urlString) {
    launchView.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.GONE);

    if (urlString == null || !isAppUrl(urlString)) {
      urlString = LOAD_URL_DEFAULT;
    }

    webView.loadUrl(urlString);

    // Be sure to initialize the Mobile Ads SDK with your AdMob app ID.
    MobileAds.initialize(this, ADS_GOOGLE_APP_ID);

    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    mRewardedVideoAd.setRewardedVideoAdListener(this);
    loadRewardedVideoAd();

    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdListener(new AdListenerImplementation());
    mInterstitialAd.setAdUnitId(ADS_GOOGLE_ID_INTERSTITIAL);
    loadInterstitialAd();
  }

  private void loadWeb() {
    loadWebWithUrl(null);
  }

  private static boolean isAppUrl(String urlString) {
    Uri base = Uri.parse(LOAD_URL_DEFAULT);
    Uri uri = Uri.parse(urlString);
    return base.getScheme().equalsIgnoreCase(uri.getScheme())
            && base.getHost().equalsIgnoreCase(uri.getHost())
            && base.getPort() == uri.getPort();
  }

  private void loadRewardedVideoAd() {
    mRewardedVideoAd.loadAd(ADS_GOOGLE_ID_REWARD, new AdRequest.Builder().build());
  }

  private void loadInterstitialAd() {
    mInterstitialAd.loadAd(new AdRequest.Builder().build());
  }

  /**
   * Passes jsonString to the page's displayErrorAlert as a single-quoted argument, on the UI
   * thread as WebView calls require.
   */
  public void displayErrorAlert(final String jsonString) {
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String jsString = "displayErrorAlert('" + jsonString + "');";
        webView.evaluateJavascript(jsString, null);
      }
    });
  }

  @Override
  public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
    // OK and ITEM_ALREADY_OWNED are both treated as having purchases to process. Any other code,
    // such as a user cancel, sends nothing to the page.
    if (responseCode == BillingClient.BillingResponse.OK
            || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
      if (purchases != null) {
        for (Purchase purchase : purchases) {
          handlePurchase(purchase);
        }
      }
    }
  }

  /**
   * Consumes the purchase first, so the same in-app item can be bought again. Only a successful
   * consume sends the sku, "Android" and the purchase token to the page's sendVerification. The
   * consume listener's thread is not relied on, so the script call is posted to the UI thread.
   */
  private void handlePurchase(final Purchase purchase) {
    GoolgePlayBillingUtility.consumeProduct(mBillingClient, purchase, new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(int responseCode, String s) {
        if (responseCode == BillingClient.BillingResponse.OK) {
          VerificationModel verification = new VerificationModel(purchase.getSku(), "Android", purchase.getPurchaseToken());
          final String jsonString = verification.toJsonString();

          MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              String jsString = "sendVerification('" + jsonString + "');";
              webView.evaluateJavascript(jsString, null);
            }
          });
        }
      }
    });
  }

  /**
   * createTempFile inserts a generated number between prefix and suffix, so each call creates a
   * new empty file in the public Pictures directory. It throws IOException when the file cannot be
   * created.
   */
  private File createImageFile() throws IOException {
    String imageFileName = "JPEG_image_";
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(imageFileName, ".jpg", storageDir);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK && requestCode == RC_ZXING) {
      // Handle successful scan
      String codeString = data.getStringExtra(SCAN_RESULT);
      // Scanned text is untrusted, so pass it as a properly quoted JS string literal
      String jsString = "barcodeResult(" + JSONObject.quote(codeString) + ");";
      webView.evaluateJavascript(jsString, null);
    } else if (requestCode == RC_INPUT_FILE) {
      Uri[] results = null;
      if (resultCode == RESULT_OK && mFilePathCallback != null) {
        // A camera writing to EXTRA_OUTPUT may return no intent or no data URI, so the saved photo
        // path is used. A gallery pick returns the chosen content URI in data.
        if (data == null || data.getData() == null) {
          if (mCameraPhotoPath != null) {
            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
          }
        } else {
          Uri uri = data.getData();
          if (uri != null) {
            results = new Uri[]{uri};
          }
        }
      }

      answerFilePathCallback(results);
    }
  }

  /**
   * Each chooser callback takes one value; null tells the page nothing was picked, as when the
   * picker is cancelled. Clearing it marks that no request is pending.
   */
  private void answerFilePathCallback(Uri[] results) {
    if (mFilePathCallback != null) {
      mFilePathCallback.onReceiveValue(results);
      mFilePathCallback = null;
    }
  }

  private void prepareLaunchCamera() {
    // Launch the camera, writing the photo to a new temp file
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      try {
        File photoFile = createImageFile();
        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
        if (photoFile != null) {
          // Stored as a "file:" string so onActivityResult can turn it back into a Uri with
          // Uri.parse.
          mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                  Uri.fromFile(photoFile));
        }
        startActivityForResult(takePictureIntent, RC_INPUT_FILE);
      } catch (IOException e) {
        e.printStackTrace();
        // If the temp file cannot be created, the page's request ends with no result instead of
        // staying open.
        answerFilePathCallback(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no camera app no photo can be taken, so the page is told at once.
      answerFilePathCallback(null);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Only grantResults[0] is tested. An empty array, which Android delivers when the request is
    // interrupted, counts as denied.
    switch (requestCode) {
      case PERMISSIONS_ACCESS_CAMERA: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          prepareLaunchCamera();
        } else {
          // Without the permission nothing can be picked, so the page is told at once.
          answerFilePathCallback(null);
        }
        break;
      }

      case PERMISSIONS_ACCESS_GALLERY: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(intent, RC_INPUT_FILE);
        } else {
          // Without the permission nothing can be picked, so the page is told at once.
          answerFilePathCallback(null);
        }
        break;
      }
    }
  }

  @Override
  public void onRewardedVideoAdLoaded() {}

  @Override
  public void onRewardedVideoAdOpened() {}

  @Override
  public void onRewardedVideoStarted() {}

  /**
   * An ad is shown once, so a new one is loaded on close, ready for the next adsEvent.
   */
  @Override
  public void onRewardedVideoAdClosed() {
    loadRewardedVideoAd();
  }

  @Override
  public void onRewarded(RewardItem rewardItem) {}

  @Override
  public void onRewardedVideoAdLeftApplication() {}

  @Override
  public void onRewardedVideoAdFailedToLoad(int i) {}

  @Override
  public void onRewardedVideoCompleted() {}

  /**
   * Interstitial listener; only onAdClosed acts, preloading the next ad for a later adsEvent.
   */
  public class AdListenerImplementation extends AdListener {
    @Override
    public void onAdLoaded() {}

    @Override
    public void onAdFailedToLoad(int i) {}

    @Override
    public void onAdOpened() {}

    @Override
    public void onAdLeftApplication() {}

    @Override
    public void onAdClosed() {
      loadInterstitialAd();
    }
  }

  /**
   * Methods the page calls through android_interface. Each one posts UI or WebView work to the UI
   * thread.
   */
  private class JavaScriptInterface {
    public JavaScriptInterface() {}

    @JavascriptInterface
    public void appLoadedEvent(String message) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          launchView.setVisibility(View.GONE);
        }
      });
    }

    @JavascriptInterface
    public void loginEvent(String message) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Sends the DeviceModel JSON to the page's registerDevice after a login.
          String jsonString = new DeviceModel(MainActivity.this).toJsonString();
          String jsString = "registerDevice('" + jsonString + "');";
          webView.evaluateJavascript(jsString, null);
        }
      });
    }

    @JavascriptInterface
    public void adsEvent(final String adType) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Any adType other than "reward" shows the interstitial. If the chosen ad has not
          // finished loading, nothing is shown.
          if (adType.equals("reward")) {
            if (mRewardedVideoAd.isLoaded()) {
              mRewardedVideoAd.show();
            }
          } else {
            if (mInterstitialAd.isLoaded()) {
              mInterstitialAd.show();
            }
          }
        }
      });
    }

    @JavascriptInterface
    public void barcodeScannerEvent(String message) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            // Explicit intent to the scanner package. If that app is not installed,
            // startActivityForResult throws ActivityNotFoundException and the dialog offers its
            // store page.
            Intent intent = new Intent(ZXING + SCAN);
            intent.setPackage(ZXING);
            startActivityForResult(intent, RC_ZXING);
          } catch (ActivityNotFoundException anfe) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
            dlgBuilder.setMessage(R.string.needZxing).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET));
                startActivity(intent);
              }
            });

            dlgBuilder.show();
          }
        }
      });
    }

    @JavascriptInterface
    public void copyToClipboardEvent(final String urlToCopy) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("text", urlToCopy);
          clipboard.setPrimaryClip(clip);
          // Lets the page confirm the copy once the clip is set.
          webView.evaluateJavascript("copiedSharedUrl('');", null);
        }
      });
    }

    @JavascriptInterface
    public void productsEvent(String message) {
      // message is a comma-separated list of product ids, so "a,b" becomes ["a","b"]. An empty
      // string still gives one empty id. Only a string made only of commas yields an empty list.
      // The request runs on the bridge thread; only the final script call is posted to the UI
      // thread.
      if (message != null) {
        List<String> productsIds = Arrays.asList(message.split(","));
        if (productsIds.size() > 0) {
          GoolgePlayBillingUtility.requestProducts(mBillingClient, productsIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
              // Each SkuDetails becomes a PlanModel of sku, title, description and formatted
              // price, and the whole list goes to setPlans. A failed or null response sends
              // nothing to the page.
              if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                PlansModel plansModel = new PlansModel();
                for (SkuDetails skuDetails : skuDetailsList) {
                  PlanModel planModel = new PlanModel(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice());
                  plansModel.getPlans().add(planModel);
                }

                final String jsonString = plansModel.toJsonString();
                MainActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    String jsString = "setPlans('" + jsonString + "');";
                    webView.evaluateJavascript(jsString, null);
                  }
                });
              }
            }
          });
        }
      }
    }

    @JavascriptInterface
    public void buyProductEvent(final String product_id) {
      // Starts the purchase flow, whose new purchases arrive later in onPurchasesUpdated. It then
      // queries the in-app purchases already owned and consumes each one. When there are none, or
      // the query fails, the HUD is dismissed here. Otherwise it stays up until
      // verificationFinishEvent.
      if (product_id != null) {
        MainActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hud.show();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSku(product_id)
                    .build();
            mBillingClient.launchBillingFlow(MainActivity.this, flowParams);

            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
              List<Purchase> listPurchases = purchasesResult.getPurchasesList();
              if (listPurchases != null && listPurchases.size() > 0) {
                for (Purchase purchase : listPurchases) {
                  handlePurchase(purchase);
                }
              } else {
                hud.dismiss();
              }
            } else {
              hud.dismiss();
            }
          }
        });
      }
    }

    @JavascriptInterface
    public void verificationFinishEvent(String message) {
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The page calls this after it has handled sendVerification, closing the HUD shown when
          // the purchase started.
          hud.dismiss();
        }
      });
    }
  }

  private class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Off-origin links open in an outside app, and returning true keeps them out of the WebView.
      // If no app can open the link, the error is logged and navigation is still blocked.
      // Same-origin links return false and load in place.
      if (!isAppUrl(url)) {
        Intent externalBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          startActivity(externalBrowser);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      // Runs for every resource the page fetches. The error view is shown while offline and hidden
      // again only by loadWebWithUrl, for example through reload.
      if (!NetworkUtility.isOnline(MainActivity.this)) {
        errorView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
      // Load errors while the device is online leave the page as it is.
      if (!NetworkUtility.isOnline(MainActivity.this)) {
        errorView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
  }

  class CustomWebChromeClient extends WebChromeClient {
    private Context context;

    public CustomWebChromeClient(Context context) {
      this.context = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      // Double check that we don't have any existing callbacks
      if (mFilePathCallback != null) {
        mFilePathCallback.onReceiveValue(null);
      }

      mFilePathCallback = filePathCallback;

      AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.context, R.style.AlertDialogStyle);
      // Not cancellable, so the dialog closes only through Cancel or by picking an item.
      dlgBuilder.setTitle(R.string.carica_immagine).setCancelable(false);

      final CharSequence[] items = {getString(R.string.camera), getString(R.string.galleria)};

      dlgBuilder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          mFilePathCallback.onReceiveValue(null);
          mFilePathCallback = null;
          dialogInterface.dismiss();
        }
      });

      dlgBuilder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int item) {
          // Items are matched by their display strings. A false check result starts the picker at
          // once. onRequestPermissionsResult handles the same request codes and starts the same
          // pickers when access is granted.
          if (items[item].equals(getString(R.string.camera))) {
            if (!CheckPermissionUtility.checkPermission(MainActivity.this, PERMISSIONS_ACCESS_CAMERA, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              prepareLaunchCamera();
            }
          } else if (items[item].equals(getString(R.string.galleria))) {
            if (!CheckPermissionUtility.checkPermission(MainActivity.this, PERMISSIONS_ACCESS_GALLERY, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
              Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
              startActivityForResult(intent, RC_INPUT_FILE);
            }
          }
        }
      });

      dlgBuilder.show();

      // true if call is handled, false otherwise.
      return true;
    }
  }


  // Click handler that reloads the web app
  public void reload(View v) {
    // Always reloads the default address, not the last push link, and shows the launch overlay
    // again.
    loadWeb();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
  }
}
