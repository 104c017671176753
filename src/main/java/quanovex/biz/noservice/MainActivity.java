/*
 * Runs the app's main screen, which starts and stops MonitoringService, binds to it to list
 * per-SIM cell data and shows its state as running, quiet hours, do-not-disturb or stopped.
 * Billing callbacks from the base activity decide whether a banner ad is shown, which purchase
 * promo items appear in the navigation drawer and whether a pending-purchase message appears;
 * shared preferences hold the purchase flags between runs. A drawer click is only recorded, and
 * the action runs once the drawer has finished closing. onStart/onStop pair the battery receiver
 * and the service binding, while onResume/onPause pair the do-not-disturb receiver and the
 * one-minute quiet-hours check.
 */
package quanovex.biz.noservice;

import app.billing.ui.BaseInAppBillingActivity;

import app.core.AdBannerHelper;
import core.DialogUtil;
import app.core.Logger;
import app.core.NoServiceSettings;
import app.core.PermissionUtil;

import app.files.AndroidUtils;
import app.files.Analytics;

import app.navigation.ExtendedMenuItem;
import app.navigation.IconMenuItem;
import app.navigation.NavGroup;
import app.navigation.NavigationAdapter;
import app.navigation.NavigationItem;
import app.navigation.PromoItem;
import app.navigation.TitleItem;

import app.rating.RatingPrompt;
import app.rating.RatingPrefs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import decoration.SpacingItemDecoration;
import simlist.SimCardAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import connectivity.ConnectivityUtil;

import quanovex.biz.noservice.cell.location.CellLocationActivity;
import quanovex.biz.noservice.help.HelpActivity;
import quanovex.biz.noservice.log.export.LogExportActivity;
import quanovex.biz.noservice.log.list.LogActivity;
import quanovex.biz.noservice.onboarding.OnBoardingActivity;
import quanovex.biz.noservice.service.MonitoringService;
import quanovex.biz.noservice.service.SignalUtils;
import quanovex.biz.noservice.service.SimCardInfo;
import quanovex.biz.noservice.settings.SettingsActivity;
import quanovex.biz.noservice.settings.notification.ServiceNotificationStyleActivity;
import quanovex.biz.noservice.settings.theme.ThemeActivity;
import quanovex.biz.noservice.settings.theme.ThemeHelper;
import quanovex.biz.noservice.siminfo.SimInfoActivity;

import paymentconfig.PaymentMethodLoader;
import products.PurchaseStateHelper;

import payment.PaymentMethod;

import ui.BadgeDrawable;
import ui.ThrottledClickListener;

import consent.ConsentCallback;
import consent.ViewHelper;

import app.billing.result.ConsumeResult;
import app.billing.result.PurchaseList;

/**
 * Acts as the listener for its own buttons, the Play services error dialog's cancel, the
 * monitoring service callbacks, SIM list taps, drawer item clicks and drawer open/close events, so
 * all of these arrive on this one activity.
 */
