/*
 * Binder interface for a message service that clients use to register message and conversation
 * listeners, ask whether it is ready, and request messages for a thread id or an address.
 * ServiceProxy turns each call into a transaction whose code tells ServiceStub.onTransact which
 * method to run, and both sides write and read fields in the same order. Listener arguments travel
 * as binders. The stub turns them back into listeners through each listener's asInterface, giving
 * the service a proxy it can call back across processes. Boolean results return as an int after
 * the no-exception marker.
 */
package com.evvivex.elnevex.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMMSService extends IInterface {

    void addListener(IMMSListener listener) throws RemoteException;

    boolean isReady() throws RemoteException;

    void addConversationListener(IMMSConversationListener listener) throws RemoteException;
    
    boolean loadThreadMessages(long id) throws RemoteException;
    
    boolean loadAddressMessages(String address) throws RemoteException;

    static abstract class ServiceStub extends Binder implements IMMSService {
        
        private static final String DESCRIPTOR = "com.evvivex.elnevex.sms.IMMSService";
        /**
         * These are consecutive codes from FIRST_CALL_TRANSACTION. Stub and proxy switch on these
         * same constants, so a code must not be reused or renumbered on one side only.
         */
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addConversationListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_loadThreadMessages = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_loadAddressMessages = IBinder.FIRST_CALL_TRANSACTION + 4;

        public ServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, the service object itself when it is in this process,
         * and a ServiceProxy otherwise.
         */
        public static IMMSService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && iInterface instanceof IMMSService) {
                return (IMMSService) iInterface;
            }
            return new ServiceProxy(binder);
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
            case TRANSACTION_addListener:
                data.enforceInterface(DESCRIPTOR);
                // A null binder from the client becomes a null listener, which is still passed to
                // addListener.
                IMMSListener listener1 = IMMSListener.ListenerStub.asInterface(data.readStrongBinder());
                this.addListener(listener1);
                reply.writeNoException();
                return true;
            case TRANSACTION_isReady:
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isReady();
                // The no-exception marker is written before the result, matching the proxy's
                // readException followed by readInt.
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case TRANSACTION_addConversationListener:
                data.enforceInterface(DESCRIPTOR);
                // Conversation listeners are decoded with their own stub's asInterface, since each
                // listener type checks its own descriptor.
                IMMSConversationListener listener2 = IMMSConversationListener.ConversationListenerStub.asInterface(data.readStrongBinder());
                this.addConversationListener(listener2);
                reply.writeNoException();
                return true;
            case TRANSACTION_loadThreadMessages:
                data.enforceInterface(DESCRIPTOR);
                long arg0 = data.readLong();
                boolean result2 = this.loadThreadMessages(arg0);
                reply.writeNoException();
                // true becomes 1 and false 0; the proxy treats any nonzero int as true.
                reply.writeInt(result2 ? 1 : 0);
                return true;
            case TRANSACTION_loadAddressMessages:
                data.enforceInterface(DESCRIPTOR);
                // A null address is carried as null by writeString and readString.
                String address1 = data.readString();
                boolean result3 = this.loadAddressMessages(address1);
                reply.writeNoException();
                reply.writeInt(result3 ? 1 : 0);
                return true;
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class ServiceProxy implements IMMSService {

            /**
             * Binder that the proxy sends every call through.
             */
            private IBinder remote;
            
            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the token written at the start of every transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public void addListener(IMMSListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the stub passes on as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service answers, since flags 0 makes a two-way call.
                    remote.transact(TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addConversationListener(IMMSConversationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addConversationListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean loadThreadMessages(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Only a starting value: if transact or readException throws, the exception
                // propagates and this value is never returned.
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    remote.transact(TRANSACTION_loadThreadMessages, data, reply, 0);
                    reply.readException();
                    int tmp = reply.readInt();
                    result = tmp != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean loadAddressMessages(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Same rule as loadThreadMessages: a false return comes only from the service's
                // reply. Failures surface as RemoteException.
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_loadAddressMessages, data, reply, 0);
                    // Rethrows an exception the service reported, before the result is read.
                    reply.readException();
                    int tmp = reply.readInt();
                    result = tmp != 0;
                } finally {
                    reply.recycle();
                    // Pooled parcels are recycled whether or not the call failed.
                    data.recycle();
                }
                return result;
            }
            
        }
    }
}
