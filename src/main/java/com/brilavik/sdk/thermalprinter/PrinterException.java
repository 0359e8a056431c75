package com.brilavik.sdk.thermalprinter;

/**
 * Checked exception that carries a numeric error code alongside the message. Callers branch on
 * getErrorCode(), not on the text.
 */
public class PrinterException extends Exception
{
	private int mErrorCode;
	
	// problem is on computer
	// access denied
	public static final int	ERROR_ACCESS_DENIED	= -1;
	/**
	 * Codes are grouped by range: -1 to -14 for the host, -2x for connection, -101 to -111 for
	 * data, -2xx for timing, -3xx for images and files, -4xx for the user area, -5xx for style
	 * commands and -6xx for configuration.
	 */
	public static final int	ERROR_SHARING_VIOLATION	= -11;
	public static final int	ERROR_PORT_NOT_OPENED	= -12;
	public static final int	ERROR_IN_USE	= -13;
	public static final int	ERROR_LOCK_STATE	= -14;
	
	// not ready
	// not connect
	public static final int	ERROR_DEVICE_NOT_CONNECTED	= -21;
	// offline
	public static final int	ERROR_OFFLINE	= -22;
	// external device problem
	public static final int	ERROR_EXTERNAL_DEVICE_NOT_CONNECTED	= -23;

	// can not initialize
	public static final int	ERROR_DEVICE_INITIALIZE_FAILED	= -31;
	
	// command error
	
	// data size is 0 byte
	public static final int	ERROR_DATA_SIZE_ZERO	= -101;
	// data size is over 16KB
	public static final int	ERROR_OVER_MAX_DATA_SIZE	= -102;
	// barcode data size is over
	public static final int	ERROR_DATA_SIZE_INVALID	= -103;
	// data encode failed
	public static final int	ERROR_ENCODE_FAILED	= -111;

	// image command can not use
	// low memory
	public static final int	ERROR_LOW_MEMORY	= -311;
	// over register image
	public static final int	ERROR_OVER_MAX_IMAGE	= -312;
	// logo was not defined
	public static final int	ERROR_LOGO_NOT_DEFINED	= -313;

	// file command error
	public static final int	ERROR_FILE_NOT_FOUND	= -301;
	public static final int	ERROR_FILE_USED	= -302;
	public static final int	ERROR_FILE_INVALID	= -303;

	// user area command error
	public static final int	ERROR_LOW_USER_AREA	= -401;
	public static final int	ERROR_LOW_EXTERNAL_RAM	= -402;
	public static final int	ERROR_NOT_REGISTERD	= -403;
	public static final int	ERROR_NOT_UNREGISTERD	= -404;

	// PF command error
	// invalid number
	public static final int	ERROR_INVALID_NO	= -501;
	// over style num
	public static final int	ERROR_OVER_STYLE_NUM	= -502;
	// invalid data
	public static final int	ERROR_INVALID_DATA	= -503;

	// configure error
	// device is not installed properly
	public static final int	ERROR_NOT_INSTALLED_PROPERLY	= -602;
	// regisitry access error
	public static final int	ERROR_REGISITRY_ACCESS	= -603;

	public static final int ERROR_SERVICE_IS_NOT_RUNNING = -601;
	
	// time out
	public static final int	ERROR_TIMEOUT	= -201;
	public static final int	ERROR_CANCELLED	= -202;
	
	/**
	 * The catch-all code lies inside the -2xx timeout range.
	 */
	public static final int ERROR_UNKNOWN	= -299;
	
	
	// invalid parameter
	public static final int	ERROR_INVALID_PARAM	= -9999;
	
	/**
	 * The code is stored as given and never checked against the constants above.
	 */
	public PrinterException(int errorCode, String msg)
	{
		super(msg);
		
		mErrorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return mErrorCode;
	}
}
