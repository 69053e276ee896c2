/*
 * Defines a Binder IPC contract with two calls, each taking an optional Bundle and returning an
 * optional Bundle. On the receiving side, Stub.onTransact checks the interface token, unpacks the
 * arguments, calls the implementer's method and writes the result back. On the calling side, Proxy
 * packs the arguments, sends them through the remote IBinder and unpacks the reply. asInterface
 * chooses between the in-process object and a new Proxy. A single static fallback, stored in
 * Proxy.sDefaultImpl, is used when a transaction is not handled.
 */
package com.samsung.android.scs.ai.sdkcommon.image;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * It defines AIDL for Image lib.
 *
 * @hide
 */
public interface IImageService extends IInterface {
    /**
     * Either Bundle may be null: both directions send an int flag, then the Bundle only when the
     * flag is 1.
     */
    Bundle detectBoundaries(Bundle params) throws RemoteException;

    Bundle detectLargestBoundary(Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IImageService {
        /**
         * Used in four places, all of which must match: attachInterface, the Proxy's interface
         * token, the enforceInterface check and the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.samsung.android.scs.ai.sdkcommon.image.IImageService";
        /**
         * Proxy and Stub must agree on these codes, so a new method needs the next unused offset
         * from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_detectBoundaries = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_detectLargestBoundary = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the caller shares the process with the Stub, so its methods
            // are called without parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IImageService) {
                return (IImageService) local;
            }
            // Any other binder, such as one from another process, is wrapped so that each call
            // becomes a transaction.
            return new Proxy(binder);
        }

        public static IImageService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IImageService impl) {
            // The fallback can be set only once: a null argument or a second call returns false
            // and keeps the current value.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_detectBoundaries: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the same order Proxy writes, the flag first and then the Bundle; a
                    // flag of 0 passes null params.
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = detectBoundaries(params);
                    // Must precede the result, because Proxy calls readException before it reads
                    // the result flag.
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_detectLargestBoundary: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = detectLargestBoundary(params);
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                // Answers descriptor queries with DESCRIPTOR instead of calling a method.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // Writes a nullable bundle to the reply: a presence flag followed by the bundle
        private static void writeResult(Parcel reply, Bundle result) {
            if (result != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value rather than an
                // argument.
                result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        private static class Proxy implements IImageService {
            /**
             * Static, so it is one fallback shared by every Proxy and read through
             * Stub.getDefaultImpl.
             */
            public static IImageService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle detectBoundaries(Bundle params) throws RemoteException {
                // Both parcels are recycled in the finally block on every path: normal return,
                // fallback return or exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Delegates to the fallback only when transact returns false and a fallback is
                    // set; otherwise the reply is read as usual.
                    if (!mRemote.transact(TRANSACTION_detectBoundaries, data, reply, 0)
                            && IImageService.Stub.getDefaultImpl() != null) {
                        return IImageService.Stub.getDefaultImpl().detectBoundaries(params);
                    }
                    // Rethrows an exception recorded by the remote side, which is why the Stub
                    // writes its status before the result.
                    reply.readException();
                    // A result flag of 0 yields null; otherwise the Bundle follows in the reply.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle detectLargestBoundary(Bundle params) throws RemoteException {
                // Follows the same protocol as detectBoundaries but with the next transaction
                // code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_detectLargestBoundary, data, reply, 0)
                            && IImageService.Stub.getDefaultImpl() != null) {
                        return IImageService.Stub.getDefaultImpl().detectLargestBoundary(params);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns null from every method, including asBinder, and can be passed to setDefaultImpl.
     */
    class Default implements IImageService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Bundle detectBoundaries(Bundle params) {
            return null;
        }

        @Override
        public Bundle detectLargestBoundary(Bundle params) {
            return null;
        }
    }
}
