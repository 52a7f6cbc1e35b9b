/*
 * Scans for Bluetooth LE beacons for SCAN_PERIOD, then shows the UUID, major and minor of the
 * beacon with the highest rssi, along with the stored nickname, and lets the user check in with
 * those values. onResume asks for coarse location, registers a receiver for Bluetooth state
 * changes and starts a scan; onPause undoes all three. Each advertisement goes through
 * mLeScanCallback, which parses it, adds new beacons and keeps mLeDevices sorted by rssi; the
 * delayed stop task reads the last entry. The button sends the chosen values, with the company id
 * and nickname, through HttpMethods.checkIn.
 */
package com.dravevo.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.IBeaconClass;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity {
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Only ever added to, never cleared, so a beacon seen in an earlier scan during this screen's
     * life can still be the one picked.
     */
    private ArrayList<IBeaconClass.iBeacon> mLeDevices = new ArrayList<>();
    /**
     * Set true when a scan starts and false when it stops; onRequestPermissionsResult checks it so
     * it does not restart a scan that is already running.
     */
    private boolean mScanning;
    private Handler mHandler;

    private SharedPreferences mySharedPreferences = YspPreferences.getInstance().getSharedPreferences();
    private static final long SCAN_PERIOD = 5000;

    private TextView uuidText;
    private TextView majorText;
    private TextView minorText;
    private TextView nameText;
    private Button okBut;

    /**
     * These stay empty until a scan finds a beacon, so pressing the button before that sends empty
     * strings.
     */
    private String beaconUuid = "";
    private String major = "";
    private String minor = "";

    private YspTitleBar titleBar = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private WaitDialog progressDialog = null;

    private static final int REQUEST_COARSE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_layout);

        initView();
        initData();

        // Cancelled only by the delayed stop task in scanLeDevice, once the scan period has
        // passed.
        progressDialog = DialogHelper.getWaitDialog(this, "搜索蓝牙设备中...");
        progressDialog.show();
    }

    private void initView() {
        uuidText = (TextView) findViewById(R.id.text);
        majorText = (TextView) findViewById(R.id.major);
        minorText = (TextView) findViewById(R.id.minor);
        nameText = (TextView) findViewById(R.id.name);
        okBut = (Button) findViewById(R.id.ok);
        titleBar = (YspTitleBar) findViewById(R.id.title_bar);
    }

    private void initData() {
        titleBar.setTitle("签  到");

        // Created on the main thread, so the delayed stop task runs there and can update the
        // views.
        mHandler = new Handler();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("此设备不支持Beacon");
            finish();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            showToast("此设备不支持蓝牙");
            finish();
        } else {
            // Bluetooth is switched on here. Switching on is asynchronous, so the scan started in
            // onResume may find the adapter still off; stateReceiver starts it again once it is on.
            mBluetoothAdapter.enable();

            // The check-in listener is set only when a Bluetooth adapter exists.
            okBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(beaconUuid, major, minor);
                }
            });
        }
    }

    private void addDevice(IBeaconClass.iBeacon device) {
        if (device == null) {
            Log.e(TAG, "device is null");
            return;
        }
        // contains relies on iBeacon's equals to spot a repeat.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission request is asynchronous and the scan below starts at once; if permission
        // is granted later, onRequestPermissionsResult starts the scan again.
        mayRequestLocation(this);
        // Registered before scanning and unregistered in onPause, so the two calls stay paired
        // across resume and pause.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
        scanLeDevice(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showToast(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
    }

    private void scanLeDevice(boolean enable) {
        // A stop still pending from an earlier scan would end this one early, or run after the
        // screen has gone.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    progressDialog.cancel();
                    if (!mLeDevices.isEmpty()) {
                        // The list is sorted by ascending rssi, so the last entry has the
                        // strongest signal. For rssi values -80, -60 and -70 the order becomes
                        // -80, -70, -60, and the -60 beacon is picked.
                        IBeaconClass.iBeacon ibeacon = mLeDevices.get(mLeDevices.size() - 1);
                        beaconUuid = ibeacon.proximityUuid;
                        major = String.valueOf(ibeacon.major);
                        // Minor is kept as hex while major stays decimal, and both go to signIn in
                        // that form. Minor 255 becomes "ff", and after upper-casing the whole
                        // label it shows as "MINOR:  0XFF".
                        minor = Integer.toHexString(ibeacon.minor);
                        uuidText.setText(String.format("UUID:  %s", beaconUuid));
                        majorText.setText(String.format("major:  %s", major).toUpperCase());
                        minorText.setText(String.format("minor:  0x%s", minor).toUpperCase());
                        nameText.setText(String.format("签到人:  %s", mySharedPreferences.getString(
                                "dravevo_email_nickname", "")).toUpperCase());
                    }
        }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Stopping clears any pending stop task (done above) so it does not later cancel the
            // dialog or fill the views.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change to STATE_ON starts a scan; if the state extra is missing, ERROR is
            // read and nothing happens.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                scanLeDevice(true);
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // addDevice ignores a null result here, so advertisements that give no beacon are
            // skipped.
            IBeaconClass.iBeacon ibeacon = IBeaconClass.fromScanData(device, rssi, scanRecord);
            addDevice(ibeacon);
            // The list is sorted again after every advertisement, in ascending rssi order, which
            // the stop task relies on.
            Collections.sort(mLeDevices, new Comparator<IBeaconClass.iBeacon>() {
                @Override
                public int compare(IBeaconClass.iBeacon lhs, IBeaconClass.iBeacon rhs) {

                    return lhs.rssi - rhs.rssi;
                }
            });
        }
    };

    private void mayRequestLocation(Context context) {
        // Runtime permissions exist only from API 23; below that nothing is asked. A rationale
        // toast may show first, and the request is made either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("mayRequestLocation", "系统版本大于23请求运行时权限");
            int locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {//表示未授权时
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, "需要搜索蓝牙设备", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
                        , REQUEST_COARSE_LOCATION);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("requestPermissionResult", String.valueOf(requestCode));
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // A grant restarts scanning unless a scan is already running; a denial leaves
                // things as they are.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mScanning) scanLeDevice(true);
                }
                break;
        }

    }

    private void signIn(String uuid, String major, String minor) {
        String companyId = "";
        String name = "";
        // If preferences are missing, the company id and nickname go out as empty strings.
        if (mySharedPreferences != null) {
            companyId = mySharedPreferences.getString("companyId", "");
            name = mySharedPreferences.getString("dravevo_email_nickname", "");
        }

        HttpMethods.getInstance().checkIn(uuid, major, minor, companyId, name, new EnterBaseSubscriber() {

            @Override
            public void onSuccess(JSONObject data) {
                showToast("签到成功");
                // The button is disabled after a successful check-in so it cannot be sent twice;
                // after a failure it stays enabled for another try.
                okBut.setEnabled(false);
            }

            @Override
            public void onFailure(String msg) {
                showToast("签到失败");
            }
        });
    }
}
