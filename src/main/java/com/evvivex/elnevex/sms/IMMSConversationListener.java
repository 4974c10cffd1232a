/*
 * Binder interface, written in the AIDL pattern, that carries conversation-change callbacks
 * between processes. On the calling side asInterface returns the local object when the binder
 * lives in the same process, otherwise a proxy. The proxy writes the interface token, the flag as
 * an int and the MessageItem list into a Parcel and calls transact. On the receiving side the stub
 * checks the token, reads the fields back in the same order and calls onConversationsChanged.
 */
package com.evvivex.elnevex.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMMSConversationListener extends IInterface {

    void onConversationsChanged(boolean addNewMessage, List<MessageItem> changeMessages) throws RemoteException;

    static abstract class ConversationListenerStub extends Binder implements IMMSConversationListener {

        private static final String DESCRIPTOR = "com.evvivex.elnevex.sms.IMMSConversationListener";
        static final int TRANSACTION_onConversationsChanged = IBinder.FIRST_CALL_TRANSACTION;
        
        public ConversationListenerStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IMMSConversationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && iInterface instanceof IMMSConversationListener) {
                return (IMMSConversationListener) iInterface;
            }
            return new ConversationListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onConversationsChanged:
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean addNewMessage = (data.readInt() != 0);
                // A list written as null is read back as null.
                List<MessageItem> changeMessages = data.createTypedArrayList(MessageItem.CREATOR);
                this.onConversationsChanged(addNewMessage, changeMessages);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class ConversationListenerProxy implements IMMSConversationListener {

            private IBinder remote;


            ConversationListenerProxy(IBinder remote) {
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
            public void onConversationsChanged(boolean addNewMessage, List<MessageItem> changeMessages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(addNewMessage ? 1 : 0);
                    data.writeTypedList(changeMessages);
                    // Flags 0 makes this a blocking two-way call; readException rethrows any
                    // exception the stub wrote into the reply.
                    remote.transact(TRANSACTION_onConversationsChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
