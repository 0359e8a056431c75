package com.brilavik.sdk.thermalprinter;

import android.content.Context;
import android.os.Build;

import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printer.DPU_S245;
import com.brilavik.sdk.thermalprinter.printer.DPU_S445;
import com.brilavik.sdk.thermalprinter.printer.DSP_A01;
import com.brilavik.sdk.thermalprinter.printer.MP_B20;
import com.brilavik.sdk.thermalprinter.printer.MP_B30;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;
import com.brilavik.sdk.thermalprinter.printer.RP_D10;
import com.brilavik.sdk.thermalprinter.printer.RP_E10;
import com.brilavik.sdk.thermalprinter.printer.RP_F10;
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
import com.brilavik.sdk.thermalprinter.printerenum.LogLevel;
import com.brilavik.sdk.thermalprinter.printerenum.LogSizeMax;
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
import com.brilavik.sdk.thermalprinter.util.ConfigFileReader;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Printer manager class
 */
public class PrinterManager {

    /**
     * Printer Model: DPU-S245
     */
    public static final int PRINTER_MODEL_DPU_S245 = 0x011C;
    /**
     * Printer Model: DPU-S445
     */
    public static final int PRINTER_MODEL_DPU_S445 = 0x0119;
    /**
     * Printer Model: RP-E10
     */
    public static final int PRINTER_MODEL_RP_E10 = 0x0123;
    /**
     * Printer Model: RP-D10
     */
    public static final int PRINTER_MODEL_RP_D10 = 0x0127;
    /**
     * Printer Model: MP-B20
     */
    public static final int PRINTER_MODEL_MP_B20 = 0x012A;
    /**
     * Printer Model: RP-F10
     */
    public static final int PRINTER_MODEL_RP_F10 = 0x012D;
    /**
     * Printer Model: RP-FG10
     */
    public static final int PRINTER_MODEL_RP_FG10 = 0x012D;
    /**
     * Printer Model: MP-B30
     */
    public static final int PRINTER_MODEL_MP_B30 = 0x012E;

    /**
     * Printer Model default
     */
    public static final int PRINTER_MODEL_DEFAULT = PRINTER_MODEL_DPU_S245;

    /**
     * List of printer models that can be set
     */
    public static final int[] PRINTER_MODEL_LIST = {PRINTER_MODEL_DPU_S245,
            PRINTER_MODEL_DPU_S445,
            PRINTER_MODEL_RP_E10,
            PRINTER_MODEL_RP_D10,
            PRINTER_MODEL_MP_B20,
            PRINTER_MODEL_RP_F10,
            PRINTER_MODEL_MP_B30};

    /**
     * POS Display model: DSP-A01
     */
    public static final int DISPLAY_MODEL_DSP_A01 = 0x012F;

    /**
     * List of devices that can be set
     */
    public static final int[] DEVICE_MODEL_LIST = {DISPLAY_MODEL_DSP_A01};

    /**
     * Printer device type: USB
     */
    public static final int PRINTER_TYPE_USB = 1;
    /**
     * Printer device type: Bluetooth
     */
    public static final int PRINTER_TYPE_BLUETOOTH = 0;
    /**
     * Printer device type: Wi-Fi
     */
    public static final int PRINTER_TYPE_TCP = 2;

    /**
     * Character strings of Bluetooth addresses
     */
    public static final String BLUETOOTH_ADDRES_REGEX = "^([0-9A-Fa-f]{2}[:]){5}[0-9A-Fa-f]{2}$";

    public static final String USB_DEVICE_NAME_REGEX = "(/[^/]+)+$";


    /**
     * Send timeout: minimum (ms)
     */
    private static final int SEND_TIMEOUT_MIN = 100;
    /**
     * Send timeout: maximum (ms)
     */
    private static final int SEND_TIMEOUT_MAX = 90000;
    /**
     * Send timeout: default (ms)
     */
    private static final int SEND_TIMEOUT_DEFAULT = 10000;
    /**
     * Receive timeout: minimum (ms)
     */
    private static final int RECEIVE_TIMEOUT_MIN = 100;
    /**
     * Receive timeout: maximum (ms)
     */
    private static final int RECEIVE_TIMEOUT_MAX = 90000;
    /**
     * Receive timeout: default (ms)
     */
    private static final int RECEIVE_TIMEOUT_DEFAULT = 10000;
    /**
     * Disconnect timeout: minimum (ms)
     */
    private static final int DISCONNECT_TIMEOUT_MIN = 0;
    /**
     * Disconnect timeout: maximum (ms)
     */
    private static final int DISCONNECT_TIMEOUT_MAX = 90000;

    /**
     * Get Status Function Settings: Nothing (Disable)
     */
    public static final int PRINTER_RESPONSE_REQUEST = 0;
    /**
     * Get Status Function Settings: User Area
     */
    public static final int PRINTER_RESPONSE_USER_AREA = 1;
    /**
     * Get Status Function Settings: Arrange Results by Displaying in User Area
     */
    public static final int PRINTER_RESPONSE_ARRANGE_USER_AREA = 2;
    /**
     * Get Status Function Settings: Non-Volatile Graphics Area
     */
    public static final int PRINTER_RESPONSE_NV_GRAPHICS = 3;
    /**
     * Get Status Function Settings: Keycode
     */
    public static final int PRINTER_RESPONSE_KEY_CODE = 4;
    /**
     * Get Status Function Settings: Battery Status Level
     */
    public static final int PRINTER_RESPONSE_BATTERY_STATUS = 5;
    /**
     * Get Status Function Settings: External RAM
     */
    public static final int PRINTER_RESPONSE_EXTERNAL_RAM = 6;
    /**
     * Printer information search: Bluetooth device name
     */
    public static final int PRINTER_RESPONSE_BLUETOOTH_DEVICE_NAME = 2 << 7;
    /**
     * Printer information search: Model ID
     */
    public static final int PRINTER_RESPONSE_PRINTER_MODEL_ID = 2 << 7 | 1;
    /**
     * Battery status: Fully charged
     */
    public static final int BATTERY_STATUS_FULL = 0;
    /**
     * Battery status: Half charged
     */
    public static final int BATTERY_STATUS_MIDDLE = 1;
    /**
     * Battery status: Low battery
     */
    public static final int BATTERY_STATUS_LOW = 2;
    /**
     * Battery status: Out of battery
     */
    public static final int BATTERY_STATUS_EMPTY = 3;
    /**
     * Minimum Android SDK version for USB connections
     */
    private static final int USB_SUPPORT_VERSION = 12;
    /**
     * Socket keeping time: minimum (ms)
     */
    private static final int SOCKET_KEEPING_TIME_MIN = 60000;
    /**
     * Socket keeping time: maximum (ms)
     */
    private static final int SOCKET_KEEPING_TIME_MAX = 300000;
    /**
     * Socket keeping time: default (ms)
     */
    private static final int SOCKET_KEEPING_TIME_DEFAULT = 300000;
    /**
     * Discovery timeout: minimum (ms)
     */
    private static final int DISCOVERY_TIMEOUT_MIN = 3000;
    /**
     * Discovery timeout: maximum (ms)
     */
    private static final int DISCOVERY_TIMEOUT_MAX = 60000;
    /**
     * Discovery retry count: minimum
     */
    private static final int DISCOVERY_RETRY_MIN = 1;
    /**
     * Discovery retry count: maximum
     */
    private static final int DISCOTERY_RETRY_MAX = 5;

    /**
     * Default international character set outside Japan
     */
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = PrinterManager.COUNTRY_USA;
    /**
     * Default code page outside Japan
     */
    private static final int CODE_PAGE_OTHER_DEFAULT = PrinterManager.CODE_PAGE_1252;
    /**
     * Default international character set in Japan
     */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = PrinterManager.COUNTRY_JAPAN;
    /**
     * Default code page in Japan
     */
    private static final int CODE_PAGE_JAPAN_DEFAULT = PrinterManager.CODE_PAGE_KATAKANA;
    /**
     * Class name for logging
     */
    private static final String CLASS_NAME = "PrinterManager";
    /**
     * International character set : U.S.A
     */
    public static final int COUNTRY_USA = 0;

    /**
     * International character set : France
     */
    public static final int COUNTRY_FRANCE = 1;
    /**
     * International character set : Germany
     */
    public static final int COUNTRY_GERMANY = 2;
    /**
     * International character set : England
     */
    public static final int COUNTRY_ENGLAND = 3;
    /**
     * International character set : Denmark 1
     */
    public static final int COUNTRY_DENMARK_1 = 4;
    /**
     * International character set : Sweden
     */
    public static final int COUNTRY_SWEDEN = 5;
    /**
     * International character set : Italy
     */
    public static final int COUNTRY_ITALY = 6;
    /**
     * International character set : Spain1
     */
    public static final int COUNTRY_SPAIN = 7;
    /**
     * International character set : Japan
     */
    public static final int COUNTRY_JAPAN = 8;
    /**
     * International character set : Norway
     */
    public static final int COUNTRY_NORWAY = 9;
    /**
     * International character set : Denmark 2
     */
    public static final int COUNTRY_DENMARK_2 = 10;
    /**
     * International character set : Spain2
     */
    public static final int COUNTRY_SPAIN_2 = 11;
    /**
     * International character set : Latin America
     */
    public static final int COUNTRY_LATIN_AMERICA = 12;
    /**
     * International character set : Arabic
     */
    public static final int COUNTRY_ARABIA = 17;
    /**
     * Character code: CP437 (U.S.A/Europe)
     */
    public static final int CODE_PAGE_437 = 0;
    /**
     * Character code: Katakana
     */
    public static final int CODE_PAGE_KATAKANA = 1;
    /**
     * Character code: CP850
     */
    public static final int CODE_PAGE_850 = 2;
    /**
     * Character code: CP860
     */
    public static final int CODE_PAGE_860 = 3;
    /**
     * Character code: CP863
     */
    public static final int CODE_PAGE_863 = 4;
    /**
     * Character code: CP865
     */
    public static final int CODE_PAGE_865 = 5;
    /**
     * Character code: CP857
     */
    public static final int CODE_PAGE_857 = 13;
    /**
     * Character code: CP737
     */
    public static final int CODE_PAGE_737 = 14;
    /**
     * Character code: WPC1252
     */
    public static final int CODE_PAGE_1252 = 16;
    /**
     * Character code: CP866
     */
    public static final int CODE_PAGE_866 = 17;
    /**
     * Character code: CP852
     */
    public static final int CODE_PAGE_852 = 18;
    /**
     * Character code: CP858
     */
    public static final int CODE_PAGE_858 = 19;
    /**
     * Character code: CP855
     */
    public static final int CODE_PAGE_855 = 34;
    /**
     * Character code: CP864
     */
    public static final int CODE_PAGE_864 = 37;
    /**
     * Character code: WCP1250
     */
    public static final int CODE_PAGE_1250 = 45;
    /**
     * Character code: WCP1251
     */
    public static final int CODE_PAGE_1251 = 46;
    /**
     * Character code: WCP1253
     */
    public static final int CODE_PAGE_1253 = 47;
    /**
     * Character code: WCP1254
     */
    public static final int CODE_PAGE_1254 = 48;
    /**
     * Default number of segment columns for GS1 DataBar Expanded Stacked
     */
    public static final int GS1_EXPANDED_STACKED_COLUMN_DEFAULT = 2;
    /**
     * Default for the number of rows in a PDF417 barcode
     */
    public static final int PDF417_ROW_AUTO = 0;
    /**
     * Default for the number of columns in a PDF417 barcode
     */
    public static final int PDF417_COLUMN_AUTO = 0;
    /**
     * Default for the individual module height of a PDF417 barcode
     */
    public static final int PDF417_MODULE_HEIGHT_DEFAULT = 10;
    /**
     * Default for the barcode height of a one-dimensional barcode
     */
    public static final int BARCODE_HEIGHT_DEFAULT = 162;
    /**
     * Offline status code of ESC/P printers
     */
    public static final int ESCP_PRINTER_STATUS_OFFLINE = 0x00000000;
    /**
     * Offline status code of ESC/POS printers
     */
    public static final int ESCPOS_PRINTER_STATUS_OFFLINE = 0x80000000;
    /**
     * Display response: request
     */
    public static final int DISPLAY_RESPONSE_REQUEST = 300;
    /**
     * Display response: user area
     */
    public static final int DISPLAY_RESPONSE_USER_AREA = 301;
    /**
     * Display response: template ID list
     */
    public static final int DISPLAY_RESPONSE_TEMPLATE_ID_LIST = 302;
    /**
     * Display response: image ID list
     */
    public static final int DISPLAY_RESPONSE_IMAGE_ID_LIST = 303;
    /**
     * Display response: slide ID list
     */
    public static final int DISPLAY_RESPONSE_SLIDE_ID_LIST = 304;
    /**
     * Display response: template label
     */
    public static final int DISPLAY_RESPONSE_TEMPLATE_LABEL = 305;
    /**
     * Display response: image label
     */
    public static final int DISPLAY_RESPONSE_IMAGE_LABEL = 306;
    /**
     * Display response: slide label
     */
    public static final int DISPLAY_RESPONSE_SLIDE_LABEL = 307;
    /**
     * Display response: user defined character ID
     */
    public static final int DISPLAY_RESPONSE_USER_DEFINED_CHARACTER_ID = 308;
    /**
     * Display response: option font ID
     */
    public static final int DISPLAY_RESPONSE_OPTION_FONT_ID = 309;
    /**
     * Printer Model
     */
    private int mPrinterModel;
    /**
     * Printer Class
     */
    private PrinterBase mPrinter;
    /**
     * Device Manager Class
     */
    private ManagerBase mTcpPortManager, mUsbPortManager, mBluetoothPortManager, mDiscoveryPortManager;
    /**
     * Send timeout (ms)
     */
    private int mSendTimeout;
    /**
     * Receive timeout (ms)
     */
    private int mReceiveTimeout;
    /**
     * Socket keeping time (ms)
     */
    private int mSocketKeepingTime;
    /**
     * International character set
     */
    private int mInternationalCharacter;
    /**
     * Code page
     */
    private int mCodePage;
    /**
     * Connected address
     */
    private String mAddress = "";
    /**
     * Application Context
     */
    private Context mContext = null;

