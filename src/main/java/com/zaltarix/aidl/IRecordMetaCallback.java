/*
 * Binder interface that sends one RecordMetaBean, or null, across processes. Stub is the receiving
 * side: it rebuilds the bean from the incoming Parcel and calls onRecordMetaUpdate on its
 * subclass, while Proxy wraps a remote IBinder and writes each call into a Parcel. asInterface
 * returns the local object in the same process and a Proxy otherwise, and Default does nothing. A
 * process-wide default implementation can be installed once and receives calls the remote side
 * does not handle.
 */
package com.zaltarix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecordMetaCallback extends IInterface {
    String DESCRIPTOR = "com.zaltarix.aidl.IRecordMetaCallback";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IRecordMetaCallback {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
            // in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltarix.aidl.IRecordMetaCallback interface,
         * generating a proxy if needed.
         */
        public static IRecordMetaCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only for a binder in this process attached under DESCRIPTOR; then that
            // object is used directly, otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRecordMetaCallback))) {
                return ((IRecordMetaCallback) iin);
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
                case TRANSACTION_onRecordMetaUpdate: {
                    // Throws SecurityException when the token written by the caller's
                    // writeInterfaceToken does not match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    com.zaltarix.aidl.RecordMetaBean _arg0;
                    // A leading int says whether a bean follows: 0 gives null and any other value
                    // unparcels one through CREATOR, which reads the fields the proxy's
                    // writeToParcel wrote.
                    if ((0 != data.readInt())) {
                        _arg0 = com.zaltarix.aidl.RecordMetaBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRecordMetaUpdate(_arg0);
                    // Writes the no-exception marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IRecordMetaCallback {
            public static IRecordMetaCallback sDefaultImpl;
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
            public void onRecordMetaUpdate(com.zaltarix.aidl.RecordMetaBean meta) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null meta sends just the token and 0; a non-null one sends the token, 1,
                    // then the bean's fields, matching the order the stub reads.
                    if ((meta != null)) {
                        _data.writeInt(1);
                        meta.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that blocks until the reply arrives; a
                    // false status means the remote did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRecordMetaUpdate, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The default implementation receives the same meta reference the caller
                        // passed, not one read back from the parcel.
                        getDefaultImpl().onRecordMetaUpdate(meta);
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
        static final int TRANSACTION_onRecordMetaUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(IRecordMetaCallback impl) {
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

        public static IRecordMetaCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Default implementation that does nothing.
     */
    public static class Default implements IRecordMetaCallback {
        @Override
        public IBinder asBinder() {
            // A no-op implementation has no binder behind it, so null is returned.
            return null;
        }

        @Override
        public void onRecordMetaUpdate(com.zaltarix.aidl.RecordMetaBean meta) throws RemoteException {
        }
    }

    public void onRecordMetaUpdate(com.zaltarix.aidl.RecordMetaBean meta) throws RemoteException;
}
