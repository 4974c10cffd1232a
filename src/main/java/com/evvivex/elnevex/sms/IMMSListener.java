/*
 * Binder interface in the AIDL pattern that delivers message-change callbacks across processes.
 * asInterface hands back the local stub for a binder in the same process and otherwise wraps it in
 * ListenerProxy. The proxy parcels the interface token, the flag as an int and the MessageItem
 * list and sends them under TRANSACTION_onMessagesChanged. ListenerStub.onTransact verifies the
 * token, reads the fields in that order and forwards them to onMessagesChanged.
 */
package com.evvivex.elnevex.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMMSListener extends IInterface {

    void onMessagesChanged(boolean addNewMessage, List<MessageItem> changeMessages) throws RemoteException;

    static abstract class ListenerStub extends Binder implements IMMSListener {
        
        /**
         * Stub and proxy both check this token, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.evvivex.elnevex.sms.IMMSListener";
        static final int TRANSACTION_onMessagesChanged = IBinder.FIRST_CALL_TRANSACTION;

        public ListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMMSListener asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder yields a null listener rather than a proxy.
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && iInterface instanceof IMMSListener) {
                return (IMMSListener) iInterface;
            }
            return new ListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onMessagesChanged:
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int is read as true.
                boolean addNewMessage = (data.readInt() != 0);
                List<MessageItem> changeMessages = data.createTypedArrayList(MessageItem.CREATOR);
                this.onMessagesChanged(addNewMessage, changeMessages);
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class ListenerProxy implements IMMSListener {

            private IBinder remote;
            
            ListenerProxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public void onMessagesChanged(boolean addNewMessage, List<MessageItem> changeMessages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(addNewMessage ? 1 : 0);
                    data.writeTypedList(changeMessages);
                    remote.transact(TRANSACTION_onMessagesChanged, data, reply, 0);
                    // Rethrows an exception that the remote stub reported in the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so a failed transact does not leak pooled parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
    }
}
