/*
 * Holds one int, codPais, which starts at 724 unless setCodPais changes it.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

public class ConsultaIvaDTO {
	private int	codPais		= 724;

	public int getCodPais() {
		return codPais;
	}

	public void setCodPais(int codPais) {
		this.codPais = codPais;
	}

	
}
