/*
 * Carries six download callbacks across a Binder: the caller of asInterface invokes the interface
 * methods, and the receiving Stub subclass gets them either directly or through Proxy and
 * onTransact. Proxy writes the interface token and then the arguments into a Parcel and sends it
 * under a transaction code. Stub.onTransact checks that token, reads the arguments in the same
 * order and calls the abstract method. Both sides must agree on the codes and on the argument
 * layout.
 */
package cn.dradaria.upgrade.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from UpgradeService to NubiaUpgradeManager, passed in the start Intent's Bundle as a
 * binder ("downLoadBinderProxy"). Written by hand in the shape an AIDL interface takes: {@link Stub}
 * is the Binder the manager implements, and {@link Stub#asInterface(IBinder)} gives the service the
 * local object when both run in one process, or a proxy that sends each call as a Binder
 * transaction when the service runs in another process.
 */
public interface DownloadBinderProxy extends IInterface {

    void onStartDownload() throws RemoteException;

    void onResumeDownload() throws RemoteException;

    void onDownloadPause() throws RemoteException;

    void onDownloadError(int errorCode) throws RemoteException;

    /**
     * @param downloadPath the verified APK
     * @param isExist true when the APK was already on disk and nothing was downloaded
     */
    void onDownloadComplete(String downloadPath, boolean isExist) throws RemoteException;

    void onDownloadProgress(int percent) throws RemoteException;

    abstract class Stub extends Binder implements DownloadBinderProxy {

        private static final String DESCRIPTOR = "cn.dradaria.upgrade.service.DownloadBinderProxy";

        /**
         * Proxy sends these codes and onTransact switches on them, so both ends must use the same
         * numbering; for example, onDownloadError is FIRST_CALL_TRANSACTION + 3, and renumbering
         * one side sends a remote call to the wrong method.
         */
        static final int TRANSACTION_onStartDownload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResumeDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDownloadPause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDownloadError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onDownloadComplete = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it in the same process and skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return null for a null binder, the local Stub when in the same process, else a Proxy
         */
        public static DownloadBinderProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a binder from another process this returns null, so that case falls through to a
            // new Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadBinderProxy) {
                return (DownloadBinderProxy) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with the same string that Proxy writes
                // as the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStartDownload:
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // on a mismatch, which leaves the Parcel positioned at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    onStartDownload();
                    // Marks the reply as successful; the matching reply.readException in Proxy
                    // reads this marker.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResumeDownload:
                    data.enforceInterface(DESCRIPTOR);
                    onResumeDownload();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadPause:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadPause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadError:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadError(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // Must read the string first and then the int, in the same order that
                    // Proxy.onDownloadComplete writes them.
                    String path = data.readString();
                    // The boolean travels as an int: Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean isExist = data.readInt() != 0;
                    onDownloadComplete(path, isExist);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not define go to Binder's default handling, which
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a Stub living in another process.
         */
        private static class Proxy implements DownloadBinderProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so the receiving object can be passed
                // on or compared across calls.
                return mRemote;
            }

            @Override
            public void onStartDownload() throws RemoteException {
                call(TRANSACTION_onStartDownload, 0, false);
            }

            @Override
            public void onResumeDownload() throws RemoteException {
                call(TRANSACTION_onResumeDownload, 0, false);
            }

            @Override
            public void onDownloadPause() throws RemoteException {
                call(TRANSACTION_onDownloadPause, 0, false);
            }

            @Override
            public void onDownloadError(int errorCode) throws RemoteException {
                call(TRANSACTION_onDownloadError, errorCode, true);
            }

            @Override
            public void onDownloadComplete(String downloadPath, boolean isExist) throws RemoteException {
                // Does not use call() because it sends a string and a boolean, which does not fit
                // call's single int argument.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(downloadPath);
                    data.writeInt(isExist ? 1 : 0);
                    // Flags 0 make the call synchronous, so the calling thread waits until the
                    // remote callback returns; readException then rethrows any exception the
                    // remote side wrote into the reply.
                    mRemote.transact(TRANSACTION_onDownloadComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs even when transact throws RemoteException, so both pooled Parcels are
                    // always returned.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadProgress(int percent) throws RemoteException {
                call(TRANSACTION_onDownloadProgress, percent, true);
            }

            /**
             * With hasArg false, arg is ignored and nothing follows the token, which matches the
             * Stub cases that read no arguments; with true, one int follows, such as a percent of
             * 0..100.
             */
            private void call(int code, int arg, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg) {
                        data.writeInt(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
