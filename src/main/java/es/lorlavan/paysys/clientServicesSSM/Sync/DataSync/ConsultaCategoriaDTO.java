/*
 * Mutable holder for fuc, idCategoria, codIdioma and catPadre, with getters and setters and no
 * validation.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

public class ConsultaCategoriaDTO {
    private String fuc;
    private int idCategoria;
    private int codIdioma;
    private int catPadre;

    public ConsultaCategoriaDTO () {}

    /**
     * Leaves fuc null, so it has to be set separately with setFuc; the no-argument form leaves
     * every int at 0.
     */
    public ConsultaCategoriaDTO(int idCategoria, int codIdioma, int catPadre) {
        this.idCategoria = idCategoria;
        this.codIdioma = codIdioma;
        this.catPadre = catPadre;

    }

	public int getCatPadre() {
		return catPadre;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public String getFuc() {
		return fuc;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setCatPadre(int catPadre) {
		this.catPadre = catPadre;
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
    
    
}
