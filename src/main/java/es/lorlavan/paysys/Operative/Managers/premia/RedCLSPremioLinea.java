package es.lorlavan.paysys.Operative.Managers.premia;

import java.io.Serializable;
import java.util.List;

/**
 * Lineas de premios o bonos
 *
 */
public class RedCLSPremioLinea implements Serializable {
	private String tipoLinea;
	private String alignLinea;
	/**
	 * This list is not initialised and can be null; getListaTextos callers must allow for that.
	 */
	private List<RedCLSPremioLineaTexto> listaTextos;

	/**
	 * @return el alineamiento del texto
	 */
	public String getAlignLinea() {
		return alignLinea;
	}

	/**
	 * @return los objetos que contienen el texto de la línea
	 */
	public List<RedCLSPremioLineaTexto> getListaTextos() {
		return listaTextos;
	}

	/**
	 * @return el tipo de línea
	 */
	public String getTipoLinea() {
		return tipoLinea;
	}

	/**
	 * Establece la alineación del texto
	 * @param alignLinea Alineación del texto de la línea
	 */
	public void setAlignLinea(String alignLinea) {
		this.alignLinea = alignLinea;
	}

	/**
	 * Establece la lista de textos de la línea
	 * @param listaTextos Listado de textos de la línea
	 */
	public void setListaTextos(List<RedCLSPremioLineaTexto> listaTextos) {
		this.listaTextos = listaTextos;
	}

	/**
	 * Establece el tipo de línea
	 * @param tipoLinea Tipo de línea
	 */
	public void setTipoLinea(String tipoLinea) {
		this.tipoLinea = tipoLinea;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Linea{");
		sb.append("\ntipo='").append(getTipoLinea()).append('\'');
		sb.append("\nalign='").append(getAlignLinea()).append('\'');        
		// This check keeps toString safe while the list has never been set.
		if (listaTextos != null) {
			for (int i=0;i<getListaTextos().size();i++){
				sb.append("\n");
				// A null element is appended as the text "null".
				sb.append(getListaTextos().get(i));
			}
		}
		return sb.toString();
	}
}
