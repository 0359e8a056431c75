/*
 * Thin subclass of RedCLSGenericLibraryResponse whose bkp-prefixed public methods each forward
 * straight to one inherited method, adding no state or checks, so sync code reads and fills a
 * response's operation, code, description and JSON through these names.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryResponse;

import org.json.JSONObject;

public class BackupGenericLibraryResponse extends RedCLSGenericLibraryResponse
{

	private static final String TAG = "BackupGenericLibraryResponse";

    public String bkpgetOperation()
	{
	   return getOperation();
	}
	public void bkpgetDataFromJson(JSONObject data)
	{
		getDataFromJson(data);
	}
	public void bkpgetDataFromGson(JSONObject data)
	{
		getDataFromGson(data);
	}
	public JSONObject bkpgetJson()
	{
	   return getJson();
	}
	public void bkpsetOperation(String Operation)
	{
		setOperation(Operation);
	}
	public void bkpsetCode(int Code)
	{
		setCode(Code);
	}
	public void bkpsetDesc(String Description)
	{
		setDesc(Description);
	}
	public void bkpsetJson(JSONObject Json)
	{
		setJson(Json);
	}
	
	

}
