/*
 * Drives a connected printer or customer display. Each public operation checks the connection,
 * validates its arguments, asks the subclass hooks for command bytes and passes them to sendData,
 * which writes to the port or, between TRANSACTION_START and TRANSACTION_PRINT, appends to a held
 * buffer. The private command helper refuses a missing command while optional drops it, so the
 * required and optional parts of a job are joined in a fixed order. Display operations wrap a
 * three-letter command in a frame and go through sendDisplay, which also records frames for an
 * open macro or template. connect or openConnection must come first; before that, operations that
 * call checkConnected fail with code -12.
 */
package com.brilavik.sdk.thermalprinter.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.sdk.thermalprinter.CallbackFunctionListener;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.BuzzerPattern;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DataMatrixModule;
import com.brilavik.sdk.thermalprinter.printerenum.Dithering;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.MacroRegistrationFunction;
import com.brilavik.sdk.thermalprinter.printerenum.MaxiCodeMode;
import com.brilavik.sdk.thermalprinter.printerenum.MemoryArea;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.OutputPendingData;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrDataMode;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.printerenum.QrQuietZone;
import com.brilavik.sdk.thermalprinter.printerenum.RegisteredFont;
import com.brilavik.sdk.thermalprinter.printerenum.TransactionFunction;
import com.brilavik.sdk.thermalprinter.util.DitheringTool;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every printer and display model. It holds the connection, the model data the model
 * classes set, and the operations that both command dialects share: each operation asks the
 * subclass for its bytes through getPrinterCommand and the other hooks, and an empty command
 * means the model cannot do it.
 *
 * getPrinterCommand types used here, beside the ones EscPPrinter lists: 13, 14 and 15 register,
 * print and delete a logo by key code, 16 clear the printer buffers, 20 cut, 21 open drawer,
 * 22 buzzer, 23 external buzzer, 300 justification, 603 PDF417 print, 604 PDF417 rows, 605
 * PDF417 options, 702 QR code print, 901 DataMatrix print, 1001 MaxiCode print, 1100 GS1
 * DataBar stacked symbol and 1101 its print, 800 and 801 register and delete a style sheet.
 *
 * Display commands (DSP_A01) go in the frame of its ID request: 1F 4C 44 31, the length of the
 * rest as four little-endian bytes, three ASCII letters naming the command, then its
 * parameters. A display answers 10h, ASCII text, 00h; lists are decimal numbers separated by
 * commas.
 */
public abstract class PrinterBase {

    /**
     * Message of code -1, used both when the model has no command for a type and when a capability
     * flag is off.
     */
    private static final String PORT_CANNOT_USE = "The port which cannot be used was specified.";
    /**
     * Format with one %s for the rejected parameter's name; for example "height" gives "Parameter
     * is invalid.:height is invalid.".
     */
    private static final String INVALID_PARAM = "Parameter is invalid.:%s is invalid.";
    /**
     * 1024 × 1024 = 1,048,576 bytes; checkFiles accepts a file of exactly this size and rejects
     * one that is a byte longer.
     */
    private static final int FILE_SIZE_MAX = 1024 * 1024;

    /**
     * Set by openConnection before the port connects and null until then, which isConnect,
     * disconnect, read and the listener setters test for.
     */
    protected ManagerBase mPortManager;
    /**
     * Passed to every port send and, unless a caller gives its own, to each response wait; the
     * setters only affect later calls.
     */
    protected int mSendTimeout;
    protected int mReceiveTimeout;
    protected int mSocketKeepingTime;
    protected int mInternationalCharacter;
    protected int mCodePage;
    protected byte[] mReceiveData;
    protected int mReceiveOffset;

    /* Model data; every model constructor sets these after calling super. */
    protected int PRINTER_ID;
    protected int REAL_TIME_COMMAND_SETTING_WAY;
    protected int PAPER_WIDTH_VARIABILITY;
    /**
     * Upper bound, in encoded bytes, for QR data in checkModelIndependentParamPrintQRcode; it
     * stays 708 unless a model constructor sets another value.
     */
    protected int MAX_QRCODE_SIZE = 708;
    /**
     * Mask handed with the status value to isStatusError before a held transaction is sent.
     */
    protected int STATUS_ERROR_MASK;
    protected int BARCODE_PARAMETER_TYPE;
    protected int QRCODE_PARAMETER_TYPE;
    protected int PDF417_PARAMETER_TYPE;
    protected int DATAMATRIX_PARAMETER_TYPE;
    protected int GS1_STACKED_PARAMETER_TYPE;
    protected int GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE;
    protected int GS1_EXPANDED_STACKED_PARAMETER_TYPE;
    /**
     * These flags are checked before any command is built, so a missing feature fails with -1
     * without asking getPrinterCommand.
     */
    protected boolean DRAWER_OPEN_CAPABILITY;
    protected boolean BUZZER_CAPABILITY;
    protected boolean EXTERNAL_BUZZER_CAPABILITY;
    protected boolean REGISTER_STYLE_SHEET_CAPABILITY;
    protected boolean UNREGISTER_STYLE_SHEET_CAPABILITY;
    /**
     * Lets checkFiles accept an HTML file besides BMP, JPEG and PNG images when anyFile is false.
     */
    protected boolean HTML_FILE_CAPABILITY;
    protected boolean RLE_CAPABILITY;
    protected boolean PRINT_CAPABILITY;
    protected boolean DISPLAY_CAPABILITY;
    protected boolean BATTERY_EQUIPPED;

    /** Output held back between TRANSACTION_START and TRANSACTION_PRINT; null outside one. */
    private ByteArrayOutputStream mTransactionData;
    /** Display commands recorded since MACRO_REGISTRATION_START; null outside macro mode. */
    private ByteArrayOutputStream mMacroData;
    /**
     * Local copies of registered macros keyed by macro ID, filled by REGIST and removed by CLEAR;
     * getMacroData reads them.
     */
    private final Map<Integer, byte[]> mMacros = new HashMap<Integer, byte[]>();
    /** Display commands sent since the last selectTemplate; null before the first. */
    private ByteArrayOutputStream mTemplateData;

    /**
     * Stores the settings only; no port is opened and nothing is sent until connect.
     */
    public PrinterBase(int sendTimeout, int receiveTimeout, int socketKeepingTime,
                       int internationalCharacter, int codePage) {
        mSendTimeout = sendTimeout;
        mReceiveTimeout = receiveTimeout;
        mSocketKeepingTime = socketKeepingTime;
        mInternationalCharacter = internationalCharacter;
        mCodePage = codePage;
    }

    // region hooks of the command dialects

    public abstract void initializePrinter(int initializeMode, int timeout) throws PrinterException;

    /**
     * Returns the bytes for a command type; an empty or null result means the model has none,
     * which command() turns into an error and optional() into nothing.
     */
    public abstract byte[] getPrinterCommand(int commandType, int parameter1, int parameter2,
                                             int parameter3, int parameter4);

