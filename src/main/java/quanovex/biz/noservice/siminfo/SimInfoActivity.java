/*
 * Shows the details of one SIM slot, chosen by the slot index in the launch intent, as a list of
 * copyable rows, plus a toolbar title and subtitle. While started, it binds to MonitoringService
 * if that service is already running; on connection it registers itself as the listener and picks
 * the SimCardInfo whose slot index matches. updateView turns that info into SimInfoItem rows
 * through buildItems and shows them with a SimInfoAdapter. Later service callbacks refresh only
 * the subtitle or the signal row. The menu shares the rows as text, opens LogActivity or opens
 * help. When launched from the log, back returns to LogActivity first. A banner ad is shown unless
 * the no-ads preference is set.
 */
package quanovex.biz.noservice.siminfo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AdBannerHelper;
import app.files.AndroidUtils;
import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.help.HelpActivity;
import quanovex.biz.noservice.log.list.LogActivity;
import quanovex.biz.noservice.service.MonitoringService;
import quanovex.biz.noservice.service.SignalUtils;
import quanovex.biz.noservice.service.SimCardInfo;
import consent.ViewHelper;

public class SimInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, MonitoringService.MonitoringListener {

    /**
     * Boolean extra; when it is true, back opens LogActivity before this screen finishes.
     */
    public static final String INTENT_FROM_LOG_KEY = "quanovex.biz.noservice.sim.launched.from.log";
    /**
     * The slot to show, with -1 when it is absent. If no monitored SIM has this slot index,
     * updateView is never called and the layout keeps its initial views.
     */
    public static final String INTENT_SLOT_INDEX_KEY = "quanovex.biz.noservice.sim.slot.index";
    /**
     * Key for the SimCardInfo list passed on to LogActivity.
     */
    public static final String INTENT_SIM_INFO_KEY = "quanovex.biz.noservice.sim.info";
    private MonitoringService monitoringService;
    /**
     * True only after bindService succeeds; it keeps unbindMonitor from unbinding twice or
     * unbinding a connection that never existed.
     */
    private boolean bound;
    private int slotIndex;
    /**
     * Stays null until the service connects and reports an entry for slotIndex. The share menu
     * item stays hidden while it is null.
     */
    private SimCardInfo simInfo;
    private ListView listView;
    private LinearLayout simInfoLayout;
    private AppCompatTextView emptyText;
    private AdView adView;
    private ActionBar actionBar;

    @Override
    protected String getScreenName() {
        return "sim_info_activity";
    }