public class MainActivity extends BaseInAppBillingActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, MonitoringService.MonitoringListener, SimCardAdapter.SimClickListener,
        NavigationAdapter.OnItemClickListener, DrawerLayout.DrawerListener
{
    //Drawer layout
    private DrawerLayout drawerLayout;
    /**
     * Scrolled back to the first row every time the drawer opens.
     */
    private RecyclerView drawerList;
    /**
     * Is registered as a drawer listener in onCreate; after the arrow drawable is swapped,
     * syncState must be called so the toolbar icon redraws.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Toolbar menu icon that can carry a count badge: onResume sets it to 1 when the rating prompt
     * is shown, and closeDrawer sets it back to 0.
     */
    private BadgeDrawable drawerToggle;
    /**
     * Holds the static drawer rows built in setupDrawerItems plus the promo group, which the
     * billing callbacks add, replace or remove.
     */
    private NavigationAdapter drawerAdapter;

    //Activity elements
    private LinearLayout mainContent;
    /**
     * Shown in place of mainContent while the ad consent form is pending; both views are toggled
     * with INVISIBLE so the layout keeps its size.
     */
    private LinearLayout loadingContent;
    private ImageView statusIcon;
    private TextView statusTitle, statusSubtitle;
    /**
     * removeAdsButton is looked up with a null check everywhere, but the layout is expected to
     * hold singleLogExportButton and startStopButton, since those are used without one.
     */
    private Button singleLogExportButton, removeAdsButton, startStopButton;
    /**
     * Filled from the bound service's monitor data and cleared whenever monitoring stops, so a
     * stopped state never shows stale SIM cards.
     */
    private SimCardAdapter simListAdapter;

    /**
     * Stays null until showRatingPrompt inflates the stub for the first time.
     */
    private View ratingView;
    /**
     * Shows at most one pending-purchase message, set or hidden at the end of onPurchasesLoaded2.
     */
    private AppCompatTextView messageView;

    //Ads and in app purchases and services
    private AdView adView;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; openNotificationsLog
     * checks it before asking for the monitor data.
     */
    private MonitoringService monitoringService;
    /**
     * Holds the value bindService returned, so unbindMonitoringService only unbinds a connection
     * that was actually made and a second call does nothing.
     */
    private boolean serviceBound;
    /**
     * All three promo items are built once in setupPurchaseItems and then reused; the billing
     * callbacks only change their subtitles and move them in or out of promoGroup or the adapter.
     */
    private PromoItem removeAdsItem;
    private PromoItem signalLowItem;
    private PromoItem logExportItem;

    /**
     * Drawer item id waiting to run after the drawer closes; -1 means nothing is pending.
     */
    private int pendingDrawerItem = -1;

    /**
     * Registered in onResume and unregistered in onPause, so it only gets do-not-disturb changes
     * while the screen is in the foreground.
     */
    private final DoNotDisturbReceiver dndReceiver = new DoNotDisturbReceiver();
    /**
     * Created without a Looper argument while the activity is built, so it uses that thread's
     * Looper and the quiet-hours runnable can update views directly.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance shared by every postDelayed and removeCallbacks call, which lets
     * removeCallbacks cancel whichever path scheduled it.
     */
    private final QuietHoursCheckRunnable quietHoursRunnable = new QuietHoursCheckRunnable();

    //Start monitoring from onboarding
    private boolean startedFromOnboarding = false;

    /**
     * Collects the purchase promo items for the drawer's promo section before they are pushed into
     * the adapter as one group.
     */
    private final NavGroup promoGroup = new NavGroup(R.id.drawer_promo);

    /**
     * Hides the ad view and the remove ads button
     */
    private void hideAdView()
    {
        // Returns when no banner exists, either because ads were never loaded or because an
        // earlier call already removed it.
        if (adView == null)	{ return; }

        // Disabling the view first keeps it from taking clicks while it is being removed from the
        // container.
        adView.setEnabled(false);
        // adView is set to null only when the container is found, and after that the lifecycle
        // methods and later calls here skip the banner.
        FrameLayout adContainer = findViewById(R.id.ad_container_view);
        if (adContainer != null)
        {
            adContainer.removeView(adView);
            adContainer.setVisibility(View.GONE);

            adView = null;
        }

        //Hide remove ads button
        if (removeAdsButton != null)
        { removeAdsButton.setVisibility(View.GONE); }
    }

    /**
     * Does nothing once the no-ads flag is set. Otherwise, without consent it shows the loading
     * view and asks for consent: declining stops monitoring and closes the activity, accepting
     * restores the content and loads the banner. With consent already given it loads the banner at
     * once.
     */
    private void showAdsOrConsent()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Set by onPurchasesLoaded2 when the remove-ads purchase is PURCHASED, and reset to false
        // by onProductsLoaded2 whenever the remove-ads product details arrive.
        boolean noAdsPurchased = sharedPreferences.getBoolean("pref_no_ads_purchased", false);

        //Show loading views
        if (!noAdsPurchased)
        {
            // The consent check comes before loadAds, so no banner is created until consent
            // exists.
            if (!AdBannerHelper.hasAdConsent(this))
            {
                showAdLoading();
                ViewHelper.requestConsent(this, false, AdBannerHelper.getConsentState(), false, new ConsentCallback()
                {
                    @Override
                    public void onDeclined()
                    {
                        // A user who declines ad consent cannot use the screen, so the service is
                        // stopped before the activity finishes.
                        stopMonitoring();
                        finish();
                    }

                    @Override
                    public void onAccepted()
                    {
                        hideAdLoading();
                        loadAds();
                    }
                });
            }
            else
            { loadAds(); }
        }
    }

    /**
     * Acts only when the payment methods for the single log export product include RewardedAd. In
     * that case the export is reached through an ad, not a price, so the button shows the plain
     * export label and the drawer item hides its price subtitle.
     */
    private void updateSingleLogExportItem()
    {
        //Check providers
        if (PaymentMethodLoader.load(this, "no_service_single_log_export").contains(PaymentMethod.RewardedAd))
        {
            //Show button
            if (singleLogExportButton != null)
            {
                singleLogExportButton.setText(getString(R.string.export_log));
                singleLogExportButton.setVisibility(View.VISIBLE);
            }

            if (logExportItem != null)
            {
                logExportItem.setSubtitleVisible(false);
                // addOrUpdateItem lets this run before or after onProductsLoaded2 has already
                // placed the item in the drawer.
                drawerAdapter.addOrUpdateItem(logExportItem);
            }
        }
    }

    /**
     * Inflates the rating view from its stub on the first call only; once inflated, the stub id no
     * longer finds a view, so later calls reuse the stored ratingView. Every way out of the prompt
     * hides it, saves the rated flag and closes the drawer, so the prompt is not offered again and
     * the badge is cleared.
     */
    private void showRatingPrompt()
    {
        ViewStub stub = findViewById(R.id.view_rating_stub);
        if (stub != null)
        { ratingView = stub.inflate(); }

        //Initialize the rating prompt view
        ratingView.setVisibility(View.VISIBLE);

        //Initialize the rating prompt
        RatingPrompt ratingPrompt = new RatingPrompt(this, ratingView);
        // Each callback sends a different analytics label, which is how feedback, store visits and
        // the two quiet cancel steps are told apart.
        ratingPrompt.setListener(new RatingPrompt.Listener()
        {
            @Override
            public void onPositiveClick()
            {
                //Show feedback
                billingFacade.trackEvent("rating", "rating_prompt", "rating_feedback");
                // The positive choice leads to the in-app feedback screen, not the store listing.
                FeedbackActivity.start(MainActivity.this);

                if (ratingView != null)
                { ratingView.setVisibility(View.GONE); }

                //Save
                RatingPrefs.setRated(MainActivity.this, true);

                //Close drawer
                closeDrawer();
            }

            @Override
            public void onStepChanged(int step)
            {
                //Close prompt quietly
                if (step == 3)
                {
                    billingFacade.trackEvent("rating", "rating_prompt", "positive_cancel");

                    if (ratingView != null)
                    { ratingView.setVisibility(View.GONE); }

                    //Save
                    RatingPrefs.setRated(MainActivity.this, true);

                    //Close drawer
                    closeDrawer();
                }
                //Close prompt quietly
                else if (step == 2)
                {
                    billingFacade.trackEvent("rating", "rating_prompt", "cancel_negative");

                    if (ratingView != null)
                    { ratingView.setVisibility(View.GONE); }

                    //Save
                    RatingPrefs.setRated(MainActivity.this, true);

                    //Close drawer
                    closeDrawer();
                }
            }

            @Override
            public void onNegativeClick()
            {
                //Close prompt and open store
                billingFacade.trackEvent("rating", "rating_prompt", "rating_open_play_store");
                // The negative choice opens this app's own store listing before the prompt is
                // dismissed.
                AndroidUtils.openOwnStoreListing(MainActivity.this);

                if (ratingView != null)
                { ratingView.setVisibility(View.GONE); }

                //Save
                RatingPrefs.setRated(MainActivity.this, true);

                //Close drawer
                closeDrawer();
            }
        });
    }

    /**
     * Binding only happens while the service is running, because bindMonitoringService passes no
     * create flag.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast only works for a binder from the in-process MonitoringService, which this
            // connection is used for.
            MonitoringService.LocalBinder binder = (MonitoringService.LocalBinder) service;
            monitoringService = binder.getService();
            // Registering the listener before pushing the current monitor data makes the SIM list
            // show the service's present state right away, and later updates come through
            // onCellInfoUpdated.
            monitoringService.setListener(MainActivity.this);

            //Update sim list
            onCellInfoUpdated(monitoringService.getMonitorData());
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the reference is cleared here; serviceBound stays true, so unbindService is
            // still called later.
            monitoringService = null;
        }
    };

    private void showAdLoading()
    {
        //Show loading views
        mainContent.setVisibility(View.INVISIBLE);
        loadingContent.setVisibility(View.VISIBLE);
    }

    private void hideAdLoading()
    {
        //Show main content
        loadingContent.setVisibility(View.INVISIBLE);
        mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onPurchasesLoaded2 when no product is pending.
     */
    private void hideStatusMessage()
    {
        //Hide message
        messageView.setVisibility(View.GONE);
    }

    private void openAbout()
    {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the changelog text resource through the shared help screen, using the history string
     * as the title.
     */
    private void openChangelog()
    {
        String msg = getString(R.string.changelog_message);
        String title = getString(R.string.history);
        HelpActivity.start(this, msg, title);
    }

    /**
     * Reached from both the export button and the drawer's log export item, so both send the same
     * analytics event.
     */
    private void openLogExport()
    {
        billingFacade.trackEvent("button", "main_activity", "log_export");
        LogExportActivity.start(this);
    }

    private void openCellTowers()
    {
        billingFacade.trackEvent("button", "main_activity", "cell_towers");
        CellLocationActivity.start(this);
    }

    /**
     * The result comes back to onActivityResult under request code 2, where a non-cancelled result
     * starts monitoring.
     */
    private void openOnBoarding()
    {
        Intent intent = new Intent(this, OnBoardingActivity.class);
        //Request code 2: onboarding
        startActivityForResult(intent, 2);
    }

    /**
     * The SIM info list is attached only while the service is bound; otherwise LogActivity starts
     * without that extra.
     */
    private void openNotificationsLog()
    {
        billingFacade.trackEvent("button", "main_activity", "notifications_log");
        Intent intent = new Intent(this, LogActivity.class);
        if (monitoringService != null)
        {
            intent.putParcelableArrayListExtra("quanovex.biz.noservice.sim.info",
                    monitoringService.getMonitorData());
        }
        startActivity(intent);
    }

    /**
     * The message is wrapped in the pending-purchase template, so callers pass only the product
     * title, for example the remove-ads short title.
     */
    private void showStatusMessage(@NonNull String msg)
    {
        //Format and show message
        msg = getString(R.string.prompt_purchase_pending, msg);
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the icon and subtitle; callers that come from a stopped state also set the
     * title and button text themselves.
     */
    private void showActiveStatus()
    {
        statusIcon.setImageResource(R.drawable.ic_status_normal);
        statusSubtitle.setText(R.string.status_dnd_message);
    }

    /**
     * Like showActiveStatus, this leaves the title and start/stop label to the caller.
     */
    private void showQuietHoursStatus()
    {
        statusIcon.setImageResource(R.drawable.ic_status_quiet);
        statusSubtitle.setText(R.string.status_quiet_message);
    }

    /**
     * Running status uses the alert icon under the dark theme and the active icon otherwise, and
     * switches the button to Stop.
     */
    private void showRunningStatus()
    {
        statusIcon.setImageResource(ThemeHelper.isDarkTheme(this) ?
                R.drawable.ic_status_alert : R.drawable.ic_status_active);
        statusTitle.setText(R.string.status_active_title);
        statusSubtitle.setText(R.string.status_active_message);
        startStopButton.setText(R.string.stop);
    }

    /**
     * Resets all four status views, including the button label back to Start.
     */
    private void showStoppedStatus()
    {
        statusIcon.setImageResource(R.drawable.ic_status_idle);
        statusTitle.setText(R.string.status_idle_title);
        statusSubtitle.setText(R.string.status_idle_message);
        startStopButton.setText(R.string.start);
    }

    /**
     * Returns at once if the service is already running, so repeated calls neither restart it nor
     * schedule the quiet-hours check again. Otherwise it starts the service, picks a status
     * (do-not-disturb first, then quiet hours, then plain running) and binds. The one-minute
     * quiet-hours check is scheduled in both branches outside do-not-disturb, since that
     * receiver's off branch reschedules it later.
     */
    private void startMonitoring()
    {
        if (AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        { return; }

        //Start service
        Intent serviceIntent = new Intent(this, MonitoringService.class);
        startService(serviceIntent);

        //Show working status
        if (isDndActive())
        {
            //Paused by dnd
            showActiveStatus();
            // showActiveStatus leaves the title and button as they are, so they are set here to
            // move from the stopped look to the running one.
            statusTitle.setText(R.string.status_active_title);
            startStopButton.setText(R.string.stop);
        }
        else if (NoServiceSettings.isInQuietHours(this))
        {
            //In quiet hours
            showQuietHoursStatus();
            statusTitle.setText(R.string.status_active_title);
            startStopButton.setText(R.string.stop);

            //Start quiet hours runnable
            handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
        }
        else
        {
            showRunningStatus();

            //Start quiet hours runnable
            handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
        }

        //Bind service
        bindMonitoringService();
    }

    /**
     * Returns when the service is not running. Otherwise it clears the service's enabled setting
     * before stopping it, then resets the UI, clears the SIM list, cancels the pending quiet-hours
     * check and unbinds.
     */
    private void stopMonitoring()
    {
        if (!AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        { return; }

        //Stop service
        MonitoringService.setServiceEnabled(this, false);
        Intent serviceIntent = new Intent(this, MonitoringService.class);
        stopService(serviceIntent);

        //Show stopped
        showStoppedStatus();
        simListAdapter.clear();

        //Stop quiet hours runnable
        handler.removeCallbacks(quietHoursRunnable);

        //Unbind service
        unbindMonitoringService();
    }

    /**
     * Guarded by serviceBound, so calls from onStop, onDestroy, stopMonitoring and onStopRequested
     * can overlap without unbinding twice.
     */
    private void unbindMonitoringService()
    {
        if (!serviceBound) return;

        unbindService(serviceConnection);
        serviceBound = false;
    }

    /**
     * Updates the status only while the service is running; showing the stopped state is left to
     * onStart and the stop paths. For example, after onboarding returns OK, onActivityResult sets
     * startedFromOnboarding, and the onResume that follows reaches this method, which clears the
     * flag and opens battery settings once, or shows a dialog first on devices matched by the
     * AndroidUtils check.
     */
    private void refreshStatus()
    {
        if (AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        {
            //Working
            if (isDndActive())
            { showActiveStatus(); }
            else if (NoServiceSettings.isInQuietHours(this))
            {
                showQuietHoursStatus();
                // Scheduled again on every refresh outside do-not-disturb, so onPause removes it
                // with removeCallbacks.
                handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
            else
            {
                showRunningStatus();

                //Start quiet hours runnable
                handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
            }

            //Start monitoring from on boarding
            if (startedFromOnboarding)
            {
                //Reset flag
                startedFromOnboarding = false;

                //Meizu: show dialog first
                if (AndroidUtils.isMeizu())
                { DialogUtil.showOkDialog(this, ((dialog, which) ->
                        onBatteryDialogResult(dialog, which))); }
                else
                { ConnectivityUtil.openBatterySettings(this); }
            }
        }
    }

    /**
     * Flag 0 means no BIND_AUTO_CREATE, so this binding attaches only to a service that is already
     * running and never creates one.
     */
    private void bindMonitoringService()
    {
        if (!AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        { return; }

        //Bind service
        Intent serviceIntent = new Intent(this, MonitoringService.class);
        // bindService returns false if the binding could not be made, and that leaves serviceBound
        // false so no unbind follows.
        serviceBound = bindService(serviceIntent, serviceConnection, 0);
    }

    /**
     * Signal level changes need no UI change here; the SIM list is refreshed through
     * onCellInfoUpdated.
     */
    @Override
    public void onSignalLevelChanged(int simSlot, int currentSlot, int signalLevel)
    { }

    @Override
    public void onCellInfoUpdated(ArrayList<SimCardInfo> list)
    {
        // Replaces the whole list with whatever the service reports, whether it comes from the
        // connection callback or from later service updates.
        simListAdapter.setSimCards(list);
    }

    /**
     * Called when the service asks to stop: it mirrors stopMonitoring's UI reset without calling
     * stopService, then drops the binding and the quiet-hours check.
     */
    @Override
    public void onStopRequested(String reason)
    {
        showStoppedStatus();
        simListAdapter.clear();
        unbindMonitoringService();

        //Stop runnables
        handler.removeCallbacks(quietHoursRunnable);
    }

    /**
     * Only the slot index is passed; SimInfoActivity looks up its own data for that slot.
     */
    @Override
    public void onSimClick(SimCardInfo info)
    {
        billingFacade.trackEvent("button", "main_activity", "sim_info_activity");

        //Open sim info
        Intent intent = new Intent(this, SimInfoActivity.class);
        // The extra key string must match the one SimInfoActivity reads.
        intent.putExtra("quanovex.biz.noservice.sim.slot.index", info.getSlotIndex());
        startActivity(intent);
    }

    /**
     * Closes the drawer and clears the menu badge; the drawable is set again and syncState is
     * called so the toolbar icon redraws with a count of 0.
     */
    private void closeDrawer()
    {
        drawerLayout.closeDrawer(GravityCompat.START);
        drawerToggle.setCount(0);
        actionBarDrawerToggle.setDrawerArrowDrawable(drawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Called from onResume, so the subtitle shows the theme chosen in ThemeActivity once the user
     * comes back.
     */
    private void updateThemeItem()
    {
        // The cast holds because setupDrawerItems creates this id as an ExtendedMenuItem.
        ExtendedMenuItem item = (ExtendedMenuItem) drawerAdapter.findItemById(R.id.drawer_change_theme);
        if (item != null)
        {
            item.setSubtitle(ThemeHelper.getThemeName(this));
            drawerAdapter.updateItem(item);
        }
    }

    /**
     * Returns at once when the style is not supported, matching setupDrawerItems, which only adds
     * this item in that case.
     */
    private void updateServiceStyleItem()
    {
        boolean supported = ConnectivityUtil.isServiceNotificationStyleSupported();
        if (!supported) return;

        ExtendedMenuItem item = (ExtendedMenuItem) drawerAdapter.findItemById(
                R.id.drawer_service_style);
        if (item != null)
        {
            item.setSubtitle(ConnectivityUtil.getNotificationStyleName(this));
            drawerAdapter.updateItem(item);
        }
    }

    /**
     * Drawer state and slide events need no handling; only open and close are used.
     */
    @Override
    public void onDrawerStateChanged(int newState) { }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
    { }

    /**
     * Each opening starts from the top of the list, whatever was scrolled before.
     */
    @Override
    public void onDrawerOpened(@NonNull View drawerView)
    {
        //Reset scroll position
        drawerList.scrollToPosition(0);
    }

    /**
     * Dispatches the item recorded by onItemClick and resets it to -1, also on the branches that
     * return early.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView)
    {
        //Handle pending item
        if (pendingDrawerItem == R.id.drawer_log_export)
        { openLogExport(); }
        else if (pendingDrawerItem == R.id.drawer_cell_towers)
        { openCellTowers(); }
        else if (pendingDrawerItem == R.id.drawer_settings)
        {
            billingFacade.trackEvent("button", "main_activity", "settings");

            //Start settings activity
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (pendingDrawerItem == R.id.drawer_remove_ads)
        {
            // When startPurchaseFlow returns true, a toast is shown and consumeToken is skipped;
            // on false, consumeToken runs for the same product id.
            boolean showInvite = startPurchaseFlow("no_service_remove_ads");
            if (showInvite)
            {
                //Show invite toast
                AndroidUtils.showToast(this, getString(R.string.prompt_iap_invite), true);
                pendingDrawerItem = -1;
                return;
            }
            consumeToken("no_service_remove_ads");
        }
        else if (pendingDrawerItem == R.id.drawer_signal_low_notifications)
        {
            boolean showInvite = startPurchaseFlow("no_service_signal_low_notifications");
            if (showInvite)
            {
                //Show invite toast
                AndroidUtils.showToast(this, getString(R.string.prompt_iap_invite), true);
                pendingDrawerItem = -1;
                return;
            }
            consumeToken("no_service_signal_low_notifications");
        }
        else if (pendingDrawerItem == R.id.drawer_change_theme)
        {
            //Handle change theme
            billingFacade.trackEvent("button", "main_activity", "change_theme");
            ThemeActivity.launch(this);
        }
        else if (pendingDrawerItem == R.id.drawer_service_style)
        {
            // Support is checked again here before the style screen launches; when it is false the
            // pending id is cleared and nothing opens.
            boolean supported = ConnectivityUtil.isServiceNotificationStyleSupported();
            pendingDrawerItem = -1;
            if (!supported) return;

            //Track event
            billingFacade.trackEvent("button", "main_activity", "service_notification_style");

            //Start service notification style activity
            ServiceNotificationStyleActivity.launch(this);
        }
        else if (pendingDrawerItem == R.id.drawer_send_feedback)
        {
            billingFacade.trackEvent("button", "main_activity", "send_feedback");
            FeedbackActivity.start(this);
        }
        else if (pendingDrawerItem == R.id.drawer_share_app)
        {
            //Share app title
            String title = getString(R.string.share_app_menu_item);

            //Share intent title
            String shareTitle = getString(R.string.share_app_title, getString(R.string.app_name));

            //Share subject
            String shareSubject = getString(R.string.share_app_subject, getString(R.string.app_name),
                    getString(R.string.share_app_link));

            //Start share
            AndroidUtils.shareText(this, shareSubject, shareTitle, null, title);

            //Track event
            billingFacade.trackEvent("button", "main_activity", "share_app");
        }
        else if (pendingDrawerItem == R.id.drawer_more_apps)
        {
            billingFacade.trackEvent("button", "main_activity", "more_apps");
            // ACTION_VIEW with the developer page link can throw when no activity handles it, and
            // then a not-supported toast is shown instead.
            try
            {
                //Open developer page
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.google_play_developer_url)));
                startActivity(intent);
            }
            catch (Exception ignored)
            {
                //No app to open the link
                AndroidUtils.showToast(this, getString(R.string.not_supported_message), true);
            }
        }
        else if (pendingDrawerItem == R.id.drawer_changelog)
        {
            //Track event
            billingFacade.trackEvent("button", "main_activity", "changelog");

            //Start help activity
            openChangelog();
        }
        else if (pendingDrawerItem == R.id.drawer_about)
        {
            //Track event
            billingFacade.trackEvent("button", "main_activity", "about");

            //Start about activity
            openAbout();
        }
        else if (pendingDrawerItem == R.id.drawer_mobile_network_settings)
        {
            //Track event
            billingFacade.trackEvent("button", "main_activity", "mobile_network_settings");

            //Open mobile network settings
            openMobileNetworkSettings();
        }
        else if (pendingDrawerItem == R.id.drawer_nr_info)
        { pendingDrawerItem = -1; return; }
        else if (pendingDrawerItem == R.id.drawer_ca_info)
        { pendingDrawerItem = -1; return; }
        else if (pendingDrawerItem == R.id.drawer_sa_info)
        { pendingDrawerItem = -1; return; }
        else if (pendingDrawerItem == R.id.drawer_5g_checker)
        { pendingDrawerItem = -1; return; }
        else if (pendingDrawerItem == R.id.drawer_fan)
        { pendingDrawerItem = -1; return; }
        else if (pendingDrawerItem == R.id.drawer_auto_on_devices)
        { pendingDrawerItem = -1; return; }

        //Reset pending action
        pendingDrawerItem = -1;
    }

    /**
     * Only records the item and starts closing the drawer; the action itself runs in
     * onDrawerClosed once the close finishes, so the new screen does not open over the drawer's
     * closing animation.
     */
    @Override
    public void onItemClick(int position, @NonNull NavigationItem item)
    {
        //Close drawer
        pendingDrawerItem = item.getItemId();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Below API 26 (O) it starts the phone app's MobileNetworkSettings component directly; from
     * API 26 on it uses the data roaming settings action. Any exception while starting either one,
     * such as a missing component, shows a not-supported dialog.
     */
    private void openMobileNetworkSettings()
    {
        try
        {
            Intent mobileSettings = new Intent(Intent.ACTION_MAIN);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                //Internal apis
                ComponentName phoneSettings = new ComponentName("com.android.phone",
                        "com.android.phone.MobileNetworkSettings");
                mobileSettings.setComponent(phoneSettings);
            }
            else
            {
                //Roaming settings
                mobileSettings = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            }

            startActivity(mobileSettings);
        }
        catch (Exception e)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_support_title)
                    .setMessage(R.string.not_supported_message)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
        }
    }

    /**
     * Billing readiness starts the ad or consent flow, so ads are not loaded before billing is
     * connected.
     */
    @Override
    public void onBillingReady()
    {
        super.onBillingReady();

        //Start flow
        showAdsOrConsent();
    }

    /**
     * Product details set prices and visibility. Remove-ads clears the cached no-ads flag and
     * token, so only onPurchasesLoaded2 can set them back for a real purchase. Signal-low clears
     * both its purchased and enabled flags the same way. A product with no one-time offer returns
     * from the method early, which skips the products after it, the promo group update and
     * showAdsOrConsent.
     */
    @Override
    public void onProductsLoaded2(@NonNull HashMap<String, ProductDetails> productDetailsMap)
    {
        super.onProductsLoaded2(productDetailsMap);

        //Show product details
        ProductDetails noAdsDetails = productDetailsMap.get("no_service_remove_ads");
        if (noAdsDetails != null)
        {
            ProductDetails.OneTimePurchaseOfferDetails pricing = noAdsDetails.getOneTimePurchaseOfferDetails();
            if (pricing == null) return;

            //Show button
            if (removeAdsButton != null)
            {
                String price = getString(R.string.prompt_purchase_no_ads, pricing.getFormattedPrice());
                removeAdsButton.setText(price);
                removeAdsButton.setVisibility(View.VISIBLE);
            }

            //Update the purchased flag status
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Resetting to false lets showAdsOrConsent at the end of this method load ads, unless
            // onPurchasesLoaded2 later marks the purchase.
            editor.putBoolean("pref_no_ads_purchased", false);
            editor.remove("pref_no_ads_purchased_token");
            editor.apply();

            //Show item
            removeAdsItem.setSubtitle(pricing.getFormattedPrice());
            // Goes into promoGroup only here or on a pending purchase; the adapter sees it only
            // when the group is pushed at the end.
            promoGroup.addItem(removeAdsItem);
        }

        //Single log export
        ProductDetails exportDetails = productDetailsMap.get("no_service_single_log_export");
        if (exportDetails != null)
        {
            ProductDetails.OneTimePurchaseOfferDetails pricing = exportDetails.getOneTimePurchaseOfferDetails();
            if (pricing == null) return;

            // The product id from the details picks the payment methods, the same id used in
            // updateSingleLogExportItem.
            boolean adProvider = PaymentMethodLoader.load(this, exportDetails.getProductId())
                    .contains(PaymentMethod.RewardedAd);

            //Check provider
            String formattedPrice;
            // With the rewarded-ad method the button shows the plain export label; otherwise it
            // shows the price, such as the formatted price inside the export prompt.
            if (adProvider)
            { formattedPrice = getString(R.string.export_log); }
            else
            { formattedPrice = getString(R.string.prompt_purchase_export_log, pricing.getFormattedPrice()); }

            //Show button
            singleLogExportButton.setText(formattedPrice);
            singleLogExportButton.setVisibility(View.VISIBLE);

            //Show item
            logExportItem.setSubtitle(pricing.getFormattedPrice());
            // The price subtitle is shown only when paying is the way in, that is when the
            // rewarded-ad method is absent.
            logExportItem.setSubtitleVisible(!adProvider);
            // The log export item goes straight into the adapter, not into promoGroup, so it stays
            // when the promo group is removed.
            drawerAdapter.addOrUpdateItem(logExportItem);
        }

        //Signal low notifications
        ProductDetails signalDetails = productDetailsMap.get("no_service_signal_low_notifications");
        if (signalDetails != null)
        {
            ProductDetails.OneTimePurchaseOfferDetails pricing = signalDetails.getOneTimePurchaseOfferDetails();
            if (pricing == null) return;

            //Update flags
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("pref_signal_low_notifications_purchased", false);
            // The signal-low feature is switched off along with the purchased flag, and
            // onPurchasesLoaded2 handles the purchase state afterwards.
            editor.putBoolean("pref_enable_signal_low_notifications", false);
            editor.remove("pref_signal_low_notifications_token");
            editor.apply();

            //Show item
            signalLowItem.setSubtitle(pricing.getFormattedPrice());
            promoGroup.addItem(signalLowItem);
        }

        //Update group
        if (promoGroup.containsType(NavigationItem.ItemType.PurchasePromoItem))
        { drawerAdapter.replaceGroupItems(promoGroup); }

        //Show ads
        showAdsOrConsent();
    }

    @Override
    public void onPurchaseConsumed2(@NonNull ConsumeResult result)
    {
        super.onPurchaseConsumed2(result);
    }

    /**
     * Applies each product's purchase state to the UI and preferences. The status message keeps
     * the last pending product that sets it: if both remove-ads and signal-low are pending, msg
     * ends up as the signal-low prompt. Finally the promo group is removed from the drawer when it
     * holds no purchase promo item and replaced otherwise.
     */
    @Override
    public void onPurchasesLoaded2(@NonNull PurchaseList purchases)
    {
        super.onPurchasesLoaded2(purchases);
        Analytics.logEvent("GSMSignalMonitor", "MainActivity:onPurchasesLoaded()");

        //Check purchases
        String msg = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //No ads
        Purchase noAdsPurchase = purchases.getPurchase("no_service_remove_ads");
        if (noAdsPurchase != null)
        {
            int state = noAdsPurchase.getPurchaseState();
            // The thanks toast and purchase log fire only on the change from not-purchased to
            // purchased, judged by the cached flag, so later loads of the same purchase stay
            // quiet.
            if (state == Purchase.PurchaseState.PURCHASED)
            {
                //Check preference
                if (!sharedPreferences.getBoolean("pref_no_ads_purchased", false))
                {
                    //Newly purchased, notify user
                    String thanks = getString(R.string.prompt_purchase_no_ads_thanks,
                            getString(R.string.app_name));
                    AndroidUtils.showToast(this, thanks, true);

                    //Track IAP purchase
                    billingFacade.logPurchase("no_service_remove_ads");
                }

                //Hide ads
                hideAdView();

                //Update preference
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("pref_no_ads_purchased", true);
                // The token is kept with the flag; onProductsLoaded2 removes both together.
                editor.putString("pref_no_ads_purchased_token", noAdsPurchase.getPurchaseToken());
                editor.apply();

                //Hide remove ads button
                if (removeAdsButton != null)
                { removeAdsButton.setVisibility(View.GONE); }

                //Update drawer
                promoGroup.removeItem(R.id.drawer_remove_ads);
            }
            else if (state == Purchase.PurchaseState.PENDING)
            {
                //Hide remove ads button
                if (removeAdsButton != null)
                { removeAdsButton.setVisibility(View.GONE); }

                //Update drawer
                msg = getString(R.string.prompt_purchase_no_ads_short);
                // A pending purchase keeps the item in the drawer with a pending subtitle instead
                // of a price.
                removeAdsItem.setSubtitle(getString(R.string.pending));
                promoGroup.addItem(removeAdsItem);
            }
        }

        //Log export
        Purchase exportPurchase = purchases.getPurchase("no_service_single_log_export");
        if (exportPurchase != null)
        {
            int state = exportPurchase.getPurchaseState();
            // A purchased export keeps the button but relabels it as the plain export action and
            // hides the price in the drawer.
            if (state == Purchase.PurchaseState.PURCHASED)
            {
                singleLogExportButton.setText(getString(R.string.export_log));
                singleLogExportButton.setVisibility(View.VISIBLE);

                //Update drawer
                logExportItem.setSubtitleVisible(false);
                drawerAdapter.addOrUpdateItem(logExportItem);
            }
            else if (state == Purchase.PurchaseState.PENDING)
            {
                // The button text wraps the export action title in the same pending template that
                // showStatusMessage uses.
                String pending = getString(R.string.prompt_purchase_pending,
                        getString(R.string.action_log_export));
                singleLogExportButton.setText(pending);
                singleLogExportButton.setVisibility(View.VISIBLE);

                //Update drawer
                logExportItem.setSubtitle(getString(R.string.pending));
                logExportItem.setSubtitleVisible(true);
                drawerAdapter.addOrUpdateItem(logExportItem);
            }
        }

        //Signal low notifications
        Purchase signalLowPurchase = purchases.getPurchase(
                "no_service_signal_low_notifications");
        // Unlike the other two, the state comes from PurchaseStateHelper, which is given the
        // purchase even when it is null; only PURCHASED and PENDING change the drawer.
        int purchaseState = PurchaseStateHelper.getPurchaseState(this, signalLowPurchase);
        if (purchaseState == Purchase.PurchaseState.PURCHASED)
        {
            //Only remove item
            promoGroup.removeItem(R.id.drawer_signal_low_notifications);
        }
        else if (purchaseState == Purchase.PurchaseState.PENDING)
        {
            //Mark pending
            msg = getString(R.string.prompt_purchase_signal_low);
            signalLowItem.setSubtitle(getString(R.string.pending));
            promoGroup.addItem(signalLowItem);
        }

        //Check if any purchases left
        if (!promoGroup.containsType(NavigationItem.ItemType.PurchasePromoItem))
        { drawerAdapter.removeGroupItems(promoGroup); }
        else
        { drawerAdapter.replaceGroupItems(promoGroup); }

        //Show status
        if (msg != null && !msg.isEmpty())
        { showStatusMessage(msg); }
        else
        { hideStatusMessage(); }
    }

    /**
     * Request codes: 1 is the Play services dialog, 2 is onboarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The base class's handling runs first, before either request code is checked here.
        super.onActivityResult(requestCode, resultCode, data);

        //Check request
        if (requestCode == 1)
        {
            //Play services dialog
            if (resultCode == Activity.RESULT_CANCELED)
            {
                // Cancelling the Play services resolution dialog ends the session the same way as
                // onCancel.
                stopMonitoring();
                finish();
            }
        }
        else if (requestCode == 2)
        {
            //Onboarding
            if (resultCode == Activity.RESULT_CANCELED)
            { return; }

            //Start monitoring
            ConnectivityUtil.setOnboardingDone(this, true);
            logStartStopTap();
            startMonitoring();
            // Set after startMonitoring so the refreshStatus call in the next onResume can see it
            // and open battery settings once.
            startedFromOnboarding = true;
        }
    }

    /**
     * Clears the adapter and rebuilds the fixed rows under the theme's ripple background; the
     * service style row is added only where ConnectivityUtil reports support. Promo rows are not
     * added here, as they arrive through the billing callbacks.
     */
    private void setupDrawerItems(@NonNull RecyclerView drawerList)
    {
        // Clearing first lets this method run again without doubling the rows.
        drawerAdapter.clear();

        //Background
        int roundDrawable = ThemeHelper.isDarkTheme(this) ? R.drawable.ripple_round_button_dark_rounded
                : R.drawable.ripple_round_button_light_rounded;

        //Tools
        IconMenuItem toolsItem = new IconMenuItem(R.id.drawer_cell_towers);
        toolsItem.setBackgroundRes(roundDrawable);
        toolsItem.setIcon(R.drawable.ic_cell_tower);
        toolsItem.setTitle(getString(R.string.action_cell_towers));
        drawerAdapter.addItem(toolsItem);

        IconMenuItem settingsItem = new IconMenuItem(R.id.drawer_settings);
        settingsItem.setBackgroundRes(roundDrawable);
        settingsItem.setIcon(R.drawable.ic_settings);
        settingsItem.setTitle(getString(R.string.action_settings));
        drawerAdapter.addItem(settingsItem);

        //Personal
        TitleItem personalItem = new TitleItem(R.id.drawer_personal);
        personalItem.setTitle(getString(R.string.drawer_personal));
        drawerAdapter.addItem(personalItem);

        ExtendedMenuItem changeTheme = new ExtendedMenuItem(R.id.drawer_change_theme);
        changeTheme.setBackgroundRes(roundDrawable);
        changeTheme.setIcon(R.drawable.ic_color_theme);
        changeTheme.setTitle(getString(R.string.change_theme));
        // The subtitle shows the current theme name at build time; updateThemeItem keeps it
        // current later.
        changeTheme.setSubtitle(ThemeHelper.getThemeName(this));
        drawerAdapter.addItem(changeTheme);

        if (ConnectivityUtil.isServiceNotificationStyleSupported())
        {
            ExtendedMenuItem serviceStyle = new ExtendedMenuItem(R.id.drawer_service_style);
            serviceStyle.setBackgroundRes(roundDrawable);
            serviceStyle.setIcon(R.drawable.ic_notifications);
            serviceStyle.setTitle(getString(R.string.service_notification_style));
            serviceStyle.setSubtitle(ConnectivityUtil.getNotificationStyleName(this));
            drawerAdapter.addItem(serviceStyle);
        }

        //Support
        IconMenuItem networkSettings = new IconMenuItem(R.id.drawer_mobile_network_settings);
        networkSettings.setBackgroundRes(roundDrawable);
        networkSettings.setIcon(R.drawable.ic_network_settings);
        networkSettings.setTitle(getString(R.string.mobile_network_settings));
        drawerAdapter.addItem(networkSettings);

        IconMenuItem sendFeedback = new IconMenuItem(R.id.drawer_send_feedback);
        sendFeedback.setBackgroundRes(roundDrawable);
        sendFeedback.setIcon(R.drawable.ic_email);
        sendFeedback.setTitle(getString(R.string.send_feedback));
        drawerAdapter.addItem(sendFeedback);

        IconMenuItem shareItem = new IconMenuItem(R.id.drawer_share_app);
        shareItem.setBackgroundRes(roundDrawable);
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setTitle(getString(R.string.share_app_menu_item));
        drawerAdapter.addItem(shareItem);

        IconMenuItem otherApps = new IconMenuItem(R.id.drawer_more_apps);
        otherApps.setBackgroundRes(roundDrawable);
        otherApps.setIcon(R.drawable.ic_google_play_store);
        otherApps.setTitle(getString(R.string.drawer_other_apps));
        drawerAdapter.addItem(otherApps);

        //Help
        ExtendedMenuItem changelog = new ExtendedMenuItem(R.id.drawer_changelog);
        changelog.setBackgroundRes(roundDrawable);
        changelog.setIcon(R.drawable.ic_changelog);
        changelog.setTitle(getString(R.string.history));
        // The changelog row shows the version name string as its subtitle.
        changelog.setSubtitle(getString(R.string.no_service_version_name));
        drawerAdapter.addItem(changelog);

        IconMenuItem about = new IconMenuItem(R.id.drawer_about);
        about.setBackgroundRes(roundDrawable);
        about.setIcon(R.drawable.ic_info_outline);
        about.setTitle(getString(R.string.aboutLabel));
        drawerAdapter.addItem(about);

        // The adapter is attached only after every fixed row has been added.
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * Builds the promo items once. They enter promoGroup only when product details or pending
     * purchases arrive. Must run before those billing callbacks use removeAdsItem, signalLowItem
     * or logExportItem.
     */
    private void setupPurchaseItems()
    {
        // Promo items that sell something use the promo background for the current theme, while
        // the log export item uses the normal one.
        int normalBackground;
        int promoBackground;
        if (ThemeHelper.isDarkTheme(this))
        {
            normalBackground = R.drawable.ripple_round_button_dark_rounded;
            promoBackground = R.drawable.ripple_round_button_promo_dark_rounded;
        }
        else
        {
            normalBackground = R.drawable.ripple_round_button_light_rounded;
            promoBackground = R.drawable.ripple_round_button_promo_light_rounded;
        }

        //Remove ads
        removeAdsItem = new PromoItem(R.id.drawer_remove_ads);
        // Remove-ads and signal-low get explicit order values and highlighting; the log export
        // item gets neither.
        removeAdsItem.setOrder(2);
        removeAdsItem.setHighlighted(true);
        removeAdsItem.setBackgroundRes(promoBackground);
        removeAdsItem.setIcon(R.drawable.ic_action_no_ads);
        removeAdsItem.setTitle(getString(R.string.prompt_purchase_no_ads_short));

        //Signal low notifications
        signalLowItem = new PromoItem(R.id.drawer_signal_low_notifications);
        signalLowItem.setOrder(1);
        signalLowItem.setHighlighted(true);
        signalLowItem.setBackgroundRes(promoBackground);
        signalLowItem.setIcon(R.drawable.ic_notification_important);
        signalLowItem.setTitle(getString(R.string.prompt_purchase_signal_low));

        //Log export
        logExportItem = new PromoItem(R.id.drawer_log_export);
        logExportItem.setBackgroundRes(normalBackground);
        logExportItem.setIcon(R.drawable.ic_action_file_download);
        logExportItem.setTitle(getString(R.string.log_export_item));
    }

    /**
     * Reads the stored interruption filter and treats any known filter other than ALL as
     * do-not-disturb. For example INTERRUPTION_FILTER_PRIORITY (2) or NONE (3) returns true, while
     * ALL (1) or UNKNOWN (0) returns false.
     */
    private boolean isDndActive()
    {
        //Helper method to check dnd state
        int interruptionFilter = NoServiceSettings.getInterruptionFilter(this);
        return (interruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN
                && interruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    @Override
    protected String getScreenName()
    {
        // Screen name string passed to the base billing activity.
        return "main_activity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Handle item click
        if (item.getItemId() == R.id.action_cell_towers)
        {
            //Toolbar buttons
            openCellTowers();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fallback dialog's retry button goes through onCancel, which stops monitoring and
     * finishes the activity.
     */
    private void onPlayServicesDialogCancel(DialogInterface dialog, int which)
    {
        onCancel(dialog);
    }

    private void openPlayServicesSettings(DialogInterface dialog, int which)
    {
        // Opens the store listing of the Google Play services package so the user can install or
        // update it.
        AndroidUtils.openStoreListing(this, "com.google.android.gms");
    }

    private void onBatteryDialogResult(DialogInterface dialog, int which)
    {
        //Open battery settings
        ConnectivityUtil.openBatterySettings(this);
    }

    /**
     * Also set as the cancel listener of the Play services error dialog in onResume, so dismissing
     * it stops monitoring and finishes.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        stopMonitoring();
        finish();
    }

    /**
     * Makes the container visible and builds a banner only when the no-ads flag is false;
     * otherwise it hides the container. The flag is read again here because onPurchasesLoaded2 may
     * have set it since showAdsOrConsent ran.
     */
    private void loadAds()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean noAdsPurchased = sharedPreferences.getBoolean("pref_no_ads_purchased", false);

        FrameLayout adContainer = findViewById(R.id.ad_container_view);

        if (!noAdsPurchased)
        {
            // The container has to be visible and prepared before the banner is created inside it.
            adContainer.setVisibility(View.VISIBLE);

            ViewHelper.prepareAdContainer(this, R.id.ad_container_view);

            //Initialize ad
            adView = AdBannerHelper.createBannerAd(this, adContainer, getString(R.string.description_banner_ad));
        }
        else
        { adContainer.setVisibility(View.GONE); }
    }

    private void logStartStopTap()
    {
        billingFacade.trackEvent("button", "main_activity", "start_stop");
    }

    /**
     * Start/stop first requires telephony. When stopped and the notification, startup and battery
     * checks all pass, it starts monitoring and then opens battery settings, or shows a dialog
     * first on devices matched by the AndroidUtils check; when any check fails it opens onboarding
     * instead. When running it stops. The log, export and remove-ads buttons arrive here through
     * ThrottledClickListener wrappers.
     */
    @Override
    public void onClick(View view)
    {
        //Handle button click event
        int viewId = view.getId();
        if (viewId == R.id.start_stop)
        {
            //Check sim card functionality and start/stop monitoring
            if (!SignalUtils.hasTelephony(this))
            {
                //Show warning
                ConnectivityUtil.showUnsupportedDevice(this);
                return;
            }

            //Check service
            if (!AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
            {
                //Check battery, notifications and startup status
                if (ConnectivityUtil.isNotificationReady(this) && ConnectivityUtil.isStartupReady(this)
                        && !ConnectivityUtil.isBatteryLow(this))
                {
                    //Start
                    logStartStopTap();
                    startMonitoring();

                    //Meizu: show dialog first
                    if (AndroidUtils.isMeizu())
                    { DialogUtil.showOkDialog(this, ((dialog, which) ->
                            onStartMonitoringDialogResult(dialog, which))); }
                    else
                    { ConnectivityUtil.openBatterySettings(this); }
                }
                else
                {
                    //Show on boarding
                    openOnBoarding();
                }
            }
            else
            {
                //Stop
                logStartStopTap();
                stopMonitoring();
            }
        }
        else if (viewId == R.id.view_log)
        { openNotificationsLog(); }
        else if (viewId == R.id.export_log)
        { openLogExport(); }
        else if (viewId == R.id.remove_ads)
        { consumeToken("no_service_remove_ads"); }
    }

    private void onStartMonitoringDialogResult(DialogInterface dialog, int which)
    {
        //Open battery settings
        ConnectivityUtil.openBatterySettings(this);
    }

    private void onStatusIconClick(View view)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets up views in a fixed order: the drawer, then the status views and SIM list, then the
        // purchase items, and only then the promo buttons that the billing callbacks update.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init loading views
        mainContent = findViewById(R.id.main_content);
        loadingContent = findViewById(R.id.ad_loading_content);

        //Init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Init drawer layout
        drawerLayout = findViewById(R.id.drawer_layout);
        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.content_description_drawer_open,
                R.string.content_description_drawer_close);
        // Replaces the default arrow with a drawable that can draw a count badge, in the theme's
        // primary colors.
        drawerToggle = new BadgeDrawable(this, R.color.no_service_color_primary_dark,
                R.color.no_service_color_primary);
        // Both the toggle and this activity listen, so the icon animates and
        // onDrawerOpened/onDrawerClosed still fire.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        drawerLayout.addDrawerListener(this);
        actionBarDrawerToggle.setDrawerArrowDrawable(drawerToggle);
        actionBarDrawerToggle.syncState();

        //Init drawer list
        drawerList = findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));

        //Init adapter
        drawerAdapter = new NavigationAdapter(this);
        drawerAdapter.setOnItemClickListener(this);
        setupDrawerItems(drawerList);

        //Init status views
        statusIcon = findViewById(R.id.status_icon);
        statusIcon.setOnClickListener(this::onStatusIconClick);
        statusTitle = findViewById(R.id.status_title);
        statusSubtitle = findViewById(R.id.status_subtitle);

        //Init recycler view
        RecyclerView simListView = findViewById(R.id.list_sim_cards);
        simListView.setLayoutManager(new LinearLayoutManager(this));

        //Track event, if first time
        int simCount = SignalUtils.getSimCount(this);
        // The SIM count event is sent at most once per install, guarded by a stored flag.
        if (!ConnectivityUtil.isSimCountTracked(this))
        {
            billingFacade.trackEvent("simcards", "sim_count", String.valueOf(simCount));
            ConnectivityUtil.setSimCountTracked(this, true);
        }

        //Create adapter
        simListAdapter = new SimCardAdapter(this);
        simListAdapter.setClickListener(this);
        // Spacing between SIM cards comes from a dimension resource, not a fixed pixel value.
        simListView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.sim_list_spacing)));
        simListView.setAdapter(simListAdapter);

        //Init start/stop button
        startStopButton = findViewById(R.id.start_stop);
        startStopButton.setOnClickListener(this);

        //Init view log button
        Button viewLogButton = findViewById(R.id.view_log);
        // The throttled wrapper passes at most one click per 1000 ms on to onClick, so a quick
        // double tap opens only one screen.
        viewLogButton.setOnClickListener(new ThrottledClickListener(this, 1000));

        //Check current state
        if (AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        { showRunningStatus(); }
        else
        { showStoppedStatus(); }

        //Init purchase items
        setupPurchaseItems();

        //remove ads button
        removeAdsButton = findViewById(R.id.remove_ads);
        if (removeAdsButton != null)
        {
            removeAdsButton.setVisibility(View.GONE);
            removeAdsButton.setOnClickListener(new ThrottledClickListener(this, 1000));
            // OR-ing UNDERLINE_TEXT_FLAG into the current flags keeps the existing paint flags and
            // adds the underline.
            removeAdsButton.setPaintFlags(removeAdsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        //Log export button
        singleLogExportButton = findViewById(R.id.export_log);
        singleLogExportButton.setVisibility(View.GONE);
        singleLogExportButton.setOnClickListener(new ThrottledClickListener(this, 1000));
        singleLogExportButton.setPaintFlags(singleLogExportButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        //Init message view
        messageView = findViewById(R.id.message);
        messageView.setVisibility(View.GONE);

        //Check phone numbers permission if needed
        if (!PermissionUtil.isPhoneNumbersGranted(this)
                && PermissionUtil.shouldRequestPhoneNumbers(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Request phone numbers permission
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_NUMBERS};
            requestPermissions(permissions, 0);
        }

        //Get intent
        Intent intent = getIntent();
        // A launch with the failed_auto_start action starts monitoring right away and tells the
        // user that the automatic start failed.
        if (intent.getAction() != null &&
                intent.getAction().equals("failed_auto_start"))
        {
            //Start monitoring
            startMonitoring();

            //Show toast
            String msg = getString(R.string.monitoring_failed_auto_start,
                    getString(R.string.app_name));
            AndroidUtils.showToast(this, msg, false);

            //Track event
            billingFacade.trackEvent("action", "notification", "failed_auto_start");
        }

        //Not initialized: update log export item
        if (!initialized)
        {
            Logger.log("MainActivity:onCreate() App will not initialize!");
            updateSingleLogExportItem();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate menu resources
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning the superclass result after inflating keeps the base activity's own menu
        // handling.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The banner is destroyed before super.onDestroy, while the activity is still valid.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();

        //Unbind service
        unbindMonitoringService();
    }

    @Override
    protected void onPause()
    {
        // The banner is paused before super.onPause, the reverse of onResume, where it is resumed
        // after super.
        if (adView != null) { adView.pause(); }
        super.onPause();

        //Unregister dnd listener
        unregisterReceiver(dndReceiver);

        //Stop quiet hours runnable
        handler.removeCallbacks(quietHoursRunnable);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adView != null) { adView.resume(); }
        // Play services are checked on every resume except on an emulator. getErrorDialog uses
        // request code 1 and this activity as cancel listener; when no resolution dialog exists, a
        // non-cancelable dialog offers the store listing or leaves via onCancel.
        if (!AndroidUtils.isEmulator())
        {
            //Check play services
            GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
            int code = googleAvailability.isGooglePlayServicesAvailable(this);
            if (code != ConnectionResult.SUCCESS)
            {
                //Check user resolvable, request code 1
                Dialog dialog = googleAvailability.getErrorDialog(this, code, 1, this);
                if (dialog != null)
                { dialog.show(); }
                else
                {
                    //Show generic dialog
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notification_permission_title)
                            .setMessage(R.string.play_services_fail_message)
                            .setPositiveButton(R.string.open_settings, this::openPlayServicesSettings)
                            .setNegativeButton(R.string.retry, this::onPlayServicesDialogCancel)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }

        //Check rating prompt
        if (RatingPrefs.shouldShowRatingPrompt(this))
        {
            // The drawer badge goes to 1 alongside the rating prompt, and closeDrawer clears it.
            showRatingPrompt();
            drawerToggle.setCount(1);
            actionBarDrawerToggle.setDrawerArrowDrawable(drawerToggle);
            actionBarDrawerToggle.syncState();
        }

        //Refresh status
        refreshStatus();

        //Register dnd listener
        IntentFilter dndFilter = new IntentFilter();
        // ACTION_INTERRUPTION_FILTER_CHANGED is the system broadcast for do-not-disturb changes;
        // dndReceiver ignores any other action.
        dndFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        registerReceiver(dndReceiver, dndFilter);

        //Update theme
        updateThemeItem();

        //Update service style
        updateServiceStyleItem();
    }

    /**
     * The battery-good receiver is registered on the
     * "quanovex.biz.noservice.intent.action.start.battery.good" action. It must stay paired with the
     * unregister in onStop.
     */
    @Override
    protected void onStart()
    {
        // Runs before onResume, so the stopped look and the binding are set up before
        // refreshStatus runs.
        super.onStart();

        //Register battery receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(batteryReceiver,
                new IntentFilter("quanovex.biz.noservice.intent.action.start.battery.good"));

        //Show stopped status or bind service
        if (!AndroidUtils.isServiceRunning(this, MonitoringService.class.getName()))
        {
            //Show stopped
            showStoppedStatus();
            simListAdapter.clear();
        }
        else
        {
            //Bind service
            bindMonitoringService();
        }
    }

    @Override
    protected void onStop()
    {
        // Unbinds to match the bind in onStart; serviceBound makes this a no-op when no binding
        // exists.
        super.onStop();

        //Unregister battery receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryReceiver);

        //Unbind service
        unbindMonitoringService();
    }

    @Override
    protected void onBillingRefresh()
    {
        // A billing refresh checks the payment methods again for the single log export item.
        super.onBillingRefresh();

        //Update log export item
        updateSingleLogExportItem();
    }

    /**
     * Receiver for the battery good broadcast
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Ignores a null intent or an empty action, but does not compare the action, since the
            // local registration in onStart only takes the battery-good action.
            if (intent == null)
                return;

            //Check action
            String action = intent.getAction();
            if (action == null || action.isEmpty())
                return;

            //Bind service
            bindMonitoringService();

            //Reload status
            refreshStatus();
        }
    };

    /**
     * While the service runs and do-not-disturb is off, it switches the status between running and
     * quiet hours and schedules itself again a minute later. It stops rescheduling when the
     * service is not running or do-not-disturb is active, where DoNotDisturbReceiver takes over.
     */
    private class QuietHoursCheckRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Analytics.logEvent("GSMSignalMonitor", "QuietHoursCheckRunnable:run()");

            //Check service
            if (!AndroidUtils.isServiceRunning(MainActivity.this, MonitoringService.class.getName()))
                return;

            //If dnd active, leave
            if (isDndActive())
                return;

            //Check quiet hours
            if (!NoServiceSettings.isInQuietHours(MainActivity.this))
            {
                Analytics.logEvent("GSMSignalMonitor", " - Not in quiet hours!");

                //Update status
                showRunningStatus();

                //Schedule next run
                handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
            else
            {
                //In quiet hours
                Analytics.logEvent("GSMSignalMonitor", "- In quiet hours");

                //Update status
                showQuietHoursStatus();

                //Schedule next run
                handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    /**
     * Keeps the status and the quiet-hours check in step with do-not-disturb changes while the
     * service runs. When it turns on, the active status shows and the pending check is cancelled;
     * when it turns off, quiet hours or running status shows and the check is scheduled again.
     */
    private class DoNotDisturbReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //Check action
            if (!NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED
                    .equals(intent.getAction()))
                return;
            Analytics.logEvent("GSMSignalMonitor", "DoNotDisturbReceiver:onReceive()");

            //Check service
            if (!AndroidUtils.isServiceRunning(MainActivity.this, MonitoringService.class.getName()))
            {
                Analytics.logEvent("GSMSignalMonitor", "- Service not running");
                return;
            }

            //Check interruption filter
            if (isDndActive())
            {
                Analytics.logEvent("GSMSignalMonitor", " - Dnd on");
                //Update status
                showActiveStatus();

                //Stop quiet hours runnable
                handler.removeCallbacks(quietHoursRunnable);
            }
            else
            {
                //Update status
                Analytics.logEvent("GSMSignalMonitor", "- Dnd off");

                // Quiet hours are checked right away here instead of waiting a minute for the
                // scheduled runnable.
                if (NoServiceSettings.isInQuietHours(MainActivity.this))
                    showQuietHoursStatus();
                else
                    showRunningStatus();

                //Restart quiet hours runnable
                handler.postDelayed(quietHoursRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }
}
