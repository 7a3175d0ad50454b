package dev.prilavo.openvpn3;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import unnamed.Profile;
import unnamed.ProfileStore;
import unnamed.StringDecoder;

/** Saves the user's credentials in the profile, asks for the VPN permission and starts the engine. */
public class LaunchVPN extends Activity {
    private static final int REQUEST_VPN_PERMISSION = 70;

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uuid = intent.getStringExtra(StringDecoder.decode(8646657440503338871L));
        Profile profile = ProfileStore.getProfile(this, uuid);
        profile.username = intent.getStringExtra(StringDecoder.decode(8646658269432026999L));
        profile.password = intent.getStringExtra(StringDecoder.decode(8646657964489348983L));
        ProfileStore.saveProfile(this, profile);

        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION);
        } else {
            startVpn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            startVpn();
        } else {
            finish();
        }
    }

    private void startVpn() {
        Intent service = new Intent(this, OpenVPNService.class);
        service.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid);
        startService(service);
        finish();
    }
}