    public abstract byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline,
            CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment,
            OutputPendingData lineBreak) throws PrinterException;

    protected abstract byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize) throws PrinterException;

    protected abstract byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize, NwRatio nwRatio)
            throws PrinterException;

    /**
     * Decodes a raw answer into data; commandType is the same request number that built the
     * command, which is 1, 2, 3, 7 or 8 in this class.
     */
    protected abstract void analyzeReceiveData(int[] data, byte[] receiveData, int commandType)
            throws PrinterException;

    /**
     * imgType is 200 for printed images and 10 for logos, whether the logo is registered by number
     * or by key code.
     */
    protected abstract boolean checkImageFileSize(int imgType, int width, int height);

    protected abstract boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale scale);

    protected abstract void checkParamPrintBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize,
            int height, NwRatio nwRatio) throws PrinterException;

    protected abstract void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleSize,
            int height) throws PrinterException;

    protected abstract void checkParamPrintQRcode(int dataLength, ErrorCorrection errorCorrection,
            ModuleSize moduleSize, QrModel qrModel) throws PrinterException;

    protected abstract void checkParamPrintDataMatrix(int dataLength, DataMatrixModule module,
            ModuleSize moduleSize) throws PrinterException;

    protected abstract void checkParamPrintPDF417(int dataLength, ErrorCorrection errorCorrection, int columns,
            int rows, ModuleSize moduleSize, int moduleHeight, Pdf417Symbol symbol) throws PrinterException;

    /**
     * Fills the caller's buffer from the 254 values that getFunctionSetting decoded.
     */
    protected abstract void setFunctionSettingValue(byte[] buffer, int[] data) throws PrinterException;

    protected abstract boolean checkFile(String filePath) throws PrinterException;

    protected abstract byte getPrinterId() throws PrinterException;

    protected abstract int getUserDefinedCharacterID() throws PrinterException;

    protected abstract int getOptionFontID() throws PrinterException;

    public abstract boolean checkLogoId(int logoId);

    protected abstract boolean isStatusError(int status, int mask);

    // endregion

    // region connection

    /**
     * Opens the port and prepares the printer. The port is given the model (USB uses it as the
     * product ID) and whether the model speaks ESC/POS.
     */
    public void connect(int printerModel, ManagerBase portManager, String portName) throws PrinterException {
        // Initialization needs an open port, so opening must come first.
        openConnection(printerModel, portManager, portName);
        initializeAfterOpen();
    }

    /**
     * Bluetooth connection; with isPairingCheck only an already paired printer is accepted.
     */
    public void connect(int printerModel, ManagerBase portManager, String portName, boolean isPairingCheck)
            throws PrinterException {
        // Same order as the other connect; here the port manager is not given the model, only the
        // dialect flag and the pairing check.
        openConnection(printerModel, portManager, portName, isPairingCheck);
        initializeAfterOpen();
    }

    /** Opens the port only; nothing is sent to the printer. */
    public void openConnection(int printerModel, ManagerBase portManager, String portName) throws PrinterException {
        mPortManager = portManager;
        // The third argument is true for every model that is not an EscPPrinter or one of its
        // subclasses.
        portManager.connect(portName, printerModel, !(this instanceof EscPPrinter));
    }

    public void openConnection(int printerModel, ManagerBase portManager, String portName, boolean isPairingCheck)
            throws PrinterException {
        // The field is assigned before connecting, so after a failed connect the manager is still
        // held and disconnect can close it.
        mPortManager = portManager;
        portManager.connect(portName, !(this instanceof EscPPrinter), isPairingCheck);
    }

    /**
     * Initializes in mode 0 with the receive timeout; on failure the port is closed with true and
     * the initialization exception is rethrown.
     */
    private void initializeAfterOpen() throws PrinterException {
        try {
            initializePrinter(0, mReceiveTimeout);
        } catch (PrinterException e) {
            // A printer that cannot be prepared is not left half open.
            mPortManager.close(true);
            throw e;
        }
    }

    /**
     * Does nothing before the first openConnection; otherwise the manager is closed with false,
     * whereas a failed initialization closes it with true.
     */
    public void disconnect() throws PrinterException {
        if (mPortManager != null) {
            mPortManager.close(false);
        }
    }

    /**
     * True only with a manager whose state is STATE_CONNECTED; checkConnected turns false into
     * code -12.
     */
    public boolean isConnect() {
        return mPortManager != null && mPortManager.getConnectState() == ManagerBase.STATE_CONNECTED;
    }

    public boolean isPrintCapability() {
        return PRINT_CAPABILITY;
    }

    public boolean isDisplayCapability() {
        return DISPLAY_CAPABILITY;
    }

    /**
     * Without a manager the listener is dropped silently and is not applied to a later connection.
     */
    public void setCallbackFunctionListener(CallbackFunctionListener listener) throws PrinterException {
        if (mPortManager != null) {
            mPortManager.setCallbackFunctionListener(listener);
        }
    }

    /**
     * Without a manager the flag is dropped silently, as with the listener.
     */
    public void setNoReconnection(boolean noReconnection) {
        if (mPortManager != null) {
            mPortManager.setNoReconnection(noReconnection);
        }
    }

    public void setSendTimeout(int sendTimeout) {
        mSendTimeout = sendTimeout;
    }

    public void setReceiveTimeout(int receiveTimeout) {
        mReceiveTimeout = receiveTimeout;
    }

    public void setSocketKeepingTime(int socketKeepingTime) {
        mSocketKeepingTime = socketKeepingTime;
    }

    /** The value is sent at once when connected; the model may keep its previous one. */
    public int setInternationalCharacter(int internationalCharacter) {
        // The field is updated before the send and kept even if the send fails; the return value
        // is always the argument, not a value read back.
        mInternationalCharacter = internationalCharacter;
        sendSetting(100);
        return mInternationalCharacter;
    }

    public int setCodePage(int codePage) {
        mCodePage = codePage;
        sendSetting(101);
        return mCodePage;
    }

    /**
     * Only sends when connected, otherwise the value waits in the field; the send goes through
     * sendData, so during a transaction it is held with the print data.
     */
    private void sendSetting(int commandType) {
        try {
            if (isConnect()) {
                sendData(getPrinterCommand(commandType, 0, 0, 0, 0));
            }
        } catch (PrinterException e) {
            // The value is kept and sent again by the next initialization.
        }
    }

    /**
     * Returns null when no port was ever opened.
     */
    public byte[] read(boolean isSyncRead) {
        return mPortManager == null ? null : mPortManager.read(isSyncRead);
    }

    /**
     * Waits for an answer framed by startByte and endByte with the current timeouts; display
     * requests use 10h and 00h.
     */
    public byte[] writeAndWaitResponse(byte[] command, byte startByte, byte endByte) throws PrinterException {
        return writeAndWaitResponse(command, startByte, endByte, mSendTimeout, mReceiveTimeout);
    }

    protected byte[] writeAndWaitResponse(byte[] command, byte startByte, byte endByte, int sendTimeout,
                                          int receiveTimeout) throws PrinterException {
        checkConnected();
        // Channel 1 is used for every send and wait in this class.
        return mPortManager.writeAndWaitResponse(1, command, startByte, endByte, sendTimeout, receiveTimeout);
    }

    protected byte[] writeAndWaitResponse(byte[] command, byte mask, byte pattern, int length, int sendTimeout,
                                          int receiveTimeout) throws PrinterException {
        checkConnected();
        return mPortManager.writeAndWaitResponse(1, command, mask, pattern, length, sendTimeout, receiveTimeout);
    }

    /** Drops what was not printed yet: the open transaction, unread input and the printer buffers. */
    public void abort() throws PrinterException {
        // The held transaction is dropped first; the clear command then goes out through the
        // port's send rather than sendData, so it is written at once.
        checkConnected();
        mTransactionData = null;
        // Discards received data that no caller has read yet.
        mPortManager.deleteReceiveData(0);
        byte[] clear = getPrinterCommand(16, 0, 0, 0, 0);
        if (clear.length > 0) {
            mPortManager.send(1, clear, mSendTimeout);
        }
    }

    /**
     * With isCancel false an open transaction keeps its held data, and a later TRANSACTION_PRINT
     * still sends it.
     */
    public void resetPrinter(boolean isCancel) throws PrinterException {
        checkConnected();
        if (isCancel) {
            mTransactionData = null;
        }
        mPortManager.reset(mSendTimeout);
    }

    /**
     * Raw bytes with no encoding, held by an open transaction like any other print data.
     */
    public void sendBinary(byte[] data) throws PrinterException {
        sendData(data);
    }

    protected void checkConnected() throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
    }

    /** Sends print data, or keeps it while a transaction is open. */
    protected void sendData(byte[] data) throws PrinterException {
        checkConnected();
        // A ByteArrayOutputStream grows as needed, so any amount of output can be held; nothing
        // reaches the printer until TRANSACTION_PRINT.
        if (mTransactionData != null) {
            mTransactionData.write(data, 0, data.length);
        } else {
            mPortManager.send(1, data, mSendTimeout);
        }
    }

    /** getPrinterCommand, refusing what the model has no command for. */
    private byte[] command(int commandType, int parameter1, int parameter2, int parameter3, int parameter4)
            throws PrinterException {
        byte[] command = getPrinterCommand(commandType, parameter1, parameter2, parameter3, parameter4);
        // Both null and zero length count as missing and fail with code -1 and PORT_CANNOT_USE.
        if (command == null || command.length == 0) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        return command;
    }

    /** getPrinterCommand for optional parts: missing ones are left out. */
    private byte[] optional(int commandType, int parameter1) {
        // Only parameter1 is passed and the other three are 0; null becomes an empty array, so
        // joining it adds nothing.
        byte[] command = getPrinterCommand(commandType, parameter1, 0, 0, 0);
        return command == null ? new byte[0] : command;
    }

    /**
     * Always returns a new array, never one of its arguments, so later changes to the result do
     * not reach the inputs; two nulls give an empty array, and {1,2} with {3} gives {1,2,3}.
     */
    protected byte[] joinByteArrays(byte[] first, byte[] second) {
        if (first == null) {
            return second == null ? new byte[0] : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    // endregion

    // region text

    public void sendText(String text) throws PrinterException {
        // Plain text is printed with whatever decoration was sent last.
        checkConnected();
        sendData(encode(text));
    }

    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont font,
                           CharacterScale scale) throws PrinterException {
        sendTextEx(text, bold, underline, CharacterReverse.REVERSE_CANCEL, font, scale,
                PrintAlignment.ALIGNMENT_LEFT, OutputPendingData.PENDING_DATA_OUTPUT_TOGETHER);
    }

    /**
     * The decoration stays in force for later text. PENDING_DATA_OUTPUT_FIRST sends it on its
     * own before the text; PENDING_DATA_OUTPUT_TOGETHER sends both in one write.
     */
    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse,
                           CharacterFont font, CharacterScale scale, PrintAlignment alignment,
                           OutputPendingData dataType) throws PrinterException {
        checkConnected();
        // A false answer from the model's underline and scale check fails with -9999 before
        // anything is built or sent.
        if (!checkParamSendTextEx(underline, scale)) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        byte[] decoration = getPrinterCommandTextDecoration(bold, underline, reverse, font, scale, alignment,
                dataType);
        // Inside a transaction both branches put the same bytes in the same order into the held
        // buffer; outside one, this branch makes two port writes.
        if (dataType == OutputPendingData.PENDING_DATA_OUTPUT_FIRST) {
            sendData(decoration);
            sendData(encode(text));
        } else {
            sendData(joinByteArrays(decoration, encode(text)));
        }
    }

    /** Text in the code page the printer was set to. */
    protected byte[] encode(String text) throws PrinterException {
        // Encodes with mCodePage as it is now; setCodePage changes this encoding even when its
        // send to the printer failed.
        try {
            return text.getBytes(charsetName(mCodePage));
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }
    }

    /**
     * Maps the code page setting to a Java charset name; unlisted numbers, 0 included, fall back
     * to Cp437, so 16 gives Cp1252 and 99 gives Cp437.
     */
    private static String charsetName(int codePage) {
        switch (codePage) {
            case 1: return "SJIS";
            case 2: return "Cp850";
            case 3: return "Cp860";
            case 4: return "Cp863";
            case 5: return "Cp865";
            case 13: return "Cp857";
            case 14: return "Cp737";
            case 16: return "Cp1252";
            case 17: return "Cp866";
            case 18: return "Cp852";
            case 19: return "Cp858";
            case 34: return "Cp855";
            case 37: return "Cp864";
            case 45: return "Cp1250";
            case 46: return "Cp1251";
            case 47: return "Cp1253";
            case 48: return "Cp1254";
            default: return "Cp437";
        }
    }

    // endregion

    // region barcodes and 2D codes

    public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
                             HriPosition position, CharacterFont hriFont, PrintAlignment alignment)
            throws PrinterException {
        // Wide-to-narrow ratio 3 is used when no ratio is given.
        printBarcode(symbol, data, moduleSize, height, position, hriFont, alignment, NwRatio.WIDE_WIDTH_3);
    }

    public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
                             HriPosition position, CharacterFont hriFont, PrintAlignment alignment,
                             NwRatio nwRatio) throws PrinterException {
        checkConnected();
        // The model checks the string arguments before anything is encoded or sent.
        checkParamPrintBarcode(symbol, data, moduleSize, height, nwRatio);
        printBarcodeProcess(symbol, data, moduleSize, height, position, hriFont, alignment, nwRatio);
    }

    public void printBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleSize, int height,
                             HriPosition position, CharacterFont hriFont, PrintAlignment alignment)
            throws PrinterException {
        checkConnected();
        checkParamPrintBarcode(symbol, data, moduleSize, height);
        // The byte[] form sends the data as it is, with no encoding, and the module size command
        // is built without a ratio.
        printBarcodeBytes(symbol, data, getPrinterCommandBarcodeModuleSize(moduleSize), height, position,
                hriFont, alignment);
    }

    protected void printBarcodeProcess(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
                                       HriPosition position, CharacterFont hriFont, PrintAlignment alignment,
                                       NwRatio nwRatio) throws PrinterException {
        // The string is encoded in the current code page after the model's check, so the length in
        // the symbol command is the encoded length.
        printBarcodeBytes(symbol, encode(data), getPrinterCommandBarcodeModuleSize(moduleSize, nwRatio), height,
                position, hriFont, alignment);
    }

    /**
     * Size, height, HRI and position settings, then the symbol command (500, given the data
     * length) and the data. A symbol command of three bytes carries no length, so the data is
     * ended with NUL.
     */
    private void printBarcodeBytes(BarcodeSymbol symbol, byte[] data, byte[] moduleSizeCommand, int height,
                                   HriPosition position, CharacterFont hriFont, PrintAlignment alignment)
            throws PrinterException {
        // The height command is required; HRI position, HRI font and alignment follow only when
        // the model has commands for them.
        byte[] send = joinByteArrays(moduleSizeCommand, command(502, height, 0, 0, 0));
        send = joinByteArrays(send, optional(506, position.getValue()));
        send = joinByteArrays(send, optional(505, hriFont.getValue()));
        send = joinByteArrays(send, optional(503, alignment.getValue()));
        // The symbol command gets the data length; for example 12 bytes of data pass 12 as
        // parameter2.
        byte[] symbolCommand = command(500, symbol.getValue(), data.length, 0, 0);
        send = joinByteArrays(joinByteArrays(send, symbolCommand), data);
        // Only the size of the symbol command decides whether NUL is added, not the symbology.
        if (symbolCommand.length == 3) {
            send = joinByteArrays(send, new byte[]{0x00});
        }
        // Settings, symbol command and data go in one write, so inside a transaction they also
        // stay together.
        sendData(send);
    }

    public void printQRcode(String data, ErrorCorrection correction, ModuleSize moduleSize, PrintAlignment alignment)
            throws PrinterException {
        printQRcode(data, correction, moduleSize, alignment, QrModel.QR_MODEL_2);
    }

    public void printQRcode(String data, ErrorCorrection correction, ModuleSize moduleSize, PrintAlignment alignment,
                            QrModel model) throws PrinterException {
        checkConnected();
        // Encoding comes first so that the model's size check sees encoded bytes rather than
        // characters.
        byte[] bytes = encode(data);
        checkParamPrintQRcode(bytes.length, correction, moduleSize, model);
        // Alignment may be absent, while module size and the symbol command are required; the data
        // follows the symbol command, then the optional print command 702.
        byte[] send = joinByteArrays(optional(503, alignment.getValue()), command(701, moduleSize.getValue(), 0, 0, 0));
        send = joinByteArrays(send, command(700, 0, correction.getValue(), bytes.length, model.getValue()));
        send = joinByteArrays(joinByteArrays(send, bytes), optional(702, 0));
        sendData(send);
    }

    public void printPDF417(String data, ErrorCorrection correction, int column, int row, ModuleSize moduleSize,
                            int moduleHeight, PrintAlignment alignment, Pdf417Symbol symbol) throws PrinterException {
        checkConnected();
        byte[] bytes = encode(data);
        checkParamPrintPDF417(bytes.length, correction, column, row, moduleSize, moduleHeight, symbol);
        byte[] send = joinByteArrays(optional(503, alignment.getValue()), optional(601, moduleHeight));
        send = joinByteArrays(send, optional(602, moduleSize.getValue()));
        send = joinByteArrays(send, joinByteArrays(optional(604, row), optional(605, symbol.getValue())));
        // The symbol command carries columns, data length, correction and module height; rows and
        // options come before it, and print command 603 follows the data.
        send = joinByteArrays(send, command(600, column, bytes.length, correction.getValue(), moduleHeight));
        send = joinByteArrays(joinByteArrays(send, bytes), optional(603, 0));
        sendData(send);
    }

    public void printDataMatrix(String data, DataMatrixModule module, ModuleSize moduleSize,
                                PrintAlignment alignment) throws PrinterException {
        checkConnected();
        byte[] bytes = encode(data);
        checkParamPrintDataMatrix(bytes.length, module, moduleSize);
        // Symbol size 0 lets the printer choose it.
        byte[] send = joinByteArrays(optional(503, alignment.getValue()),
                command(900, 0, bytes.length, moduleSize.getValue(), module.getValue()));
        // Print command 901 follows the data only when the model has one.
        send = joinByteArrays(joinByteArrays(send, bytes), optional(901, 0));
        sendData(send);
    }

    public void printMaxiCode(String data, MaxiCodeMode mode, PrintAlignment alignment) throws PrinterException {
        checkConnected();
        byte[] bytes = encode(data);
        // The mode checks run before the upper bound: 10 bytes in mode 2 fail with -9999, and 140
        // bytes in any mode fail with -102; other modes have no lower bound.
        if (mode == MaxiCodeMode.MAXICODE_MODE_2 && bytes.length < 16) {
            throw new PrinterException(-9999, "MaxiCode mode2 data size is under 16 bytes.");
        }
        if (mode == MaxiCodeMode.MAXICODE_MODE_3 && bytes.length < 13) {
            throw new PrinterException(-9999, "MaxiCode mode3 data size is under 13 bytes.");
        }
        if (bytes.length > 138) {
            throw new PrinterException(-102, "Data size is not correct.");
        }
        byte[] send = joinByteArrays(optional(503, alignment.getValue()),
                command(1000, mode.getValue(), bytes.length, 0, 0));
        send = joinByteArrays(joinByteArrays(send, bytes), optional(1001, 0));
        sendData(send);
    }

    /** GS1 DataBar Stacked is symbol type 72. */
    public void printGS1DataBarStacked(String data, ModuleSize moduleSize, PrintAlignment alignment)
            throws PrinterException {
        // Stacked needs no extra parameter, so 0 is passed.
        printGS1DataBar(72, data, 0, moduleSize, alignment);
    }

    /** Type 73; the height is that of the separator rows in dots. */
    public void printGS1DataBarStackedOmnidirectional(String data, int separatorHeight, ModuleSize moduleSize,
                                                      PrintAlignment alignment) throws PrinterException {
        // Heights 1 to 255 pass; 0 or 256 fail with -9999 before the connection is checked.
        if (separatorHeight < 1 || separatorHeight > 255) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "height"));
        }
        printGS1DataBar(73, data, separatorHeight, moduleSize, alignment);
    }

    /** Type 76, with 2 to 20 segments a row. */
    public void printGS1DataBarExpandedStacked(String data, int segmentColumns, ModuleSize moduleSize,
                                               PrintAlignment alignment) throws PrinterException {
        // Only even counts pass, that is 2, 4 up to 20; 3 and 22 fail with -9999.
        if (segmentColumns < 2 || segmentColumns > 20 || segmentColumns % 2 != 0) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "segmentColumns"));
        }
        printGS1DataBar(76, data, segmentColumns, moduleSize, alignment);
    }

    private void printGS1DataBar(int type, String data, int parameter, ModuleSize moduleSize,
                                 PrintAlignment alignment) throws PrinterException {
        checkConnected();
        byte[] bytes = encode(data);
        // The byte limit applies to the encoded data, while the character check below applies to
        // the string itself.
        if (bytes.length > 255) {
            throw new PrinterException(-102, "GS1 Databar data size is over 255 bytes.");
        }
        // The whole string must consist of one or more digits, letters, parentheses, spaces and
        // the listed punctuation, so an empty string fails.
        if (!data.matches("^[0-9()A-Za-z!\"%&'*+,\\-./:;<=>?_ ]+$")) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "data"));
        }
        // The parameter slot carries 0, the separator height or the segment count, depending on
        // the symbol type.
        byte[] send = joinByteArrays(optional(503, alignment.getValue()),
                command(1100, type, bytes.length, parameter, moduleSize.getValue()));
        send = joinByteArrays(joinByteArrays(send, bytes), optional(1101, 0));
        sendData(send);
    }

    protected void checkModelIndependentParamPrintQRcode(int dataLength, ErrorCorrection correction, QrModel model)
            throws PrinterException {
        // Exactly MAX_QRCODE_SIZE bytes pass; one more fails with -102.
        if (dataLength > MAX_QRCODE_SIZE) {
            throw new PrinterException(-102, String.format("QRcode data size is over %d bytes.", MAX_QRCODE_SIZE));
        }
        // Only a QR_ constant passes, so null or a PDF417_ constant fails with -9999.
        if (correction == null || !correction.name().startsWith("QR_")) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "errorCorrection"));
        }
        if (model == null) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "model"));
        }
    }

    protected void checkParameterPrintDataMatrix(int dataLength, DataMatrixModule module) throws PrinterException {
        // 1556 bytes pass and 1557 fail with -102; the module size is not checked here.
        if (dataLength > 1556) {
            throw new PrinterException(-102, String.format("DataMatrix data size is over %d bytes.", 1556));
        }
        if (module == null) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "dataMatrixModule"));
        }
    }

    /**
     * The caller supplies the size limit, its message and the module height range; the column and
     * row limits are fixed here.
     */
    protected void checkParameterPrintPDF417(int dataLength, ErrorCorrection correction, int columns, int rows,
                                             int moduleHeight, Pdf417Symbol symbol, String sizeOverMessage,
                                             int maxDataLength, int minModuleHeight, int maxModuleHeight)
            throws PrinterException {
        if (dataLength > maxDataLength) {
            throw new PrinterException(-102, sizeOverMessage);
        }
        if (correction == null || !correction.name().startsWith("PDF417_")) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "errorCorrection"));
        }
        // 0 to 30 columns pass.
        if (columns < 0 || columns > 30) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "column"));
        }
        // 0 passes; otherwise only 3 to 90 rows are accepted, so 1, 2 and 91 fail.
        if (rows != 0 && (rows < 3 || rows > 90)) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "row"));
        }
        if (moduleHeight < minModuleHeight || moduleHeight > maxModuleHeight) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "moduleHeight"));
        }
        if (symbol == null) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "pdf417Symbol"));
        }
    }

    // endregion

    // region hardware

    public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException {
        // No capability flag is checked; a model without command 20 fails with -1 through
        // command().
        checkConnected();
        sendData(command(20, cuttingMethod.getValue(), 0, 0, 0));
    }

    public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth) throws PrinterException {
        checkConnected();
        if (!DRAWER_OPEN_CAPABILITY) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        sendData(command(21, drawerNum.getValue(), pulseWidth.getValue(), 0, 0));
    }

    /** count beeps of period milliseconds each (1-9 beeps, 50-450 ms). */
    public void buzzer(int count, int period) throws PrinterException {
        checkConnected();
        if (!BUZZER_CAPABILITY) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        // Both ranges are inclusive; count 10 or period 40 fails with -9999.
        if (count < 1 || count > 9 || period < 50 || period > 450) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "buzzer"));
        }
        sendData(command(22, count, period, 0, 0));
    }

    /** A buzzer pattern sounded for period times 100 ms (1-255). */
    public void externalBuzzer(BuzzerPattern pattern, int period) throws PrinterException {
        checkConnected();
        if (!EXTERNAL_BUZZER_CAPABILITY) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        if (period < 1 || period > 255) {
            throw new PrinterException(-9999, String.format(INVALID_PARAM, "period"));
        }
        sendData(command(23, pattern.getValue(), period, 0, 0));
    }

    // endregion

    // region images, logos and files

    /** An image file is printed as a raster image; an HTML file or any other data is sent as it is. */
    public void sendDataFile(String filePath) throws PrinterException {
        checkConnected();
        // The model's checkFile runs first; its boolean result is ignored, so only its exceptions
        // stop the call.
        checkFile(filePath);
        // Images are sent without alignment: null skips the justification command.
        if (isImageFile(new File(filePath))) {
            sendImage(filePath, null, Dithering.DITHERING_DISABLE);
        } else {
            sendData(readFile(filePath));
        }
    }

    public void sendDataFile(String filePath, Dithering dither) throws PrinterException {
        sendDataFile(filePath, PrintAlignment.ALIGNMENT_LEFT, dither);
    }

    public void sendDataFile(String filePath, PrintAlignment alignment) throws PrinterException {
        sendDataFile(filePath, alignment, Dithering.DITHERING_DISABLE);
    }

    public void sendDataFile(String filePath, PrintAlignment alignment, Dithering dither) throws PrinterException {
        checkConnected();
        checkFile(filePath);
        // These overloads print images only; any other file fails with -303.
        if (!isImageFile(new File(filePath))) {
            throw new PrinterException(-303, "File is invalid.");
        }
        sendImage(filePath, alignment, dither);
    }

    /** Justification (300), then the raster image command (200) and the raster. */
    private void sendImage(String filePath, PrintAlignment alignment, Dithering dither) throws PrinterException {
        Bitmap bitmap = decodeImage(filePath);
        // Checked against the model's limit for type 200 before any bytes are built.
        if (!checkImageFileSize(200, bitmap.getWidth(), bitmap.getHeight())) {
            throw new PrinterException(-9999, "Image data is over width and height.");
        }
        // A null alignment means no justification command at all, not left justification.
        byte[] send = alignment == null ? null : optional(300, alignment.getValue());
        // The raster command gets the width and height in pixels of the decoded bitmap.
        send = joinByteArrays(send, command(200, bitmap.getWidth(), bitmap.getHeight(), 0, 0));
        sendData(joinByteArrays(send, toRaster(bitmap, dither)));
    }

    /**
     * Decodes with Android's BitmapFactory; a file that cannot be opened gives -301, readable data
     * that is not an image gives -303, and the stream is closed in finally on every path.
     */
    protected Bitmap decodeImage(String filePath) throws PrinterException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new PrinterException(-303, "File is invalid.");
            }
            return bitmap;
        } catch (IOException e) {
            throw new PrinterException(-301, "File does not exist.");
        } finally {
            FileUtil.closeStream(in);
        }
    }

    /** One bit a dot, rows rounded up to whole bytes, 1 for black. */
    protected byte[] toRaster(Bitmap bitmap, Dithering dither) throws PrinterException {
        // Error diffusion works on the ARGB pixel array; every other Dithering value,
        // DITHERING_DISABLE included, uses the monochrome conversion.
        if (dither == Dithering.DITHERING_ERRORDIFFUSION) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds width × height ints, for example 384 × 100 = 38,400, with the row stride equal
            // to the width.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new DitheringTool(width, height, pixels).dither();
        }
        return FileUtil.getRasterBitImage(FileUtil.getMonoChromeImage(bitmap));
    }

    public void registerLogo(String filePath, int number, Dithering dither) throws PrinterException {
        checkConnected();
        // The valid range comes from the model; an invalid number fails before the file is
        // touched.
        if (!checkLogoId(number)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "number") + number);
        }
        registerImage(filePath, 10, number, dither);
    }

    public void registerLogo(String filePath, byte keyCode1, byte keyCode2, Dithering dither) throws PrinterException {
        checkConnected();
        // Masking keeps negative bytes positive: keyCode1 0x41 and keyCode2 (byte) 0xC3 give
        // 0x41C3.
        registerImage(filePath, 13, (keyCode1 & 0xff) << 8 | (keyCode2 & 0xff), dither);
    }

    /**
     * Both logo forms share this path; the size check always uses type 10, while the command is 10
     * for numbers and 13 for key codes.
     */
    private void registerImage(String filePath, int commandType, int id, Dithering dither) throws PrinterException {
        checkFile(filePath);
        Bitmap bitmap = decodeImage(filePath);
        if (!checkImageFileSize(10, bitmap.getWidth(), bitmap.getHeight())) {
            throw new PrinterException(-9999, "Image data is over width and height.");
        }
        // The command gets the ID, width and height, and the raster follows in the same write.
        byte[] send = command(commandType, id, bitmap.getWidth(), bitmap.getHeight(), 0);
        sendData(joinByteArrays(send, toRaster(bitmap, dither)));
    }

    public void printLogo(int number) throws PrinterException {
        checkConnected();
        if (!checkLogoId(number)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "number") + number);
        }
        sendData(command(12, number, 0, 0, 0));
    }

    public void printLogo(String id, PrintAlignment alignment) throws PrinterException {
        checkConnected();
        // Alignment is optional; the key code comes from the first two UTF-8 bytes of id.
        sendData(joinByteArrays(optional(300, alignment.getValue()), command(14, keyCode(id), 0, 0, 0)));
    }

    public void unregisterLogo(int number) throws PrinterException {
        checkConnected();
        if (!checkLogoId(number)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "number") + number);
        }
        sendData(command(11, number, 0, 0, 0));
    }

    public void unregisterLogo(String id) throws PrinterException {
        checkConnected();
        sendData(command(15, keyCode(id), 0, 0, 0));
    }

    /** The two key code bytes of a logo ID: the first two bytes of its UTF-8 form. */
    private static int keyCode(String id) throws PrinterException {
        byte[] value;
        try {
            value = id.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch can only lead to the length error
            // below.
            value = new byte[0];
        }
        if (value.length < 2) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + id);
        }
        return (value[0] & 0xff) << 8 | (value[1] & 0xff);
    }

    /** A style sheet for HTML files: at most 64 styles, numbers 1 to 99. */
    public void registerStyleSheet(String filePath, int number) throws PrinterException {
        checkConnected();
        if (!REGISTER_STYLE_SHEET_CAPABILITY) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        if (number < 1 || number > 99) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }
        // Any file type is accepted here; only existence and the 1 MB limit apply.
        checkFiles(filePath, true);
        int styles = FileUtil.countStyleNum(new File(filePath));
        // A negative count fails with -503 and more than 64 styles with -502; exactly 64 passes,
        // and both checks come before the file is read for sending.
        if (styles < 0) {
            throw new PrinterException(-503, "Data is invalid.");
        }
        if (styles > 64) {
            throw new PrinterException(-502, "The number of styles is over 64.");
        }
        byte[] data = readFile(filePath);
        // The command carries the number and the file length, followed by the whole content.
        sendData(joinByteArrays(command(800, number, data.length, 0, 0), data));
    }

    public void unregisterStyleSheet(int number) throws PrinterException {
        checkConnected();
        if (!UNREGISTER_STYLE_SHEET_CAPABILITY) {
            throw new PrinterException(-1, PORT_CANNOT_USE);
        }
        if (number < 1 || number > 99) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }
        sendData(command(801, number, 0, 0, 0));
    }

    /**
     * The file must exist and be at most 1 MB. Unless anyFile is set it must be a BMP, JPEG or
     * PNG image, or an HTML file when the model prints HTML.
     */
    protected boolean checkFiles(String filePath, boolean anyFile) throws PrinterException {
        File file = new File(filePath);
        // isFile is false for directories as well as for missing paths.
        if (!file.isFile()) {
            throw new PrinterException(-301, "File does not exist.");
        }
        if (file.length() > FILE_SIZE_MAX) {
            throw new PrinterException(-303, "File size is over 1MB.");
        }
        // With anyFile false, an HTML file passes only if the model sets HTML_FILE_CAPABILITY.
        if (!anyFile && !isImageFile(file) && !(HTML_FILE_CAPABILITY && FileUtil.checkHtmlFile(file))) {
            throw new PrinterException(-303, "File is invalid.");
        }
        return true;
    }

    private static boolean isImageFile(File file) throws PrinterException {
        return FileUtil.checkBmpFile(file) || FileUtil.checkJpegFile(file) || FileUtil.checkPngFile(file);
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks until read returns -1; any IOException,
     * a missing file included, becomes -302.
     */
    protected static byte[] readFile(String filePath) throws PrinterException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new PrinterException(-302, "The specified file is being used by another process.");
        } finally {
            FileUtil.closeStream(in);
        }
    }

    // endregion

    // region status and responses

    /** Status byte (request 1); the model's isStatusError tells whether it is an error. */
    public void getStatus(int[] buffer) throws PrinterException {
        checkConnected();
        // Mask and pattern 0x80 with length 1 describe the expected answer: a single byte with its
        // top bit set.
        byte[] response = writeAndWaitResponse(command(1, 0, 0, 0, 0), (byte) 0x80, (byte) 0x80, 1,
                mSendTimeout, mReceiveTimeout);
        analyzeReceiveData(buffer, response, 1);
    }

    /**
     * Waits until the printer has handled everything sent before: it answers request 2 when it
     * reaches it. data[0] holds the request number and receives the answer.
     */
    public void getExecutionResponseRequest(int[] data, int timeout) throws PrinterException {
        checkConnected();
        // data[0] is sent as the request number; the answer is one byte whose high nibble is 5
        // (mask 0xF0, pattern 0x50), and the caller's timeout replaces mReceiveTimeout.
        byte[] response = writeAndWaitResponse(command(2, data[0], 0, 0, 0), (byte) 0xF0, (byte) 0x50, 1,
                mSendTimeout, timeout);
        analyzeReceiveData(data, response, 2);
    }

    /**
     * PRINTER_RESPONSE_REQUEST (0) waits for the printer as getExecutionResponseRequest does,
     * user area (1) and external RAM (6) answer their free capacity, and the model ID request
     * (257) answers the printer ID.
     */
    public void getPrinterResponse(int request, Object response) throws PrinterException {
        checkConnected();
        // Any other type, null included, fails with -9999 before a request is sent.
        if (!(response instanceof int[])) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
        }
        int[] data = (int[]) response;
        switch (request) {
            case 0:
                getExecutionResponseRequest(data, mReceiveTimeout);
                break;
            case 1:
            case 6:
                // User area uses request 3 and external RAM request 7; both expect six bytes whose
                // masked top bit is clear.
                int type = request == 1 ? 3 : 7;
                analyzeReceiveData(data, writeAndWaitResponse(command(type, 0, 0, 0, 0), (byte) 0x80, (byte) 0x00,
                        6, mSendTimeout, mReceiveTimeout), type);
                break;
            // 2 << 7 | 1 is 256 + 1 = 257; it is answered from the model without sending anything,
            // masked to 0-255.
            case 2 << 7 | 1:
                data[0] = getPrinterId() & 0xff;
                break;
            // Any other request, 2 for example, fails with -1.
            default:
                throw new PrinterException(-1, PORT_CANNOT_USE);
        }
    }

    /** The printer's function settings (request 8), 254 values. */
    public void getFunctionSetting(byte[] buffer) throws PrinterException {
        checkConnected();
        // 254 values are decoded from an answer of 508 bytes, which is 2 × 254.
        int[] data = new int[254];
        analyzeReceiveData(data, writeAndWaitResponse(command(8, 0, 0, 0, 0), (byte) 0xF0, (byte) 0x00, 508,
                mSendTimeout, mReceiveTimeout), 8);
        setFunctionSettingValue(buffer, data);
    }

    /**
     * START holds back all output; PRINT sends it in one piece if the printer reports no error,
     * CLEAR drops it.
     */
    public void controlTransaction(TransactionFunction function) throws PrinterException {
        checkConnected();
        switch (function) {
            case TRANSACTION_START:
                // Starting again while a transaction is open discards what was held.
                mTransactionData = new ByteArrayOutputStream();
                break;
            case TRANSACTION_PRINT:
                if (mTransactionData == null) {
                    throw new PrinterException(-9999, String.format(INVALID_PARAM, "transactionFunction"));
                }
                // The buffer is taken and closed before the status check, so after a status error
                // the held output is lost and later sendData calls go straight to the port.
                byte[] data = mTransactionData.toByteArray();
                mTransactionData = null;
                int[] status = new int[1];
                // getStatus waits for its answer through the port directly, so it is never held.
                getStatus(status);
                if (isStatusError(status[0], STATUS_ERROR_MASK)) {
                    throw new PrinterException(-22, String.format("Printer status is 0x%08X.", status[0]));
                }
                // An empty transaction sends nothing after the status check.
                if (data.length > 0) {
                    sendData(data);
                }
                break;
            // TRANSACTION_CLEAR and any other value drop the held output without sending it.
            default:
                mTransactionData = null;
                break;
        }
    }

    // endregion

    // region display

    /** Sends one display command, recording it while a macro or a template is being built. */
    protected void sendDisplay(String command, byte[] parameters) throws PrinterException {
        // The same frame goes to the macro buffer, the template buffer and sendData; while a macro
        // is being recorded, each command is still sent to the display at once.
        byte[] frame = displayFrame(command, parameters);
        if (mMacroData != null) {
            mMacroData.write(frame, 0, frame.length);
        }
        if (mTemplateData != null) {
            mTemplateData.write(frame, 0, frame.length);
        }
        sendData(frame);
    }

    /** Sends a display request and returns the text of its answer. */
    protected String requestDisplay(String command, byte[] parameters) throws PrinterException {
        // Answers start with 10h and end with 00h; both are cut off, so 10h, "1,2", 00h gives
        // "1,2".
        byte[] response = writeAndWaitResponse(displayFrame(command, parameters), (byte) 0x10, (byte) 0x00);
        try {
            return new String(response, 1, response.length - 2, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(-299, "Unknown exception.");
        }
    }

    /**
     * Example: SHT with two parameter bytes gives length 5 and a 13-byte frame whose bytes 4 to 7
     * are 05 00 00 00; only the first three characters of command are used, each cut to one byte.
     */
    private byte[] displayFrame(String command, byte[] parameters) {
        // The length counts the three letters and the parameters, not the eight header bytes.
        int length = 3 + parameters.length;
        byte[] frame = new byte[8 + length];
        frame[0] = 0x1F;
        frame[1] = 0x4C;
        frame[2] = 0x44;
        frame[3] = 0x31;
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (length >> (8 * i));
        }
        for (int i = 0; i < 3; i++) {
            frame[8 + i] = (byte) command.charAt(i);
        }
        System.arraycopy(parameters, 0, frame, 11, parameters.length);
        return frame;
    }

    /**
     * Keeps the low 8 bits of each value, so 300 becomes 0x2C and -1 becomes 0xFF.
     */
    protected static byte[] values(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Little-endian: 1000 gives E8 03 and 65535 gives FF FF; higher bits are dropped.
     */
    private static byte[] twoBytes(int value) {
        return values(value, value >> 8);
    }

    /**
     * Bounds are inclusive, and the message names the parameter and value, for example "Parameter
     * is invalid.templateID = 0".
     */
    private void checkRange(String name, int value, int min, int max) throws PrinterException {
        if (value < min || value > max) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.%s = %d", name, value));
        }
    }

    /** An ID (two bytes), a label (zero ended) and the content of a file. */
    private void registerDisplayFile(String command, int id, String label, String filePath) throws PrinterException {
        checkConnected();
        // The parameter name comes from the command: RT is a template, RI an image, anything else
        // a slide; in every case IDs must be 1 to 999.
        checkRange(command.startsWith("RT") ? "templateID" : command.startsWith("RI") ? "imageID" : "slideID",
                id, 1, 999);
        checkFiles(filePath, true);
        // A null label is sent as empty, leaving only the zero terminator; for example ID 5 with
        // label "A" gives 05 00, the encoded "A", 00, then the file bytes.
        byte[] parameters = joinByteArrays(twoBytes(id), encode(label == null ? "" : label));
        parameters = joinByteArrays(joinByteArrays(parameters, new byte[]{0x00}), readFile(filePath));
        sendDisplay(command, parameters);
    }

    public void defragment(MemoryArea area) throws PrinterException {
        checkConnected();
        sendDisplay("DFG", values(area.getValue()));
    }

    public void initializeMemoryArea(MemoryArea area) throws PrinterException {
        checkConnected();
        sendDisplay("INM", values(area.getValue()));
    }

    public void showTemplate(int templateId) throws PrinterException {
        checkConnected();
        checkRange("templateID", templateId, 1, 999);
        // Two-byte ID, so 12 gives 0C 00.
        sendDisplay("SHT", twoBytes(templateId));
    }

    public void showSlide(int slideId, int duration) throws PrinterException {
        checkConnected();
        checkRange("slideID", slideId, 1, 999);
        // The duration is in milliseconds and must fit two bytes, 100 to 65535.
        checkRange("time_ms", duration, 100, 65535);
        sendDisplay("SHS", joinByteArrays(twoBytes(slideId), twoBytes(duration)));
    }

    public void enterStandbyMode() throws PrinterException {
        checkConnected();
        sendDisplay("STB", new byte[0]);
    }

    public void executeMacro(int macroId, int mode) throws PrinterException {
        checkConnected();
        checkRange("macroID", macroId, 1, 99);
        // The macro ID is range-checked, and mode is sent as its low byte.
        sendDisplay("EXM", values(macroId, mode));
    }

    public void turnOnScreen(boolean on) throws PrinterException {
        checkConnected();
        // 1 turns the screen on and 0 turns it off.
        sendDisplay("SCR", values(on ? 1 : 0));
    }

    public void selectTemplate(int templateId) throws PrinterException {
        selectTemplate(templateId, 0);
    }

    /** Starts filling a template; getTemplateData returns what is sent from here on. */
    public void selectTemplate(int templateId, int objectNumber) throws PrinterException {
        checkConnected();
        checkRange("templateID", templateId, 1, 999);
        // The buffer is replaced before SLT is sent, so the selection frame is the first one
        // recorded and the previous template's record is dropped.
        mTemplateData = new ByteArrayOutputStream();
        sendDisplay("SLT", joinByteArrays(twoBytes(templateId), values(objectNumber)));
    }

    public void setTemplateImageData(int objectNumber, int imageId) throws PrinterException {
        checkConnected();
        checkRange("imageID", imageId, 1, 999);
        // Object number first, then the two-byte image ID.
        sendDisplay("TIM", joinByteArrays(values(objectNumber), twoBytes(imageId)));
    }

    public void selectTemplateTextObject(int objectNumber) throws PrinterException {
        checkConnected();
        sendDisplay("TTO", values(objectNumber));
    }

    public void setTemplateTextAlignment(PrintAlignment alignment) throws PrinterException {
        checkConnected();
        sendDisplay("TAL", values(alignment.getValue()));
    }

    public void setTemplateTextLeftMargin(int margin) throws PrinterException {
        checkConnected();
        checkRange("margin", margin, 0, 65535);
        sendDisplay("TLM", twoBytes(margin));
    }

    public void setTemplateTextLineSpacing(int lineSpacing) throws PrinterException {
        checkConnected();
        checkRange("spacing", lineSpacing, 0, 255);
        sendDisplay("TLS", values(lineSpacing));
    }

    public void setTemplateTextBold(CharacterBold bold) throws PrinterException {
        checkConnected();
        sendDisplay("TBD", values(bold.getValue()));
    }

    public void setTemplateTextUnderline(CharacterUnderline underline) throws PrinterException {
        checkConnected();
        sendDisplay("TUL", values(underline.getValue()));
    }

    public void setTemplateTextSize(CharacterScale size) throws PrinterException {
        checkConnected();
        sendDisplay("TSZ", values(size.getValue()));
    }

    public void setTemplateTextFont(CharacterFont font) throws PrinterException {
        checkConnected();
        sendDisplay("TFT", values(font.getValue()));
    }

    public void setTemplateTextRegisteredFont(RegisteredFont font) throws PrinterException {
        checkConnected();
        sendDisplay("TRF", values(font.getValue()));
    }

    public void setTemplateTextRightSpacing(int spacing) throws PrinterException {
        checkConnected();
        checkRange("spacing", spacing, 0, 255);
        sendDisplay("TRS", values(spacing));
    }

    /** A colour as 0xRRGGBB. */
    public void setTemplateTextColor(int color) throws PrinterException {
        checkConnected();
        checkRange("color", color, 0, 0xFFFFFF);
        // Three bytes, red first: 0x123456 gives 12 34 56.
        sendDisplay("TCL", values(color >> 16, color >> 8, color));
    }

    public void setTemplateTextData(String text) throws PrinterException {
        checkConnected();
        // Text is encoded with the printer's code page, like printed text.
        sendDisplay("TTX", encode(text));
    }

    public void setTemplateBarcodeData(int objectNumber, String data) throws PrinterException {
        setTemplateBarcodeData(objectNumber, encode(data));
    }

    public void setTemplateBarcodeData(int objectNumber, byte[] data) throws PrinterException {
        checkConnected();
        // The data follows the object number unchanged, with no length field.
        sendDisplay("TBC", joinByteArrays(values(objectNumber), data));
    }

    public void setTemplateQrCodeData(int objectNumber, String data) throws PrinterException {
        setTemplateQrCodeData(objectNumber, encode(data));
    }

    public void setTemplateQrCodeData(int objectNumber, byte[] data) throws PrinterException {
        // Defaults are module size 3, correction M, 8-bit byte mode and a quiet zone.
        setTemplateQrCodeData(objectNumber, ModuleSize.QR_MODULE_SIZE_3, ErrorCorrection.QR_ERROR_CORRECTION_M,
                QrDataMode.QRDATAMODE_8BITBYTE, QrQuietZone.QRQUIETZONE_EXIST, data);
    }

    public void setTemplateQrCodeData(int objectNumber, ModuleSize moduleSize, ErrorCorrection correction,
                                      QrDataMode dataMode, QrQuietZone quietZone, String data)
            throws PrinterException {
        setTemplateQrCodeData(objectNumber, moduleSize, correction, dataMode, quietZone, encode(data));
    }

    public void setTemplateQrCodeData(int objectNumber, ModuleSize moduleSize, ErrorCorrection correction,
                                      QrDataMode dataMode, QrQuietZone quietZone, byte[] data)
            throws PrinterException {
        checkConnected();
        // Model 2 is passed only to satisfy the shared check; the model is not part of the
        // parameters sent.
        checkModelIndependentParamPrintQRcode(data.length, correction, QrModel.QR_MODEL_2);
        // Only module size values 2 to 11 pass.
        checkRange("moduleSize", moduleSize.getValue(), 2, 11);
        // Five setting bytes, each cut to its low 8 bits, followed by the data with no length
        // field.
        byte[] parameters = values(objectNumber, moduleSize.getValue(), correction.getValue(),
                dataMode.getValue(), quietZone.getValue());
        sendDisplay("TQR", joinByteArrays(parameters, data));
    }

    public void registerTemplate(int templateId, String templatePath, String templateLabel) throws PrinterException {
        // Label and path swap places on the way to registerDisplayFile.
        registerDisplayFile("RTP", templateId, templateLabel, templatePath);
    }

    public void unregisterTemplate(int templateId) throws PrinterException {
        checkConnected();
        sendDisplay("UTP", twoBytes(templateId));
    }

    public void registerImageData(int imageId, String imagePath, String imageLabel) throws PrinterException {
        registerDisplayFile("RIM", imageId, imageLabel, imagePath);
    }

    public void unregisterImageData(int imageId) throws PrinterException {
        checkConnected();
        sendDisplay("UIM", twoBytes(imageId));
    }

    public void registerSlideData(int slideId, String slidePath, String slideLabel) throws PrinterException {
        registerDisplayFile("RSL", slideId, slideLabel, slidePath);
    }

    public void unregisterSlideData(int slideId) throws PrinterException {
        checkConnected();
        sendDisplay("USL", twoBytes(slideId));
    }

    public void registerUserDefinedCharacter(String characterPath) throws PrinterException {
        checkConnected();
        checkFiles(characterPath, true);
        // The file content forms the whole parameter part, with no ID or length.
        sendDisplay("RUC", readFile(characterPath));
    }

    public void unregisterUserDefinedCharacter() throws PrinterException {
        checkConnected();
        sendDisplay("UUC", new byte[0]);
    }

    public void registerOptionFont(int type, int version, int date, int product, String fontPath)
            throws PrinterException {
        checkConnected();
        checkFiles(fontPath, true);
        // Type and version bytes, then the date as four little-endian bytes from its two halves,
        // then the product as two; date 0x00010002 gives 02 00 01 00.
        byte[] parameters = joinByteArrays(values(type, version), joinByteArrays(twoBytes(date), twoBytes(date >> 16)));
        parameters = joinByteArrays(joinByteArrays(parameters, twoBytes(product)), readFile(fontPath));
        sendDisplay("ROF", parameters);
    }

    public void unregisterOptionFont() throws PrinterException {
        checkConnected();
        sendDisplay("UOF", new byte[0]);
    }

    /**
     * START records the display commands that follow; REGIST stores them on the display as
     * macro macroId (and keeps a copy for getMacroData); CLEAR deletes that macro.
     */
    public void controlMacroRegistration(int macroId, MacroRegistrationFunction function) throws PrinterException {
        checkConnected();
        // The ID is checked for every function, START included, although START does not use it.
        checkRange("macroID", macroId, 1, 99);
        switch (function) {
            case MACRO_REGISTRATION_START:
                // A second START discards the frames recorded so far.
                mMacroData = new ByteArrayOutputStream();
                break;
            case MACRO_REGISTRATION_REGIST:
                if (mMacroData == null) {
                    throw new PrinterException(-9999, String.format(INVALID_PARAM, "macroRegistrationFunction"));
                }
                byte[] macro = mMacroData.toByteArray();
                // Recording stops before RMC is sent, so the registration frame is not recorded
                // into itself.
                mMacroData = null;
                // A copy is kept locally under the ID, replacing any earlier one.
                mMacros.put(macroId, macro);
                sendDisplay("RMC", joinByteArrays(values(macroId), macro));
                break;
            default:
                // CLEAR also stops a recording in progress and forgets the local copy.
                mMacroData = null;
                mMacros.remove(macroId);
                sendDisplay("UMC", values(macroId));
                break;
        }
    }

    /**
     * Only macros registered through this object are known; the display is not asked. The clone
     * keeps the stored copy safe from changes made by callers.
     */
    public byte[] getMacroData(int macroId) throws PrinterException {
        byte[] macro = mMacros.get(macroId);
        if (macro == null) {
            throw new PrinterException(-403, String.format("ID is not registered.mID = %d", macroId));
        }
        return macro.clone();
    }

    public byte[] getTemplateData() {
        // Returns a new array on each call; the buffer keeps growing until the next
        // selectTemplate.
        return mTemplateData == null ? new byte[0] : mTemplateData.toByteArray();
    }

    public boolean isMacroMode() {
        // True between START and REGIST or CLEAR.
        return mMacroData != null;
    }

    /**
     * Answers of the display: 300 the request answer (int[]), 301 the free user memory (int[]),
     * 302-304 the registered template, image and slide IDs (ArrayList), 305-307 the label of
     * the ID given as option (char[]), 308 and 309 the user defined character and option font
     * IDs (int[]).
     */
    @SuppressWarnings("unchecked")
    public void getDisplayResponse(int request, int option, Object response) throws PrinterException {
        checkConnected();
        // 308 and 309 are answered by the model without a display request, before the range check.
        if (request == 308 || request == 309) {
            ((int[]) response)[0] = request == 308 ? getUserDefinedCharacterID() : getOptionFontID();
            return;
        }
        checkRange("request", request, 300, 309);
        // The first parameter byte is the request minus 300, so 302 gives 2, followed by the
        // option as two bytes.
        String answer = requestDisplay("RSP", joinByteArrays(values(request - 300), twoBytes(option)));
        if (response instanceof ArrayList) {
            ArrayList<Integer> list = (ArrayList<Integer>) response;
            list.clear();
            // The list is cleared first, and pieces that are empty after trimming are skipped, so
            // "3,,7" gives [3, 7] and an empty answer gives an empty list.
            for (String id : answer.split(",")) {
                if (id.trim().length() > 0) {
                    list.add(Integer.parseInt(id.trim()));
                }
            }
        } else if (response instanceof char[]) {
            char[] label = (char[]) response;
            // Copies as many characters as both lengths allow; the rest of a longer array is left
            // as it was.
            answer.getChars(0, Math.min(answer.length(), label.length), label, 0);
        } else {
            ((int[]) response)[0] = Integer.parseInt(answer.trim());
        }
    }

    // endregion
}
