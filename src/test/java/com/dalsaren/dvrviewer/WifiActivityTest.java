/*
 * Follows the Wi-Fi route from DvrSetupActivity. With a shadow connection and DHCP lease set, its
 * Wi-Fi list button opens WifiActivity, the single row is tapped, and the result 41 fills the
 * form's address and port.
 */
package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    @Test
    public void tappedNetworkFillsDvrAddress() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DVR_AP");
        // Any network id other than -1 counts as connected, so the row is listed.
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0104A8C0;  // 192.168.4.1, first octet in the lowest byte
        shadowOf(wifi).setDhcpInfo(dhcp);

        DvrSetupActivity setup = DvrSetupActivityTest.startAdd();
        setup.findViewById(R.id.WifilistBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
        WifiActivity wifiList = MainActivityTest.run(WifiActivity.class, started);
        ListView list = (ListView) wifiList.findViewById(R.id.listWifi);
        assertEquals(1, list.getCount());
        // The name comes back wrapped in quotes, and two spaces separate it from the gateway.
        assertEquals("\"DVR_AP\"  192.168.4.1", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        assertEquals(41, shadowOf(wifiList).getResultCode());
        MainActivityTest.handBack(setup, started, wifiList);
        // DvrSetupActivity takes IPAddress and Port from the result, so the address becomes the
        // gateway and the port becomes 80.
        assertEquals("192.168.4.1", DvrSetupActivityTest.text(setup, R.id.editDvrIPAddr));
        assertEquals("80", DvrSetupActivityTest.text(setup, R.id.editDvrPort));
    }
}
