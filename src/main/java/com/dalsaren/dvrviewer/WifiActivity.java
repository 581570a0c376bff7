/*
 * Reads the phone's current Wi-Fi connection and DHCP lease once in onCreate, shows at most one
 * row naming the network and its gateway, and on a tap returns that gateway as IPAddress with Port
 * "80" under result 41, then finishes. strGateway is the only state that onCreate and the tap
 * listener share.
 */
package com.dalsaren.dvrviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the phone's current Wi-Fi network with its gateway, where a DVR that serves its own
 * access point sits. Tapping it returns result 41 with that address and the DVR's web port.
 */
public class WifiActivity extends Activity {
    String strGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        DhcpInfo dhcp = wifi.getDhcpInfo();
        ArrayList<String> items = new ArrayList<String>();
        // getNetworkId is -1 when no network is joined. In that case, or with no lease, the list
        // stays empty and there is no row to tap, so the listener never reads strGateway while it
        // is still null.
        if (info != null && info.getNetworkId() != -1 && dhcp != null) {
            // The int holds the first octet in its lowest byte, so 0x0104A8C0 formats as
            // 192.168.4.1.
            strGateway = Formatter.formatIpAddress(dhcp.gateway);
            items.add(info.getSSID() + "  " + strGateway);
        }

        ListView listWifi = (ListView) findViewById(R.id.listWifi);
        listWifi.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("IPAddress", strGateway);
                intent.putExtra("Port", "80");
                // Result 41 with the gateway and Port 80 is what the starting screen reads into
                // its address and port fields.
                setResult(41, intent);
                finish();
            }
        });
    }
}
