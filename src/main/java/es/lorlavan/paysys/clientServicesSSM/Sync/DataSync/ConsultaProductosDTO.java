/*
 * Mutable holder for fuc, idProducto, idCategoria and codIdioma with no constructor logic. The
 * ints start at 0 and fuc at null until they are set, and no setter checks its value.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

public class ConsultaProductosDTO {
    private String fuc;
    private int idProducto;
    private int idCategoria;
    private int codIdioma;
    
    
	public int getCodIdioma() {
		return codIdioma;
	}
	public String getFuc() {
		return fuc;
	}
	public int getIdCategoria() {
		return idCategoria;
	}
	public int getIdProducto() {
		return idProducto;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}
	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}

}
