package dev.prilavo.openvpn3.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import de.blinkt.openvpn.core.ConfigParser;
import unnamed.Profile;
import unnamed.ProfileStore;
import unnamed.StringDecoder;

/** Imports the OpenVPN file at the intent's Uri as a profile and returns the profile's UUID. */
public class ConfigConverter extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        try (Reader reader = new InputStreamReader(getContentResolver().openInputStream(uri))) {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(reader);
            Profile profile = parser.convertProfile();
            profile.name = uri.getLastPathSegment();
            ProfileStore.saveProfile(this, profile);
            Intent result = new Intent();
            result.putExtra(StringDecoder.decode(8646637709423581047L), profile.getUuidString());
            setResult(RESULT_OK, result);
        } catch (IOException | ConfigParser.ParseError e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
