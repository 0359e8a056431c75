/*
 * Holds what is known about one printer, found by path, by network address or by Bluetooth. Each
 * constructor fills only its own fields and leaves the rest as empty strings, false or 0. The IP
 * address is the only value that can change afterwards.
 */
package com.brilavik.sdk.thermalprinter;

public class PrinterInfo
{
	private String mPrinterName			= "";
	private String mPrinterBluetoothAddress			= "";
	private boolean mIsBonded	= false;
	private String mPrinterMacAddress			= "";
	private String mPrinterIpAddress = "";
	
	private String mDevicePath			= "";
	
	private int mPrinterModel			= 0;
	
	private String mVersion			= "";
	
	public PrinterInfo(String path, int printerModel)
	{
		mDevicePath = path;
		
		mPrinterModel = printerModel;
	}
	
	public PrinterInfo(String printerName, String address, String ipAddress)
	{
		mPrinterName = printerName;

		mPrinterMacAddress = address;
		mPrinterIpAddress = ipAddress;
	}
	
	public PrinterInfo(String printerName, String address, boolean isBonded)
	{
		mPrinterName = printerName;
		
		mPrinterBluetoothAddress = address;
		mIsBonded = isBonded;		
	}
	
	/**
	 * Returns the name given as printerName, which is empty when the path constructor was used.
	 */
	public String getPrinterModelName()
	{
		return mPrinterName;
	}
	
	public String getBluetoothAddress()
	{
		return mPrinterBluetoothAddress;
	}
	
	public boolean getIsBonded()
	{
		return mIsBonded;
	}
	
	public String getMacAddress()
	{
		return mPrinterMacAddress;
	}
	
	public String getIpAddress()
	{
		return mPrinterIpAddress;
	}
	public void setIpAddress(String ipAddress)
	{
	    mPrinterIpAddress=ipAddress;
	}
	public String getDevicePath()
	{
		return mDevicePath;
	}
	
	public int getPrinterModel()
	{
		return mPrinterModel;
	}
}
