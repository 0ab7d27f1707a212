/*
 * Lists the phone's paired Bluetooth devices so the user can choose one as the printer, run a test
 * print on it and have it remembered. Each time the screen resumes, it either fills
 * DeviceListAdapter from BluetoothUtil's paired devices or shows the "Bluetooth off" hints.
 * mSelectedPosition is the state shared by the row click, the adapter, the refresh and the print
 * step, and -1 means nothing is chosen. The print button on the chosen row calls connectDevice,
 * which passes the device and a task type to the base class. onConnected and printState are the
 * overrides through which that class hands back the socket and the outcome of the test print.
 */
package com.pririto.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.event.EventBus;
import com.pririto.utils.util.BluetoothUtil;
import com.pririto.utils.util.MFDevicePrefUtils;
import com.pririto.utils.util.PrintUtil;

import java.util.HashMap;
import java.util.List;

public class MFAddBluetoothActivity extends GzBaseTooolBarActivity2 implements View.OnClickListener {
    /**
     * Task codes passed to super.connectDevice and read back in onConnected: CONNECT does nothing
     * more, while PRINT sends the test page.
     */
    static final int TASK_TYPE_CONNECT = 1;
    static final int TASK_TYPE_PRINT = 2;
    ListView mLvPairedDevices;
    /**
     * -1 means no row is chosen. The value is set by a row tap and by the adapter's preselect from
     * the saved address, and remapped by fillAdapter.
     */
    int mSelectedPosition = -1;
    DeviceListAdapter mAdapter;
    private MFDevicePrefUtils mfDevicePrefUtils;
    private TextView tips2;
    private TextView tips1;
    private ImageView search_loding_img;
    private ImageView bluetooth1_img;
    private LinearLayout bluetooth_list_layout;

    @Override
    public int getContentView() {
        return R.layout.mf_activity_bluetooth_list;
    }

