/*
 * Holds one int, idioma, which starts at 2 unless setIdioma changes it.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

public class ConsultaUnidadesMedida {
	private int	idioma	= 2;

	public int getIdioma() {
		return idioma;
	}

	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}
}
