package org.chromium.content.browser.service_public;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads files of the TV service's own folder through the service's file bridge binder. Paths are
 * relative to the service's data folder, e.g. "/files/a.apk".
 */
public class MainServiceBridgeProxy {
    private static final int TRANSACTION_openRemoteFile = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_readFileData = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_closeRemoteFile = IBinder.FIRST_CALL_TRANSACTION + 2;
    // readFileData's reply when the service failed to read; -1 is the end of the file.
    private static final int READ_ERROR = -2;

    private final IBinder mRemote;

    public MainServiceBridgeProxy(IBinder remote) {
        mRemote = remote;
    }

    /** Returns a token for the opened file, or null when the service can't open it. */
    public String openRemoteFile(String sub_path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(sub_path);
            mRemote.transact(TRANSACTION_openRemoteFile, data, reply, 0);
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** Reads up to len bytes into buf at off; returns the count, or -1 at the end of the file. */
    public int readFileData(String token, byte[] buf, int off, int len) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(token);
            data.writeInt(len);
            mRemote.transact(TRANSACTION_readFileData, data, reply, 0);
            int read_len = reply.readInt();
            if (read_len == READ_ERROR) {
                throw new RemoteException("readFileData(): read failed in service");
            }
            if (read_len > 0) {
                byte[] read_data = reply.createByteArray();
                System.arraycopy(read_data, 0, buf, off, read_len);
            }
            return read_len;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void closeRemoteFile(String token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(token);
            mRemote.transact(TRANSACTION_closeRemoteFile, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