    @Override
    public void setTitleBarView() {
        setCustomActionBar();
        title.setText("添加打印机");
        main_back.setVisibility(View.VISIBLE);
        main_back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mLvPairedDevices = (ListView) findViewById(R.id.lv_paired_devices);
        tips1 = (TextView) findViewById(R.id.tips1);
        tips2 = (TextView) findViewById(R.id.tips2);
        search_loding_img = (ImageView) findViewById(R.id.search_loding_img);
        search_loding_img.setOnClickListener(this);
        bluetooth1_img = (ImageView) findViewById(R.id.bluetooth1_img);
        bluetooth_list_layout = (LinearLayout) findViewById(R.id.bluetooth_list_layout);
        mLvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored here; notifyDataSetChanged redraws every row so the
                // checkbox and print button move to the new choice.
                mSelectedPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void initData() {
        mfDevicePrefUtils = new MFDevicePrefUtils(this);
        mAdapter = new DeviceListAdapter(this);
        mLvPairedDevices.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                finish();
                break;
            case R.id.search_loding_img:
                // Opens the system Bluetooth settings, where Bluetooth is turned on or devices are
                // paired; coming back runs onResume, which reloads the list.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Bluetooth is off, the list layout is hidden and the adapter keeps whatever it held
        // before.
        if (BluetoothUtil.isBluetoothOn()) {
            fillAdapter();
        } else {
            bluetooth_list_layout.setVisibility(View.GONE);
            search_loding_img.setImageResource(R.drawable.mf_search_loading2);
            bluetooth1_img.setImageResource(R.drawable.mf_bluetooth2);
            tips1.setText("蓝牙功能未打开");
            tips1.setTextColor(getResources().getColor(R.color.cfe2d4c));
            tips2.setText("点击图标去设置打开打印机");
            tips2.setTextColor(getResources().getColor(R.color.c3));
        }
    }

    @Override
    public boolean onConnected(BluetoothSocket socket, int taskType) {
        // Starts true, so a connect-only task, or any other type, reports success without touching
        // the socket.
        boolean result = true;
        switch (taskType) {
            case TASK_TYPE_CONNECT:
                break;
            case TASK_TYPE_PRINT:
                result = PrintUtil.printTest(socket);
                break;
        }
        return result;
    }

    private void fillAdapter() {
        List<BluetoothDevice> printerDevices = BluetoothUtil.getPairedDevices();
        // Clearing first makes a refresh replace the list instead of appending duplicates. The
        // selection follows its device, which may have moved or gone.
        BluetoothDevice selected = mSelectedPosition >= 0 ? mAdapter.getItem(mSelectedPosition) : null;
        mAdapter.clear();
        mAdapter.addAll(printerDevices);
        // Worked example: if the chosen printer was row 2 and is now first, this gives 0. If it is
        // no longer paired, or nothing was chosen, indexOf gives -1.
        mSelectedPosition = printerDevices.indexOf(selected);
        refreshLayout(printerDevices);
    }

    private void refreshLayout(List<BluetoothDevice> printerDevices) {
        // Only the non-empty branch makes the list layout visible; the empty branch leaves its
        // visibility as it was.
        if (printerDevices.size() > 0) {
            search_loding_img.setImageResource(R.drawable.mf_search_loading);
            bluetooth1_img.setImageResource(R.drawable.mf_bluetooth1);
            tips1.setText("配对更多的打印机");
            tips1.setTextColor(getResources().getColor(R.color.c1));
            tips2.setText("点击图标去设置配对更多打印机");
            tips2.setTextColor(getResources().getColor(R.color.c3));
            bluetooth_list_layout.setVisibility(View.VISIBLE);
        } else {
            search_loding_img.setImageResource(R.drawable.mf_search_loading2);
            bluetooth1_img.setImageResource(R.drawable.mf_bluetooth2);
            tips1.setText("还没有配对的打印机");
            tips1.setTextColor(getResources().getColor(R.color.cfe2d4c));
            tips2.setText("点击图标去设置配对打印机");
            tips2.setTextColor(getResources().getColor(R.color.c3));
        }
    }

    /**
     * A device is handed on only when a row is chosen; otherwise the user gets a toast. The print
     * button is shown only on the chosen row, so a tap normally arrives with a valid index.
     */
    private void connectDevice(int taskType) {
        if (mSelectedPosition >= 0) {
            BluetoothDevice device = mAdapter.getItem(mSelectedPosition);
            if (device != null)
                super.connectDevice(device, taskType);
        } else {
            Toast.makeText(this, "还未选择打印设备", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True means the test print succeeded. The selected device's address is then saved, so it is
     * preselected next time, and the main screen is told to connect to it. This reads
     * mSelectedPosition as a valid row.
     */
    @Override
    public void printState(boolean state) {
        if (state) {
            mfDevicePrefUtils.setBlueAddress(mAdapter.getItem(mSelectedPosition).getAddress());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("event", "init_blue");
            // The change goes out as a map whose "event" key names it, posted on the common bus
            // with main-thread enforcement.
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
        }
    }

    /**
     * The resource id 0 passed to super is never used for inflation, because getView inflates
     * item_bluetooth_device itself.
     */
    class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

        public DeviceListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BluetoothDevice device = getItem(position);

            // A recycled row is reused as is; only a missing one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_bluetooth_device, parent, false);
            }

            TextView tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);

            CheckBox cbDevice = (CheckBox) convertView.findViewById(R.id.cb_device);
            final LinearLayout text_print = (LinearLayout) convertView.findViewById(R.id.text_print);
            tvDeviceName.setText(device.getName());
            // Check state and print-button visibility are set on every bind, because a recycled
            // row still carries the state of the device it showed before.
            cbDevice.setChecked(position == mSelectedPosition);
            if (position == mSelectedPosition) {
                text_print.setVisibility(View.VISIBLE);
            } else {
                text_print.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind. setTest(true) marks the base class's state
            // before the connection starts.
            text_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTest(true);
                    connectDevice(TASK_TYPE_PRINT);
                }
            });
            // With nothing selected yet, preselect the printer whose address was saved earlier
            if (mSelectedPosition == -1) {
                // Because this assigns mSelectedPosition while rows are being drawn, only the
                // first row whose address matches is preselected. A null or empty saved address
                // skips the match.
                String address = mfDevicePrefUtils.getBlueAddress();
                if (address != null && !"".equals(address) && address.equals(device.getAddress())) {
                    cbDevice.setChecked(true);
                    text_print.setVisibility(View.VISIBLE);
                    mSelectedPosition = position;
                }

            }
            return convertView;
        }
    }
}
