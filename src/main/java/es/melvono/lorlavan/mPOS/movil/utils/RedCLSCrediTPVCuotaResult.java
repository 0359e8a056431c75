/*
 * Holds one instalment option as four text values that the constructor sets and plain getters and
 * setters expose, with nothing parsed or checked.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

public class RedCLSCrediTPVCuotaResult {

	String plazo;
	String tae;
	String comision;
	String cuota;
	
	
	public String getPlazo() {
		return plazo;
	}
	public void setPlazo(String plazo) {
		this.plazo = plazo;
	}
	public String getTae() {
		return tae;
	}
	public void setTae(String tae) {
		this.tae = tae;
	}
	public String getComision() {
		return comision;
	}
	public void setComision(String comision) {
		this.comision = comision;
	}
	public String getCuota() {
		return cuota;
	}
	public void setCuota(String cuota) {
		this.cuota = cuota;
	}
	
	/**
	 * Arguments are stored as given, nulls included; since all four are Strings, callers must keep
	 * the plazo, tae, comision, cuota order.
	 */
	public RedCLSCrediTPVCuotaResult(String plazo, String tae, String comision, String cuota) {
		
		this.plazo=plazo;
		this.tae=tae;
		this.comision=comision;
		this.cuota=cuota;
	}
	
	
	
	
	
	
	

}
