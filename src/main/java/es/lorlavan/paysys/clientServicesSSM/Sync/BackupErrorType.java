/*
 * Fixed table of sync status codes, each pairing a numeric code with its Spanish message text,
 * looked up by number through getDescription; code 0 is the only success entry and 999 is the
 * catch-all.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

public enum BackupErrorType
{
    /**
     * Codes 1 to 99 cover data access, request format, signature and session problems.
     */
    STATUS_OK_BKP(0, "Operación realizada correctamente"),
    STATUS_KO_BKP_ACCESO_DATOS(1, "Se ha producido un error al acceder a la BBDD."),
    STATUS_KO_BKP_FALTAN_PARAMETROS(4,"Parametro datoEntrada no encontrado"),
    STATUS_KO_BKP_FORMATO_PETICION(5,"Formato de la petición incorrecto"),
    STATUS_KO_BKP_FIRMA_INCORRECTA(11,"Firma incorrecta"),
    STATUS_KO_BKP_SESSION_EXPIRADA(99, "Sesión de usuario expirada."),
    /**
     * Codes 607 to 614 report category outcomes and an invalid FUC.
     */
    STATUS_KO_BKP_FUC_ERRONEO(607, "FUC de petición no valido para el usuario"),
    STATUS_KO_BKP_CATEGORIA_EXISTE(608, "Categoria ya existe"),
    STATUS_KO_BKP_CATEGORIA_REACTIVADA(609, "Categoria reactivada"),
    STATUS_KO_BKP_ERROR_ELIMINAR_CATEGORIA(610, "Error al eliminar categoria"),
    STATUS_KO_BKP_ERROR_ANYADIR_CATEGORIA(611, "Error al añadir la categoria"),
    STATUS_KO_BKP_CATEGORIA_NO_EXISTE(612, "No encontrada categoria"),
    STATUS_KO_BKP_ERROR_MODIFICAR_CATEGORIA(613, "Error al modificar categoria"),
    STATUS_KO_BKP_FUC_CAT_PADRE(614, "FUC de categoria Padre no valido"),

    /**
     * Codes 615 to 635 each name one request parameter that was rejected.
     */
    STATUS_KO_BKP_ERROR_PARAMETROS_FUC(615, "Parametro incorrecto FUC"),
    STATUS_KO_BKP_ERROR_PARAMETROS_ACCION(616, "Parametro incorrecto Accion"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IVADEFECTO(617, "Parametro incorrecto IvaDefecto"),
    STATUS_KO_BKP_ERROR_PARAMETROS_NOMBRE(618, "Parametro incorrecto Nombre"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IDCATEGORIA(619, "Parametro incorrecto IdCategoria"),
    STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL(620, "Parametro incorrecto terminal"),
    STATUS_KO_BKP_ERROR_PARAMETROS_ORDER(621, "Parametro incorrecto order"),
    STATUS_KO_BKP_ERROR_PARAMETROS_PEDIDO(622, "Parametro incorrecto pedido"),
    STATUS_KO_BKP_ERROR_PARAMETROS_FECHAVENTA(623, "Parametro incorrecto fechaVenta"),
    STATUS_KO_BKP_ERROR_PARAMETROS_ESTADO(624, "Parametro incorrecto estado"),
    STATUS_KO_BKP_ERROR_PARAMETROS_MONEDA(625, "Parametro incorrecto moneda"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTEINICIAL(626, "Parametro incorrecto importeInicial"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTEFINAL(627, "Parametro incorrecto importeFinal"),
    STATUS_KO_BKP_ERROR_PARAMETROS_ELEMPAG(628, "Parametro incorrecto elemPag"),
    STATUS_KO_BKP_ERROR_PARAMETROS_NUMPAG(629, "Parametro incorrecto numPag"),
    STATUS_KO_BKP_ERROR_PARAMETROS_FECHAINICIO(630, "Parametro incorrecto fechaInicio"),
    STATUS_KO_BKP_ERROR_PARAMETROS_FECHAFIN(631, "Parametro incorrecto fechaFin"),
    STATUS_KO_BKP_ERROR_PARAMETROS_CODMONEDA(632, "Parametro incorrecto codMoneda"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTE(633, "Parametro incorrecto importe"),
    STATUS_KO_BKP_ERROR_PARAMETROS_IDPRODUCTO(634, "Parametro incorrecto IdProducto"),
    STATUS_KO_BKP_ERROR_PARAMETROS_TIPO(635, "Parametro incorrecto tipo"),

    /**
     * Codes 636 to 646 report category ownership, product, date and sale outcomes.
     */
    STATUS_KO_BKP_ERROR_CATEGORIA_INCORRECTA(636, "Categoria no es del comercio"),
    STATUS_KO_BKP_ERROR_PRODUCTO_REACTIVADO(637, "Producto reactivado"),
    STATUS_KO_BKP_ERROR_ANYADIR_PRODUCTO(638, "Error al añadir el producto"),
    STATUS_KO_BKP_ERROR_MODIFICAR_PRODUCTO(639, "Error al modificar el producto"),
    STATUS_KO_BKP_ERROR_ELIMINAR_PRODUCTO(640, "Error al eliminar el producto"),
    STATUS_KO_BKP_ERROR_FORMATOFECHA_INVALIDO(641, "Formato de fecha invalido"),
    STATUS_KO_BKP_ERROR_RANGOFECHA_INVALIDO(642, "Rango de fechas invalido"),
    STATUS_KO_BKP_ERROR_VENTAS_NO(643, "No se han encontrado ventas"),
    STATUS_KO_BKP_ERROR_ANYADIR_VENTA(644, "Error al añadir la venta"),
    STATUS_KO_BKP_ERROR_VENTA_EXISTENTE(645, "Error al añadir la venta. Venta ya existente"),
    STATUS_KO_BKP_PRODUCTO_NO_EXISTE(646, "Producto no existe"),

    STATUS_KO_BKP_ERROR_INDETERMINADO(999, "Error indeterminado");

    private final int errCode;
    /**
     * Holds the readable message itself, not a lookup key; getErrorKey returns this text.
     */
    private final String errorKey;
    private BackupErrorType(int errCode, String errorKey)
    {
        this.errCode = errCode;
        this.errorKey = errorKey;
    }

    public int getErrCode()
    {
        return errCode;
    }
    public String getErrorKey()    {
        return errorKey;
    }
    /**
     * Linear scan over values(); every code in the table is distinct, so at most one entry
     * matches, e.g. 612 gives "No encontrada categoria". An unlisted code such as 2 gives ""
     * rather than null, and no entry has an empty message, so "" means unknown.
     */
    public static String getDescription(int code)
    {
        for(BackupErrorType e : BackupErrorType.values())
        {
            if(code == e.getErrCode()) {
                return e.getErrorKey();
            }
        }
        return "";
    }
};
