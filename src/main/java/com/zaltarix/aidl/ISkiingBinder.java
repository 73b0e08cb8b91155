/*
 * Binder IPC contract between WorkoutService and its clients: Stub decodes incoming transactions
 * on the service side and dispatches them to the implementation, and Proxy encodes each call into
 * Parcels on the client side. Both sides must agree on the TRANSACTION_ codes and on the order in
 * which values are written and read, so changing a method means editing the interface declaration,
 * the Stub switch and the Proxy method together. Clients get an instance with Stub.asInterface on
 * an IBinder; the register calls return an int and the unregister calls take an int id.
 */
package com.zaltarix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of WorkoutService: start, stop, pause and continue a workout, read its live
 * data and GPS level, and register the callbacks that receive them.
 */
public interface ISkiingBinder extends IInterface {
    /**
     * Proxy writes this string as the interface token on every call, enforceInterface in
     * onTransact checks it, and INTERFACE_TRANSACTION replies with it, so both processes must use
     * the same value.
     */
    String DESCRIPTOR = "com.zaltarix.aidl.ISkiingBinder";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISkiingBinder {

        public Stub() {
            // attachInterface lets queryLocalInterface return this object, so asInterface in the
            // same process skips the Proxy and calls the methods directly without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltarix.aidl.ISkiingBinder interface,
         * generating a proxy if needed.
         */
        public static ISkiingBinder asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under this
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISkiingBinder))) {
                return ((ISkiingBinder) iin);
            }
            // Remote binder: every call goes through Proxy and blocks the caller until the service
            // side replies.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service process; returns true for each of the ten codes and leaves every
         * other code to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION is the system's descriptor query and carries no interface
            // token, so it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // The codes run consecutively from FIRST_CALL_TRANSACTION, so this range check
            // isolates them; for example FIRST_CALL_TRANSACTION + 10 falls through to Binder.
            if (code < TRANSACTION_startWorkout || code > TRANSACTION_unregistGpsLevelCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token the caller wrote differs from DESCRIPTOR, so
            // a mismatched client fails here before any method runs.
            data.enforceInterface(descriptor);
            // Cases with a result write the exception header and the value and then return; the
            // void cases break to the shared header write after the switch.
            switch (code) {
                case TRANSACTION_startWorkout: {
                    long _result = this.startWorkout();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                // The void cases send back no body beyond the exception header, and Proxy reads
                // only that header.
                case TRANSACTION_stopWorkout:
                    this.stopWorkout();
                    break;
                case TRANSACTION_pauseWorkout:
                    this.pauseWorkout();
                    break;
                case TRANSACTION_continueWorkout:
                    this.continueWorkout();
                    break;
                case TRANSACTION_getCurrMetaData: {
                    RecordMetaBean _result = this.getCurrMetaData();
                    reply.writeNoException();
                    // Presence flag first, as IRecordMetaCallback reads it.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The fields are written in RecordMetaBean.writeToParcel's order, which
                        // the Parcel constructor on the client side must read back in the same
                        // order.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCurrGpsLevel: {
                    int _result = this.getCurrGpsLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registMetaCallback: {
                    // readStrongBinder yields the caller's callback binder, which asInterface
                    // wraps in a proxy unless it is local; the int result is written back
                    // unchanged.
                    int _result = this.registMetaCallback(IRecordMetaCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registGpsLevelCallback: {
                    int _result = this.registGpsLevelCallback(IGpsLevelCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregistMetaCallback:
                    // Reads the int that Proxy.unregistMetaCallback wrote after the interface
                    // token.
                    this.unregistMetaCallback(data.readInt());
                    break;
                case TRANSACTION_unregistGpsLevelCallback:
                    this.unregistGpsLevelCallback(data.readInt());
                    break;
            }
            // Shared reply for the five void cases: an empty exception header, which Proxy.call
            // consumes with readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISkiingBinder {
            /**
             * The remote binder every call is sent to; asBinder returns it, so the same binder can
             * be compared or passed on.
             */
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

            /**
             * Sends one blocking call with an optional int or binder argument and returns the
             * reply, positioned after the exception header; the caller recycles it.
             */
            private Parcel call(int code, Integer intArg, IInterface binderArg) throws RemoteException {
                // Both parcels come from the pool; _data is recycled in finally on every path,
                // while _reply is recycled here only on failure and is otherwise handed to the
                // caller.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must come first, because the Stub's enforceInterface reads this token before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the unregister calls pass an int; a null intArg writes nothing, so the
                    // other calls carry no int slot.
                    if (intArg != null) {
                        _data.writeInt(intArg);
                    }
                    // The binder argument is written only for the two register codes, and
                    // binderArg is ignored for every other code; a null callback goes as a null
                    // binder, which asInterface on the Stub side turns back into null.
                    if (code == Stub.TRANSACTION_registMetaCallback || code == Stub.TRANSACTION_registGpsLevelCallback) {
                        _data.writeStrongBinder((((binderArg != null)) ? (binderArg.asBinder()) : (null)));
                    }
                    // Flag 0 makes this a blocking two-way call that waits until onTransact has
                    // filled _reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply header; on success it leaves the
                    // read position at the first result value.
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public long startWorkout() throws RemoteException {
                // The long is read after readException has consumed the header, matching the
                // writeLong in onTransact.
                Parcel _reply = call(Stub.TRANSACTION_startWorkout, null, null);
                long _result = _reply.readLong();
                _reply.recycle();
                return _result;
            }

            @Override
            public void stopWorkout() throws RemoteException {
                // Void calls still recycle the returned reply, which holds only the header.
                call(Stub.TRANSACTION_stopWorkout, null, null).recycle();
            }

            @Override
            public void pauseWorkout() throws RemoteException {
                call(Stub.TRANSACTION_pauseWorkout, null, null).recycle();
            }

            @Override
            public void continueWorkout() throws RemoteException {
                call(Stub.TRANSACTION_continueWorkout, null, null).recycle();
            }

            @Override
            public RecordMetaBean getCurrMetaData() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getCurrMetaData, null, null);
                // The presence flag comes first: 0 means the service returned null, and any other
                // value means a RecordMetaBean follows.
                RecordMetaBean _result = (0 != _reply.readInt()) ? RecordMetaBean.CREATOR.createFromParcel(_reply) : null;
                _reply.recycle();
                return _result;
            }

            @Override
            public int getCurrGpsLevel() throws RemoteException {
                // readInt reads one int and recycles the reply; every int-returning call uses it.
                return readInt(call(Stub.TRANSACTION_getCurrGpsLevel, null, null));
            }

            @Override
            public int registMetaCallback(IRecordMetaCallback callback) throws RemoteException {
                // The callback travels as its binder, so the service side receives an object it
                // can transact on; the int result is returned as is.
                return readInt(call(Stub.TRANSACTION_registMetaCallback, null, callback));
            }

            @Override
            public int registGpsLevelCallback(IGpsLevelCallback callback) throws RemoteException {
                return readInt(call(Stub.TRANSACTION_registGpsLevelCallback, null, callback));
            }

            @Override
            public void unregistMetaCallback(int id) throws RemoteException {
                // The id is boxed into intArg; the two unregister calls are the only ones for
                // which call writes an int.
                call(Stub.TRANSACTION_unregistMetaCallback, id, null).recycle();
            }

            @Override
            public void unregistGpsLevelCallback(int id) throws RemoteException {
                call(Stub.TRANSACTION_unregistGpsLevelCallback, id, null).recycle();
            }

            private static int readInt(Parcel reply) {
                // The int must be read before recycle releases the parcel's data.
                int _result = reply.readInt();
                reply.recycle();
                return _result;
            }
        }

        /**
         * Codes follow the declaration order; the range check in onTransact depends on
         * startWorkout being lowest and unregistGpsLevelCallback highest, so a new code must
         * extend that range.
         */
        static final int TRANSACTION_startWorkout = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopWorkout = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_pauseWorkout = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_continueWorkout = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getCurrMetaData = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getCurrGpsLevel = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_registMetaCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registGpsLevelCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregistMetaCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_unregistGpsLevelCallback = (IBinder.FIRST_CALL_TRANSACTION + 9);
    }

    /**
     * RemoteException signals a failed transaction, for example DeadObjectException when the
     * service process has died.
     */
    public long startWorkout() throws RemoteException;

    public void stopWorkout() throws RemoteException;

    public void pauseWorkout() throws RemoteException;

    public void continueWorkout() throws RemoteException;

    /**
     * May return null; across processes the null survives through the presence flag.
     */
    public RecordMetaBean getCurrMetaData() throws RemoteException;

    public int getCurrGpsLevel() throws RemoteException;

    /**
     * The encoding allows a null callback, which reaches the implementation as null.
     */
    public int registMetaCallback(IRecordMetaCallback callback) throws RemoteException;

    public int registGpsLevelCallback(IGpsLevelCallback callback) throws RemoteException;

    public void unregistMetaCallback(int id) throws RemoteException;

    public void unregistGpsLevelCallback(int id) throws RemoteException;
}
