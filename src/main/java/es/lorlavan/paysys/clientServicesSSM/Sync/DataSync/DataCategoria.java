/*
 * Mutable record for one category: idCategoria, nombre, descripcion, codIdioma, ivaDef, catPadre
 * and two int flags, bajaLogica and catDef. The constructors set the identity and text fields. The
 * fields fuc and daoid are public, have no accessors and are written directly.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Representa un elemento Categoría.
 * 
 * @see DataProducto
 * */
public class DataCategoria {
    /**
     * Public and untouched by any constructor, so it stays 0 until a caller assigns it.
     */
    public int daoid;
    private int idCategoria;
    private String nombre ;
    private String descripcion ;
    private int codIdioma;
    private int ivaDef;
    private int catPadre;
    /**
     * Public with no getter or setter; no constructor sets it, so it is null until assigned.
     */
    public String fuc;
    /**
     * Both flags start at 0. Only the seven-argument constructor sets bajaLogica, and catDef can
     * be set only through setCatDef.
     */
    private int bajaLogica = 0;
    private int catDef = 0;

    public DataCategoria() {

    }

    
    /**
     * Leaves bajaLogica and catDef at 0 and fuc at null.
     */
    public DataCategoria(int idCategoria, String nombre, String descripcion, int codIdioma, int ivaDef, int catPadre) {
        this.idCategoria = idCategoria;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.codIdioma = codIdioma;
        this.ivaDef = ivaDef;
        this.catPadre = catPadre;
    }

    public DataCategoria(int idCategoria, String nombre, String descripcion,
                         int codIdioma, int ivaDef, int catPadre, int bajaLogica) {
        this.idCategoria = idCategoria;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.codIdioma = codIdioma;
        this.ivaDef = ivaDef;
        this.catPadre = catPadre;
        this.bajaLogica = bajaLogica;
    }

	public int getBajaLogica() {
		return bajaLogica;
	}

	public int getCatDef() {
		return catDef;
	}

	public int getCatPadre() {
		return catPadre;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public int getIvaDef() {
		return ivaDef;
	}

	public String getNombre() {
		return nombre;
	}

	public void setBajaLogica(int bajaLogica) {
		this.bajaLogica = bajaLogica;
	}

	public void setCatDef(int catDef) {
		this.catDef = catDef;
	}

	public void setCatPadre(int catPadre) {
		this.catPadre = catPadre;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public void setIvaDef(int ivaDef) {
		this.ivaDef = ivaDef;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
}
