package es.lorlavan.paysys.clientServicesSSM;

/**
 * State of the transparent login (login without credentials). The ordinal is what
 * LTPreferences stores, so the order of the constants must not change:
 * 0 NO_DISPONIBLE, 1 SOLICITUD_ENVIADA, 2 CODIGO_ACTIVADO.
 */
public enum LoginTransState {
    NO_DISPONIBLE,
    SOLICITUD_ENVIADA,
    CODIGO_ACTIVADO
}