    /**
     * The listener is registered before the data is read, so later updates reach this screen. If
     * several entries share the slot index, updateView runs for each one and the last match is
     * what stays shown.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MonitoringService.LocalBinder binder = (MonitoringService.LocalBinder) service;
            monitoringService = binder.getService();
            monitoringService.setListener(SimInfoActivity.this);
            ArrayList<SimCardInfo> simCardInfoList = monitoringService.getMonitorData();
            for (SimCardInfo info : simCardInfoList) {
                if (info.getSlotIndex() == slotIndex) {
                    simInfo = info;
                    updateView();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; the listener registration is removed in unbindMonitor.
            monitoringService = null;
        }
    };

    /**
     * An emergency-only SIM gets the same empty view as a missing one, but the title is still set
     * from its active state and slot number. A new adapter is built on every call, which replaces
     * any signal values pushed into the old one.
     */
    private void updateView() {
        if (simInfo == null) {
            simInfoLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            if (actionBar != null) {
                actionBar.setTitle(getString(
                        simInfo.isActive() ? R.string.subtitle_carrier : R.string.subtitle_carrier_disabled,
                        simInfo.getSlotNumber()));
            }
            if (simInfo.isEmergencyOnly()) {
                simInfoLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                simInfoLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                showSimTitle(simInfo);
                ArrayList<SimInfoItem> items = buildItems(simInfo);
                SimInfoAdapter adapter = new SimInfoAdapter(this, items);
                // The dial callback receives a row index into this same items list.
                adapter.setOnDialRequestListener(index -> dialItem(items, index));
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Acts only on the phone-number row (type 2). It copies the code shown in that row's hint to
     * the clipboard and opens the dialer with no number, so the user can paste it. If no app can
     * handle ACTION_DIAL, a toast is shown instead.
     */
    private void dialItem(ArrayList<SimInfoItem> items, int index) {
        if (index >= 0 && index < items.size()) {
            SimInfoItem item = items.get(index);
            if (item != null && item.getType() == 2) {
                AndroidUtils.copyToClipboard(this, "*#06#");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AndroidUtils.showToast(this, getString(R.string.toast_no_phone_app), false);
                }
            }
        }
    }

    private static final String TAP_EVENT_ID = "sim_info_activity";
    private static final String TAP_EVENT_PARAM_KEY = "button";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_information_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        slotIndex = intent.getIntExtra(INTENT_SLOT_INDEX_KEY, -1);

        // The extra is read when back is pressed. When the screen came from the log, the log is
        // reopened on this slot's tab, and it also gets the current monitor data if the service is
        // bound. The screen finishes in both cases.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean fromLog = intent.getBooleanExtra(INTENT_FROM_LOG_KEY, false);
                if (fromLog) {
                    Intent mainIntent = new Intent(SimInfoActivity.this, LogActivity.class);
                    if (monitoringService != null) {
                        ArrayList<SimCardInfo> siList = monitoringService.getMonitorData();
                        mainIntent.putParcelableArrayListExtra(INTENT_SIM_INFO_KEY, siList);
                    }
                    mainIntent.putExtra("com.sylevel.noservice.log.activity.intent.selected.tab.index", slotIndex);
                    startActivity(mainIntent);
                }
                finish();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean noAdsPurchased = prefs.getBoolean("pref_no_ads_purchased", false);
        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        simInfoLayout = findViewById(R.id.sim_info_layout);
        emptyText = findViewById(R.id.empty_text);
        listView = findViewById(R.id.info_list);
        FrameLayout adFrame = findViewById(R.id.ad_view_container_frame);
        // Without the purchase flag the container is prepared first and a banner is created into
        // it. With the flag, adView stays null, so the pause, resume and destroy hooks do nothing.
        if (!noAdsPurchased) {
            adFrame.setVisibility(View.VISIBLE);
            ViewHelper.prepareAdContainer(this ,R.id.ad_view_container_frame);
            adView = AdBannerHelper.createBannerAd(this, adFrame, getString(R.string.admob_siminfo_banner_home_footer));
        } else {
            adFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the rows in a fixed order: SPN, IMEI, phone number, subscriber id, network operator,
     * SIM operator, country, SIM activity, signal, slot index and carrier code. Null or empty
     * values get a per-row fallback: not_available for SPN and IMEI, siminfo_no_network_operator
     * for the network operator, siminfo_no_signal for the signal, and unknown for the others.
     */
    private ArrayList<SimInfoItem> buildItems(SimCardInfo simInfo) {
        ArrayList<SimInfoItem> items = new ArrayList<>();
        // SPN
        SimInfoItem spnItem = new SimInfoItem();
        spnItem.setType(0);
        spnItem.setIconRes(R.drawable.ic_spn);
        spnItem.setTitle(getString(R.string.siminfo_spn_hint));
        String spn = simInfo.getSpn();
        spnItem.setValue((spn == null || spn.isEmpty()) ? getString(R.string.not_available) : spn);
        items.add(spnItem);
        // IMEI
        SimInfoItem imeiItem = new SimInfoItem();
        imeiItem.setType(0);
        imeiItem.setIconRes(R.drawable.ic_device);
        imeiItem.setTitle(getString(R.string.siminfo_device_id_hint));
        String imei = simInfo.getImei();
        imeiItem.setValue((imei == null || imei.isEmpty()) ? getString(R.string.not_available) : imei);
        items.add(imeiItem);
        // Phone number
        SimInfoItem phoneItem = new SimInfoItem();
        phoneItem.setType(2);
        phoneItem.setIconRes(R.drawable.ic_public);
        phoneItem.setTitle(getString(R.string.siminfo_phone_number_hint));
        String msisdn = simInfo.getPhoneNumber();
        // With no number, API 29 and later show the Q-specific message flagged as a warning, while
        // older versions show unknown with no warning. Both get a hint that includes the dial
        // code.
        if (msisdn == null || msisdn.isEmpty()) {
            boolean androidPlatform = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            msisdn = androidPlatform ? getString(R.string.siminfo_empty_phone_number_android_q) : getString(R.string.unknown);
            phoneItem.setWarning(androidPlatform);
            phoneItem.setHint(getString(R.string.siminfo_empty_phone_number_hint, "*#06#"));
        }
        phoneItem.setValue(msisdn);
        items.add(phoneItem);
        // Subscriber id
        SimInfoItem subscriberIdItem = new SimInfoItem();
        subscriberIdItem.setType(0);
        subscriberIdItem.setIconRes(R.drawable.ic_card);
        subscriberIdItem.setTitle(getString(R.string.siminfo_subscriber_id_hint));
        String subId = simInfo.getSubscriberId();
        subscriberIdItem.setValue((subId == null || subId.isEmpty()) ? getString(R.string.unknown) : subId);
        items.add(subscriberIdItem);
        // Network operator name
        SimInfoItem networkOperatorNameItem = new SimInfoItem();
        networkOperatorNameItem.setType(0);
        networkOperatorNameItem.setIconRes(R.drawable.ic_operator);
        networkOperatorNameItem.setTitle(getString(R.string.siminfo_network_operator_name_hint));
        String networkOperatorName = simInfo.getNetworkOperator();
        networkOperatorNameItem.setValue((networkOperatorName == null || networkOperatorName.isEmpty()) ? getString(R.string.siminfo_no_network_operator) : networkOperatorName);
        items.add(networkOperatorNameItem);
        // SIM Operator name
        SimInfoItem simOperatorItem = new SimInfoItem();
        simOperatorItem.setType(0);
        simOperatorItem.setIconRes(R.drawable.ic_mobile);
        simOperatorItem.setTitle(getString(R.string.siminfo_sim_operator_name_hint));
        String simOperatorName = simInfo.getSimOperator();
        simOperatorItem.setValue((simOperatorName == null || simOperatorName.isEmpty()) ? getString(R.string.unknown) : simOperatorName);
        items.add(simOperatorItem);
        // Country
        SimInfoItem countryItem = new SimInfoItem();
        countryItem.setType(0);
        countryItem.setIconRes(R.drawable.ic_country);
        countryItem.setTitle(getString(R.string.siminfo_info_country_hint));
        String country = simInfo.getSimSerial();
        if (country == null || country.isEmpty()) {
            country = getString(R.string.unknown);
        } else {
            // The value is used as a country code in a Locale with the default language. For
            // example, language en and value fr give "France". A code the runtime does not know
            // comes back unchanged.
            country = new Locale(Locale.getDefault().getLanguage(), country).getDisplayCountry();
        }
        countryItem.setValue(country);
        items.add(countryItem);
        // SIM activity
        int sim = simInfo.isActive() ? 1 : 0;
        if (sim != -1) {
            SimInfoItem simInfoItem = new SimInfoItem();
            simInfoItem.setType(0);
            simInfoItem.setIconRes(R.drawable.ic_sim_activity);
            simInfoItem.setTitle(getString(R.string.siminfo_info_sim_activity_hint));
            if (sim == 1) simInfoItem.setValue(getString(R.string.siminfo_info_sim_activity_in));
            else simInfoItem.setValue(getString(R.string.siminfo_info_sim_activity_out));
            items.add(simInfoItem);
        }
        // Signal
        SimInfoItem signalSummaryItem = new SimInfoItem();
        signalSummaryItem.setIconRes(R.drawable.ic_signal);
        signalSummaryItem.setTitle(getString(R.string.siminfo_info_signal_hint));
        // Type 1 marks this as the signal row; the other rows are type 0 except the phone row.
        signalSummaryItem.setType(1);
        String signalSummary = simInfo.getSignalSummary();
        signalSummaryItem.setValue(TextUtils.isEmpty(signalSummary) ? getString(R.string.siminfo_no_signal) : signalSummary);
        items.add(signalSummaryItem);
        // Slot index
        SimInfoItem slotIndexItem = new SimInfoItem();
        slotIndexItem.setType(0);
        slotIndexItem.setIconRes(R.drawable.ic_sim_slot);
        slotIndexItem.setTitle(getString(R.string.siminfo_info_slot_hint));
        slotIndexItem.setValue(String.valueOf(simInfo.getSlotIndex()));
        items.add(slotIndexItem);
        //  Carrier code
        SimInfoItem carrierCodeItem = new SimInfoItem();
        carrierCodeItem.setIconRes(R.drawable.ic_carrier_code);
        carrierCodeItem.setTitle(getString(R.string.siminfo_info_carrier_code_hint));
        carrierCodeItem.setType(0);
        String carrierCode = simInfo.getCarrierCode();
        carrierCodeItem.setValue(TextUtils.isEmpty(carrierCode) ? getString(R.string.unknown) : carrierCode);
        items.add(carrierCodeItem);
        return items;
    }

    /**
     * The subtitle is set to no_simnet when the network is EDGE, GPRS or UMTS, when the service
     * state is 0 or less, or when data is enabled. Otherwise service states 1, 2 and 3 pick the
     * no-service, limited or emergency string, and any other state picks the connected string,
     * each formatted with getRssi. Roaming adds "(R) " in front; for example, state 2 while
     * roaming gives "(R) " followed by the limited-service text.
     */
    private void showSimTitle(SimCardInfo simCardInfo) {
        if (actionBar == null) return;
        boolean roaming = simCardInfo.isRoaming();
        int networkTypeCode = simCardInfo.getNetworkTypeCode();
        int svcState = simCardInfo.getServiceState();
        boolean dataEnabled = simCardInfo.isDataEnabled();
        if (networkTypeCode == TelephonyManager.NETWORK_TYPE_EDGE
                || networkTypeCode == TelephonyManager.NETWORK_TYPE_GPRS
                || networkTypeCode == TelephonyManager.NETWORK_TYPE_UMTS
                || svcState <= 0
                || dataEnabled) {
            actionBar.setSubtitle(R.string.no_simnet);
        } else {
            int level = simCardInfo.getRssi();
            switch (svcState) {
                case 1:
                    if (roaming)
                        actionBar.setSubtitle(String.format(Locale.US, "(R) %s", getString(R.string.rssi_sim_no_service, level)));
                    else
                        actionBar.setSubtitle(getString(R.string.rssi_sim_no_service, level));
                    break;
                case 2:
                    if (roaming)
                        actionBar.setSubtitle(String.format(Locale.US, "(R) %s", getString(R.string.rssi_sim_limited_service, level)));
                    else actionBar.setSubtitle(getString(R.string.rssi_sim_limited_service, level));
                    break;
                case 3:
                    if (roaming)
                        actionBar.setSubtitle(String.format(Locale.US, "(R) %s", getString(R.string.rssi_sim_emergency_service, level)));
                    else
                        actionBar.setSubtitle(getString(R.string.rssi_sim_emergency_service, level));
                    break;
                default:
                    if (roaming)
                        actionBar.setSubtitle(String.format(Locale.US, "(R) %s", getString(R.string.rssi_sim_connected_title, level)));
                    else actionBar.setSubtitle(getString(R.string.rssi_sim_connected_title, level));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sim_information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy. unbindMonitor does nothing here if onStop
        // has already unbound, because bound is false by then.
        if (adView != null) adView.destroy();
        super.onDestroy();
        unbindMonitor();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any row copies its shown value and confirms this with a toast.
        SimInfoItem item = (SimInfoItem) parent.getAdapter().getItem(position);
        if (item == null) return;
        AndroidUtils.copyToClipboard(this, item.getValue());
        AndroidUtils.showToast(this, getString(R.string.text_clipboard), true);
    }

    /**
     * The listener is removed before unbinding so that no callbacks arrive afterwards. Resetting
     * bound makes a second call return early.
     */
    private void unbindMonitor() {
        if (!bound) return;
        if (monitoringService != null) monitoringService.removeListener(this);
        unbindService(serviceConnection);
        bound = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (itemId == R.id.share_siminfo_menu) {
            // Every tap event uses the same key and screen id; only the third argument names the
            // action.
            billingFacade.trackEvent(TAP_EVENT_PARAM_KEY, TAP_EVENT_ID, "share");
            shareSimInfo();
            return true;
        } else if (itemId == R.id.siminfo_log_menu) {
            billingFacade.trackEvent(TAP_EVENT_PARAM_KEY, TAP_EVENT_ID, "sim_info_log");
            openLog();
            return true;
        } else if (itemId == R.id.help_siminfo_menu) {
            billingFacade.trackEvent(TAP_EVENT_PARAM_KEY, TAP_EVENT_ID, "sim_info_help");
            HelpActivity.start(this, getString(R.string.help_sim_info_title), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the log on this slot's tab, with the same extras as the back path except the from-log
     * flag.
     */
    private void openLog() {
        Intent intent = new Intent(this, LogActivity.class);
        intent.putExtra("com.sylevel.noservice.log.activity.intent.selected.tab.index", slotIndex);
        if (monitoringService != null) {
            ArrayList<SimCardInfo> values = monitoringService.getMonitorData();
            intent.putParcelableArrayListExtra(INTENT_SIM_INFO_KEY, values);
        }
        startActivity(intent);
    }

    /**
     * Needs simInfo and a SimInfoAdapter on the list; the share item is only visible when simInfo
     * is non-null and not emergency-only. Each row becomes its title, a newline, its value and a
     * blank line. For the phone row, the text is unknown whenever the SIM reports no number,
     * instead of the message shown on screen. Two referrer lines come at the end.
     */
    private void shareSimInfo() {
        String subject = getString(R.string.siminfo_share_title);
        // A device with one SIM uses the plain body; otherwise the body names this slot's number.
        String body = SignalUtils.getSimCount(this) == 1
                ? getString(R.string.share_siminfo_custom_body_single_sim)
                : getString(R.string.share_siminfo_custom_body, simInfo.getSlotNumber());
        SimInfoAdapter adapter = (SimInfoAdapter) listView.getAdapter();
        ArrayList<SimInfoItem> items = adapter.getItems();
        StringBuilder builder = new StringBuilder();
        for (SimInfoItem item : items) {
            builder.append(item.getTitle()).append('\n');
            if (item.getType() == 2) {
                if (TextUtils.isEmpty(simInfo.getPhoneNumber())) builder.append(getString(R.string.unknown));
                else builder.append(item.getValue());
            } else builder.append(item.getValue());
            builder.append('\n').append('\n');
        }
        builder.append(getString(R.string.website_referrer, getString(R.string.noservice_website))).append('\n').append(getString(R.string.googleplay_app_referrer));
        AndroidUtils.shareText(this, builder.toString(), body, null, subject);
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Relies on the share entry being the second item in the sim_information menu.
        MenuItem shareItem = menu.getItem(1);
        shareItem.setVisible(simInfo != null && !simInfo.isEmergencyOnly());
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindMonitor();
    }

    /**
     * Binds only if MonitoringService is already running; with flags 0 the bind does not start it.
     * bound records whether the bind succeeded.
     */
    private void bindMonitor() {
        if (!AndroidUtils.isServiceRunning(this, MonitoringService.class.getName())) return;
        Intent intent = new Intent(this, MonitoringService.class);
        bound = bindService(intent, serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindMonitor();
    }

    @Override
    public void onStopRequested(String cause) {
        // When the service asks to stop, this screen closes too.
        finish();
    }

    /**
     * Updates only the subtitle, using the first entry for this slot that is not emergency-only;
     * the list rows are not rebuilt.
     */
    @Override
    public void onCellInfoUpdated(ArrayList<SimCardInfo> data) {
        for (SimCardInfo simInfo : data) {
            if (simInfo.getSlotIndex() != slotIndex || simInfo.isEmergencyOnly()) continue;
            showSimTitle(simInfo);
            break;
        }
    }

    @Override
    public void onSignalLevelChanged(int slotIndex, int signalLevel, int signalDbm) {
        ArrayList<SimCardInfo> data = monitoringService.getMonitorData();
        for (SimCardInfo simInfo : data) {
            if (simInfo.getSubId() != slotIndex || simInfo.getSlotIndex() != this.slotIndex) continue;
            SimInfoAdapter adapter = (SimInfoAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.updateSignal(signalLevel, signalDbm);
            }
            break;
        }
    }
}
