/*
 * Stand-in for the OpenVPN library's service interface (not served by any registry): what a
 * client that binds to the VPN service may ask of it. Only the local binder is supported.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    void stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        /** The binder as an IOpenVPNServiceInternal when it is this process's own binder, else null. */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
