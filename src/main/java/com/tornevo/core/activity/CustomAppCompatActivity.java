/*
 * Base activity that screens extend to share setup and the CommonListener callbacks. The language
 * saved under "LANGUAGE" is applied in attachBaseContext, which runs before onCreate. onCreate
 * then builds the payment and dashboard view models, the login manager and the header map that the
 * payment methods fill. pDialog holds the progress dialog: showPleaseWaitDialog creates it and
 * dismissPleaseWaitDialog closes it, and onPause, onStop and onDestroy each call the dismiss.
 * Payments open a Razorpay checkout with an order id that paymentViewModel must already hold, and
 * logout signs out of each provider, clears stored data and restarts at OpeningActivity.
 */
package com.tornevo.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.Appx;
import com.tornevo.core.R;
import com.tornevo.core.listener.CommonListener;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.CustomGoogleSignIn;
import com.tornevo.core.utils.LoginManager;
import com.tornevo.core.viewmodel.DashboardViewModel;
import com.tornevo.core.viewmodel.PaymentViewModel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.razorpay.Checkout;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CustomAppCompatActivity extends AppCompatActivity implements CommonListener {
    private static final String TAG = "CustomAppCompatActivity";
    protected PaymentViewModel paymentViewModel;
    protected LoginManager loginManager;
    /**
     * Only the startPayment methods write here, putting the user id and token; repeated calls
     * overwrite the same two keys.
     */
    protected Map<String, String> headers;
    /**
     * Holds a single dialog, so a second show call replaces the reference and only the latest
     * dialog can be dismissed through it.
     */
    private ProgressDialog pDialog;
    protected DashboardViewModel dashboardViewModel;
    /**
     * Assigned twice: first in attachBaseContext, before onCreate, then again in onCreate; logout
     * reads its sign-in flags from it.
     */
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders scopes these view models to this activity, so the same instances
        // survive configuration changes such as rotation.
        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        loginManager = new LoginManager(this);
        headers = new HashMap<>();
        sharedpreferences = AppUtil.getAppPreferences(CustomAppCompatActivity.this);
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);
    }

    /**
     * Android calls this before onCreate, so wrapping the base context here makes resources load
     * in the saved language from the first view inflated.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        sharedpreferences = AppUtil.getAppPreferences(context);
        // Falls back to "en" when no language was saved; a stored "fr", for example, gives new
        // Locale("fr").
        String language = sharedpreferences.getString("LANGUAGE", "en");

        Locale locale = new Locale(language);
        // Sets the JVM default locale as well, which changes formatting for the whole process, not
        // just this activity.
        Locale.setDefault(locale);
        // On API 24 (N) and later the work goes to AppUtil.setLocale and the same context is
        // returned; older versions take the legacy path, which also preloads the Razorpay
        // checkout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppUtil.setLocale(context, language);
            return context;
        } else {
            Checkout.preload(context);
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Changes the shared Resources configuration in place through the old locale field and returns
     * the original context rather than a new one.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void showPleaseWaitDialog() {
        // Skipped while the activity is finishing, because showing a dialog on a closing window
        // can throw.
        if (!isFinishing()) {
            pDialog = new ProgressDialog(this);
            pDialog.show();
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setCancelable(false);
        }
    }

    @Override
    public void dismissPleaseWaitDialog() {
        // The null check covers pause, stop or destroy on a screen that never showed a dialog.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    // for normal payment
    @Override
    public void startPayment(final Activity activity, int itemId, int itemType, String purchaseMessage,
                             double originalAmount, int studyMaterialCheckbox) {
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
        // razorpay
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.app_logo);
        // If a JSONException occurs here, only its stack trace is printed, and checkout still
        // opens with the notes added so far.
        JSONObject notes = new JSONObject();
        try {
            notes.put("base_url", "https://api.learnwise.example/");
            notes.put("user_id", loginManager.getuserid());
            notes.put("item_type", itemType);
            notes.put("item_id", itemId);
            notes.put("amount", originalAmount);
            notes.put("is_studymaterial_selected", studyMaterialCheckbox);
            // A coupon code is sent only when paymentViewModel holds an applied discount.
            if (paymentViewModel.getDiscount() != null) {
                notes.put("coupon_code", paymentViewModel.getDiscount().getCouponCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject options = new JSONObject();
            // Requires an order id already stored in paymentViewModel; this method never creates
            // one.
            options.put("order_id", paymentViewModel.getRazorPayOrderId());
            options.put("name", "Learnwise");
            options.put("description", purchaseMessage + "&&state=" + loginManager.getState());
            options.put("currency", "INR");
            options.put("amount", originalAmount);
            options.put("prefill.email", loginManager.getEmailid());
            options.put("prefill.contact", loginManager.getnumber());
            options.put("payment_capture", 1);
            options.put("notes", notes);

            // Opens Razorpay's screen; the payment outcome is not returned by this call.
            checkout.open(activity, options);
            Timber.e(options.toString());
        } catch (Exception e) {
            // Any failure while building options or opening checkout is only logged, so the user
            // sees no error from here.
            Timber.e(getResources().getString(R.string.error_razorpay), e);
        }
    }

    /**
     * Same flow, but the caller supplies the notes object and the prefill email and number instead
     * of loginManager.
     */
    @Override
    public void startPayment(final Activity activity, int itemId, int itemType, String purchaseMessage,
                             double originalAmount, JSONObject jsonObject, String emailid, String number,
                             int studyMaterialCheckbox) {
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
        // razorpay
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.app_logo);
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", paymentViewModel.getRazorPayOrderId());
            options.put("name", "Learnwise");
            options.put("description", purchaseMessage + "&&state=" + loginManager.getState());
            options.put("currency", "INR");
            options.put("amount", originalAmount);
            options.put("prefill.email", emailid);
            options.put("prefill.contact", number);
            options.put("payment_capture", 1);
            options.put("notes", jsonObject);

            checkout.open(activity, options);
            Timber.e(options.toString());
        } catch (Exception e) {
            Timber.e(getResources().getString(R.string.error_razorpay), e);
        }
    }

    @Override
    public void startPayTMTransaction(int itemId, String txnAmount, int mode, int studyMaterialCheckbox) {

    }

    @Override
    public void checkResult(String title, String msg, int type) {
        Intent checkActivity = new Intent(CustomAppCompatActivity.this, CheckActivity.class);
        checkActivity.putExtra("title", title);
        checkActivity.putExtra("message", msg);
        checkActivity.putExtra("type", type);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
        // earlier screens.
        checkActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(checkActivity);
    }

    @Override
    public void logout() {
        // Google sign-out runs only when the flag was stored. The flag is reset inside the
        // asynchronous completion listener, so it stays true if sign-out never completes.
        if (sharedpreferences.getBoolean("GOOGLE_SIGN_IN", false)) {
            try {
                GoogleSignInClient googleSignInClient = GoogleSignIn
                        .getClient(getApplicationContext(), CustomGoogleSignIn.getInstance()
                                .getGso(getApplicationContext()));
                googleSignInClient.signOut().addOnCompleteListener(this, task -> {
                    sharedpreferences.edit().putBoolean("GOOGLE_SIGN_IN", false).apply();
                    Timber.e("Google SignOut Success:");
                });
            } catch (Exception e) {
                Timber.e("Google SignOut error:" + e.getMessage());
            }
        }
        try {
            // Firebase sign-out is attempted for every user, whatever the provider; errors are
            // only logged.
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            Timber.e("FirebaseAuth SignOut error:" + e.getMessage());
        }
        if (sharedpreferences.getBoolean("FACEBOOK_SIGN_IN", false)) {
            // The flag is cleared before the Graph request is sent, so a failed revoke is not
            // retried on a later logout.
            sharedpreferences.edit().putBoolean("FACEBOOK_SIGN_IN", false).apply();
            logoutFromFacebook();
        }
        loginManager.ClearSharedPrefs();
        dashboardViewModel.clearData();
        //for clearing saved files
        File dir = new File(AppUtil.getNewSaveDir(CustomAppCompatActivity.this));
        // Deletes only the direct children of the save directory; File.delete fails on a non-empty
        // subdirectory, so such a folder and its contents remain.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        }
        Handler handler = new Handler();
        Appx.fetch.removeAll();
        Appx.fetch.deleteAll();
        // After 500 ms, OpeningActivity starts in a cleared task so the signed-out user's screens
        // are gone, and finish closes this one.
        handler.postDelayed(() -> {
            Intent intent = new Intent(getApplicationContext(), OpeningActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }, 500);
        // Runs immediately, before the delayed restart, because postDelayed returns at once.
        dashboardViewModel.removeUserListeners();
    }

    public void logoutFromFacebook() {
        // Returns early when there is no Facebook session.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        // Sends DELETE to /me/permissions/ and only when the response arrives logs out the local
        // Facebook session, whether or not the response reports an error.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                graphResponse -> com.facebook.login.LoginManager.getInstance().logOut()).executeAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calling dismiss at pause, stop and destroy is harmless when repeated, because
        // dismissPleaseWaitDialog checks isShowing first.
        dismissPleaseWaitDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPleaseWaitDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissPleaseWaitDialog();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The extra finish closes the activity even when super handled back another way, such as
        // popping a fragment.
        finish();
    }

    @Override
    public void setLayoutForNoResult(String title) {

    }

}
