package com.brilavik.sdk.thermalprinter.data;

/**
 * Builds the fixed 13-byte request header sent over TCP; only the command byte and the trailing
 * response-length field change per instance.
 */
public class TcpRequestPacket {
    //Packet send size
    private static final int PACKET_SIZE = 13;


    private static final int REQUEST_COMMAND_SIZE = 1;

    //Command
    public static final byte COMMAND_PRINTER_STATUS = 0x00;
    public static final byte COMMAND_PRINTER_RESET = 0x40;
    public static final byte COMMAND_RECEIVE_BUFFER_DATA = (byte) 0x80;
    public static final byte COMMAND_BASE_INFO = (byte) 0x88;

    //Response value size
    private static final byte[] LENGTH_PRINTER_STATUS = new byte[]{0x08, 0x00};	//Printer status Response value size
    private static final byte[] LENGTH_PRINTER_RESET = new byte[]{0x08, 0x00};	//Printer reset Response value size
    private static final byte[] LENGTH_RECEIVE_BUFFER_DATA = new byte[]{0x00, 0x00};	//Receive buffer data acquisition Response value size
    private static final byte[] LENGTH_BASE_INFO = new byte[]{(byte) 0x80, 0x00};	//Base information acquisition Response value size

    //Fixed value structure
    private byte[] mIdentificationCode = new byte[]{0x53, 0x49, 0x49};	//Identification code - "SII".
    private byte[] mReserve1 = new byte[]{0x00, 0x00};	//Reserved - 2 byte - "x2".
    private byte[] mFixed = new byte[]{(byte) 0xC0};	//Fixed - 1 byte - "x1". - Fixed value
    private byte[] mReserve2 = new byte[]{0x00, 0x00};	//Reserved - 2 byte - "x2".
    private byte[] mReserve3 = new byte[]{0x00, 0x00};	//Reserved - 2 byte - "x2".

    //Request command structure
    private byte[] mRequestCommand = new byte[REQUEST_COMMAND_SIZE];	//Request command - 1 byte - "x1".
    private byte[] mResponseDataLength;	//Response data length

    /**
     * An unknown command still yields a 13-byte packet; its response-length field is left as two
     * zero bytes.
     */
    public TcpRequestPacket(byte command) {
        mRequestCommand[0] = command;

        if (command == TcpRequestPacket.COMMAND_PRINTER_STATUS) {
            mResponseDataLength = LENGTH_PRINTER_STATUS;
        } else if (command == TcpRequestPacket.COMMAND_PRINTER_RESET) {
            mResponseDataLength = LENGTH_PRINTER_RESET;
        } else if (command == TcpRequestPacket.COMMAND_RECEIVE_BUFFER_DATA) {
            mResponseDataLength = LENGTH_RECEIVE_BUFFER_DATA;
        } else if (command == TcpRequestPacket.COMMAND_BASE_INFO) {
            mResponseDataLength = LENGTH_BASE_INFO;
        } else {
            // An empty array copies nothing, so the last two buffer bytes keep their zero default.
            mResponseDataLength = new byte[0];
        }
    }

    //Get packet data
    public byte[] getPacketData() {
        // Field order here is the wire layout; moving a copy shifts every later field.
        int offset = 0;
        byte[] buffer = new byte[PACKET_SIZE];

        System.arraycopy(mIdentificationCode, 0, buffer, offset, mIdentificationCode.length);
        offset += mIdentificationCode.length;
        System.arraycopy(mReserve1, 0, buffer, offset, mReserve1.length);
        offset += mReserve1.length;
        System.arraycopy(mFixed, 0, buffer, offset, mFixed.length);
        offset += mFixed.length;
        System.arraycopy(mRequestCommand, 0, buffer, offset, mRequestCommand.length);
        offset += mRequestCommand.length;
        System.arraycopy(mReserve2, 0, buffer, offset, mReserve2.length);
        offset += mReserve2.length;
        System.arraycopy(mReserve3, 0, buffer, offset, mReserve3.length);
        offset += mReserve3.length;
        System.arraycopy(mResponseDataLength, 0, buffer, offset, mResponseDataLength.length);
        offset += mResponseDataLength.length;

        return buffer;
    }
}
