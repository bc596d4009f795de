/*
 * Scans for new mesh devices and records each one reported as provisioned. onCreate registers for
 * provision-success events with App, then starts the scan; performed handles each event. Each
 * event adds a NodeInfo to the shared MeshInfo, saves it, inserts one MeshGroupData row per
 * element and updates the status text. onDestroy stops the scan after the base class unregisters
 * the listener.
 */
package com.telink.ble.mesh.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.telink.ble.mesh.activity.MeshViewModel;
import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for new mesh devices; each provisioned one joins the mesh at the next free unicast
 * address and the mesh is saved, with one row per element for the BLE-gateway lists.
 */
public class DeviceProvisionActivity extends BaseActivity {
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored screen finishes here, before the layout is set, the listener registered or
        // the scan started.
        if (!validateNormalStart(savedInstanceState)) return;
        setContentView(R.layout.activity_device_provision);
        setTitle(R.string.mesh_provision_title);
        tvStatus = findViewById(R.id.tv_status);
        tvStatus.setText(R.string.mesh_scanning);
        // Registration comes before startScan so results of this scan reach performed.
        App.getInstance().addEventListener(ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, this);
        MeshService.getInstance().startScan();
    }

    @Override
    public void performed(Event<String> event) {
        // Only provision-success events are registered here, which is what makes this cast hold.
        ProvisioningEvent provisioned = (ProvisioningEvent) event;
        MeshInfo mesh = App.getInstance().getMeshInfo();
        // Reserves a block sized to the element count. With the provisioner at 1 and one 3-element
        // node at 2, the next address is max(2, 2+3) = 5, so a new 2-element node takes 5 and 6.
        int address = mesh.getNextUnicastAddress(provisioned.getElementCount());
        // -1 means the unicast range is full; nothing is added or saved.
        if (address == -1) {
            runOnUiThread(() -> tvStatus.setText(R.string.mesh_address_full));
            return;
        }
        NodeInfo node = new NodeInfo();
        node.meshAddress = address;
        node.macAddress = provisioned.getMacAddress();
        node.elementCnt = provisioned.getElementCount();
        node.deviceKey = provisioned.getDeviceKey();
        // The node is added before saving so both the file and later address calculations include
        // it.
        mesh.nodes.add(node);
        mesh.saveOrUpdate(this);
        saveRows(node);
        runOnUiThread(() -> tvStatus.setText(getString(R.string.mesh_provision_success, node.macAddress, address)));
    }

    /**
     * A sui's buttons (type 1) publish to group 0xC100 plus their element address, as
     * SuiGateTwoVersionActivity shows; other devices' elements (type 2) are kept by address.
     */
    private void saveRows(NodeInfo node) {
        boolean sui = node.isSuiDevice();
        List<MeshGroupData> rows = new ArrayList<>();
        for (int i = 0; i < node.elementCnt; i++) {
            MeshGroupData row = new MeshGroupData(node.macAddress, node.meshAddress, sui ? 1 : 2);
            // A sui node at address 5 with two elements gets groups 0xC105 and 0xC106; any other
            // node gets 5 and 6, its own element addresses.
            row.groupAddress = (sui ? 0xC100 : 0) + node.meshAddress + i;
            row.index = i;
            // Name and button name are taken from the row's own getters once its address, type,
            // group and index are set.
            row.name = row.getName();
            row.btnName = row.getBtnName();
            rows.add(row);
        }
        ViewModelProviders.of(this).get(MeshViewModel.class).insertAll(rows);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning stops when the screen goes away; the base onDestroy has already removed the
        // event listener.
        MeshService.getInstance().stopScan();
    }
}