    /**
     * Open flag
     */
    private boolean mOpenFlag = false;
    /**
     * Port Type
     */
    private int mPortType;

    /**
     * Holds the last value sent through a PRINTER_RESPONSE_REQUEST call. disconnect(int) reads it
     * to pick a request that differs from it. It changes only when getPrinterResponse succeeds.
     */
    private int mDisconnectPrinterResponseRequest = 14;
    /**
     * Last international character set
     */
    private int mLastMobileInternationalCharacter;
    /**
     * Last code page
     */
    private int mLastMobileCodePage;

    /**
     * Constructor
     */
    public PrinterManager() {
        // Initialize
        initializeMemberParameter();
    }

    /**
     * Constructor
     *
     * @param context Application Context
     */
    public PrinterManager(Context context) {
        // Initialize
        initializeMemberParameter();

        mContext = context;
        if (null != context) {
            // Set the output level and size of the application log using the configuration file
            setLogDependOnConfigFile();
        }

    }

    /**
     * Initialize parameters and objects
     */
    private void initializeMemberParameter() {
        // Shared by both constructors, so a manager built without a Context gets the same
        // defaults. Only the log setup is skipped.
        mPrinter = null;
        mDiscoveryPortManager = null;
        mSendTimeout = SEND_TIMEOUT_DEFAULT;
        mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
        mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;
        // Locale.JAPAN equals only the exact ja_JP locale. A bare "ja" locale or any other country
        // gets the USA / WPC1252 defaults.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            mInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            mCodePage = CODE_PAGE_JAPAN_DEFAULT;
        } else {
            mInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            mCodePage = CODE_PAGE_OTHER_DEFAULT;
        }
        // The last-mobile values start equal to the current ones. The DPU models then get a
        // consistent pair even if no setter has been called.
        mLastMobileInternationalCharacter = mInternationalCharacter;
        mLastMobileCodePage = mCodePage;
        // Port type defaults to Bluetooth until a connect or open call sets it.
        mPrinterModel = PRINTER_MODEL_DEFAULT;
        mPortType = PRINTER_TYPE_BLUETOOTH;
        mOpenFlag = false;
    }

    /**
     * Setting the application log level and size
     */
    private void setLogDependOnConfigFile() {
        try {
            // Debug Log Output
            LogCatUtil.debug(CLASS_NAME, "setLogDependOnConfigFile", 0);

            // Any failure here or below is caught and only logged, so a missing file directory or
            // an unreadable config leaves logging unchanged and never stops construction.
            ConfigFileReader.setConfigFile(mContext.getExternalFilesDir(null).getAbsolutePath());

            // Load the configuration file
            int configLevel = Integer.parseInt(ConfigFileReader.get("LOGLEVEL", "-1"));
            String configSize = ConfigFileReader.get("LOGSIZEMAX", "1MB");
            LogLevel level = LogLevel.LOG_LEVEL_NONE;
            // Values matching none of the three levels keep LOG_LEVEL_NONE, and then no log file
            // is set up at all.
            if (configLevel == LogLevel.LOG_LEVEL_ERROR.getValue()) {
                level = LogLevel.LOG_LEVEL_ERROR;
            }
            if (configLevel == LogLevel.LOG_LEVEL_INFO.getValue()) {
                level = LogLevel.LOG_LEVEL_INFO;
            }
            if (configLevel == LogLevel.LOG_LEVEL_DEBUG.getValue()) {
                level = LogLevel.LOG_LEVEL_DEBUG;
            }

            if (level != LogLevel.LOG_LEVEL_NONE) {
                // Size text is matched exactly and case-sensitively. Anything other than "5MB",
                // "10MB" or "50MB" (for example "5mb") falls back to 1MB.
                LogSizeMax size = LogSizeMax.LOG_SIZE_MAX_1MB;
                if ("5MB".equals(configSize)) {
                    size = LogSizeMax.LOG_SIZE_MAX_5MB;
                }
                if ("10MB".equals(configSize)) {
                    size = LogSizeMax.LOG_SIZE_MAX_10MB;
                }
                if ("50MB".equals(configSize)) {
                    size = LogSizeMax.LOG_SIZE_MAX_50MB;
                }

                // setLog validates the level and needs mContext. That is why the caller only runs
                // this when a non-null context was given.
                setLog(level, size);
            }
        } catch (Exception e) {
            // Debug Log Output
            LogCatUtil.debug(CLASS_NAME, "setLogDependOnConfigFile", 2, "Can not set up config file: " + e);
        } finally {
            // Debug Log Output
            LogCatUtil.debug(CLASS_NAME, "setLogDependOnConfigFile", 1);
        }
    }

    /**
     * Connect via Bluetooth, USB or TCP
     *
     * @param printerModel printer model
     * @param portName     Bluetooth address ("xx:xx:xx:xx:xx:xx"), USB device name or IP address
     * @throws PrinterException
     */
    public void connect(int printerModel, String portName) throws PrinterException {

        // A PrinterException passes through unchanged. Any other exception, such as a
        // NullPointerException, is reported as -9999 "Parameter is invalid."
        try {
            // Check port name
            checkConnectParam(portName);

            // Set Printer Model
            setPrinterModel(printerModel);
            // Determine printer model and output destination
            boolean isBluetoothPortName = isBluetoothAddress(portName);
            // An address cannot match both patterns: a Bluetooth address has no slash, and a USB
            // name must start with one.
            boolean isUsbPortName = isUsbDeviceName(portName);
            // USB names are marked TCP here for now; connectProcessing resets the type to USB
            // before the printer class is created.
            setPortType(isBluetoothPortName ? PRINTER_TYPE_BLUETOOTH : PRINTER_TYPE_TCP);
            // Only a name that is neither Bluetooth nor USB is taken as a TCP host. The DPU-S245,
            // DPU-S445 and MP-B20 are refused on that route before any printer object is created.
            if (isBluetoothPortName == false && isUsbPortName == false) {
                if (printerModel == PRINTER_MODEL_DPU_S245 ||
                        printerModel == PRINTER_MODEL_DPU_S445 ||
                        printerModel == PRINTER_MODEL_MP_B20) {
                    // These models cannot be connected over TCP
                    throw new PrinterException(-1,
                            "The port which cannot be used was specified.");
                }
            }

            // Generate Printer Class Instance
            createPrinterClass(printerModel);
            // The new connection is made first and the other port managers are released
            // afterwards. If mPrinter.connect throws, the previous TCP or USB manager stays in
            // place.
            if (isBluetoothPortName) {
                if (null == mBluetoothPortManager) {
                    // Generate an instance of Bluetooth printer
                    mBluetoothPortManager = new BluetoothManager(BluetoothManager.SPP);
                    // The Bluetooth manager gets the context only when it is first created. An
                    // existing manager keeps its earlier context unless setContext is called.
                    mBluetoothPortManager.setContext(mContext);
                }
                // Establish communication
                mPrinter.connect(printerModel, mBluetoothPortManager, portName);

                // Disconnect Wi-Fi Connection if one exits
                if (null != mTcpPortManager) {
                    // setThreadInactive is called before the reference is dropped, so the old
                    // manager's worker is told to stop rather than just being forgotten.
                    mTcpPortManager.setThreadInactive();
                    mTcpPortManager = null;
                }

                // Disconnect USB Connection if one exits
                if (null != mUsbPortManager) {
                    mUsbPortManager.setThreadInactive();
                    mUsbPortManager = null;
                }

            } else if (isUsbPortName) {
                // Establish USB connection
                connectProcessing(printerModel, portName, mContext, false);
            } else {
                if (null == mTcpPortManager) {
                    // Generate an instance of Wi-Fi printer
                    mTcpPortManager = new TcpManager(mSocketKeepingTime);
                }
                // Establish communication
                mPrinter.connect(printerModel, mTcpPortManager, portName);

                // Disconnect Bluetooth connection if one exits
                if (null != mBluetoothPortManager) {
                    mBluetoothPortManager.setThreadInactive();
                    mBluetoothPortManager = null;
                }

                // Disconnect USB Connection if one exits
                if (null != mUsbPortManager) {
                    mUsbPortManager.setThreadInactive();
                    mUsbPortManager = null;
                }

            }

            // Set the status notification function to invalid
            mPrinter.setCallbackFunctionListener(null);

            // The address and open flag are set only after every step succeeds. A failed connect
            // leaves mOpenFlag as it was.
            mAddress = portName;

            mOpenFlag = true;

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            // Every unexpected exception is reported to callers as -9999.
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Connect via Bluetooth
     *
     * @param printerModel   printer model
     * @param portName       Bluetooth address ("xx:xx:xx:xx:xx:xx")
     * @param isPairingcheck pairing check flag
     * @throws PrinterException
     */
    public void connect(int printerModel, String portName, boolean isPairingcheck) throws PrinterException {

        try {
            // Check port name
            checkConnectParam(portName);

            // Set Printer Model
            setPrinterModel(printerModel);
            // This overload accepts any non-empty port name as Bluetooth without checking it
            // against the address pattern.
            setPortType(PRINTER_TYPE_BLUETOOTH);

            // Generate Printer Class Instance
            createPrinterClass(printerModel);
            if (null == mBluetoothPortManager) {
                // Generate an instance of Bluetooth printer
                mBluetoothPortManager = new BluetoothManager(BluetoothManager.SPP);
                mBluetoothPortManager.setContext(mContext);
            }
            // Establish communication
            mPrinter.connect(printerModel, mBluetoothPortManager, portName, isPairingcheck);

            // Set the status notification function to invalid
            mPrinter.setCallbackFunctionListener(null);

            // Disconnect USB Connection if one exits
            if (null != mUsbPortManager) {
                mUsbPortManager.setThreadInactive();
                mUsbPortManager = null;
                // The discovery manager is dropped together with the released port manager.
                // getFoundPrinter then returns null until a new discovery starts.
                mDiscoveryPortManager = null;
            }

            // Disconnect Wi-Fi Connection if one exits
            if (null != mTcpPortManager) {
                mTcpPortManager.setThreadInactive();
                mTcpPortManager = null;
                mDiscoveryPortManager = null;
            }

            mAddress = portName;

            mOpenFlag = true;

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * USB Connection
     *
     * @param printerModel printer model
     * @throws PrinterException
     */
    public void connect(int printerModel) throws PrinterException {

        // Passing a null port name lets the USB layer choose the device itself.
        connectProcessing(printerModel, null, mContext, false);

    }

    /**
     * USB connection
     *
     * @param printerModel printer model
     * @param context
     * @throws PrinterException
     */
    public void connect(int printerModel, Context context) throws PrinterException {

        // Establish USB connection
        connectProcessing(printerModel, null, context, false);

        // connectProcessing has already stored the context on success. If it threw, this line is
        // never reached.
        if (context != mContext) {
            mContext = context;
        }

    }

    /**
     * USB connection
     *
     * @param printerModel printer model
     * @param portName     USB device name
     * @param context      Context
     * @throws PrinterException
     */
    public void connect(int printerModel, String portName, Context context) throws PrinterException {

        // Establish USB connection
        connectProcessing(printerModel, portName, context, false);

        if (context != mContext) {
            mContext = context;
        }

    }

    /**
     * Connection process with USB printer or display
     *
     * @param printerModel printer model
     * @param portName     USB device name
     * @param context      Context
     * @param isOpen       Connection method
     * @throws PrinterException
     */
    private void connectProcessing(int printerModel, String portName, Context context, boolean isOpen) throws PrinterException {
        String funName;
        // funName only selects the method name written to the debug log.
        if (isOpen == true) {
            // Open
            funName = "openConnection";
        } else {
            // Connect
            funName = "connect";
        }
        // The order is context check, model, port type, printer class, then connection. The port
        // type must be USB before createPrinterClass, because RP_D10 receives mPortType in its
        // constructor.
        try {

            // Check context
            checkConnectParam(context);

            // Set Printer Model
            setPrinterModel(printerModel);

            // Set Printer Type
            setPortType(PRINTER_TYPE_USB);

            // Create an instance of printer class
            createPrinterClass(printerModel);
            // An existing USB manager is reused with the context it was created with. The context
            // passed in now reaches it only through setContext.
            if (null == mUsbPortManager) {
                // Create an instance of USB printer
                mUsbPortManager = new UsbManager(context);
            }

            // openConnection and connect are separate calls on the printer class; isOpen only
            // chooses which one runs.
            if (isOpen == true) {
                // Open
                mPrinter.openConnection(printerModel, mUsbPortManager, portName);
            } else {
                // Connect
                mPrinter.connect(printerModel, mUsbPortManager, portName);
            }

            // Set the status notification function to invalid
            mPrinter.setCallbackFunctionListener(null);

            // Disconnect Wi-Fi Connection if one exits
            if (null != mTcpPortManager) {
                mTcpPortManager.setThreadInactive();
                mTcpPortManager = null;
                mDiscoveryPortManager = null;
            }

            // Disconnect Bluetooth connection if one exits
            if (null != mBluetoothPortManager) {
                mBluetoothPortManager.setThreadInactive();
                mBluetoothPortManager = null;
                mDiscoveryPortManager = null;
            }

            // The context is stored only after the connection succeeds, so a failed attempt keeps
            // the previous one.
            mContext = context;

            mOpenFlag = true;

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, funName, 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, funName, 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    // region disconnect

    /**
     * Disconnect
     *
     * @throws PrinterException
     */
    public void disconnect() throws PrinterException {

        try {
            // checkData throws -12 when no port is open, and the finally block below still clears
            // the state.
            checkData();

            // Set the status notification function to invalid
            mPrinter.setCallbackFunctionListener(null);

            mPrinter.disconnect();

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        } finally {
            // This runs even when disconnect throws. Afterwards every call that uses checkData
            // fails with -12 "Port closed." until the next connect.
            mPrinter = null;

            mOpenFlag = false;
        }

    }

    /**
     * Disconnect
     *
     * @param disconnectTimeout Time to wait for pending processing before the port is released
     *                          (0-90000 ms, clamped). With 0 the port is released immediately.
     * @throws PrinterException
     */
    public void disconnect(int disconnectTimeout) throws PrinterException {

        try {
            checkData();

            // Out-of-range values are clamped, not rejected: 120000 becomes 90000 and -5 becomes
            // 0.
            if (disconnectTimeout > DISCONNECT_TIMEOUT_MAX) {
                disconnectTimeout = DISCONNECT_TIMEOUT_MAX;
            } else if (disconnectTimeout < DISCONNECT_TIMEOUT_MIN) {
                disconnectTimeout = DISCONNECT_TIMEOUT_MIN;
            }

            // A timeout of 0 skips the wait and releases the port at once.
            if (DISCONNECT_TIMEOUT_MIN != disconnectTimeout) {
                // Wait for the execution response before disconnecting
                try {
                    int targetRequest;
                    // Picks a request different from the last one stored: if the stored value is
                    // 14, request PRINTER_RESPONSE_NV_GRAPHICS (3); otherwise request 14.
                    if (14 == mDisconnectPrinterResponseRequest) {
                        targetRequest = PRINTER_RESPONSE_NV_GRAPHICS;
                    } else {
                        targetRequest = 14;
                    }
                    mPrinter.getExecutionResponseRequest(new int[]{targetRequest}, disconnectTimeout);
                } catch (Exception e1) {
                    LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e1.getMessage());
                }
            }

            // Set the status notification function to invalid
            mPrinter.setCallbackFunctionListener(null);

            mPrinter.disconnect();

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        } finally {
            mPrinter = null;

            mOpenFlag = false;
        }

    }
    // endregion

    // region Data Send Method

    /**
     * Send text
     *
     * @param text Text to be printed
     * @throws PrinterException
     */
    public void sendText(String text) throws PrinterException {

        try {
            checkData(text);

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.sendText(text);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendText", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendText", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Send text
     *
     * @param text          Text to be printed
     * @param bold          Specify bold expression
     * @param underline     Specifies whether the text is underlined.
     * @param characterFont Specify the font
     * @param characterSize Specify the character size
     * @throws PrinterException
     */
    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont characterFont, CharacterScale characterSize)
            throws PrinterException {

        try {
            checkData(text);

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.sendTextEx(text, bold, underline, characterFont, characterSize);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Send text
     *
     * @param text          Text to be printed
     * @param bold          Specify bold expression
     * @param underline     Specifies whether the text is underlined.
     * @param revers        Perform reverse printing
     * @param characterFont Specify the font
     * @param characterSize Specify the character size
     * @param alignment     Specify position
     * @throws PrinterException
     */
    public void sendTextEx(String text, CharacterBold bold,
                           CharacterUnderline underline, CharacterReverse revers,
                           CharacterFont characterFont, CharacterScale characterSize,
                           PrintAlignment alignment) throws PrinterException {

        try {
            checkData(text);

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                // This overload always asks for pending data to be output first. Use the next
                // overload to choose a different mode.
                mPrinter.sendTextEx(text, bold, underline, revers,
                        characterFont, characterSize, alignment,
                        OutputPendingData.PENDING_DATA_OUTPUT_FIRST);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Send text
     *
     * @param text          Text to be printed
     * @param bold          Specify bold expression
     * @param underline     Specifies whether the text is underlined.
     * @param revers        Perform reverse printing
     * @param characterFont Specify the font
     * @param characterSize Specify the character size
     * @param alignment     Specify position
     * @param dataType      Specify the type of data being output
     * @throws PrinterException
     */
    public void sendTextEx(String text, CharacterBold bold,
                           CharacterUnderline underline, CharacterReverse revers,
                           CharacterFont characterFont, CharacterScale characterSize,
                           PrintAlignment alignment,
                           OutputPendingData dataType) throws PrinterException {

        try {
            checkData(text);

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.sendTextEx(text, bold, underline, revers,
                        characterFont, characterSize, alignment,
                        dataType);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Print one-dimensional barcode
     *
     * @param symbol            Barcode symbol
     * @param data              Barcode data
     * @param moduleType        Module size type
     * @param height            Barcode height (pixel)
     * @param hriPosition       Specify how to display characters in the HRI module.
     * @param hriCharacterStyle Specify the font type of characters in the HRI module.
     * @param alignment         Specify position
     * @throws PrinterException
     */
    public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleType, int height, HriPosition hriPosition, CharacterFont hriCharacterStyle, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printBarcode(symbol, data, moduleType, height, hriPosition, hriCharacterStyle, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Print one-dimensional barcode
     *
     * @param symbol            Barcode symbol
     * @param data              Barcode data
     * @param moduleType        Module size type
     * @param height            Barcode height (pixel)
     * @param hriPosition       Specify how to display characters in the HRI module.
     * @param hriCharacterStyle Specify the font type of characters in the HRI module.
     * @param alignment         Specify position
     * @param nwRatio           Specify the width ratio of a wide bar and a narrow bar.
     * @throws PrinterException
     */
    public void printBarcode(BarcodeSymbol symbol, String data,
                             ModuleSize moduleType, int height,
                             HriPosition hriPosition,
                             CharacterFont hriCharacterStyle,
                             PrintAlignment alignment, NwRatio nwRatio) throws PrinterException {
        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printBarcode(symbol, data, moduleType, height, hriPosition, hriCharacterStyle, alignment, nwRatio);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Print one-dimensional barcode
     *
     * @param symbol            Barcode symbol
     * @param data              Barcode data
     * @param moduleType        Module size type
     * @param height            Barcode height (pixel)
     * @param hriPosition       Specify how to display characters in the HRI module.
     * @param hriCharacterStyle Specify the font type of characters in the HRI module.
     * @param alignment         Specify position
     * @throws PrinterException
     */
    public void printBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleType, int height, HriPosition hriPosition, CharacterFont hriCharacterStyle, PrintAlignment alignment) throws PrinterException {
        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printBarcode(symbol, data, moduleType, height, hriPosition, hriCharacterStyle, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Print two-dimensional barcode (PDF417 bar code)
     *
     * @param data         text to be printed
     * @param correction   Error correction level
     * @param column       Number of bar code symbol columns
     * @param row          Number of bar code symbol rows
     * @param moduleType   Module size type
     * @param moduleHeight Individual module height
     * @param alignment    left, center and right alignment
     * @throws PrinterException
     */
    public void printPDF417(String data, ErrorCorrection correction, int column, int row, ModuleSize moduleType, int moduleHeight, PrintAlignment alignment) throws PrinterException {

        try {
            // Uses the standard PDF417 symbol. Errors are logged again here as well as inside the
            // called overload.
            printPDF417(data, correction, column, row, moduleType, moduleHeight, alignment, Pdf417Symbol.PDF417_STANDARD);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print two-dimensional barcode (PDF417 bar code)
     *
     * @param data         text to be printed
     * @param correction   Error correction level
     * @param column       Number of bar code symbol columns
     * @param row          Number of bar code symbol rows
     * @param moduleType   Module size type
     * @param moduleHeight Individual module height
     * @param alignment    left, center and right alignment
     * @param pdf417Symbol Specify the condition code for the PDF417 barcode
     * @throws PrinterException
     */
    public void printPDF417(String data,
                            ErrorCorrection correction, int column,
                            int row, ModuleSize moduleType,
                            int moduleHeight, PrintAlignment alignment,
                            Pdf417Symbol pdf417Symbol) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printPDF417(data, correction, column, row, moduleType, moduleHeight, alignment, pdf417Symbol);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print two-dimensional barcode (QR code)
     *
     * @param data       text to be printed
     * @param correction error correction level
     * @param moduleSize module size
     * @param alignment  left, center and right alignment
     * @throws PrinterException
     */
    public void printQRcode(String data, ErrorCorrection correction, ModuleSize moduleSize, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printQRcode(data, correction, moduleSize, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print two-dimensional barcode (QR code)
     *
     * @param data       text to be printed
     * @param correction error correction level
     * @param moduleSize module size
     * @param alignment  left, center and right alignment
     * @param model      Specify the QR code model no.
     * @throws PrinterException
     */
    public void printQRcode(String data, ErrorCorrection correction, ModuleSize moduleSize, PrintAlignment alignment, QrModel model) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printQRcode(data, correction, moduleSize, alignment, model);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print two-dimensional barcode (DataMatrix)
     *
     * @param data            text to be printed
     * @param dataMatrixModel DataMatrix module
     * @param moduleSize      module size
     * @param alignment       left, center and right alignment
     * @throws PrinterException
     */
    public void printDataMatrix(String data, DataMatrixModule dataMatrixModel, ModuleSize moduleSize, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printDataMatrix(data, dataMatrixModel, moduleSize, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printDataMatrix", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printDataMatrix", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print two-dimensional barcode (MaxiCode)
     *
     * @param data         text to be printed
     * @param maxiCodeMode symbol mode
     * @param alignment    Alignment left, center and right
     * @throws PrinterException
     */
    public void printMaxiCode(String data, MaxiCodeMode maxiCodeMode, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printMaxiCode(data, maxiCodeMode, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printMaxiCode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printMaxiCode", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print one-dimensional barcode (GS1 DataBar Stacked)
     *
     * @param data        text to be printed
     * @param overallMode Overall height mode
     * @param alignment   Alignment left, center and right
     * @throws PrinterException
     */
    public void printGS1DataBarStacked(String data, ModuleSize overallMode, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printGS1DataBarStacked(data, overallMode, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStacked", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStacked", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print one-dimensional barcode (GS1 DataBar Stacked omnidirectional)
     *
     * @param data        text to be printed
     * @param sepcHeight  Height
     * @param overallMode Overall height mode
     * @param alignment   Alignment left, center and right
     * @throws PrinterException
     */
    public void printGS1DataBarStackedOmnidirectional(String data, int sepcHeight, ModuleSize overallMode, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printGS1DataBarStackedOmnidirectional(data, sepcHeight, overallMode, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStackedOmnidirectional", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStackedOmnidirectional", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print one-dimensional barcode (GS1 DataBar Expanded Stacked)
     *
     * @param data           text to be printed
     * @param segmentColumns Number of segment columns
     * @param overallMode    Overall height mode
     * @param alignment      Alignment left, center and right
     * @throws PrinterException
     */
    public void printGS1DataBarExpandedStacked(String data, int segmentColumns, ModuleSize overallMode, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(data);
            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.printGS1DataBarExpandedStacked(data, segmentColumns, overallMode, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarExpandedStacked", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarExpandedStacked", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Cut paper
     *
     * @param cuttingMethod Paper cutting method
     * @throws PrinterException
     */
    public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.cutPaper(cuttingMethod);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "cutPaper", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "cutPaper", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Open drawer
     *
     * @param drawerNum  Drawer Connector No.
     * @param pulseWidth Drawer Open Pulse Width
     * @throws PrinterException
     */
    public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth) throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.openDrawer(drawerNum, pulseWidth);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openDrawer", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openDrawer", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Control printer buzzer
     *
     * @param count  intermittent frequency
     * @param period buzzer sound (ms)
     * @throws PrinterException
     */
    public void buzzer(int count, int period) throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.buzzer(count, period);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "buzzer", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "buzzer", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * External buzzer
     *
     * @param pattern Buzzer patterns
     * @param period  Buzzer sound length
     * @throws PrinterException
     */
    public void externalBuzzer(BuzzerPattern pattern, int period) throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.externalBuzzer(pattern, period);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "externalBuzzer", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "externalBuzzer", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Send binary data
     *
     * @param binData binary data
     * @throws PrinterException
     */
    public void sendBinary(byte[] binData) throws PrinterException {

        // There is no print-capability check here, so raw bytes are sent to any connected device
        // type, displays included.
        try {
            checkData(binData);

            // Execute Output
            mPrinter.sendBinary(binData);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendBinary", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendBinary", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Send any data file
     *
     * @param filePath File path of data to be printed
     * @throws PrinterException
     */
    public void sendDataFile(String filePath) throws PrinterException {

        try {

            // An empty or null path fails with -101 before the connection state is checked.
            checkData(filePath);

            // Like sendBinary, file sending is not limited to devices with print capability.
            mPrinter.sendDataFile(filePath);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Send image data files
     *
     * @param filePath  File path of data to be printed
     * @param alignment Alignment left, center and right
     * @throws PrinterException
     */
    public void sendDataFile(String filePath, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(filePath);

            mPrinter.sendDataFile(filePath, alignment);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Send image data files
     *
     * @param filePath File path of data to be printed
     * @param dither   Binarization method
     * @throws PrinterException
     */
    public void sendDataFile(String filePath, Dithering dither) throws PrinterException {

        try {
            checkData(filePath);

            mPrinter.sendDataFile(filePath, dither);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Send image data files
     *
     * @param filePath  File path of data to be printed
     * @param alignment Alignment left, center and right
     * @param dither    Binarization method
     * @throws PrinterException
     */
    public void sendDataFile(String filePath, PrintAlignment alignment, Dithering dither) throws PrinterException {

        try {
            checkData(filePath);

            mPrinter.sendDataFile(filePath, alignment, dither);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e
                    .getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e
                    .getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }
    // endregion

    // region Device Method (General)

    /**
     * Get device status
     *
     * @param buffer receives the status in its first element
     * @throws PrinterException
     */
    public void getStatus(int[] buffer) throws PrinterException {

        try {
            // The buffer is checked before the connection, so a bad buffer reports -9999 even when
            // no port is open.
            if ((buffer == null) || (buffer.length == 0)) {
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is null or 0.",
                                "buffer"));
            }

            // The status is zeroed first, so a failed call never leaves an old value in the
            // buffer.
            buffer[0] = 0;

            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.getStatus(buffer);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "getStatus", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "getStatus", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Get device status
     *
     * @return device status
     * @throws PrinterException
     */

    public int getStatus() throws PrinterException {

        // A one-element array holds the result, so a failure throws rather than returning a stale
        // status.
        int[] status = new int[1];

        getStatus(status);

        return status[0];

    }

    /**
     * Cancel print job
     *
     * @throws PrinterException
     */
    public void abort() throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                mPrinter.abort();
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "abort", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "abort", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }
    // endregion

    // region Device Method (Unique Function)

    /**
     * Register logo data
     *
     * @param filePath Path to the image file
     * @param number   Logo No.
     * @param dither   Binarization method
     * @throws PrinterException
     */
    public void registerLogo(String filePath, int number, Dithering dither) throws PrinterException {

        try {
            checkData(filePath);

            if (mPrinter.isPrintCapability()) {
                mPrinter.registerLogo(filePath, number, dither);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Register logo data
     *
     * @param filePath Path to the image file
     * @param number   Logo No.
     * @throws PrinterException
     */
    public void registerLogo(String filePath, int number) throws PrinterException {

        try {
            checkData(filePath);

            if (mPrinter.isPrintCapability()) {
                // This overload registers the logo with dithering turned off.
                mPrinter.registerLogo(filePath, number, Dithering.DITHERING_DISABLE);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e
                    .getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e
                    .getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Register logo data
     *
     * @param filePath Path to the image file
     * @param number   Logo ID (at least two bytes)
     * @param dither   Binarization method
     * @throws PrinterException
     */
    public void registerLogo(String filePath, String number, Dithering dither) throws PrinterException {

        try {
            // The file path is checked first, then the ID, then the connection. Any empty value
            // fails with -101.
            checkData(filePath, number);

            if (mPrinter.isPrintCapability()) {
                byte nHigh;
                byte nLow;

                try {
                    // The ID's UTF-8 bytes are taken and only the first two are used; extra bytes
                    // are ignored. For example, "A1" gives 0x41 and 0x31, and a single "é" also
                    // passes because it encodes to two bytes (0xC3 0xA9).
                    byte[] value = number.getBytes("UTF-8");
                    // An ID that encodes to fewer than two bytes, such as "A", is rejected with
                    // -9999.
                    if (value.length < 2) {
                        throw new PrinterException(-9999
                                , String.format("Parameter is invalid.:%s = ", "id") + number);
                    }

                    nHigh = value[0];
                    nLow = value[1];

                } catch (UnsupportedEncodingException e) {
                    // Invalid Parameter
                    throw new PrinterException(-9999
                            , String.format("Parameter is invalid.:%s = ", "id") + number);
                }

                mPrinter.registerLogo(filePath, nHigh, nLow, dither);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Register logo data
     *
     * @param filePath Path to the image file
     * @param id       Logo ID (at least two bytes)
     * @throws PrinterException
     */
    public void registerLogo(String filePath, String id) throws PrinterException {

        try {
            checkData(filePath, id);

            if (mPrinter.isPrintCapability()) {
                byte nLogoId1;
                byte nLogoId2;

                try {
                    // Same rule as the three-argument overload: the first two UTF-8 bytes form the
                    // ID, so one ASCII character is not enough.
                    byte[] value = id.getBytes("UTF-8");
                    if (value.length < 2) {
                        throw new PrinterException(-9999
                                , String.format("Parameter is invalid.:%s = ", "id") + id);
                    }

                    nLogoId1 = value[0];
                    nLogoId2 = value[1];

                } catch (UnsupportedEncodingException e) {
                    // Invalid Parameter
                    throw new PrinterException(-9999
                            , String.format("Parameter is invalid.:%s = ", "id") + id);
                }

                mPrinter.registerLogo(filePath, nLogoId1, nLogoId2, Dithering.DITHERING_DISABLE);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e
                    .getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e
                    .getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print logo
     *
     * @param number Logo No.
     * @throws PrinterException
     */
    public void printLogo(int number) throws PrinterException {

        try {
            checkData();

            if (mPrinter.isPrintCapability()) {
                mPrinter.printLogo(number);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Print logo
     *
     * @param id        Logo ID (at least two bytes)
     * @param alignment Alignment left, center and right
     * @throws PrinterException
     */
    public void printLogo(String id, PrintAlignment alignment) throws PrinterException {

        try {
            checkData(id);

            if (mPrinter.isPrintCapability()) {
                try {
                    // The length is only checked here; the printer class receives the original
                    // string, not the two bytes.
                    byte[] value = id.getBytes("UTF-8");
                    if (value.length < 2) {
                        throw new PrinterException(-9999
                                , String.format("Parameter is invalid.:%s = ", "id") + id);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Invalid Parameter
                    throw new PrinterException(-9999
                            , String.format("Parameter is invalid.:%s = ", "id") + id);
                }
                mPrinter.printLogo(id, alignment);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Delete logo
     *
     * @param number Logo No.
     * @throws PrinterException
     */
    public void unregisterLogo(int number) throws PrinterException {

        try {
            checkData();

            if (mPrinter.isPrintCapability()) {
                mPrinter.unregisterLogo(number);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Delete logo
     *
     * @param id Logo ID
     * @throws PrinterException
     */
    public void unregisterLogo(String id) throws PrinterException {

        try {
            checkData(id);

            if (mPrinter.isPrintCapability()) {
                mPrinter.unregisterLogo(id);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Register style sheets
     *
     * @param filePath XSL file path
     * @param number   Style sheet number
     * @throws PrinterException
     */
    public void registerStyleSheet(String filePath, int number) throws PrinterException {

        try {
            checkData(filePath);

            if (mPrinter.isPrintCapability()) {
                mPrinter.registerStyleSheet(filePath, number);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerStyleSheet", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerStyleSheet", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Delete style sheet
     *
     * @param number Style sheet number
     * @throws PrinterException
     */
    public void unregisterStyleSheet(int number) throws PrinterException {

        try {
            checkData();

            if (mPrinter.isPrintCapability()) {
                mPrinter.unregisterStyleSheet(number);
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterStyleSheet", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterStyleSheet", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Initialize the printer
     *
     * @throws PrinterException
     */
    public void resetPrinter() throws PrinterException {

        resetPrinter(true);

    }

    /**
     * Initialize the printer
     *
     * @param isCancel cancel flag passed to the printer
     * @throws PrinterException
     */
    public void resetPrinter(boolean isCancel) throws PrinterException {

        try {
            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                // DPU-S245 / DPU-S445 cannot be reset over Bluetooth
                if (mPortType == PRINTER_TYPE_BLUETOOTH) {
                    // On Bluetooth, the DPU-S245 and DPU-S445 are refused with -1 before any reset
                    // is sent. Over USB they can be reset.
                    if ((getPrinterModel() == PRINTER_MODEL_DPU_S245) || (getPrinterModel() == PRINTER_MODEL_DPU_S445)) {
                        throw new PrinterException(-1,
                                "The port which cannot be used was specified.");
                    }
                }

                // resetPrinter() passes true for the cancel flag.
                mPrinter.resetPrinter(isCancel);
            } else {
                // Device without print capability
                throw new PrinterException(-1, "The port which cannot be used was specified.");
            }

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "resetPrinter", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "resetPrinter", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }

    }

    /**
     * Get information from the device
     *
     * @param request  request type
     * @param response response buffer
     * @throws PrinterException
     */
    public void getPrinterResponse(int request, Object response) throws PrinterException {

        // The request value is held here and stored in mDisconnectPrinterResponseRequest only
        // after the call succeeds. A failed request keeps the previous value.
        int disconnectPrinterResponseRequest = 0;
        try {

            // The null check comes before the connection check, so a null response reports -9999
            // even when no port is open.
            if (response == null) {
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }

            checkData();

            // Execute Output
            if (mPrinter.isPrintCapability()) {
                if (PRINTER_RESPONSE_REQUEST == request) {
                    // For PRINTER_RESPONSE_REQUEST the response must be an int[] with at least one
                    // element. Any other type or an empty array throws here and is reported as
                    // -9999.
                    disconnectPrinterResponseRequest = ((int[]) response)[0];
                }

                mPrinter.getPrinterResponse(request, response);

                if (PRINTER_RESPONSE_REQUEST == request) {
                    mDisconnectPrinterResponseRequest = disconnectPrinterResponseRequest;
                }
            } else {
                // Device without print capability
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
        } catch (PrinterException e) {
            // On any failure the first element (or the whole list) is reset, so callers never read
            // partial or stale data.
            clearBuffer(response);
            LogCatUtil.debug(CLASS_NAME, "getPrinterResponse", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            clearBuffer(response);
            LogCatUtil.debug(CLASS_NAME, "getPrinterResponse", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Clear buffer
     *
     * @param buffer
     */
    private void clearBuffer(Object buffer) {

        // Only int[], char[] and ArrayList are cleared. Any other response type is left untouched,
        // and empty arrays are skipped.
        if (buffer instanceof int[]) {
            int[] value = ((int[]) buffer);
            if (value.length > 0) {
                value[0] = 0;
            }
        } else if (buffer instanceof char[]) {
            char[] value = ((char[]) buffer);
            if (value.length > 0) {
                value[0] = 0;
            }
        } else if (buffer instanceof ArrayList) {
            ArrayList value = ((ArrayList) buffer);
            value.clear();
        }

    }

    /**
     * Start searching for a Bluetooth printer.
     *
     * @param listener
     * @throws PrinterException
     */
    public void startDiscoveryPrinter(PrinterListener listener) throws PrinterException {

        // The stored mContext is used; if it is null, startDiscoveryPrinterProcessing fails with
        // -9999.
        startDiscoveryPrinterProcessing(listener, mContext);

    }

    /**
     * Start searching for a printer on the given port type.
     *
     * @param listener
     * @param portType
     * @throws PrinterException
     */
    public void startDiscoveryPrinter(PrinterListener listener, int portType) throws PrinterException {
        // Bluetooth and TCP go through the guarded helpers. TCP searches with one retry and the
        // default receive timeout of 10000 ms.
        if (portType == PRINTER_TYPE_BLUETOOTH) {
            startDiscoveryPrinter(listener);
        } else if (portType == PRINTER_TYPE_USB) {
            // Create an instance of USB port
            if (mUsbPortManager == null) {
                // The USB manager is created with the current mContext only if none exists yet; an
                // existing one keeps its context.
                mUsbPortManager = new UsbManager(mContext);
            }

            mDiscoveryPortManager = mUsbPortManager;
            // Unlike the Bluetooth path, this call is not wrapped, so its exceptions reach the
            // caller as thrown.
            mDiscoveryPortManager.startDiscoveryPrinter(listener, mContext);
        } else if (portType == PRINTER_TYPE_TCP) {
            startDiscoveryPrinter(listener, DISCOVERY_RETRY_MIN,
                    RECEIVE_TIMEOUT_DEFAULT);
        } else {
            // Invalid Parameter
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s = ", "printerType")
            );
        }

    }

    /**
     * Start searching for a device.
     *
     * @param listener
     * @param portType
     * @throws PrinterException
     */
    public void startDiscoveryDevice(PrinterListener listener, int portType) throws PrinterException {

        // Devices and printers share the same discovery path.
        startDiscoveryPrinter(listener, portType);

    }

    /**
     * Start searching for a printer on the given port type.
     *
     * @param listener
     * @param portType
     * @param context  Context
     * @throws PrinterException
     */
    public void startDiscoveryPrinter(PrinterListener listener, int portType, Context context) throws PrinterException {
        if (portType == PRINTER_TYPE_BLUETOOTH) {
            startDiscoveryPrinter(listener, context);
        } else if (portType == PRINTER_TYPE_USB) {
            // Create an instance of USB port
            if (mUsbPortManager == null) {
                // The given context is used only when a new USB manager is created here.
                mUsbPortManager = new UsbManager(context);
            }

            mDiscoveryPortManager = mUsbPortManager;

            mDiscoveryPortManager.startDiscoveryPrinter(listener, context);
            // The context is stored only after discovery starts without throwing.
            mContext = context;
        } else if (portType == PRINTER_TYPE_TCP) {
            startDiscoveryPrinter(listener, DISCOVERY_RETRY_MIN,
                    RECEIVE_TIMEOUT_DEFAULT);
        } else {
            // Invalid Parameter
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s = ", "printerType")
            );
        }

    }

    /**
     * Start searching for a Bluetooth printer.
     *
     * @param listener
     * @param context
     * @throws PrinterException
     */
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {

        startDiscoveryPrinterProcessing(listener, context);
        // The context is replaced only after discovery starts, so a failure keeps the previous
        // one.
        if (mContext != context) {
            mContext = context;
        }

    }

    /**
     * Start Bluetooth discovery
     *
     * @param listener
     * @param context
     * @throws PrinterException
     */
    private void startDiscoveryPrinterProcessing(PrinterListener listener, Context context) throws PrinterException {

        try {
            // A null context is refused before any manager is created.
            if (null == context) {
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null.", "context"));
            }

            // The Bluetooth manager created here gets no setContext call; the context goes only
            // into the discovery call. A later connect reuses this manager.
            if (null == mBluetoothPortManager) {
                mBluetoothPortManager = new BluetoothManager(BluetoothManager.SPP);
            }

            // The manager used for discovery is recorded so that cancel and getFoundPrinter act on
            // the same one.
            mDiscoveryPortManager = mBluetoothPortManager;

            mDiscoveryPortManager.startDiscoveryPrinter(listener, context);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter",
                    2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter",
                    2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Start searching for a Wi-Fi printer.
     *
     * @param listener
     * @param retry    1-5 (clamped)
     * @param timeout  3000-60000 ms (clamped)
     * @throws PrinterException
     */
    public void startDiscoveryPrinter(PrinterListener listener, int retry, int timeout) throws PrinterException {

        try {
            if (null == mTcpPortManager) {
                mTcpPortManager = new TcpManager(mSocketKeepingTime);
            }
            // The TCP manager is set as the discovery manager before the arguments are clamped.
            mDiscoveryPortManager = mTcpPortManager;

            // Check Parameter
            if (retry < DISCOVERY_RETRY_MIN) {
                retry = DISCOVERY_RETRY_MIN;
            } else if (DISCOTERY_RETRY_MAX < retry) {
                retry = DISCOTERY_RETRY_MAX;
            }
            if (timeout < DISCOVERY_TIMEOUT_MIN) {
                timeout = DISCOVERY_TIMEOUT_MIN;
            } else if (DISCOVERY_TIMEOUT_MAX < timeout) {
                timeout = DISCOVERY_TIMEOUT_MAX;
            }

            mDiscoveryPortManager.startDiscoveryPrinter(listener, retry, timeout);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter",
                    2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter",
                    2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }
    }

    /**
     * Stop searching for a printer.
     */
    public void cancelDiscoveryPrinter() {
        try {
            // Does nothing if no discovery has been started. Errors are only logged, so cancelling
            // never throws.
            if (null != mDiscoveryPortManager) {
                mDiscoveryPortManager.cancelDiscoveryPrinter();
            }
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "cancelDiscoveryPrinter",
                    2, e.getMessage());
        }

    }

    /**
     * Stop searching for a device.
     */
    public void cancelDiscoveryDevice() {
        cancelDiscoveryPrinter();
    }

    /**
     * Get information about the discovered printers.
     *
     * @return found printers, or null if no discovery was started
     */
    public ArrayList<PrinterInfo> getFoundPrinter() {
        // Returns null, not an empty list, when no discovery has ever been started on this
        // manager.
        if (null == mDiscoveryPortManager) {
            return null;
        } else {
            return mDiscoveryPortManager.getFoundPrinter();
        }
    }

    /**
     * Get information about the discovered devices.
     *
     * @return found devices, or null if no discovery was started
     */
    public ArrayList<PrinterInfo> getFoundDevice() {
        if (null == mDiscoveryPortManager) {
            return null;
        } else {
            return mDiscoveryPortManager.getFoundDevice();
        }
    }

    /**
     * Get the function settings of the printer
     *
     * @param buffer receives the settings
     * @throws PrinterException
     */
    public void getFunctionSetting(byte[] buffer) throws PrinterException {
        try {
            if ((buffer == null) || (buffer.length == 0)) {
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }

            // The first byte is zeroed before the connection check, so a closed port still leaves
            // a cleared buffer.
            buffer[0] = 0;

            checkData();

            // There is no capability check here, so any connected device type is queried.
            mPrinter.getFunctionSetting(buffer);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "getFunctionSetting", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "getFunctionSetting", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }
    // endregion

    // region Getter Setter method
    public int getSendTimeout() {
        return mSendTimeout;
    }

    public void setSendTimeout(int sendTimeout) {
        // Out-of-range values fall back to the default instead of being clamped: 50 or 100000 both
        // give 10000. The value is applied to a live printer at once and passed to printers
        // created later.
        if ((sendTimeout < SEND_TIMEOUT_MIN) || (sendTimeout > SEND_TIMEOUT_MAX)) {
            mSendTimeout = SEND_TIMEOUT_DEFAULT;
        } else {
            mSendTimeout = sendTimeout;
        }
        if (null != mPrinter) {
            mPrinter.setSendTimeout(mSendTimeout);
        }
    }

    public int getReceiveTimeout() {
        return mReceiveTimeout;
    }

    public void setReceiveTimeout(int receiveTimeout) {
        // Same rule as the send timeout: 100 to 90000 ms is kept, and anything else gives 10000.
        if ((receiveTimeout < RECEIVE_TIMEOUT_MIN) || (receiveTimeout > RECEIVE_TIMEOUT_MAX)) {
            mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
        } else {
            mReceiveTimeout = receiveTimeout;
        }
        if (null != mPrinter) {
            mPrinter.setReceiveTimeout(mReceiveTimeout);
        }
    }

    public int getSocketKeepingTime() {
        return mSocketKeepingTime;
    }

    public void setSocketKeepingTime(int socketKeepingTime) {
        // Allowed range is 60000 to 300000 ms; anything else, such as 30000, gives the default of
        // 300000.
        if ((socketKeepingTime < SOCKET_KEEPING_TIME_MIN) || (socketKeepingTime > SOCKET_KEEPING_TIME_MAX)) {
            mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;
        } else {
            mSocketKeepingTime = socketKeepingTime;
        }
        if (null != mPrinter) {
            mPrinter.setSocketKeepingTime(mSocketKeepingTime);
        }
    }

    public int getInternationalCharacter() {
        return mInternationalCharacter;
    }

    public void setInternationalCharacter(int internationalCharacter) {
        // Unknown values are ignored silently, and the previous setting stays.
        switch (internationalCharacter) {
            case COUNTRY_USA:
            case COUNTRY_FRANCE:
            case COUNTRY_GERMANY:
            case COUNTRY_ENGLAND:
            case COUNTRY_DENMARK_1:
            case COUNTRY_SWEDEN:
            case COUNTRY_ITALY:
            case COUNTRY_SPAIN:
            case COUNTRY_JAPAN:
            case COUNTRY_NORWAY:
            case COUNTRY_DENMARK_2:
            case COUNTRY_SPAIN_2:
            // The cases fall through on purpose. These thirteen sets also become the last mobile
            // set, while Arabic only updates the current set.
            case COUNTRY_LATIN_AMERICA:
                // Remember as the last international character set for mobile printers
                mLastMobileInternationalCharacter = internationalCharacter;
            case COUNTRY_ARABIA:
                mInternationalCharacter = internationalCharacter;
                if (null != mPrinter) {
                    // The printer model may adjust the value
                    mInternationalCharacter = mPrinter.setInternationalCharacter(mInternationalCharacter);
                }
                break;
            default:
                // Invalid Parameter
                break;
        }

    }

    public int getCodePage() {
        return mCodePage;
    }

    public void setCodePage(int codepage) {
        // Unknown code pages are ignored silently.
        switch (codepage) {
            case CODE_PAGE_KATAKANA:
            // The cases fall through on purpose. Only Katakana and WPC1252 are remembered as the
            // last mobile code page; the others change only the current one.
            case CODE_PAGE_1252:
                // Remember as the last code page for mobile printers
                mLastMobileCodePage = codepage;
            case CODE_PAGE_437:
            case CODE_PAGE_850:
            case CODE_PAGE_863:
            case CODE_PAGE_865:
            case CODE_PAGE_857:
            case CODE_PAGE_860:
            case CODE_PAGE_737:
            case CODE_PAGE_1250:
            case CODE_PAGE_1251:
            case CODE_PAGE_1253:
            case CODE_PAGE_1254:
            case CODE_PAGE_866:
            case CODE_PAGE_852:
            case CODE_PAGE_858:
            case CODE_PAGE_855:
            case CODE_PAGE_864:
                mCodePage = codepage;
                if (null != mPrinter) {
                    // The printer model may adjust the value
                    mCodePage = mPrinter.setCodePage(mCodePage);
                }
                break;
            default:
                // Invalid Parameter
                break;
        }

    }

    public int getPrinterModel() {
        return mPrinterModel;
    }

    /**
     * The DSP-A01 display is accepted here even though PRINTER_MODEL_LIST does not include it.
     * RP-FG10 shares the RP-F10 value, so it is handled as RP-F10.
     */
    private void setPrinterModel(int printerModel) throws PrinterException {
        switch (printerModel) {
            case PRINTER_MODEL_DPU_S245:
            case PRINTER_MODEL_DPU_S445:
            case PRINTER_MODEL_RP_E10:
            case PRINTER_MODEL_RP_D10:
            case PRINTER_MODEL_MP_B20:
            case PRINTER_MODEL_RP_F10:
            case PRINTER_MODEL_MP_B30:
            case DISPLAY_MODEL_DSP_A01:
                mPrinterModel = printerModel;
                break;
            default:
                // Invalid Parameter
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s = ", "printerModel") + printerModel);
        }
    }

    public int getPortType() {
        return mPortType;
    }

    private void setPortType(int portType) {
        mPortType = portType;
    }
    // endregion

    /**
     * Get the printer's connection status
     *
     * @return true: Connected. false: Disconnected.
     */
    public boolean isConnect() {
        if (mPrinter == null) {
            return false;
        }

        return mPrinter.isConnect();
    }

    /**
     * Check the Bluetooth address format
     *
     * @param value Bluetooth address
     * @return true: Compatible,  false: Not compatible
     */
    private boolean isBluetoothAddress(String value) {
        // Needs exactly six two-digit hex pairs separated by colons, in any letter case:
        // "00:11:22:aa:BB:cc" matches, "00-11-22-AA-BB-CC" does not.
        Pattern p = Pattern.compile(BLUETOOTH_ADDRES_REGEX);
        Matcher m = p.matcher(value);

        if (m.matches()) {
            return true;
        }

        return false;
    }

    private boolean isUsbDeviceName(String value) {
        Pattern p = Pattern.compile(USB_DEVICE_NAME_REGEX);
        Matcher m = p.matcher(value);

        // matches() needs the whole string to fit the pattern, and a leading slash is required.
        return m.matches();
    }

    /**
     * Open a USB connection
     *
     * @param printerModel printer model
     * @throws PrinterException
     */
    public void openConnection(int printerModel) throws PrinterException {

        // This is the open variant of USB connect; a null port name leaves device selection to the
        // USB layer.
        connectProcessing(printerModel, null, mContext, true);

    }

    /**
     * Open a USB connection
     *
     * @param printerModel printer model
     * @param context      Context
     * @throws PrinterException
     */
    public void openConnection(int printerModel, Context context) throws PrinterException {

        connectProcessing(printerModel, null, context, true);

        if (mContext != context) {
            mContext = context;
        }

    }

    /**
     * Open a connection via Bluetooth, USB or TCP
     *
     * @param printerModel printer model
     * @param portName     Bluetooth address ("xx:xx:xx:xx:xx:xx"), USB device name or IP address
     * @throws PrinterException
     */
    public void openConnection(int printerModel, String portName) throws PrinterException {

        try {
            // Check port name
            checkConnectParam(portName);

            // Set Printer Model
            setPrinterModel(printerModel);
            // Determine printer model and output destination
            boolean isBluetoothPortName = isBluetoothAddress(portName);
            boolean isUsbPortName = isUsbDeviceName(portName);
            // Unlike connect, the USB type is set directly here. connectProcessing sets it again
            // anyway.
            setPortType(isBluetoothPortName ? PRINTER_TYPE_BLUETOOTH : isUsbPortName ? PRINTER_TYPE_USB : PRINTER_TYPE_TCP);
            if (isBluetoothPortName == false && isUsbPortName == false) {
                if (printerModel == PRINTER_MODEL_DPU_S245 ||
                        printerModel == PRINTER_MODEL_DPU_S445 ||
                        printerModel == PRINTER_MODEL_MP_B20) {
                    // These models cannot be connected over TCP
                    throw new PrinterException(-1,
                            "The port which cannot be used was specified.");
                }
            }

            // Generate Printer Class Instance
            createPrinterClass(printerModel);
            if (isBluetoothPortName) {
                if (null == mBluetoothPortManager) {
                    // Generate an instance of Bluetooth printer
                    mBluetoothPortManager = new BluetoothManager(BluetoothManager.SPP);
                }
                // Establish communication
                mPrinter.openConnection(printerModel, mBluetoothPortManager, portName, true);

                // Disconnect Wi-Fi Connection if one exits
                if (null != mTcpPortManager) {
                    mTcpPortManager.setThreadInactive();
                    mTcpPortManager = null;
                }

                // Disconnect USB Connection if one exits
                if (null != mUsbPortManager) {
                    mUsbPortManager.setThreadInactive();
                    mUsbPortManager = null;
                }

            } else if (isUsbPortName) {
                // Open USB connection
                connectProcessing(printerModel, portName, mContext, true);
            } else {
                if (null == mTcpPortManager) {
                    // Generate an instance of Wi-Fi printer
                    mTcpPortManager = new TcpManager(mSocketKeepingTime);
                }
                // Establish communication
                mPrinter.openConnection(printerModel, mTcpPortManager, portName);

                // Disconnect Bluetooth connection if one exits
                if (null != mBluetoothPortManager) {
                    mBluetoothPortManager.setThreadInactive();
                    mBluetoothPortManager = null;
                }

                // Disconnect USB Connection if one exits
                if (null != mUsbPortManager) {
                    mUsbPortManager.setThreadInactive();
                    mUsbPortManager = null;
                }

            }

            // The address and open flag are set only after success. The USB branch has already set
            // the flag inside connectProcessing.
            mAddress = portName;

            mOpenFlag = true;

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Open a Bluetooth connection
     *
     * @param printerModel   printer model
     * @param portName       Bluetooth address ("xx:xx:xx:xx:xx:xx")
     * @param isPairingcheck pairing check flag
     * @throws PrinterException
     */
    public void openConnection(int printerModel, String portName, boolean isPairingcheck) throws PrinterException {

        try {
            // Check port name
            checkConnectParam(portName);

            // Set Printer Model
            setPrinterModel(printerModel);
            // The name is not matched against the Bluetooth address pattern in this overload.
            setPortType(PRINTER_TYPE_BLUETOOTH);

            // Generate Printer Class Instance
            createPrinterClass(printerModel);
            if (null == mBluetoothPortManager) {
                // Generate an instance of Bluetooth printer
                mBluetoothPortManager = new BluetoothManager(BluetoothManager.SPP);
            }
            // Establish communication
            mPrinter.openConnection(printerModel, mBluetoothPortManager, portName, isPairingcheck);

            // Disconnect USB Connection if one exits
            if (null != mUsbPortManager) {
                mUsbPortManager.setThreadInactive();
                mUsbPortManager = null;
            }

            // Disconnect Wi-Fi Connection if one exits
            if (null != mTcpPortManager) {
                mTcpPortManager.setThreadInactive();
                mTcpPortManager = null;
            }

            mAddress = portName;

            mOpenFlag = true;

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw new PrinterException(-9999,
                    "Parameter is invalid.");
        }

    }

    /**
     * Set the status notification listener
     *
     * @param listener listener, or null to disable notifications
     * @throws PrinterException
     */
    public void setCallbackFunctionListener(CallbackFunctionListener listener) throws PrinterException {
        // Throws -12 when no port is open. This method has no catch, so PrinterExceptions reach
        // the caller without being logged.
        checkData();
        if (mPrinter.isPrintCapability() == false) {
            throw new PrinterException(-1,
                    "The port which cannot be used was specified.");
        }
        // The Bluetooth manager is given the current context before a listener is attached. A
        // manager created during discovery would otherwise have none.
        if (getPortType() == PRINTER_TYPE_BLUETOOTH) {
            if (null != mBluetoothPortManager) {
                mBluetoothPortManager.setContext(mContext);
            }
        }
        // Passing null turns notifications off; every connect call does this after it succeeds.
        mPrinter.setCallbackFunctionListener(listener);
    }

    /**
     * Set the application context
     *
     * @param context Context
     * @throws PrinterException
     */
    public void setContext(Context context) throws PrinterException {
        // The context is pushed to both existing managers so that their later operations use it.
        mContext = context;
        if (null != mUsbPortManager) {
            mUsbPortManager.setContext(context);
        }
        if (null != mBluetoothPortManager) {
            mBluetoothPortManager.setContext(mContext);
        }
    }

    // region private Method

    /**
     * Generate an instance of the printer class associated with the model number.
     *
     * @param printerModel printer model
     * @throws PrinterException
     */
    private void createPrinterClass(int printerModel) throws PrinterException {
        // The DPU models also receive the last mobile character set and code page, and RP_D10
        // receives mPortType, so the settings and port type must be set before this runs.
        switch (printerModel) {
            case PRINTER_MODEL_DPU_S245:
                mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mLastMobileInternationalCharacter,
                        mCodePage, mLastMobileCodePage);
                break;
            case PRINTER_MODEL_DPU_S445:
                mPrinter = new DPU_S445(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
                break;
            case PRINTER_MODEL_RP_E10:
                mPrinter = new RP_E10(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage);
                break;
            case PRINTER_MODEL_RP_D10:
                mPrinter = new RP_D10(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage, mPortType);
                break;
            case PRINTER_MODEL_MP_B20:
                mPrinter = new MP_B20(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage);
                break;
            case PRINTER_MODEL_RP_F10:
                mPrinter = new RP_F10(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage);
                break;
            case PRINTER_MODEL_MP_B30:
                mPrinter = new MP_B30(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage);
                break;
            case DISPLAY_MODEL_DSP_A01:
                mPrinter = new DSP_A01(mSendTimeout, mReceiveTimeout,
                        mSocketKeepingTime, mInternationalCharacter, mCodePage);
                break;
            default:
                // Invalid Parameter
                throw new PrinterException(
                        -9999,
                        String.format("Parameter is invalid.:%s = ", "printerModel")
                                + printerModel);
        }
    }
    // endregion

    // region check method
    private void checkOpenFlag() throws PrinterException {

        // The flag is set only at the end of a successful connect or open and cleared by
        // disconnect.
        if (!mOpenFlag) {
            // Connection does not exist
            throw new PrinterException(
                    -12, "Port closed.");
        }

    }

    private void checkData() throws PrinterException {

        checkOpenFlag();

        // Both the flag and the printer object must be present; either one missing gives -12.
        if (mPrinter == null) {
            // Connection does not exist
            throw new PrinterException(
                    -12, "Port closed.");
        }

    }

    private void checkData(String value) throws PrinterException {

        // Null and "" are both treated as zero-length data (-101). This check runs before the
        // connection state is checked.
        if (value == null || value.length() == 0) {
            // The data of data length 0 has been specified.
            throw new PrinterException(
                    -101,
                    "The data whose data size is 0 byte was specified.");
        }

        checkData();

    }

    private void checkData(String value1, String value2) throws PrinterException {

        // value1 is checked first, then value2 and the connection, so an empty first value is
        // reported even when the port is closed.
        if (value1 == null || value1.length() == 0) {
            // The data of data length 0 has been specified.
            throw new PrinterException(
                    -101,
                    "The data whose data size is 0 byte was specified.");
        }

        checkData(value2);

    }

    private void checkData(byte[] binData) throws PrinterException {

        if ((binData == null) || (binData.length == 0)) {
            // The data of data length 0 has been specified.
            throw new PrinterException(
                    -101,
                    "The data whose data size is 0 byte was specified.");
        }

        checkData();

    }

    private void checkConnectParam(String portName) throws PrinterException {

        // The parameter is checked before the connection state, so an empty address reports -9999
        // rather than -11.
        if ((portName == null) || (portName.length() == 0)) {
            throw new PrinterException(
                    -9999,
                    String.format("Parameter is invalid.:%s is null or 0.",
                            "address"));
        }

        checkConnect();

    }

    private void checkConnectParam(Context context) throws PrinterException {

        if (context == null) {
            throw new PrinterException(
                    -9999,
                    String.format("Parameter is invalid.:%s is null.",
                            ("activity")));
        }

        // USB connection needs API level 12 or later; older systems fail with -1 before any
        // manager is created.
        if (Build.VERSION.SDK_INT < USB_SUPPORT_VERSION) {
            throw new PrinterException(
                    -1,
                    "Failed to get handle.");
        }

        checkConnect();

    }

    /**
     * Connection status verification
     *
     * @throws PrinterException
     */
    private void checkConnect() throws PrinterException {

        if (mPrinter != null) {

            // A new connection is refused with -11 only when the current printer reports it is
            // connected and either no USB manager exists or its state is 3. Any other USB state
            // lets the connect go ahead.
            if ((mPrinter.isConnect()) && (null == mUsbPortManager || (null != mUsbPortManager && mUsbPortManager.getConnectState() == 3))) {
                // The port is already open.
                throw new PrinterException(-11,
                        "Port already open.");
            }

        }

    }
    // endregion

    /**
     * Receive Common Return Value from Printer
     *
     * @return Common Return Value
     */
    public byte[] read() throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "resd", 0);
        try {
            checkData();

            byte[] result;
            // read is called with false. Only PrinterException is declared; other exceptions are
            // not converted.
            result = mPrinter.read(false);

            LogCatUtil.debug(CLASS_NAME, "resd", 1);

            return result;
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Send command and wait for command response
     *
     * @param command       buffer
     * @param waitStartMark Start mark
     * @param waitEndMark   end mark
     * @return the result value from the printer
     * @throws PrinterException
     */
    public byte[] writeAndWaitResponse(byte[] command, byte waitStartMark, byte waitEndMark) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 0);
        try {
            checkData();
            LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 1);
            // There is no capability check, so this command exchange works with printers and
            // displays alike.
            return mPrinter.writeAndWaitResponse(command, waitStartMark, waitEndMark);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Control Transaction
     *
     * @param transactionFunction
     * @throws PrinterException
     */
    public void controlTransaction(TransactionFunction transactionFunction) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "controlTransaction", 0);
        try {
            checkData();
            // Transactions are refused with -1 on devices without print capability.
            if (mPrinter.isPrintCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.controlTransaction(transactionFunction);
            LogCatUtil.debug(CLASS_NAME, "controlTransaction", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "controlTransaction", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Defragment
     *
     * @param area
     * @throws PrinterException
     */
    public void defragment(MemoryArea area) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "defragment", 0);
        try {
            checkData();
            // The display-only commands below all refuse devices without display capability with
            // -1 after the connection check.
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.defragment(area);
            LogCatUtil.debug(CLASS_NAME, "defragment", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "defragment", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Initialize Memory Area
     *
     * @param area
     * @throws PrinterException
     */
    public void initializeMemoryArea(MemoryArea area) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "initializeMemoryArea", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.initializeMemoryArea(area);
            LogCatUtil.debug(CLASS_NAME, "initializeMemoryArea", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "initializeMemoryArea", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Show Template
     *
     * @param templateId template ID
     * @throws PrinterException
     */
    public void showTemplate(int templateId) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "showTemplate", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.showTemplate(templateId);
            LogCatUtil.debug(CLASS_NAME, "showTemplate", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "showTemplate", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Show Slide Show
     *
     * @param slideId  slide ID
     * @param duration Time (ms)
     * @throws PrinterException
     */
    public void showSlide(int slideId, int duration) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "showSlide", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.showSlide(slideId, duration);
            LogCatUtil.debug(CLASS_NAME, "showSlide", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "showSlide", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Enter Standby Mode
     *
     * @throws PrinterException
     */
    public void enterStandbyMode() throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "enterStandbyMode", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.enterStandbyMode();
            LogCatUtil.debug(CLASS_NAME, "enterStandbyMode", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "enterStandbyMode", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Execute Macro
     *
     * @param macroId macro ID
     * @param mode    execution mode
     * @throws PrinterException
     */
    public void executeMacro(int macroId, int mode) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "executeMacro", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.executeMacro(macroId, mode);
            LogCatUtil.debug(CLASS_NAME, "executeMacro", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "executeMacro", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Turn Display On/Off
     *
     * @param commandValue false: Off, true: On
     * @throws PrinterException
     */
    public void turnOnScreen(boolean commandValue) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "turnOnScreen", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.turnOnScreen(commandValue);
            LogCatUtil.debug(CLASS_NAME, "turnOnScreen", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "turnOnScreen", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Select Template
     *
     * @param templateId   template ID
     * @param objectNumber object number, or -1 for no selection
     * @throws PrinterException
     */
    public void selectTemplate(int templateId, int objectNumber) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "selectTemplate", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.selectTemplate(templateId, objectNumber);
            LogCatUtil.debug(CLASS_NAME, "selectTemplate", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "selectTemplate", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Select Template without selecting an object
     *
     * @param templateId template ID
     * @throws PrinterException
     */
    public void selectTemplate(int templateId) throws PrinterException {
        // -1 selects the template without choosing an object.
        selectTemplate(templateId, -1);
    }

    /**
     * Set Template Image Data
     *
     * @param objectNumber
     * @param imageId
     * @throws PrinterException
     */
    public void setTemplateImageData(int objectNumber, int imageId) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateImageData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateImageData(objectNumber, imageId);
            LogCatUtil.debug(CLASS_NAME, "setTemplateImageData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateImageData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Select Template TextObject
     *
     * @param objectNumber
     * @throws PrinterException
     */
    public void selectTemplateTextObject(int objectNumber) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "selectTemplateTextObject", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.selectTemplateTextObject(objectNumber);
            LogCatUtil.debug(CLASS_NAME, "selectTemplateTextObject", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "selectTemplateTextObject", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Alignment
     *
     * @param alignment
     * @throws PrinterException
     */
    public void setTemplateTextAlignment(PrintAlignment alignment) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextAlignment", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextAlignment(alignment);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextAlignment", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextAlignment", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Left Margin
     *
     * @param position (dots)
     * @throws PrinterException
     */
    public void setTemplateTextLeftMargin(int position) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextLeftMargin", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextLeftMargin(position);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextLeftMargin", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextLeftMargin", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Line Spacing
     *
     * @param lineSpacing
     * @throws PrinterException
     */
    public void setTemplateTextLineSpacing(int lineSpacing) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextLineSpacing", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextLineSpacing(lineSpacing);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextLineSpacing", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextLineSpacing", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Bold
     *
     * @param bold
     * @throws PrinterException
     */
    public void setTemplateTextBold(CharacterBold bold) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextBold", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextBold(bold);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextBold", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextBold", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Underline
     *
     * @param underline
     * @throws PrinterException
     */
    public void setTemplateTextUnderline(CharacterUnderline underline) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextUnderline", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextUnderline(underline);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextUnderline", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextUnderline", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Size
     *
     * @param size
     * @throws PrinterException
     */
    public void setTemplateTextSize(CharacterScale size) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextSize", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextSize(size);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextSize", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextSize", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Font
     *
     * @param font
     * @throws PrinterException
     */
    public void setTemplateTextFont(CharacterFont font) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextFont", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextFont(font);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextFont", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextFont", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Registered Font
     *
     * @param font
     * @throws PrinterException
     */
    public void setTemplateTextRegisteredFont(RegisteredFont font) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextRegisteredFont", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextRegisteredFont(font);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextRegisteredFont", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextRegisteredFont", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Right Spacing
     *
     * @param spacing (dots)
     * @throws PrinterException
     */
    public void setTemplateTextRightSpacing(int spacing) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextRightSpacing", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextRightSpacing(spacing);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextRightSpacing", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextRightSpacing", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Color
     *
     * @param color
     * @throws PrinterException
     */
    public void setTemplateTextColor(int color) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextColor", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextColor(color);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextColor", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextColor", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Text Data
     *
     * @param text
     * @throws PrinterException
     */
    public void setTemplateTextData(String text) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateTextData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateTextData(text);
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateTextData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Barcode Data
     *
     * @param objectNumber
     * @param barcodeData
     * @throws PrinterException
     */
    public void setTemplateBarcodeData(int objectNumber, String barcodeData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateBarcodeData(objectNumber, barcodeData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template Barcode Data
     *
     * @param objectNumber
     * @param barcodeData
     * @throws PrinterException
     */
    public void setTemplateBarcodeData(int objectNumber, byte[] barcodeData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateBarcodeData(objectNumber, barcodeData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateBarcodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template QR Code Data
     *
     * @param objectNumber
     * @param moduleSize
     * @param errorCorrection
     * @param qrDataMode
     * @param quietZone
     * @param qrData
     * @throws PrinterException
     */
    public void setTemplateQrCodeData(int objectNumber, ModuleSize moduleSize, ErrorCorrection errorCorrection,
                                      QrDataMode qrDataMode, QrQuietZone quietZone, String qrData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateQrCodeData(objectNumber, moduleSize, errorCorrection, qrDataMode, quietZone, qrData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template QR Code Data
     *
     * @param objectNumber
     * @param qrData
     * @throws PrinterException
     */
    public void setTemplateQrCodeData(int objectNumber, String qrData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateQrCodeData(objectNumber, qrData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template QR Code Data
     *
     * @param objectNumber
     * @param moduleSize
     * @param errorCorrection
     * @param qrDataMode
     * @param quietZone
     * @param qrData
     * @throws PrinterException
     */
    public void setTemplateQrCodeData(int objectNumber, ModuleSize moduleSize, ErrorCorrection errorCorrection,
                                      QrDataMode qrDataMode, QrQuietZone quietZone, byte[] qrData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateQrCodeData(objectNumber, moduleSize, errorCorrection, qrDataMode, quietZone, qrData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Set Template QR Code Data
     *
     * @param objectNumber
     * @param qrData
     * @throws PrinterException
     */
    public void setTemplateQrCodeData(int objectNumber, byte[] qrData) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.setTemplateQrCodeData(objectNumber, qrData);
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setTemplateQrCodeData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Register Template
     *
     * @param templateId
     * @param templatePath
     * @param templateLabel
     * @throws PrinterException
     */
    public void registerTemplate(int templateId, String templatePath, String templateLabel) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "registerTemplate", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.registerTemplate(templateId, templatePath, templateLabel);
            LogCatUtil.debug(CLASS_NAME, "registerTemplate", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerTemplate", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Unregister Template
     *
     * @param templateId
     * @throws PrinterException
     */
    public void unregisterTemplate(int templateId) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "unregisterTemplate", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.unregisterTemplate(templateId);
            LogCatUtil.debug(CLASS_NAME, "unregisterTemplate", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterTemplate", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Register Image Data
     *
     * @param imageId
     * @param imagePath
     * @param imageLabel
     * @throws PrinterException
     */
    public void registerImageData(int imageId, String imagePath, String imageLabel) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "registerImageData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.registerImageData(imageId, imagePath, imageLabel);
            LogCatUtil.debug(CLASS_NAME, "registerImageData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerImageData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Unregister Image Data
     *
     * @param imageId
     * @throws PrinterException
     */
    public void unregisterImageData(int imageId) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "unregisterImageData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.unregisterImageData(imageId);
            LogCatUtil.debug(CLASS_NAME, "unregisterImageData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterImageData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Register Slide Data
     *
     * @param slideId
     * @param slidePath
     * @param slideLabel
     * @throws PrinterException
     */
    public void registerSlideData(int slideId, String slidePath, String slideLabel) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "registerSlideData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.registerSlideData(slideId, slidePath, slideLabel);
            LogCatUtil.debug(CLASS_NAME, "registerSlideData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerSlideData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Unregister Slide Data
     *
     * @param slideId
     * @throws PrinterException
     */
    public void unregisterSlideData(int slideId) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "unregisterSlideData", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.unregisterSlideData(slideId);
            LogCatUtil.debug(CLASS_NAME, "unregisterSlideData", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterSlideData", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Register User Defined Character
     *
     * @param characterPath
     * @throws PrinterException
     */
    public void registerUserDefinedCharacter(String characterPath) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "registerUserDefinedCharacter", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.registerUserDefinedCharacter(characterPath);
            LogCatUtil.debug(CLASS_NAME, "registerUserDefinedCharacter", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerUserDefinedCharacter", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Unregister User Defined Character
     *
     * @throws PrinterException
     */
    public void unregisterUserDefinedCharacter() throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "unregisterUserDefinedCharacter", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.unregisterUserDefinedCharacter();
            LogCatUtil.debug(CLASS_NAME, "unregisterUserDefinedCharacter", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterUserDefinedCharacter", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Register Option Font
     *
     * @param optionType
     * @param optionVersion
     * @param optionDate
     * @param optionProduct
     * @param optionPath
     * @throws PrinterException
     */
    public void registerOptionFont(int optionType, int optionVersion, int optionDate, int optionProduct, String optionPath) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "registerOptionFont", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.registerOptionFont(optionType, optionVersion, optionDate, optionProduct, optionPath);
            LogCatUtil.debug(CLASS_NAME, "registerOptionFont", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerOptionFont", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Unregister Option Font
     *
     * @throws PrinterException
     */
    public void unregisterOptionFont() throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "unregisterOptionFont", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.unregisterOptionFont();
            LogCatUtil.debug(CLASS_NAME, "unregisterOptionFont", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterOptionFont", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Control Macro Registration
     *
     * @param macroId
     * @param macroRegistrationFunction
     * @throws PrinterException
     */
    public void controlMacroRegistration(int macroId, MacroRegistrationFunction macroRegistrationFunction) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "controlMacroRegistration", 0);
        try {
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.controlMacroRegistration(macroId, macroRegistrationFunction);
            LogCatUtil.debug(CLASS_NAME, "controlMacroRegistration", 1);

        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "controlMacroRegistration", 2, e.getMessage());
            throw e;
        }
    }

    /**
     * Get Macro Data
     *
     * @throws PrinterException
     */
    public byte[] getMacroData(int macroId) throws PrinterException {
        // There is no connection check here: with no printer object this throws
        // NullPointerException instead of PrinterException. The same holds for the next two
        // methods.
        return mPrinter.getMacroData(macroId);
    }

    /**
     * Get Template Data
     *
     * @throws PrinterException
     */
    public byte[] getTemplateData() throws PrinterException {
        return mPrinter.getTemplateData();
    }

    /**
     * is Macro Mode
     *
     * @throws PrinterException
     */
    public boolean isMacroMode() throws PrinterException {
        return mPrinter.isMacroMode();
    }

    /**
     * Get Display Response
     *
     * @param request
     * @param option
     * @param response
     * @throws PrinterException
     */
    public void getDisplayResponse(int request, int option, Object response) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "getDisplayResponse", 0);
        try {
            // A null response is reported as -9999 before the connection is checked.
            if (null == response) {
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }
            checkData();
            if (mPrinter.isDisplayCapability() == false) {
                throw new PrinterException(-1,
                        "The port which cannot be used was specified.");
            }
            mPrinter.getDisplayResponse(request, option, response);
            LogCatUtil.debug(CLASS_NAME, "getDisplayResponse", 1);

        } catch (Exception e) {
            clearBuffer(response);
            LogCatUtil.debug(CLASS_NAME, "getDisplayResponse", 2, e.getMessage());
            // A PrinterException is rethrown as is after the buffer is cleared; anything else
            // becomes -9999.
            if (e instanceof PrinterException) {
                throw e;
            } else {
                throw new PrinterException(-9999,
                        "Parameter is invalid.");
            }
        }
    }


    /**
     * Stop auto reconnection
     *
     * @param disconnect true:Stop auto reconnection  false:Start auto reconnection
     */
    public void setNoReconnection(boolean disconnect) {
        // Ignored when no printer object exists, so it must be called after connecting to take
        // effect.
        if (null != mPrinter) {
            mPrinter.setNoReconnection(disconnect);
        }
    }

    /**
     * Set the output file level and size for the debug log
     *
     * @param logLevel Level of output debug log
     * @param logSize  Size of debug log output file
     * @throws PrinterException
     */
    private void setLog(LogLevel logLevel, LogSizeMax logSize) throws PrinterException {
        // Uses the stored context; when it is null, setLog throws -9999 "Context is not set."
        setLog(logLevel, logSize, mContext);
    }

    /**
     * Set the output file level and size for the debug log
     *
     * @param logLevel Level of output debug log
     * @param logSize  Size of debug log output file
     * @param context  Context
     * @throws PrinterException
     */
    private void setLog(LogLevel logLevel, LogSizeMax logSize, Context context) throws PrinterException {
        // Check for correct parameters
        if (logLevel.getValue() < LogLevel.LOG_LEVEL_ERROR.getValue()
                || LogLevel.LOG_LEVEL_DEBUG.getValue() < logLevel.getValue()) {
            // Throw a parameter error
            throw new PrinterException(
                    -9999, "logLevel is invalid.");
        } else if (logSize == null) {
            // Throw a parameter error
            throw new PrinterException(
                    -9999, "logFileSize is empty.");
        } else if (context == null) {
            // The context is needed for the log file location
            throw new PrinterException(
                    -9999, "Context is not set.");
        }

        // Level, directory and size are set in that order. A null external files directory makes
        // the second step throw after the level has already changed.
        LogCatUtil.setupLogLevel(logLevel);
        LogCatUtil.setupLogFile(context.getExternalFilesDir(null).getAbsolutePath());
        LogCatUtil.setupLogFileSize(logSize);

        // The context that was used for the log directory becomes the manager's context.
        mContext = context;
    }
}
