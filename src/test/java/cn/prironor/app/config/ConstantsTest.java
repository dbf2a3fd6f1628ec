/*
 * Checks that Constants.getNetworkInfo reports false while the active network is Wi-Fi and true
 * once it is mobile data, by swapping Robolectric's active network between the two types.
 */
package cn.prironor.app.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.prironor.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConstantsTest extends AppTest {

    private void connect(Context c, int type) {
        // Replaces the active network of the shadowed ConnectivityManager with a connected one of
        // the given type, so each call replaces whatever the previous one set.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mobileDataOnlyCountsWhenNotOnWifi() {
        Context c = RuntimeEnvironment.getApplication();
        connect(c, ConnectivityManager.TYPE_WIFI);
        // The order matters only for readability: each connect call fully replaces the active
        // network, so Wi-Fi then mobile proves both answers on one context.
        assertFalse(Constants.getNetworkInfo(c));
        connect(c, ConnectivityManager.TYPE_MOBILE);
        assertTrue(Constants.getNetworkInfo(c));
    }
}
