/*
 * Robolectric tests drive MainActivity from outside and check what it does in answer: the loaded
 * URL, the JavaScript it evaluates, its dialogs, its views and the ad log. The inputs are the
 * JavaScript bridge it registers on the WebView, pushes handed to FirebaseMessagingService, its
 * WebViewClient and WebChromeClient, and activity results and permission answers fed in by hand.
 * setUp starts a fresh activity before every test. start also repoints the shared webView shadow,
 * so after a second start the WebView checks read the new activity while visibility still reads
 * the first. The billing and ad stubs stand in for the store and the ads: tests put products and
 * owned purchases into the stub's catalogue and count the stub's log lines.
 */
package com.evsario.itracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evsario.itracking.FirebaseService.FirebaseMessagingService;
import com.evsario.itracking.Utility.GoolgePlayBillingUtility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each test starts MainActivity as the launcher does and plays only the host's part: the page,
 * the WebView, the store, the push service or the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String DEFAULT = MainActivity.LOAD_URL_DEFAULT;
    /**
     * Built on DEFAULT, so it keeps the app's own origin and is accepted where every entry of the
     * foreign list below falls back.
     */
    private static final String LINK = DEFAULT + "/shipments/42";

    /**
     * Set by setUp only, so visibility and the activity callbacks always target the first activity
     * of a test.
     */
    private MainActivity activity;
    /**
     * Shadow of the WebView of whichever activity start created last.
     */
    private ShadowWebView webView;
    /**
     * Every answer the file chooser gives, in order, with null for no file; tests index it by how
     * many choosers they have opened.
     */
    private final List<Uri[]> chosenFiles = new ArrayList<>();

    @Before
    public void setUp() {
        activity = start(new Intent(Intent.ACTION_MAIN));
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume, so the first page load, the billing connection
        // and the ad loads have already happened when it returns.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = shadowOf((WebView) started.findViewById(R.id.webView));
        return started;
    }

    /** The page calls window.android_interface.event(argument). */
    private void page(String event, String argument) throws Exception {
        // Looks up the object the activity registered under that name. Calling the method by name
        // with one String mirrors how the page calls it. setAccessible is needed when the bridge's
        // class is not public, since invoke would otherwise throw IllegalAccessException.
        Object bridge = webView.getJavascriptInterface("android_interface");
        Method method = bridge.getClass().getMethod(event, String.class);
        method.setAccessible(true);
        method.invoke(bridge, argument);
    }

    private void push(String link) {
        // The data map holds only "shipment_link"; singletonMap accepts a null value, which the
        // null entry in the origin test relies on.
        RemoteMessage message = new RemoteMessage(Collections.singletonMap("shipment_link", link));
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(message);
        // Runs anything the service posted to the main looper, so the load has happened before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The ad stubs log "loaded <unit id>" on each load and "shown <unit id>" only when a loaded ad
     * is shown, so these counts show how often each happened.
     */
    private int adLogs(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    private AlertDialog openFileChooser() {
        // The WebView and the chooser parameters are passed as null; only the callback is real,
        // and it records each answer in chosenFiles.
        webView.getWebChromeClient().onShowFileChooser(null, chosenFiles::add, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(View view) {
        view.performClick();
        // Lets handlers posted by the click, such as a dismissal or a reload, run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsLaunchViewLoadsDefaultConnectsBillingAndLoadsAds() {
        assertEquals(View.VISIBLE, visibility(R.id.launchView));
        assertEquals(View.GONE, visibility(R.id.errorView));
        assertEquals(DEFAULT, webView.getLastLoadedUrl());
        assertTrue(GoolgePlayBillingUtility.isReady());
        // One log line per unit means each ad is loaded once at start, not again.
        assertEquals(1, adLogs("loaded " + MainActivity.ADS_GOOGLE_ID_REWARD));
        assertEquals(1, adLogs("loaded " + MainActivity.ADS_GOOGLE_ID_INTERSTITIAL));
    }

    @Test
    public void startFromPushLoadsItsLink() {
        start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.PUSH_NOTIFICATION_SHIPMENT_LINK, LINK));
        assertEquals(LINK, webView.getLastLoadedUrl());
    }

    @Test
    public void pushWhileRunningLoadsItsLink() {
        push(LINK);
        assertEquals(LINK, webView.getLastLoadedUrl());
    }

    /**
     * Each foreign link follows a push of LINK. If the activity ignored the foreign link, the URL
     * would stay LINK, so DEFAULT can only come from the fallback.
     */
    @Test
    public void linksOffTheAppOriginFallBackToDefault() {
        String[] foreign = {"https://other.example/shipments/42", "http://app.parcelwatch.example/shipments/42",
                "https://app.parcelwatch.example:8443/shipments/42", null};
        for (String link : foreign) {
            push(LINK);
            push(link);
            // The link is the assertion message, naming the entry that failed.
            assertEquals(link, DEFAULT, webView.getLastLoadedUrl());
        }
        // The launch intent goes through the same origin check as a push.
        start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.PUSH_NOTIFICATION_SHIPMENT_LINK, foreign[0]));
        assertEquals(DEFAULT, webView.getLastLoadedUrl());
    }

    @Test
    public void appLoadedHidesLaunchView() throws Exception {
        page("appLoadedEvent", "");
        assertEquals(View.GONE, visibility(R.id.launchView));
    }

    @Test
    public void loginRegistersDevice() throws Exception {
        page("loginEvent", "");
        String js = webView.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("registerDevice('") && js.endsWith("');"));
        // Cuts the 16-character prefix and the 3-character suffix "');", so
        // "registerDevice('{}');" leaves "{}" for the JSON parser.
        JSONObject device = new JSONObject(js.substring("registerDevice('".length(), js.length() - 3));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.getString("token"));
        assertEquals("Android", device.getString("os_name"));
        assertEquals("iTracking", device.getString("app_name"));
        assertEquals("1.0", device.getString("app_version"));
        assertEquals("1", device.getString("app_build_version"));
    }

    @Test
    public void adsEventShowsTheAskedAdAndClosingLoadsTheNext() throws Exception {
        page("adsEvent", "reward");
        // The stub's show does nothing unless an ad is loaded, and it clears that state. A second
        // "shown" for the reward unit therefore proves that closing the first ad loaded the next.
        page("adsEvent", "reward");
        page("adsEvent", "interstitial");
        assertEquals(2, adLogs("shown " + MainActivity.ADS_GOOGLE_ID_REWARD));
        assertEquals(1, adLogs("shown " + MainActivity.ADS_GOOGLE_ID_INTERSTITIAL));
    }

    @Test
    public void barcodeScanResultGoesToThePageQuoted() throws Exception {
        page("barcodeScannerEvent", "");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Reuses the request code the activity chose. The result holds a single and a double
        // quote: the expected call wraps it in double quotes and escapes only the double quote.
        activity.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A'1\""));
        assertEquals("barcodeResult(\"A'1\\\"\");", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void missingScannerOffersTheStore() throws Exception {
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the scan intent, as on a device without the scanner.
        shadowOf(activity.getApplication()).checkActivities(true);
        page("barcodeScannerEvent", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.needZxing), shadowOf(dialog).getMessage());
        // Turned off again so the store intent is recorded even though no store app is registered.
        shadowOf(activity.getApplication()).checkActivities(false);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyToClipboardCopiesAndTellsThePage() throws Exception {
        page("copyToClipboardEvent", LINK);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The page is told with an empty argument, not with the copied text.
        assertEquals("copiedSharedUrl('');", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void productsEventSendsThePlansTheStoreKnows() throws Exception {
        // Goes into the stub's static catalogue. "unknown" is not there and is left out, so the
        // plans hold only gold, with keys in PlanModel's field order.
        BillingClient.addProduct(new SkuDetails("gold", "Gold", "One year", "9.99 EUR"));
        page("productsEvent", "gold,unknown");
        assertEquals("setPlans('{\"plans\":[{\"product_id\":\"gold\",\"title\":\"Gold\",\"description\":\"One year\","
                + "\"price\":\"9.99 EUR\"}]}');", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void missingOrEmptyProductListSendsNoPlans() throws Exception {
        page("productsEvent", null);
        // Null last JavaScript means nothing was evaluated since start: a null list is dropped,
        // while an empty string below still yields an empty plans array.
        assertNull(webView.getLastEvaluatedJavascript());
        page("productsEvent", "");
        assertEquals("setPlans('{\"plans\":[]}');", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void buyingVerifiesOwnedPurchaseAndHudStaysUntilVerificationFinished() throws Exception {
        BillingClient.addOwnedPurchase(new Purchase("gold", "token-1"));
        // The stub's billing flow answers USER_CANCELED with no purchases, which is never verified
        // (see the next tests). The sendVerification here must therefore come from the purchases
        // the store already holds, with the token as receipt.
        page("buyProductEvent", "gold");
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("sendVerification('{\"platform\":\"Android\",\"product_id\":\"gold\",\"receipt\":\"token-1\"}');",
                webView.getLastEvaluatedJavascript());
        // Only this event from the page closes the HUD; the verification call alone leaves it
        // showing.
        page("verificationFinishEvent", "");
        assertFalse(hud.isShowing());
    }

    @Test
    public void buyingWithNoPurchaseDismissesHud() throws Exception {
        page("buyProductEvent", "gold");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(webView.getLastEvaluatedJavascript());
    }

    @Test
    public void onlyOkAndAlreadyOwnedPurchaseUpdatesAreVerified() {
        Purchase first = new Purchase("gold", "token-2");
        // Distinct tokens show which update produced the JavaScript.
        Purchase second = new Purchase("gold", "token-3");
        BillingClient.addOwnedPurchase(first);
        BillingClient.addOwnedPurchase(second);
        // A list sent with USER_CANCELED is still not verified.
        activity.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, Collections.singletonList(first));
        assertNull(webView.getLastEvaluatedJavascript());
        activity.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(first));
        assertTrue(webView.getLastEvaluatedJavascript().contains("token-2"));
        activity.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, Collections.singletonList(second));
        assertTrue(webView.getLastEvaluatedJavascript().contains("token-3"));
    }

    @Test
    public void backGoesBackWhenThePageAnswersTrue() {
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("goBack('');", webView.getLastEvaluatedJavascript());
        // The callback gets the script's result as JSON text, so bare true means the page allows
        // going back.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(1, webView.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backWithAnyOtherAnswerAsksBeforeExit() {
        activity.onBackPressed();
        // A quoted "true" is a JSON string, not a boolean, so it counts as any other answer and
        // brings up the exit dialog.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_on_back_button), shadowOf(dialog).getMessage());
        // The negative button only closes the dialog and keeps the activity.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        // Neither answer moves the WebView back.
        assertEquals(0, webView.getGoBackInvocations());
    }

    @Test
    public void galleryPickGoesToThePageCallbackAndDenialOrCancelAnswersNull() {
        AlertDialog dialog = openFileChooser();
        assertEquals(activity.getString(R.string.carica_immagine), shadowOf(dialog).getTitle());
        // Item 1 is the gallery. Without the storage permission the activity asks for it, and this
        // test answers for the user with a denial.
        shadowOf(dialog).clickOnItem(1);
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_ACCESS_GALLERY,
                new String[]{permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(chosenFiles.get(0));

        shadowOf(activity.getApplication()).grantPermissions(permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the pick starts at once, and a cancelled result still
        // answers the page with null.
        shadowOf(openFileChooser()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(chosenFiles.get(1));

        shadowOf(openFileChooser()).clickOnItem(1);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked URI comes back as a one-element array.
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosenFiles.get(2));
    }

    @Test
    public void cameraAsksForAnyMissingPermissionThenCaptures() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(permission.CAMERA);
        // Item 0 is the camera. Even though CAMERA is already granted, the request lists both
        // permissions, so the activity asks for the pair when either one is missing.
        shadowOf(openFileChooser()).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_ACCESS_CAMERA, request.requestCode);
        assertArrayEquals(new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Drops anything started before the grant, so the next started activity read is the
        // capture.
        shadowOf(activity).clearNextStartedActivities();

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // Gives the capture intent an activity to resolve to; without it the chooser answers null,
        // as the end of this test shows.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Null data still yields the photo: the answer is the file named in the capture intent's
        // EXTRA_OUTPUT.
        activity.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(photo.getPath(), chosenFiles.get(0)[0].getPath());

        // Some camera apps answer with an empty intent; the photo is still in the output file.
        shadowOf(activity.getApplication()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(openFileChooser()).clickOnItem(0);
        capture = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(photo.getPath(), chosenFiles.get(1)[0].getPath());

        shadowOf(activity.getPackageManager()).removeActivity(camera);
        shadowOf(openFileChooser()).clickOnItem(0);
        assertNull(chosenFiles.get(2)); // no camera app, no photo
    }

    @Test
    public void cancelledFileChooserAnswersNull() {
        click(openFileChooser().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Cancelling answers exactly once, with null.
        assertEquals(1, chosenFiles.size());
        assertNull(chosenFiles.get(0));
    }

    @Test
    public void foreignLinksOpenInAnotherApp() {
        WebViewClient client = webView.getWebViewClient();
        // False leaves the same-origin load to the WebView, and no other app is started.
        assertFalse(client.shouldOverrideUrlLoading(null, LINK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(null, "https://other.example/page"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/page", opened.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        // startActivity throws here because nothing handles the scheme, so true is returned only
        // if the activity catches that exception.
        assertTrue(client.shouldOverrideUrlLoading(null, "nosuchapp://open"));
    }

    @Test
    public void offlineShowsErrorViewAndItsButtonReloads() {
        WebViewClient client = webView.getWebViewClient();
        // A load error while online leaves the error view hidden.
        client.onReceivedError(null, null, null);
        assertEquals(View.GONE, visibility(R.id.errorView));
        // With no active network, NetworkUtility.isOnline answers false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onLoadResource(null, LINK);
        assertEquals(View.VISIBLE, visibility(R.id.errorView));
        // A push does not clear the error view; the later error keeps it shown.
        push(LINK);
        client.onReceivedError(null, null, null);
        assertEquals(View.VISIBLE, visibility(R.id.errorView));
        // Child 1 of the error view is its retry button. It hides the view and reloads DEFAULT,
        // not the LINK pushed before.
        click(((ViewGroup) activity.findViewById(R.id.errorView)).getChildAt(1));
        assertEquals(View.GONE, visibility(R.id.errorView));
        assertEquals(DEFAULT, webView.getLastLoadedUrl());
    }

    @Test
    public void displayErrorAlertPassesTheJsonToThePage() {
        activity.displayErrorAlert("{\"code\":500}");
        // The JSON is passed unescaped, wrapped in single quotes.
        assertEquals("displayErrorAlert('{\"code\":500}');", webView.getLastEvaluatedJavascript());
    }
}
