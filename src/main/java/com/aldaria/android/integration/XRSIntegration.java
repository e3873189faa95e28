/*
 * Binds to the com.xata.ignition app's service by intent action and package, and sends a silent
 * driver login command through its IIPCCommunicator interface. bind() must succeed before login()
 * yields anything; otherwise login returns an empty Observable. The nested connection object holds
 * the remote interface: it is set when the system delivers the binder and cleared on disconnect,
 * and login reads it only when the Observable is subscribed. isAppInstalled checks for the package
 * on its own, without binding.
 */
package com.aldaria.android.integration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.logger.Logger;
import com.xata.ignition.communicator.IIPCCommunicator;

import rx.Observable;
import rx.Subscriber;

public class XRSIntegration {

    @Inject
    Logger logger;

    private Context context;
    private IPCConnection mIPCConnection;

    private boolean connected;

    @Inject
    public XRSIntegration(Context context) {
        this.context = context;
        mIPCConnection = new IPCConnection();
    }

    public boolean bind() {
        Intent intent = new Intent();
        intent.setAction("com.xata.ignition.communicator.getData");
        intent.setPackage("com.xata.ignition");
        // bindService returning true only means the bind request was accepted; the binder arrives
        // later in onServiceConnected, so connected can be true while getIPCService still returns
        // null.
        connected = context.bindService(intent, mIPCConnection, Context.BIND_AUTO_CREATE);
        logger.log("xrs", "Bound to service = " + connected);
        return connected;
    }

    public void unbind() {
        // Only unbinds after a bind that returned true, because Android throws
        // IllegalArgumentException when unbinding a connection that was never registered.
        if (connected) {
            context.unbindService(mIPCConnection);
            connected = false;
        }
    }

    public Observable<String> login(final String driver, final String password) {
        if (connected) {
            // For driver "D1" and password "p" this builds
            // "cmd=login;did=D1;mode=silent;pwd=p;rememberdriver=1".
            final String command = "cmd=login;did=" + driver + ";mode=silent;pwd=" + password + ";rememberdriver=1";
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Read at subscription time, not when login was called, so a service that
                    // dropped in between ends the stream with no item and no error.
                    IIPCCommunicator service = mIPCConnection.getIPCService();
                    if (service == null) {
                        logger.log("XRS Service disconnected");
                        subscriber.onCompleted();
                        return;
                    }
                    try {
                        String response = service.sendCommandToServer(command);
                        logger.log("xrs", response);
                        subscriber.onNext(response);
                    } catch (RemoteException e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            }).compose(Rx.<String>applySchedulers()).distinct();
        } else {
            logger.log("XRS Service disconnected");
            return Observable.empty();
        }
    }

    public boolean isAppInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when no package with this name is
            // installed, which the catch turns into false.
            context.getPackageManager().getApplicationInfo("com.xata.ignition", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Static, so it keeps no reference to the enclosing XRSIntegration; the one instance created
     * in the constructor is what bind and unbind pass to the system.
     */
    private static class IPCConnection implements ServiceConnection {

        private IIPCCommunicator mIPCService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder so its methods can be called as IIPCCommunicator
            // calls.
            mIPCService = IIPCCommunicator.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPCService = null;
        }

        public IIPCCommunicator getIPCService() {
            return mIPCService;
        }

    }

}
