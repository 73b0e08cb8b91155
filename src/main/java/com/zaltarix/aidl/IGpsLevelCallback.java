/*
 * Binder interface that sends one integer GPS level across processes. Stub is the receiving side:
 * it reads incoming transactions and calls onGpsUpdate on its subclass, while Proxy wraps a remote
 * IBinder and writes each call into a Parcel. asInterface chooses between the two, and Default is
 * a no-op implementation. A process-wide default implementation can be installed once and receives
 * calls the remote side does not handle.
 */
package com.zaltarix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGpsLevelCallback extends IInterface {
    String DESCRIPTOR = "com.zaltarix.aidl.IGpsLevelCallback";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IGpsLevelCallback {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
            // in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltarix.aidl.IGpsLevelCallback interface,
         * generating a proxy if needed.
         */
        public static IGpsLevelCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only for a binder in this process attached under DESCRIPTOR; then that
            // object is used directly, otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGpsLevelCallback))) {
                return ((IGpsLevelCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onGpsUpdate: {
                    // Throws SecurityException when the token written by the caller's
                    // writeInterfaceToken does not match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // The level is the only value after the token, read in the same order the
                    // proxy wrote it.
                    _arg0 = data.readInt();
                    this.onGpsUpdate(_arg0);
                    // Writes the no-exception marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IGpsLevelCallback {
            public static IGpsLevelCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onGpsUpdate(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    // Flags 0 make this a two-way call that blocks until the reply arrives; a
                    // false status means the remote did not handle the code, and then the default
                    // implementation, if set, gets the call instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onGpsUpdate, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onGpsUpdate(level);
                        return;
                    }
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels came from the pool through obtain, so they go back in finally
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub and Proxy must agree on this code, the first user transaction number.
         */
        static final int TRANSACTION_onGpsUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(IGpsLevelCallback impl) {
            // The default can be set only once per process; a null argument returns false and
            // leaves it unset.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGpsLevelCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Default implementation that does nothing.
     */
    public static class Default implements IGpsLevelCallback {
        @Override
        public IBinder asBinder() {
            // A no-op implementation has no binder behind it, so null is returned.
            return null;
        }

        @Override
        public void onGpsUpdate(int level) throws RemoteException {
        }
    }

    public void onGpsUpdate(int level) throws RemoteException;
}
