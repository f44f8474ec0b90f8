/*
 * Binder interface with one argument-less call, getLocation, in the usual IPC stub and proxy
 * shape. The receiving side subclasses Stub and implements getLocation. The calling side turns an
 * IBinder into an interface through asInterface. It gets the local object directly when the binder
 * lives in the same process, and otherwise a Proxy that marshals the call into a transaction.
 */
package com.hj.mainapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessConnection extends IInterface {

    /**
     * Both sides must use the same descriptor string and transaction code, or enforceInterface
     * rejects the call.
     */
    static abstract class Stub extends Binder implements ProcessConnection {
        private static final String DESCRIPTOR = "com.hj.mainapp.ProcessConnection";

        static final int TRANSACTION_getLocation = (IBinder.FIRST_CALL_TRANSACTION + 0);


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder whose local interface matches is
         * returned without wrapping, so calls are made directly. Any other binder gets a Proxy.
         */
        public static ProcessConnection asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ProcessConnection))) {
                return ((ProcessConnection) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered
                // with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getLocation: {
                    // The caller's interface token is checked before dispatch. writeNoException
                    // then marks a normal return, and the proxy reads that marker with
                    // readException.
                    data.enforceInterface(DESCRIPTOR);
                    this.getLocation();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any unknown code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view of a remote binder. Every call is sent over transact and nothing is
         * cached.
         */
        private static class Proxy implements ProcessConnection {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getLocation() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The call is synchronous because flags is 0. If transact reports false and a
                    // default implementation is set, that implementation handles the call and the
                    // reply is not read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLocation, _data, _reply, 0);
                    if (!_status && ProcessConnection.Stub.getDefaultImpl() != null) {
                        ProcessConnection.Stub.getDefaultImpl().getLocation();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback, set once through setDefaultImpl.
             */
            public static ProcessConnection sDefaultImpl;
        }

        /**
         * Allows only one assignment. A second non-null setting throws, and a null argument
         * changes nothing and returns false.
         */
        public static boolean setDefaultImpl(ProcessConnection impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ProcessConnection getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation with no binder, usable as a default implementation.
     */
    class Default implements ProcessConnection {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void getLocation() throws RemoteException {
        }
    }

    public void getLocation() throws RemoteException;
}
