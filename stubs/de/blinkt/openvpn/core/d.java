/*
 * Stand-in for the OpenVPN library's service interface (not served by any registry): what a
 * client that binds to the VPN service may ask of it. Only the local binder is supported.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface d {
    void stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class a extends Binder implements d {
        /** The binder as a d when it is this process's own binder, else null. */
        public static d B(IBinder binder) {
            return binder instanceof d ? (d) binder : null;
        }
    }
}
