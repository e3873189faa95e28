// A plain stand-in for the IPC interface of the in-cab device app (package com.xata.ignition),
// used by XRSIntegration to send it commands. It is what an AIDL interface with one call compiles
// to: the app side reaches the other app's service through Stub.asInterface; that service
// implements Stub.
package com.xata.ignition.communicator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Commands to the in-cab device app.
 */
public interface IIPCCommunicator extends IInterface {

    /**
     * Sends a command (semicolon-separated key=value pairs) and returns the app's response.
     */
    String sendCommandToServer(String command) throws RemoteException;

    /**
     * The service side; also turns a binder into the interface.
     */
    abstract class Stub extends Binder implements IIPCCommunicator {

        private static final String DESCRIPTOR = "com.xata.ignition.communicator.IIPCCommunicator";
        private static final int TRANSACTION_SEND_COMMAND_TO_SERVER = IBinder.FIRST_CALL_TRANSACTION;

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder: the object itself when it lives in this process,
         * otherwise a proxy that calls across it. Null for a null binder.
         */
        public static IIPCCommunicator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIPCCommunicator) {
                return (IIPCCommunicator) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_SEND_COMMAND_TO_SERVER) {
                data.enforceInterface(DESCRIPTOR);
                String response = sendCommandToServer(data.readString());
                reply.writeNoException();
                reply.writeString(response);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IIPCCommunicator {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String sendCommandToServer(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    remote.transact(TRANSACTION_SEND_COMMAND_TO_SERVER, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
