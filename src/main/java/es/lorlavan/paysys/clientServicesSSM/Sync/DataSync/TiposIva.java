package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta de un 
 * servidor a una consulta de IVA, ofreciendo los diferentes tipos de IVA
 * disponibles para un determinado pais, así como su código y porcentaje.
 */
public class TiposIva {
    
    /**
     * Primitive fields; the empty constructor leaves all three at 0.
     */
    private int codPais;
    private int idIva;
    /**
     * Stored as a double percentage, so 21 means 21 percent. For example, a base of 100 at 21
     * gives a tax of 21.0, and binary floating point can leave small rounding errors in such
     * results.
     */
    private double porcIva;

    /**
     * Constructor vacío de objeto de IVA
     */
    public TiposIva() {
        
    }

    /**
     * Constructor parametrizado de objeto de IVA
     * 
     * @param codPais Código de pais del nuevo IVA
     * @param idIva Identificador de IVA
     * @param porcIva Porcentaje de IVA aplicable
     */
    public TiposIva(int codPais, int idIva, double porcIva) {
        
        this.codPais = codPais;
        this.idIva = idIva;
        // Values are stored without validation, so negative or out-of-range percentages are kept
        // as given.
        this.porcIva = porcIva;
        
    }
    
    // Accesores

    /**
     * Recoger el código de pais de IVA
     * 
     * @return Código de pais asociado al IVA
     */
    public int getCodPais() {
        
        return codPais;
        
    }

    /**
     * Recoger el identificador de IVA
     * 
     * @return Identificador de IVA
     */
    public int getIdIva() {
        
        return idIva;
        
    }

    /**
     * Recoger el porcentaje de IVA correspondiente al objeto
     * 
     * @return Porcentaje de IVA correspondiente al objeto
     */
    public double getPorcIva() {
        
        // A percentage, not a fraction: divide by 100 before multiplying by an amount.
        return porcIva;
        
    }

    // Mutadores    
    
    /**
     * Establecer un nuevo código de pais al objeto
     * 
     * @param codPais Nuevo código de pais para el objeto
     */
    public void setCodPais(int codPais) {
        
        this.codPais = codPais;
        
    }

    /**
     * Establecer un nuevo identificador de IVA
     * 
     * @param idIva Nuevo identificador de IVA para el objeto
     */
    public void setIdIva(int idIva) {
        
        this.idIva = idIva;
        
    }

    /**
     * Establecer un nuevo porcentaje de aplicación de IVA
     * 
     * @param porcIva Nuevo porcentaje de aplicación de IVA
     */
    public void setPorcIva(double porcIva) {
        
        this.porcIva = porcIva;
        
    }
    
}
