package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * Response of a private-card read; the track fields are exposed as plain text, whether they
 * arrived as hex or not.
 */
public class RedCLSReadPrivateCardResponse extends RedCLSGenericOperativeResponse implements Parcelable
{
	private boolean tarjetaPrivada;
	private String tipoTarjetaPrivada;
	private String pista1;
	private String pista2;

	RedCLSReadPrivateCardResponse(RedCLSProcesoErroneoException pe)
	{
		super(pe);
	}

	/**
	 * When isHEX is true, each non-null track is converted with hexToString before storing; a null
	 * track leaves the field null.
	 */
	RedCLSReadPrivateCardResponse(String tipoTarjetaPriv, String p1, String p2, boolean tarjetaPriv, boolean isHEX)
	{
		this.setTipoTarjetaPrivada(tipoTarjetaPriv);
		if (p1 != null)
			this.setPista1(isHEX ? RedCLSiTPVPCUtils.hexToString(p1) : p1);
		if (p2 != null)
			this.setPista2(isHEX ? RedCLSiTPVPCUtils.hexToString(p2) : p2);
		this.setTarjetaPrivada(tarjetaPriv);
	}

	private RedCLSReadPrivateCardResponse(Parcel src)
	{
		super(src);

		this.readFromParcel(src);
	}

	/**
	 * Field order here must match writeToParcel exactly: the superclass part first, then type,
	 * track 1, track 2, and the private flag as an int.
	 */
	private void readFromParcel(Parcel src)
	{
		this.setTipoTarjetaPrivada(src.readString());

		this.setPista1(src.readString());
		this.setPista2(src.readString());

		int isPriv = src.readInt();

		// Only the value 1 reads back as true; writeToParcel writes 1 or 0.
		this.setTarjetaPrivada( isPriv == 1 );
	}

	private void setTarjetaPrivada(boolean isTarjetaPrivada)
	{
		this.tarjetaPrivada = isTarjetaPrivada;
	}

	void setPista1(String pista1)
	{
		this.pista1 = pista1;
	}

	void setPista2(String pista2)
	{
		this.pista2 = pista2;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Sets the tipoTarjetaPrivada attribute of the RedCLSReadPrivateCardResponse object
	 * 
	 * @param tipoTarjetaPrivada
	 *            The new tipoTarjetaPrivada value
	 */
	void setTipoTarjetaPrivada(String tipoTarjetaPrivada)
	{
		this.tipoTarjetaPrivada = tipoTarjetaPrivada;
	}

	/**
	 * Always 0; no capture mode is stored for this response.
	 */
	public int getModoCaptura()
	{
		return 0;
	}

	/**
	 * Gets the pista1 attribute of the RedCLSReadPrivateCardResponse object
	 * 
	 * @return The pista1 value
	 */
	public String getPista1()
	{
		return pista1;
	}

	/**
	 * Gets the pista2 attribute of the RedCLSReadPrivateCardResponse object
	 * 
	 * @return The pista2 value
	 */
	public String getPista2()
	{
		return pista2;
	}

	/**
	 * Gets the tipoTarjetaPrivada attribute of the RedCLSReadPrivateCardResponse object
	 * 
	 * @return The tipoTarjetaPrivada value
	 */
	public String getTipoTarjetaPrivada()
	{
		return tipoTarjetaPrivada;
	}

	/**
	 * Gets the tarjetaPrivada attribute of the RedCLSReadPrivateCardResponse object
	 * 
	 * @return The tarjetaPrivada value
	 */
	public boolean isTarjetaPrivada()
	{
		return tarjetaPrivada;
	}

	@Override
	public String toString()
	{
		return "RedCLSReadPrivateCardResponse" +
				"{tipoTarjetaPrivada=" + this.getTipoTarjetaPrivada() +
				", tarjetaPrivada=" + this.isTarjetaPrivada() +
				", pista1=" + this.getPista1() +
				", pista2=" + this.getPista2() +
				", modoCaptura=" + this.getModoCaptura() +
				"}";
	}

	/**
	 * Any field added here must also be read at the same position in readFromParcel, or later
	 * fields shift.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		dest.writeString(this.getTipoTarjetaPrivada());

		dest.writeString(this.getPista1());
		dest.writeString(this.getPista2());

		//escribimos un entero activando un boleano
		dest.writeInt(this.isTarjetaPrivada() ? 1 : 0);
	}

	/******** parcelable methods ********/
	public static final Parcelable.Creator<RedCLSReadPrivateCardResponse> CREATOR = new Parcelable.Creator<RedCLSReadPrivateCardResponse>()
	{
		/**
		 * Unmarshall or recreate a RedCLSReadPrivateCardResponse from a parcel.
		 *
		 * @param src the parcel to read on
		 *
		 * @return a new created instance (with the data sent by the parcel)
		 */
		@Override
		public RedCLSReadPrivateCardResponse createFromParcel(Parcel src)
		{
			return new RedCLSReadPrivateCardResponse(src);
		}

		@Override
		public RedCLSReadPrivateCardResponse[] newArray(int size)
		{
			return new RedCLSReadPrivateCardResponse[size];
		}
	}; /******** fin parcelable methods ********/
}
