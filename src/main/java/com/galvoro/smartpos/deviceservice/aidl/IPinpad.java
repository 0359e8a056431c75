package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Pinpad Service
 *
 */
public interface IPinpad extends android.os.IInterface{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IPinpad {
        /**
         * This token is written at the start of every request and checked by enforceInterface.
         * Both ends must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.IPinpad";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can find it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galvoro.smartpos.deviceservice.aidl.IPinpad interface,
         * generating a proxy if needed.
         */
        public static IPinpad asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // Within the same process this returns the Stub itself, so calls go straight to the
            // object with no parceling. In another process it returns null and a Proxy wraps the
            // binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPinpad))) {
                return ((IPinpad) iin);
            }
            return new IPinpad.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is the binder itself. The Proxy instead returns the remote binder it wraps.
            return this;
        }
        /** Check if a key specified by type and index is exist.
         * @param keyType        key type. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant}
         * @param keyIndex       key index. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant}*/
        static final int TRANSACTION_isKeyExist=1;
        
        /** Load TEK uses DES algorithm.
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param checkMode     check mode, can be set null.*/
        static final int TRANSACTION_loadTEK=2;
        
        /** Load TEK uses specified algorithm.
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param algorithmType key type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or 
         * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
         * @param checkMode     check mode, can be set null.*/
        static final int TRANSACTION_loadTEKWithAlgorithmType=3;
        
        /** Load MAK, PIN uses DES algorithm, ENCRYPT(TDES).
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param checkMode     check mode, can be null.*/
        static final int TRANSACTION_loadEncryptMainKey=4;
        
        /** Load MAK, PIN uses specified algorithm, ENCRYPT(TDES).
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param algorithmType algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or 
         * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
         * @param checkMode     check mode, can be null.*/
        static final int TRANSACTION_loadEncryptMainKeyWithAlgorithmType=5;
        
        /** Load MAK, PIN uses DES algorithm.
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param checkMode     check mode, can be null.*/
        static final int TRANSACTION_loadMainKey=6;
        
        /** Load MAK, PIN uses specified algorithm.
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param algorithmType algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or 
         * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
         * @param checkMode     check mode, can be null.*/
        static final int TRANSACTION_loadMainKeyWithAlgorithmType=7;
        
        /** Load DUKPT key
         * @param keyIndex      key index.
         * @param keyValue      key value.
         * @param ksn       	initial ksn. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#MAXNUMOFKSN}
         * @param checkMode     check mode, can be null.*/
        static final int TRANSACTION_loadDukptKey=8;
        
         /** Load PIN encrypt key, uses DES algorithm.
         * @param masterKeyIndex    main key index.
         * @param keyIndex      	key index.
         * @param keyType       	PIN: {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_PIN} <p>Other specified type please use 
         * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_MAC_MAC} or 
         * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_MAC_UNIONPAY} or 
         * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_ENCRYPT_DATA} </p>
         * @param keyValue      	key value.
         * @param checkMode     	check mode, can be null.*/
        static final int TRANSACTION_loadWorkKey=9;
        
        /** Load PIN encrypt key, uses DES algorithm. 
         * @param masterKeyIndex    main key index.
         * @param keyIndex          key index.
         * @param keyType           key type.
         * @param algorithmType     algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or 
         * 							{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
         * @param keyValue          key value.
         * @param checkMode         check mode, can be null.*/
        static final int TRANSACTION_loadWorkKeyWithDecryptType=10;
        
        /** Calculate MAC use DES algorithm.
         *	<p>Note:n*8 bytes</p>
         * @param keyIndex  	key index.
         * @param dataBuffer    data to be calculated.
         * @return The byte array of calculated data.*/
        static final int TRANSACTION_calcMAC=11;
        
        /** Calculate, throw of no padding of the dataBuffer length is 0.
         *	<p>Note:n*8 bytes.</p>
         * @param keyIndex  	key index.
         * @param calMethod 	MAC_ANSI99/MAC_99/MAC_9606_NODIV/MAC_3DESX9.19/MAC_3DESX9.19_ISO9797/...
         * @param dataBuffer    data buffer.
         * @param sessionKeyValue   session key value.
         * @param keyMode       If uses gmac, then uses keyMode, else it's always 0.
         * @param enableICPK    Whether to use an IC card key.
         * @return The byte array of calculated data.*/
        static final int TRANSACTION_calcMACWithCalType=12;
        
         /** Encrypted track, use DUKPT key.
         * @param keyIndex  	key index.
         * @param trackType 	1-track1, 2-track2, 3-track3.
         * @param dataBuffer    track data.
         * @return The encrypted track data.*/
        static final int TRANSACTION_encryptTrackData=13;
        
        /** Encrypted track.
         * @param keyIndex  	key index.
         * @param trackType 	1-track1, 2-track2, 3-track3.
         * @param algorithmType algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or 
         * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
         * @param dataBuffer    track data.
         * @param dukpt       	true - Use DUKPT key, false - Use TEK key.
         * @return The encrypted track data.*/
        static final int TRANSACTION_encryptTrackDataWithAlgorithmType=14;
        
        /** Start to input PIN.
         * @param pinLength         	The input PIN length constraint, when PinInputType = VERIFY_ONLY_ONLINE_PT/VERIFY_ONLY_PLAINTEXT_ONLINE_PT 
         * 								or VERIFY_ONLY_OFFLINE_PT_TRIPLEDES/VERIFY_ONLY_PLAINTEXT_OFFLINE_PT_TRIPLEDES/VERIFY_ONLY_OFFLINE_PT_RSA/VERIFY_ONLY_PLAINTEXT_OFFLINE_PT_RSA, 
         * 								this parameter can be set: <p>{Max PIN length, Min PIN length, null}</p>
         * @param params		   	Pinpad configuration:
         * <p>
         * password				4/6 digits password<p>
         * oneDigitMode			true - 1 digit mode, false - single digit mode<p>
         * keepCardReader		Wether to discard the search card method <p>
         * oneOfCheckAccountFlag Please refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#PIN_EVENT_AllOW_CHECK_ACCOUNT}
         * 
         * PIN_CHECK_MODE_SHOW_PWD					true - Show password while inputting the PIN, otherwise need pressing server key to show<p>
		 * PIN_CHECKMODE_CHECK_RANDOM_KEYBOARD		true - Use random keyboard, false - Fixed keyboard<p>
		 * PIN_CHECK_MODE_NOFORCE_CANCEL_TIMEOUT	true - The force release of the pin pad occupancy timeout is not recovered<p>
		 * PIN_CHECK_MODE_ANDROID_ONLINE_PAD_ACTION	true - The value of the native Android is in echo input mode: the number of password digits,
		 * 											the password display information,
		 * 											the status of the decimal scan
		 * 											<p>NOTE: This value is invalid for non native Android</p>
		 * <p>
         * inputLimit			Full PIN allowed flag: when set to true, low or zero PIN are not allowed<p>
         * peyChartConfig		Default 2DES debit and credit calculation mode, for the time being only provide parameters, functional design position remains#<p>
         * body					Input PIN prompt text<p>
         * label				Sound amount<p>
         * PIN_EVENT_AllOW_CHECK_ACCOUNT			Query balance mode is allowed. Note that the balance query is a strenuous activity and may or may not be allowed by the user
		 * Bundle
		 * <p>
         * pinInputEventListener Pin input listener function.
         * 
         * */
        static final int TRANSACTION_startPinInput=15;
        
        /**
         * Transaction codes are part of the wire contract. Client and service must agree on each
         * number, and renumbering or reordering them sends calls to the wrong method.
         */
        static final int TRANSACTION_submitPinInput=16;
        
        /** Stop inputting PIN.*/
        static final int TRANSACTION_stopPinInput=17;
        
            
        /** Get last error.
        * <p>The error descriptions are as follows:</p>
        *
        * <li><p>TimeOut| 0x80,0x00,0x00,0x1E,0x01: Operate timeout.</p>
        * <li><p>Failed to injectKeyForWholeDV.| 0x80,0x00,0x00,0xDF,0x01: Failed to Inject Key For Whole Device.</p>
        * <li><p>Failed to generate Key For Whole Device.| 0x80,0x00,0x00,0xE0,0x01: Failed to generate Key For Whole Device.</p>
        * <li><p>Failed to verify sign.| 0x80,0x00,0x00,0xE1,0x01: Failed to verify sign. May caused by incorrect signature.</p>
        * <li><p>Checksum of Hybrid key mode is invalid.| 0x80,0x00,0x00,0xE2,0x01: Checksum of Hybrid key mode is invalid.</p>
        * <li><p>Checksum of Hybrid key mode mismatch.| 0x80,0x00,0x00,0xE3,0x01: Checksum of Hybrid key mode mismatch.</p>
        * <li><p>Invalid optKeyIndex.| 0x80,0x00,0x00,0xE4,0x01: Invalid optKeyIndex.</p>
        * <li><p>Invalid keyIndex.| 0x80,0x00,0x00,0xE5,0x01: Invalid KeyIndex.</p>
        * <li><p>Invalid tag.| 0x80,0x00,0x00,0xE6,0x01: Invalid Tag.</p>
        * <li><p>Invalid keysrc.| 0x80,0x00,0x00,0xE7,0x01: Invalid KeySrc.</p>
        * <li><p>Invalid keysrcLen.| 0x80,0x00,0x00,0xE8,0x01: Invalid KeySrcLen.</p>
        * <li><p>Invalid tdk or tpk.| 0x80,0x00,0x00,0xE9,0x01: Invalid Tdk or Tpk.</p>
        * <li><p>Key does not exist.| 0x80,0x00,0x00,0xEA,0x01: Key does not exist.</p>
        * <li><p>InjectModeError.| 0x80,0x00,0x00,0xEB,0x01: Calling error interface for key injection.</p>
        * <li><p>NotIniitalizeRamKeyError.| 0x80,0x00,0x00,0xEC,0x01: Not Iniitalize Ram Key.</p>
        * <li><p>ReplayTimesLarger.| 0x80,0x00,0x00,0xED,0x01: ReplayTimes is larger.</p>
        * <li><p>Invalid enckeylen or enckey.| 0x80,0x00,0x00,0xEE,0x01: Invalid Enckey or enckeylen</p>
        * <li><p>pll devider is invalid.| 0x80,0x00,0x00,0xEF,0x01: Invalid pll devider</p>
        * <li><p>Invalid data length.| 0x80,0x00,0x00,0x01,0x01: Invalid data length.</p>
        * <li><p>Invalid data:| 0x80,0x00,0x00,0x02,0x01: Invalid data.</p>
        * <li><p>Data error.| 0x80,0x00,0x00,0x03,0x01: Data error.</p>
        * <li><p>Error with permission.| 0x80,0x00,0x00,0x04,0x01: Error occured with permission.</p>
        * <li><p>Permission denied.| 0x80,0x00,0x00,0x05,0x01: PermissionDenied.</p>
        * <li><p>Operation failed.| 0x80,0x00,0x00,0x06,0x01: Hardware operation failed.</p>
        * <li><p>Interface not be initialized.| 0x80,0x00,0x00,0x07,0x01: Hardware interface not be initialized.</p>
        * <li><p>Invalid handle.| 0x80,0x00,0x00,0x08,0x01: Invalid handle.</p>
        * <li><p>Invalid device.| 0x80,0x00,0x00,0x09,0x01: Invalid device.</p>
        * <li><p>ad device error.| 0x80,0x00,0x00,0x0D,0x01: Invalid ad device.</p>
        * <li><p>Service is working| 0x80,0x00,0x00,0x0E,0x01: Service is working.</p>
        * <li><p>Invalid packets.| 0x80,0x00,0x00,0x10,0x01: Invalid packets.</p>
        * <li><p>FALSE| 0x80,0x00,0x00,0x20,0x01: Operate FALSE.</p>
        * <li><p>TRUE| 0x80,0x00,0x00,0x21,0x01: Operate TRUE.</p>
        * <li><p>Invalid function.| 0x80,0x00,0x00,0xFFE2,0x01: Invalid function.</p>
        * <li><p>Parameter is NULL.| 0x80,0x00,0x00,0xFFE3,0x01: Input parameter is NULL.</p>
        * <li><p>Parameter is invalid.| 0x80,0x00,0x00,0xFFE4,0x01: Input parameter is invalid.</p>
        * <li><p>Ring buffer is empty.| 0x80,0x00,0x00,0xFFE5,0x01: There is no data in ring buffer.</p>
        * <li><p>Ring buffer is full.| 0x80,0x00,0x00,0xFFE6,0x01: There is no space in ring buffer.</p>
        * <li><p>Memory malloc fail.| 0x80,0x00,0x00,0xFFE7,0x01: Malloc memory failed.</p>
        * <li><p>Package is too big.| 0x80,0x00,0x00,0xF0,0x03: The length of data is too long. </p>
        * <li><p>deviceservice creation failed.| 0x80,0x00,0x00,0xF001,0x01: Device created failed.</p>
        * <li><p>deviceservice is not enabled for creation.| 0x80,0x00,0x00,0xF002,0x01: The device is not open.</p>
        * <li><p>PERMISSION_DENIED| 0x80,0x00,0x00,0xFFE8,0x05: The device permission denied.</p>
        *
        * @return              Error message.*/
        static final int TRANSACTION_getLastError=18;
        
        /**
         * Code 19. The method name is used as spelled here on both sides of the interface.
         */
        static final int TRANSACTION_colculateData=19;
        
        /**
         * Code 20. Its arguments go in the order keyIndex, keyType, algorithmType, ksn,
         * dataBuffer.
         */
        static final int TRANSACTION_dukptEncryptData=20;
        
        /**
         * Code 21. Note the argument order: keyType comes before keyIndex, the reverse of most
         * load methods.
         */
        static final int TRANSACTION_savePlainKey=21;
        
        /**
         * Code 22 takes no arguments and returns a byte array.
         */
        static final int TRANSACTION_getDukptKsn=22;

        /**
         * Decodes each request in exactly the order the matching Proxy method wrote it. Any change
         * to a field's order or width must be made on both sides at once.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query without a token check, so a client can
                // learn which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // keyType is read before keyIndex, matching the Proxy write order.
                case TRANSACTION_isKeyExist: {
                    // Rejects a parcel whose interface token is not this DESCRIPTOR, so a call
                    // meant for another interface is not decoded as this one. Every case that
                    // carries arguments starts with this check.
                    data.enforceInterface(DESCRIPTOR);
                    int keyType = data.readInt();
                    int keyIndex = data.readInt();
                    boolean _result = this.isKeyExist(keyType, keyIndex);
                    // The no-exception marker must be written before the result, because
                    // Proxy.readException consumes it first and then reads the result.
                    reply.writeNoException();
                    // A boolean result goes back as 1 or 0, and the Proxy treats any nonzero value
                    // as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The reads run in the order index, key bytes, check bytes. All three
                // load-without-algorithm transactions share this layout.
                case TRANSACTION_loadTEK: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    // createByteArray returns null when the sender wrote a null array, so
                    // checkMode and keyValue can reach the implementation as null.
                    byte[] keyValue = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadTEK(keyIndex, keyValue, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The layout is index, key, a one-byte algorithm, then check bytes.
                case TRANSACTION_loadTEKWithAlgorithmType: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    // The algorithm type for this transaction travels as a single byte, while the
                    // other load methods send an int. The Proxy writes it with writeByte, and both
                    // sides must keep that width or every field after it is misread.
                    byte algorithmType = data.readByte();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadTEKWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Same layout as loadTEK: index, key, then check bytes.
                case TRANSACTION_loadEncryptMainKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadEncryptMainKey(keyIndex, keyValue, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Here the algorithm travels as an int, unlike the byte used for TEK.
                case TRANSACTION_loadEncryptMainKeyWithAlgorithmType: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    int algorithmType = data.readInt();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadEncryptMainKeyWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Same three-field layout as loadTEK.
                case TRANSACTION_loadMainKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadMainKey(keyIndex, keyValue, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The layout is index, key, an int algorithm, then check bytes.
                case TRANSACTION_loadMainKeyWithAlgorithmType: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    int algorithmType = data.readInt();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadMainKeyWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The ksn array is placed between the key and checkMode.
                case TRANSACTION_loadDukptKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    byte[] ksn = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadDukptKey(keyIndex, keyValue, ksn, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The master key index comes first, followed by the target index and type, then
                // the key and check bytes.
                case TRANSACTION_loadWorkKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int masterKeyIndex = data.readInt();
                    int keyIndex = data.readInt();
                    int keyType = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadWorkKey(masterKeyIndex, keyIndex, keyType, keyValue, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The algorithm int goes between keyType and keyValue, so this layout differs from
                // loadWorkKey by one int in the middle.
                case TRANSACTION_loadWorkKeyWithDecryptType: {
                    data.enforceInterface(DESCRIPTOR);
                    int masterKeyIndex = data.readInt();
                    int keyIndex = data.readInt();
                    int keyType = data.readInt();
                    int algorithmType = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    byte[] checkMode = data.createByteArray();
                    boolean _result = this.loadWorkKeyWithDecryptType(masterKeyIndex, keyIndex, keyType, algorithmType, keyValue, checkMode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // A byte array result goes back with writeByteArray. A null result arrives at the
                // Proxy as null.
                case TRANSACTION_calcMAC: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    byte[] dataBuffer = data.createByteArray();
                    byte[] _result = this.calcMAC(keyIndex, dataBuffer);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // The order is key index, method, data, session key, mode, and the IC flag written
                // as an int.
                case TRANSACTION_calcMACWithCalType: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    int calMethod = data.readInt();
                    byte[] dataBuffer = data.createByteArray();
                    byte[] sessionKeyValue = data.createByteArray();
                    int keyMode = data.readInt();
                    // Booleans cross the parcel as ints, and any nonzero value reads as true. The
                    // Proxy always writes 1 or 0.
                    boolean enableICPK = (0 != data.readInt());
                    byte[] _result = this.calcMACWithCalType(keyIndex, calMethod, dataBuffer, sessionKeyValue, keyMode, enableICPK);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // The layout is index, track type, then data.
                case TRANSACTION_encryptTrackData: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    int trackType = data.readInt();
                    byte[] dataBuffer = data.createByteArray();
                    byte[] _result = this.encryptTrackData(keyIndex, trackType, dataBuffer);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // The layout is index, track, algorithm, data, and the DUKPT flag last.
                case TRANSACTION_encryptTrackDataWithAlgorithmType: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    int trackType = data.readInt();
                    int algorithmType = data.readInt();
                    byte[] dataBuffer = data.createByteArray();
                    // Read after dataBuffer, mirroring the write order of the Proxy.
                    boolean dukpt = (0 != data.readInt());
                    byte[] _result = this.encryptTrackDataWithAlgorithmType(keyIndex, trackType, algorithmType, dataBuffer, dukpt);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // No result is written. The caller only learns whether an exception occurred.
                case TRANSACTION_startPinInput: {
                    data.enforceInterface(DESCRIPTOR);
                    int pinLength = data.readInt();
                    // Each Bundle is preceded by a presence flag: 1 means a Bundle follows, and 0
                    // means null with no Bundle bytes. Both Bundles must be read in the same order
                    // the Proxy writes them.
                    Bundle params = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle extras = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The listener arrives as a binder. A null binder passed from the caller
                    // becomes a null listener here, so the implementation must accept a null
                    // listener.
                    PinInputListener listener = PinInputListener.Stub.asInterface(data.readStrongBinder());
                    this.startPinInput(pinLength, params, extras, listener);
                    reply.writeNoException();
                    return true;
                }
                // Carries no arguments beyond the interface token.
                case TRANSACTION_submitPinInput: {
                    data.enforceInterface(DESCRIPTOR);
                    this.submitPinInput();
                    reply.writeNoException();
                    return true;
                }
                // Carries no arguments beyond the interface token.
                case TRANSACTION_stopPinInput: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopPinInput();
                    reply.writeNoException();
                    return true;
                }
                // The string result may be null if the implementation returns null.
                case TRANSACTION_getLastError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getLastError();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Same layout as calcMACWithCalType but without keyMode and the IC flag.
                case TRANSACTION_colculateData: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    int calMethod = data.readInt();
                    byte[] dataBuffer = data.createByteArray();
                    byte[] sessionKeyValue = data.createByteArray();
                    byte[] _result = this.colculateData(keyIndex, calMethod, dataBuffer, sessionKeyValue);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // Both the ksn and the data are arrays, with the ksn first.
                case TRANSACTION_dukptEncryptData: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyIndex = data.readInt();
                    int keyType = data.readInt();
                    int algorithmType = data.readInt();
                    byte[] ksn = data.createByteArray();
                    byte[] dataBuffer = data.createByteArray();
                    byte[] _result = this.dukptEncryptData(keyIndex, keyType, algorithmType, ksn, dataBuffer);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // keyType is read before keyIndex.
                case TRANSACTION_savePlainKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyType = data.readInt();
                    int keyIndex = data.readInt();
                    byte[] keyValue = data.createByteArray();
                    boolean _result = this.savePlainKey(keyType, keyIndex, keyValue);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Returns the byte array from the implementation, which may be null.
                case TRANSACTION_getDukptKsn: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getDukptKsn();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // Unknown codes go to Binder, which returns false for them. That false is what
                // makes the Proxy try its fallback.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        

       private static class Proxy implements IPinpad
      {
        /**
         * Process-wide fallback used when the remote side does not handle a transaction code. It
         * is set through Stub.setDefaultImpl.
         */
        public static IPinpad sDefaultImpl;
        /**
         * The binder of the remote service. All calls go through it.
         */
        private android.os.IBinder mRemote;

        Proxy(android.os.IBinder remote)
         {
          // Keeps the remote binder. No check is made here, because asInterface never passes null.
          mRemote = remote;
         }

        @Override
        public android.os.IBinder asBinder()
         {
          // Returns the remote binder, so asBinder on a Proxy identifies the service, not this
          // wrapper.
          return mRemote;
         }

        /**
         * Gives the same token that is written at the start of each request.
         */
        public String getInterfaceDescriptor()
         {
          return DESCRIPTOR;
         }

        @Override
        public boolean isKeyExist(int keyType, int keyIndex) throws RemoteException {
            // Parcels are taken from a pool. The finally block returns both to the pool on every
            // path, including the fallback return and a thrown exception.
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            // Stays false if the fallback path returns early. Otherwise it is replaced by the
            // reply value.
            boolean _result=false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyType);
                _data.writeInt(keyIndex);
                // Flag 0 makes this a two-way call that blocks until the service replies.
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_isKeyExist, _data, _reply, 0);
                // A false status means the remote side did not handle this transaction code. If a
                // fallback is registered, the call is answered locally and the reply parcel is
                // never read. Without a fallback, execution goes on to read the reply, which will
                // be empty.
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().isKeyExist(keyType, keyIndex);
                }
                // Rethrows, in this process, an exception the service reported before the result
                // was written.
                _reply.readException();
                // Any nonzero reply int counts as true.
                _result=(0 != _reply.readInt());
            } finally {
                // The reply parcel is recycled before the data parcel. Neither parcel may be used
                // after this.
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadTEK(int keyIndex, byte[] keyValue, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(checkMode);
                // Dispatched under code 2. It must match the case in onTransact.
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadTEK, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadTEK(keyIndex, keyValue, checkMode);
                }
                _reply.readException();
                _result = (0!=_reply.readInt());
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadTEKWithAlgorithmType(int keyIndex, byte[] keyValue, byte algorithmType, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                // Written as one byte to match the readByte in onTransact. Changing it to writeInt
                // would shift the checkMode array that follows it.
                _data.writeByte(algorithmType);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadTEKWithAlgorithmType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadTEKWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                }
                _reply.readException();
                _result = (0!=_reply.readInt());
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadEncryptMainKey(int keyIndex, byte[] keyValue, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadEncryptMainKey, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadEncryptMainKey(keyIndex, keyValue, checkMode);
                }
                _reply.readException();
                 _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadEncryptMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeInt(algorithmType);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadEncryptMainKeyWithAlgorithmType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                   return getDefaultImpl().loadEncryptMainKeyWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                }
                _reply.readException();
                 _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadMainKey(int keyIndex, byte[] keyValue, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadMainKey, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadMainKey(keyIndex, keyValue, checkMode);
                }
                _reply.readException();
                 _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeInt(algorithmType);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadMainKeyWithAlgorithmType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadMainKeyWithAlgorithmType(keyIndex, keyValue, algorithmType, checkMode);
                }
                _reply.readException();
                _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadDukptKey(int keyIndex, byte[] keyValue, byte[] ksn, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(ksn);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadDukptKey, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                   return getDefaultImpl().loadDukptKey(keyIndex, keyValue, ksn, checkMode);
                }
                _reply.readException();
                _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadWorkKey(int masterKeyIndex, int keyIndex, int keyType, byte[] keyValue, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(masterKeyIndex);
                _data.writeInt(keyIndex);
                _data.writeInt(keyType);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadWorkKey, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadWorkKey(masterKeyIndex, keyIndex, keyType, keyValue, checkMode);
                }
                _reply.readException();
                _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean loadWorkKeyWithDecryptType(int masterKeyIndex, int keyIndex, int keyType, int algorithmType, byte[] keyValue, byte[] checkMode) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(masterKeyIndex);
                _data.writeInt(keyIndex);
                _data.writeInt(keyType);
                _data.writeInt(algorithmType);
                _data.writeByteArray(keyValue);
                _data.writeByteArray(checkMode);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_loadWorkKeyWithDecryptType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().loadWorkKeyWithDecryptType(masterKeyIndex, keyIndex, keyType, algorithmType, keyValue, checkMode);
                }
                _reply.readException();
                _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] calcMAC(int keyIndex, byte[] dataBuffer) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            // Left unassigned until the reply is read. The early fallback return and a thrown
            // exception both leave without using it.
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeByteArray(dataBuffer);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_calcMAC, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                   return getDefaultImpl().calcMAC(keyIndex, dataBuffer);
                }
                _reply.readException();
                // createByteArray gives null if the service wrote a null array.
                _result = _reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] calcMACWithCalType(int keyIndex, int calMethod, byte[] dataBuffer, byte[] sessionKeyValue, int keyMode, boolean enableICPK) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeInt(calMethod);
                _data.writeByteArray(dataBuffer);
                _data.writeByteArray(sessionKeyValue);
                _data.writeInt(keyMode);
                // Encoded as 1 or 0 to match the nonzero test on the receiving side.
                _data.writeInt(enableICPK==true?1:0);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_calcMACWithCalType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().calcMACWithCalType(keyIndex,calMethod,dataBuffer,sessionKeyValue,keyMode,enableICPK);
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] encryptTrackData(int keyIndex, int trackType, byte[] dataBuffer) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeInt(trackType);
                _data.writeByteArray(dataBuffer);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_encryptTrackData, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                   return getDefaultImpl().encryptTrackData(keyIndex, trackType, dataBuffer);
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] encryptTrackDataWithAlgorithmType(int keyIndex, int trackType, int algorithmType, byte[] dataBuffer, boolean dukpt) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeInt(trackType);
                _data.writeInt(algorithmType);
                _data.writeByteArray(dataBuffer);
                // Same boolean encoding as enableICPK. The flag comes after dataBuffer here, so
                // the read order in onTransact must stay dataBuffer then dukpt.
                _data.writeInt(dukpt==true?1:0);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_encryptTrackDataWithAlgorithmType, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().encryptTrackDataWithAlgorithmType(keyIndex,trackType,algorithmType,dataBuffer,dukpt);
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public void startPinInput(int pinLength, Bundle params, Bundle extras, PinInputListener listener) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(pinLength);
                // The presence flag lets a null Bundle cross the boundary. Its order of params,
                // then extras, then listener must match the reads in onTransact.
                if (params != null) {
                    _data.writeInt(1);
                    params.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                if (extras != null) {
                    _data.writeInt(1);
                    extras.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                // The listener is sent as its binder so the service can call back into this
                // process. A null listener is sent as a null binder.
                _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_startPinInput, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    // In the fallback path, the call is forwarded and the method returns, so the
                    // reply is never read.
                    getDefaultImpl().startPinInput(pinLength,params,extras,listener);
                    return;
                }
                // Only the exception marker is read, because startPinInput has no result.
                _reply.readException();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
        }

        @Override
        public void submitPinInput() throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_submitPinInput, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    getDefaultImpl().submitPinInput();
                    return;
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
        }

        @Override
        public void stopPinInput() throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_stopPinInput, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    getDefaultImpl().stopPinInput();
                    return;
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
        }

        @Override
        public String getLastError() throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            // The empty string is only a placeholder. Every path either returns early or replaces
            // it with the reply.
            String _result = "";
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_getLastError, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().getLastError();
                }
                _reply.readException();
                _result=_reply.readString();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] colculateData(int keyIndex, int calMethod, byte[] dataBuffer, byte[] sessionKeyValue) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeInt(calMethod);
                _data.writeByteArray(dataBuffer);
                _data.writeByteArray(sessionKeyValue);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_colculateData, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().colculateData(keyIndex,calMethod,dataBuffer,sessionKeyValue);
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] dukptEncryptData(int keyIndex, int keyType, int algorithmType, byte[] ksn, byte[] dataBuffer) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyIndex);
                _data.writeInt(keyType);
                _data.writeInt(algorithmType);
                _data.writeByteArray(ksn);
                _data.writeByteArray(dataBuffer);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_dukptEncryptData, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().dukptEncryptData(keyIndex,keyType,algorithmType,ksn,dataBuffer);
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean savePlainKey(int keyType, int keyIndex, byte[] keyValue) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(keyType);
                _data.writeInt(keyIndex);
                _data.writeByteArray(keyValue);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_savePlainKey, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().savePlainKey(keyType,keyIndex,keyValue);
                }

                _reply.readException();
                _result=(0!=_reply.readInt());
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }

        @Override
        public byte[] getDukptKsn() throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                boolean _status = mRemote.transact(IPinpad.Stub.TRANSACTION_getDukptKsn, _data, _reply, 0);
                if (!_status && getDefaultImpl() != null) {
                    return getDefaultImpl().getDukptKsn();
                }
                _reply.readException();
                _result=_reply.createByteArray();
            } finally {
                _reply.recycle();
                 _data.recycle();
            }
            return _result;
        }
       }

      public static boolean setDefaultImpl(IPinpad impl) {
        // Installs the fallback only once. A second call, or a null argument, leaves the existing
        // fallback in place and returns false. The fallback is shared by every Proxy in the
        // process, because it is held in a static field.
        if (com.galvoro.smartpos.deviceservice.aidl.IPinpad.Stub.Proxy.sDefaultImpl == null && impl != null) {
            com.galvoro.smartpos.deviceservice.aidl.IPinpad.Stub.Proxy.sDefaultImpl = impl;
           return true;
        }
        return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded once.
         */
        public static IPinpad getDefaultImpl() {
            return com.galvoro.smartpos.deviceservice.aidl.IPinpad.Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * A do-nothing implementation. Each boolean method returns false, and each array or string
     * method returns null. An instance can be passed to setDefaultImpl as the fallback.
     */
    class Default implements com.galvoro.smartpos.deviceservice.aidl.IPinpad {
       /**
        * Returns null because no binder backs this object. It cannot be passed across processes.
        */
       public android.os.IBinder asBinder() {
        return null;
       }

       public boolean isKeyExist(int keyType, int keyIndex) throws android.os.RemoteException {
        // false here means no key was found, and it is not an error report.
        return false;
       } 

       public boolean loadTEK(int keyIndex, byte[] keyValue, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }
      
      public boolean loadTEKWithAlgorithmType(int keyIndex, byte[] keyValue, byte algorithmType, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadEncryptMainKey(int keyIndex, byte[] keyValue, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadEncryptMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadMainKey(int keyIndex, byte[] keyValue, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadDukptKey(int keyIndex, byte[] keyValue, byte[] ksn, byte[] checkMode) throws android.os.RemoteException {
        return false;
       }

      public boolean loadWorkKey(int masterKeyIndex,int keyIndex , int keyType, byte[] keyValue, byte[] checkMode) throws android.os.RemoteException {
        return false;
      }

      public boolean loadWorkKeyWithDecryptType(int masterKeyIndex,int keyIndex, int keyType, int algorithmType,byte[] keyValue, byte[] checkMode) throws android.os.RemoteException {
        return false;
      }

      public byte[] calcMAC(int keyIndex,byte[] dataBuffer) throws android.os.RemoteException {
         // null stands for no result, so callers that use this fallback must handle a null array.
         return null;
      }

      public byte[] calcMACWithCalType(int keyIndex,int calMethod,  byte[] dataBuffer,byte[] sessionKeyValue, int keyMode, boolean enableICPK) throws android.os.RemoteException {
         return null;
      }

      public byte[] encryptTrackData(int keyIndex,int trackType,byte[] dataBuffer) throws android.os.RemoteException {
         return null;
      }

      public byte[] encryptTrackDataWithAlgorithmType(int keyIndex,int trackType,int algorithmType, byte[] dataBuffer,boolean dukpt) throws android.os.RemoteException {
         return null;
      }

      /**
       * Ignores all arguments. The listener is never called, so a caller waiting on it gets no
       * events.
       */
      public void startPinInput(int pinLength, android.os.Bundle params, android.os.Bundle extras, PinInputListener pinInputEventListener) throws android.os.RemoteException {}

      public void submitPinInput() throws android.os.RemoteException {}

      public void stopPinInput() throws android.os.RemoteException {}

      public String getLastError() throws android.os.RemoteException {
       // Returns null, whereas a Proxy that reaches the service returns whatever the service sent.
       return null;
      }

      public byte[] colculateData(int keyIndex,int calMethod,byte[] dataBuffer, byte[] sessionKeyValue) throws android.os.RemoteException {
         return null;
      }

      public byte[] dukptEncryptData(int keyIndex,int keyType,int algorithmType,byte[] ksn,byte[] dataBuffer) throws android.os.RemoteException {
         return null;
      }

      public boolean savePlainKey(int keyType,int keyIndex,byte[] keyValue) throws android.os.RemoteException {
         return false;
      }

     public byte[] getDukptKsn() throws android.os.RemoteException {
         return null;
      }
   }




        /**
         * Check if a key specified by type and index is exist.
         * @param keyType        key type. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant}
         * @param keyIndex       key index. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant}
         */
        public boolean isKeyExist(int keyType, int keyIndex)throws RemoteException;

    /**
     * Load TEK uses DES algorithm..
     * @param keyIndex      key index.
     * @param keyValue      key value.
     * @param checkMode     check mode, can be set null.
     */
    public boolean loadTEK(int keyIndex, byte[] keyValue, byte[] checkMode)throws RemoteException;

    /**
     * Load TEK uses specified algorithm.
     * @param keyIndex      key index.
     * @param keyValue      key value.
     * @param algorithmType key type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or
     * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
     * @param checkMode     check mode, can be set null
     */
    public boolean loadTEKWithAlgorithmType(int keyIndex, byte[] keyValue,byte algorithmType,byte[] checkMode)throws RemoteException;

    /**
     * Load MAK, PIN uses DES algorithm, ENCRYPT(TDES).
     * @param keyIndex      key index.
     * @param keyValue      key value.
     * @param checkMode     check mode, can be null.
     */
    public boolean loadEncryptMainKey(int keyIndex, byte[] keyValue, byte[] checkMode)throws RemoteException;

    /**
     * Load MAK, PIN uses specified algorithm, ENCRYPT(TDES).
     * @param keyIndex      key index.
     * @param keyValue      key value.
     * @param algorithmType algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or
     * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
     * @param checkMode     check mode, can be null.
     */
    public boolean loadEncryptMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode)throws RemoteException;

    /**
     * Load MAK, PIN uses DES algorithm.
     * @param keyIndex      key index.
     * @param keyValue      key value.
     * @param checkMode     check mode, can be null.
     */
    public boolean loadMainKey(int keyIndex, byte[] keyValue, byte[] checkMode)throws RemoteException;

    /**
     * Load MAK, PIN uses specified algorithm.
     * @param keyIndex          key index.
     * @param keyValue          key value.
     * @param algorithmType     algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or
     * 							{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
     * @param checkMode         check mode, can be null.
     */
    public boolean loadMainKeyWithAlgorithmType(int keyIndex, byte[] keyValue, int algorithmType, byte[] checkMode)throws RemoteException;

    /**
     * Load DUKPT key
     * @param keyIndex          key index.
     * @param keyValue          key value.
     * @param ksn               initial ksn. Refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#MAXNUMOFKSN}
     * @param checkMode         check mode, can be null.
     */
    public boolean loadDukptKey(int keyIndex, byte[] keyValue, byte[] ksn, byte[] checkMode)throws RemoteException;

    /**
     * Load PIN encrypt key, uses DES algorithm..
     * @param masterKeyIndex    main key index.
     * @param keyIndex      	key index.
     * @param keyType       	PIN: {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_PIN} <p>Other specified type please use
     * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_MAC_MAC} or
     * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_MAC_UNIONPAY} or
     * 												{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#WORKKEY_TYPE_ENCRYPT_DATA} </p>
     * @param keyValue      	key value.
     * @param checkMode     	check mode, can be null.
     */
    public boolean loadWorkKey(int masterKeyIndex,int keyIndex , int keyType, byte[] keyValue, byte[] checkMode)throws RemoteException;

    /**
     * Load PIN encrypt key, uses DES algorithm.
     * @param masterKeyIndex    main key index.
     * @param keyIndex          key index.
     * @param keyType           key type.
     * @param algorithmType     algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or
     * 							{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
     * @param keyValue          key value.
     * @param checkMode         check mode, can be null.
     */
    public boolean loadWorkKeyWithDecryptType(int masterKeyIndex,int keyIndex, int keyType, int algorithmType,byte[] keyValue, byte[] checkMode)throws RemoteException;

    /**
     * Calculate MAC use DES algorithm.
     * <p>Note:n*8 bytes</p>
     * @param keyIndex  	key index.
     * @param dataBuffer    data to be calculated.
     * @return The byte array of calculated data.
     */
    public byte[] calcMAC(int keyIndex, byte[] dataBuffer)throws RemoteException;

    /**
     * Calculate, throw of no padding of the dataBuffer length is 0.
     * <p>Note:n*8 bytes.</p>
     * @param keyIndex  	key index.
     * @param calMethod 	MAC_ANSI99/MAC_99/MAC_9606_NODIV/MAC_3DESX9.19/MAC_3DESX9.19_ISO9797/...
     * @param dataBuffer    data buffer.
     * @param sessionKeyValue   session key value.
     * @param keyMode       If uses gmac, then uses keyMode, else it's always 0.
     * @param enableICPK    Whether to use an IC card key.
     * @return The byte array of calculated data.
     */
    public byte[] calcMACWithCalType(int keyIndex,int calMethod,  byte[] dataBuffer,byte[] sessionKeyValue, int keyMode, boolean enableICPK) throws RemoteException;

    /**
     * Encrypted track, use DUKPT key.
     * @param keyIndex  	key index.
     * @param trackType 	1-track1, 2-track2, 3-track3.
     * @param dataBuffer    track data.
     * @return The encrypted track data.
     */
    public byte[] encryptTrackData(int keyIndex,int trackType, byte[] dataBuffer)throws RemoteException;

    /**
     * Encrypted track.
     * @param keyIndex  	key index.
     * @param trackType 	1-track1, 2-track2, 3-track3.
     * @param algorithmType algorithm type. Currently only support <p>{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_AES} or
     * 						{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#KEY_TYPE_TRIPLEDES}</p>
     * @param dataBuffer    track data.
     * @param dukpt       	true - Use DUKPT key, false - Use TEK key.
     * @return The encrypted track data.
     */
    public byte[] encryptTrackDataWithAlgorithmType(int keyIndex,int trackType,int algorithmType, byte[] dataBuffer,boolean dukpt)throws RemoteException;

    /**
     * Start to input PIN.
     * @param pinLength         	The input PIN length constraint, when PinInputType = VERIFY_ONLY_ONLINE_PT/VERIFY_ONLY_PLAINTEXT_ONLINE_PT
     * 								or VERIFY_ONLY_OFFLINE_PT_TRIPLEDES/VERIFY_ONLY_PLAINTEXT_OFFLINE_PT_TRIPLEDES/VERIFY_ONLY_OFFLINE_PT_RSA/VERIFY_ONLY_PLAINTEXT_OFFLINE_PT_RSA,
     * 								this parameter can be set: <p>{Max PIN length, Min PIN length, null}</p>
     * @param params		   	Pinpad configuration:
     * <p>
     * password				4/6 digits password<p>
     * oneDigitMode			true - 1 digit mode, false - single digit mode<p>
     * keepCardReader		Wether to discard the search card method <p>
     * oneOfCheckAccountFlag Please refer to {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#PIN_EVENT_AllOW_CHECK_ACCOUNT}
     *
     * PIN_CHECK_MODE_SHOW_PWD					true - Show password while inputting the PIN, otherwise need pressing server key to show<p>
     * PIN_CHECKMODE_CHECK_RANDOM_KEYBOARD		true - Use random keyboard, false - Fixed keyboard<p>
     * PIN_CHECK_MODE_NOFORCE_CANCEL_TIMEOUT	true - The force release of the pin pad occupancy timeout is not recovered<p>
     * PIN_CHECK_MODE_ANDROID_ONLINE_PAD_ACTION	true - The value of the native Android is in echo input mode: the number of password digits,
     * 											the password display information,
     * 											the status of the decimal scan
     * 											<p>NOTE: This value is invalid for non native Android</p>
     * <p>
     * inputLimit			Full PIN allowed flag: when set to true, low or zero PIN are not allowed<p>
     * peyChartConfig		Default 2DES debit and credit calculation mode, for the time being only provide parameters, functional design position remains#<p>
     * body					Input PIN prompt text<p>
     * label				Sound amount<p>
     * PIN_EVENT_AllOW_CHECK_ACCOUNT			Query balance mode is allowed. Note that the balance query is a strenuous activity and may or may not be allowed by the user
     * Bundle
     * <p>
     * pinInputEventListener Pin input listener function.
     *
     * */
    public void startPinInput(int pinLength, android.os.Bundle params, android.os.Bundle extras, PinInputListener pinInputEventListener) throws RemoteException;

    /**
     * Takes no arguments. The service acts on its current PIN input session.
     */
    public void submitPinInput() throws RemoteException;

    /** Stop inputting PIN.*/
    public void stopPinInput()throws RemoteException;

    /** Get last error.
     * <p>The error descriptions are as follows:</p>
     *
     * <li><p>TimeOut| 0x80,0x00,0x00,0x1E,0x01: Operate timeout.</p>
     * <li><p>Failed to injectKeyForWholeDV.| 0x80,0x00,0x00,0xDF,0x01: Failed to Inject Key For Whole Device.</p>
     * <li><p>Failed to generate Key For Whole Device.| 0x80,0x00,0x00,0xE0,0x01: Failed to generate Key For Whole Device.</p>
     * <li><p>Failed to verify sign.| 0x80,0x00,0x00,0xE1,0x01: Failed to verify sign. May caused by incorrect signature.</p>
     * <li><p>Checksum of Hybrid key mode is invalid.| 0x80,0x00,0x00,0xE2,0x01: Checksum of Hybrid key mode is invalid.</p>
     * <li><p>Checksum of Hybrid key mode mismatch.| 0x80,0x00,0x00,0xE3,0x01: Checksum of Hybrid key mode mismatch.</p>
     * <li><p>Invalid optKeyIndex.| 0x80,0x00,0x00,0xE4,0x01: Invalid optKeyIndex.</p>
     * <li><p>Invalid keyIndex.| 0x80,0x00,0x00,0xE5,0x01: Invalid KeyIndex.</p>
     * <li><p>Invalid tag.| 0x80,0x00,0x00,0xE6,0x01: Invalid Tag.</p>
     * <li><p>Invalid keysrc.| 0x80,0x00,0x00,0xE7,0x01: Invalid KeySrc.</p>
     * <li><p>Invalid keysrcLen.| 0x80,0x00,0x00,0xE8,0x01: Invalid KeySrcLen.</p>
     * <li><p>Invalid tdk or tpk.| 0x80,0x00,0x00,0xE9,0x01: Invalid Tdk or Tpk.</p>
     * <li><p>Key does not exist.| 0x80,0x00,0x00,0xEA,0x01: Key does not exist.</p>
     * <li><p>InjectModeError.| 0x80,0x00,0x00,0xEB,0x01: Calling error interface for key injection.</p>
     * <li><p>NotIniitalizeRamKeyError.| 0x80,0x00,0x00,0xEC,0x01: Not Iniitalize Ram Key.</p>
     * <li><p>ReplayTimesLarger.| 0x80,0x00,0x00,0xED,0x01: ReplayTimes is larger.</p>
     * <li><p>Invalid enckeylen or enckey.| 0x80,0x00,0x00,0xEE,0x01: Invalid Enckey or enckeylen</p>
     * <li><p>pll devider is invalid.| 0x80,0x00,0x00,0xEF,0x01: Invalid pll devider</p>
     * <li><p>Invalid data length.| 0x80,0x00,0x00,0x01,0x01: Invalid data length.</p>
     * <li><p>Invalid data:| 0x80,0x00,0x00,0x02,0x01: Invalid data.</p>
     * <li><p>Data error.| 0x80,0x00,0x00,0x03,0x01: Data error.</p>
     * <li><p>Error with permission.| 0x80,0x00,0x00,0x04,0x01: Error occured with permission.</p>
     * <li><p>Permission denied.| 0x80,0x00,0x00,0x05,0x01: PermissionDenied.</p>
     * <li><p>Operation failed.| 0x80,0x00,0x00,0x06,0x01: Hardware operation failed.</p>
     * <li><p>Interface not be initialized.| 0x80,0x00,0x00,0x07,0x01: Hardware interface not be initialized.</p>
     * <li><p>Invalid handle.| 0x80,0x00,0x00,0x08,0x01: Invalid handle.</p>
     * <li><p>Invalid device.| 0x80,0x00,0x00,0x09,0x01: Invalid device.</p>
     * <li><p>ad device error.| 0x80,0x00,0x00,0x0D,0x01: Invalid ad device.</p>
     * <li><p>Service is working| 0x80,0x00,0x00,0x0E,0x01: Service is working.</p>
     * <li><p>Invalid packets.| 0x80,0x00,0x00,0x10,0x01: Invalid packets.</p>
     * <li><p>FALSE| 0x80,0x00,0x00,0x20,0x01: Operate FALSE.</p>
     * <li><p>TRUE| 0x80,0x00,0x00,0x21,0x01: Operate TRUE.</p>
     * <li><p>Invalid function.| 0x80,0x00,0x00,0xFFE2,0x01: Invalid function.</p>
     * <li><p>Parameter is NULL.| 0x80,0x00,0x00,0xFFE3,0x01: Input parameter is NULL.</p>
     * <li><p>Parameter is invalid.| 0x80,0x00,0x00,0xFFE4,0x01: Input parameter is invalid.</p>
     * <li><p>Ring buffer is empty.| 0x80,0x00,0x00,0xFFE5,0x01: There is no data in ring buffer.</p>
     * <li><p>Ring buffer is full.| 0x80,0x00,0x00,0xFFE6,0x01: There is no space in ring buffer.</p>
     * <li><p>Memory malloc fail.| 0x80,0x00,0x00,0xFFE7,0x01: Malloc memory failed.</p>
     * <li><p>Package is too big.| 0x80,0x00,0x00,0xF0,0x03: The length of data is too long. </p>
     * <li><p>deviceservice creation failed.| 0x80,0x00,0x00,0xF001,0x01: Device created failed.</p>
     * <li><p>deviceservice is not enabled for creation.| 0x80,0x00,0x00,0xF002,0x01: The device is not open.</p>
     * <li><p>PERMISSION_DENIED| 0x80,0x00,0x00,0xFFE8,0x05: The device permission denied.</p>
     *
     * @return              Error message.
     */
    public String getLastError()throws RemoteException;


    /**
     * @param keyIndex  	key index.
     * @param calMethod 	MAC_ANSI99/MAC_99/MAC_9606_NODIV/MAC_3DESX9.19/MAC_3DESX9.19_ISO9797/...
     * @param dataBuffer    data to be calculated.
     * @param sessionKeyValue   session key value.
     * */
    public byte[] colculateData(int keyIndex,int calMethod,byte[] dataBuffer, byte[] sessionKeyValue) throws RemoteException;


    /**
     * Encrypted data, use DUKPT key.
     * @param keyIndex  	key index.
     * @param keyType 		currently only support Constant.KEY_TYPE_AES or Constant.KEY_TYPE_TRIPLEDES
     * @param algorithmType TRIPLEDES-{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_ECB}, {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_CBC},
     * 									{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_CTR}
     * 					AES-	{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_AES_CBC}, {@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_AES_CBC},
     * 							{@link com.galvoro.smartpos.deviceservice.constdefine.Constant#ALG_MODE_AES_CTR}
     * @param ksn           ksn.
     * @param dataBuffer    data to be encrypted.
     * @return The encrypted data.
     */
    public byte[] dukptEncryptData(int keyIndex,int keyType,int algorithmType, byte[] ksn,byte[] dataBuffer) throws RemoteException;

    /**
     * Save plain key.
     * @param keyType 	key type.
     * @param keyIndex  key index.
     * @param keyValue  key value.
     * @return true means write key success.
     * */
    public boolean savePlainKey(int keyType,int keyIndex ,byte[] keyValue) throws RemoteException;

    /**
     * Takes no key index, so the service decides which ksn to return.
     */
    public byte[] getDukptKsn() throws RemoteException;

  }
