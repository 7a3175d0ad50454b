package dev.prilavo.openvpn3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.StringDecoder;

/** Android's part for the tests: binding the services, starting Main and running its looper. */
public final class Android {
    public static ActivityController<Main> controller;
    public static InjectorService injector;
    public static OpenVPNService vpn;

    private Android() {
    }

    public static Main startMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent injectorIntent = new Intent(app, InjectorService.class);
        injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(injectorIntent,
                injectorIntent.getComponent(), injector.onBind(injectorIntent));
        // Main binds the engine with this action
        Intent vpnIntent = new Intent(app, OpenVPNService.class).setAction(StringDecoder.decode(8646657401848633207L));
        vpn = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vpnIntent,
                vpnIntent.getComponent(), vpn.onBind(vpnIntent));
        controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        return controller.get();
    }

    /** Closes Main (it leaves the status hub) and the injector, as Android does at the end. */
    public static void stop() {
        controller.pause().stop().destroy();
        injector.stopInjector();
    }

    /** Puts the test config (src/test/resources/config.json) where Main loads it. */
    public static void writeConfig() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = Android.class.getResourceAsStream("/config.json")) {
            Files.copy(in, new File(app.getFilesDir(), StringDecoder.decode(8646642498312116087L)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Runs the main looper until the condition holds (threads deliver to it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs what is due on the main looper; Main reposts a 1 s runnable, so never to the end. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under view, depth first, that matches, or null. */
    public static View find(View view, Predicate<View> matches) {
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
