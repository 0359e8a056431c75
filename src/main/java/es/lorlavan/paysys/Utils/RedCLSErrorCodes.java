/*
 * Converts payment error identifiers in two steps: server error labels such as the SIS, PAY, XML
 * and SOAP-TPVPC strings become numeric codes, and numeric codes become
 * RedCLSProcesoErroneoException objects with Spanish descriptions. getErrorCodeFromName scans a
 * static table of code and label pairs, which it fills on its first call, and getExceptionFromCode
 * maps an int code, taken from that lookup or from the public constants, through one large switch.
 * The table, the int constants and the switch must agree on numbers: every code the table can
 * return has a case in the switch, and a name with no entry yields genericError (1008), which also
 * has a case. All members are static, and the class cannot be instantiated.
 */
package es.lorlavan.paysys.Utils;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The int constants are compile-time constants, which is what lets getExceptionFromCode use them
 * as switch labels. Java rejects two labels of equal value in one switch, so a new constant that
 * reuses a number already handled there cannot be added as a further case. Constants from 1004
 * upward do not appear in the label table.
 */
public class RedCLSErrorCodes {
    /**
     * getExceptionFromCode still builds an exception for this success code; with no reply string
     * its description is a literal with the same text as STATUS_OK_NAME.
     */
    public static final int STATUS_OK = 0;
    public static final String STATUS_OK_NAME = "Operación realizada correctamente";

    /**
     * In getExceptionFromCode, 4 shares one case with STATUS_KO_ACCESO_DATOS (1), so both get the
     * same database-access description.
     */
    public static final int STATUS_KO_MISSING_PARAMETERS = 4;

    /**
     * 78 has its own case in getExceptionFromCode, described as a failed web service operation.
     */
    public static final int STATUS_KO_OPERACION_FALLIDA = 78;

    /**
     * The 1056 case in getExceptionFromCode takes its text from
     * STATUS_KO_ACCESS_REQUEST_NOT_CONFIRMED_NAME, so editing that string changes the exception
     * description too.
     */
    public static final int STATUS_KO_ACCESS_REQUEST_NOT_CONFIRMED = 1056;
    public static final String STATUS_KO_ACCESS_REQUEST_NOT_CONFIRMED_NAME = "No se ha realizado una solicitud de acceso o esta ha sido erronea";

    /**
     * Login response codes 25 to 28 each have their own case in getExceptionFromCode; the
     * wrong-password text for 26 is repeated for 42 and 43.
     */
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_PWD_ERRONEA = 26;
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_PWD_CAD = 25;
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_DATA_ERROR = 27;
    public static final int STATUS_KO_USER_BLOQUEADO = 28;

    /**
     * 42 and 43 share one case and give the same wrong-password description as 26; 44 has a
     * separate user-incorrect description.
     */
    public static final int STATUS_KO_INCORRECT_ACTUAL_PASSWORD = 42;
    public static final int STATUS_KO_INCORRECT_NEW_PASSWORD = 43;
    public static final int STATUS_KO_INCORRECT_USER = 44;

    /**
     * 45 and 30 to 32 each have their own case and description in getExceptionFromCode.
     */
    public static final int STATUS_KO_TAXFREE = 45;
    public static final int STATUS_KO_DC_NO_VALIDO = 30;
    public static final int STATUS_KO_APLICACION_NO_VALIDA = 31;
    public static final int STATUS_KO_VERSION_NO_VALIDA = 32;

    /**
     * 33 has its own case in getExceptionFromCode, described as an expired request.
     */
    public static final int EXPIRED_PETITION = 33;

    /**
     * 41 has no case in getExceptionFromCode, so without a reply string it reaches the default
     * branch and the exception's description is that null or empty reply string.
     */
    public static final int STATUS_KO_INDETERMINATE_ERROR = 41;

    /**
     * 12 shares one case with CRIPTOGRAPHY_ERROR (29), so both get the
     * merchant-or-terminal-not-available text.
     */
    public static final int MERCHANT_OR_TERMINAL_NOT_AVAILABLE = 12;
    /**
     * Neither method produces or handles -1: getErrorCodeFromName returns genericError for an
     * unknown name, not this value, and getExceptionFromCode sends -1 to its default branch, where
     * INDETERMINATED_ERROR_NAME is not used.
     */
    public static final int INDETERMINATED_ERROR = -1;
    public static final String INDETERMINATED_ERROR_NAME = "Error indeterminado";
    /**
     * 80 and 81 have separate cases in getExceptionFromCode, one for a wrong activation code and
     * one for a code already sent.
     */
    public static final int NO_VALID_ACTIVATION_CODE = 80;
    public static final int ACTIVATION_CODE_SENT = 81;
    /**
     * 11 has its own signature-error case in getExceptionFromCode.
     */
    public static final int STATUS_KO_WRONG_SIGNATURE = 11;
    /**
     * 29 is grouped with 12 in getExceptionFromCode and gets that code's merchant-or-terminal
     * text.
     */
    public static final int CRIPTOGRAPHY_ERROR = 29;
    /**
     * 1 is grouped with STATUS_KO_MISSING_PARAMETERS (4) under the database-access description.
     */
    public static final int STATUS_KO_ACCESO_DATOS = 1;


    /**
     * Codes 34 to 37 each have one case and one description in getExceptionFromCode.
     */
    public static final int TERMINAL_UNAVAILABLE = 34;

    public static final int DEVICE_WITHOUT_AVAILABLE_TERMINALS = 35;

    public static final int UNAVAILABLE_PETITION = 36;

    public static final int MERCHANT_WITHOUT_ADMIN_USERS = 37;

    /**
     * The 60 case in getExceptionFromCode uses NO_VALID_PETITION_NAME directly as its description.
     */
    public static final int NO_VALID_PETITION = 60;
    public static final String NO_VALID_PETITION_NAME = "Petición no válida";

    /**
     * 24 shares one case with serverResponseWithError (1021), so both get the
     * server-response-error text.
     */
    public static final int STATUS_KO_FORMATO_RESP_XML_INCORRECTO = 24;

    /**
     * Each of these constants holds the number that populateEntries gives the label its name
     * spells, e.g. XML0024 is 424 and the table maps "XML0024" to 424, so
     * getErrorCodeFromName("XML0024") == XML0024; SOAP_TPVPC0005 stands for the label
     * "SOAP-TPVPC0005" (705). They also serve as case labels for those numbers in
     * getExceptionFromCode.
     */
    public static final int XML0024 = 424;
    public static final int PAY018 = 517;
    public static final int PAY019 = 518;
    public static final int SOAP_TPVPC0005 = 705;
    public static final int PAY022 = 521;
    public static final int SIS0057 = 328;
    /**
     * 117 has no entry in the label table, so getErrorCodeFromName never returns it; it reaches
     * its case only when passed to getExceptionFromCode directly.
     */
    public static final int pinIncorrecto = 117;
    public static final int SIS0327 = 353;

    /**
     * operationNotFound (1057) has no case in getExceptionFromCode and falls to the default
     * branch; 1025, 1023 and 1026 each have their own description.
     */
    public static final int operationNotFound = 1057;
    public static final int misApplication = 1025;
    public static final int terminalWithoutPermissionForOperation = 1023;
    public static final int misCodeDeferPayment = 1026;

    /**
     * 1004's case uses noInternetConnection_NAME as its description.
     */
    public static final int noInternetConnection = 1004;
    public static final String noInternetConnection_NAME = "No se detecta conexión a internet";

    /**
     * 1009 has its own case in getExceptionFromCode, with a literal that writes the accented
     * character as a Unicode escape.
     */
    public static final int communicationWithPinPadFailed = 1009;

    /**
     * The 1010 case takes its text from communicationWithWebServiceFailed_NAME.
     */
    public static final int communicationWithWebServiceFailed = 1010;
    public static final String communicationWithWebServiceFailed_NAME = "Se ha producido un error en la comunicación con el webservice";

    /**
     * The 1021 case is shared with 24 and uses a literal equal to serverResponseWithError_NAME
     * rather than the constant, so editing the constant alone does not change that description.
     */
    public static final int serverResponseWithError = 1021;
    public static final String serverResponseWithError_NAME = "La respuesta del servidor contiene un error";

    /**
     * Holds the same text as unInitializedPinpad_NAME, whose name differs only in the case of one
     * letter; the switch in getExceptionFromCode uses unInitializedPinpad_NAME, with the lowercase
     * p.
     */
    public static final String unInitializedPinPad_NAME = "Pinpad no inicializado";

    /**
     * 1013 shares one case with pinpadInitializationNotFinished (1018), described by
     * unInitializedPinpad_NAME.
     */
    public static final int unInitializedPinpad = 1013;

    /**
     * The 1017 case uses unInitializedPinpadByFailedTDES_NAME as its description.
     */
    public static final int unInitializedPinpadByFailedTDES = 1017;

    public static final String unInitializedPinpadByFailedTDES_NAME = "Error en la carga de claves";
    public static final String unInitializedPinpadByFailedUpdate_NAME = "Error en la carga de parámetros";

    /**
     * The constant spelled Uptade (1016) is described by unInitializedPinpadByFailedUpdate_NAME,
     * spelled Update; the two names are separate identifiers, so renaming one does not touch the
     * other.
     */
    public static final int unInitializedPinpadByFailedUptade = 1016;

    public static final String unInitializedPinpad_NAME = "Pinpad no inicializado";

    public static final int pinpadInitializationNotFinished = 1018;

    /**
     * Same text as unInitializedPinpad_NAME; the 1018 case in getExceptionFromCode uses
     * unInitializedPinpad_NAME, not this constant.
     */
    public static final String pinpadInitializationNotFinished_NAME = "Pinpad no inicializado";

    /**
     * 1014 and 1015 each have their own case in getExceptionFromCode.
     */
    public static final int incorrectSignatureValidation = 1014;

    public static final int invalidSelectionDccCurrency = 1015;
    /**
     * 1027 is described through rejectedSWAutoDownload_NAME, while the timeout variant 1028 has
     * its own literal text.
     */
    public static final int rejectedSWAutoDownload = 1027;
    public static final int rejectedSWAutoDownloadByTimeout = 1028;

    public static final String rejectedSWAutoDownload_NAME = "Solicitud de telecarga rechazada";
    /**
     * 1029 and 1022 each have their own case in getExceptionFromCode.
     */
    public static final int errorCheckServerTrusted = 1029;
    public static final int invalidTerminalForOperation = 1022;

    /**
     * 1020 has its own case, with accented characters written as Unicode escapes.
     */
    public static final int invalidPUPVersion = 1020;
    /**
     * 1019 has no case in getExceptionFromCode, so pinpadWithOutKeys_NAME is not used there and,
     * with no reply string, this code ends in the default branch.
     */
    public static final int pinpadWithOutKeys = 1019;
    public static final String pinpadWithOutKeys_NAME = "Terminal no Operativo. Sin Claves Simetricas";
    /**
     * 1024 shares one case with the table code 283, so both give the same invalid-card
     * description.
     */
    public static final int creditCardNotValid = 1024;


    /**
     * 1005 to 1007 each have a case in getExceptionFromCode; the 4999 in the 1007 description is
     * part of the message text, and nothing in this class checks a size.
     */
    public static final int unrealizedOperation = 1005;
    public static final int signatureTooBig = 1007;
    public static final int transactionDeniedInPinPad = 1006;
    /**
     * 1011 and 1012 share one case, described as a pinpad response format error.
     */
    public static final int malformedPinPadResponse = 1011;
    public static final int malformedPinPadConfirmation = 1012;

    /**
     * genericError (1008) is what getErrorCodeFromName returns for any name missing from the
     * table, and it has its own case described as a general error.
     */
    public static final int genericError = 1008;
    /**
     * 1055 has its own case in getExceptionFromCode, about manual entry not being active.
     */
    public static final int noManualEntryEnabled = 1055;
    /**
     * Label-to-code table shared by all callers; it starts empty and is filled by populateEntries
     * the first time getErrorCodeFromName finds it empty. populateEntries only appends, so that
     * emptiness check is what keeps the entries from being added a second time.
     */
    private static List<ErrorCodeEntry> entries = new ArrayList<ErrorCodeEntry>();

    /**
     * Private, so no instance can be created; every member used from outside is static.
     */
    private RedCLSErrorCodes() {

    }

    /**
     * Pairs one numeric code with one server label; the fields are package-private and not final,
     * and in this class they are set only by the constructor.
     */
    static class ErrorCodeEntry {
        int code;
        String label;

        ErrorCodeEntry(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }


    // Maps numeric error codes to the error names returned by the server
    private static void populateEntries() {

        // Entries are appended in this order, and getErrorCodeFromName scans from the front and
        // compares labels ignoring case, so if a label ever appeared twice the earlier entry would
        // win. Codes 200 to 289 here carry TPV-PC labels, and each has a case in
        // getExceptionFromCode.
        entries.add(new ErrorCodeEntry(200, "TPV-PC0009"));
        entries.add(new ErrorCodeEntry(209, "TPV-PC0025"));
        entries.add(new ErrorCodeEntry(211, "TPV-PC0027"));
        entries.add(new ErrorCodeEntry(213, "TPV-PC0031"));
        entries.add(new ErrorCodeEntry(214, "TPV-PC0032"));
        entries.add(new ErrorCodeEntry(218, "TPV-PC0036"));

        entries.add(new ErrorCodeEntry(221, "TPV-PC0040"));
        entries.add(new ErrorCodeEntry(225, "TPV-PC0048"));
        entries.add(new ErrorCodeEntry(229, "TPV-PC0055"));
        entries.add(new ErrorCodeEntry(232, "TPV-PC0058"));
        entries.add(new ErrorCodeEntry(233, "TPV-PC0059"));
        entries.add(new ErrorCodeEntry(234, "TPV-PC0060"));
        entries.add(new ErrorCodeEntry(235, "TPV-PC0061"));
        entries.add(new ErrorCodeEntry(237, "TPV-PC0063"));
        entries.add(new ErrorCodeEntry(241, "TPV-PC0071"));
        entries.add(new ErrorCodeEntry(242, "TPV-PC0072"));
        entries.add(new ErrorCodeEntry(243, "TPV-PC0074"));
        entries.add(new ErrorCodeEntry(250, "TPV-PC0084"));
        entries.add(new ErrorCodeEntry(251, "TPV-PC0085"));
        entries.add(new ErrorCodeEntry(252, "TPV-PC0087"));
        entries.add(new ErrorCodeEntry(253, "TPV-PC0089"));
        entries.add(new ErrorCodeEntry(255, "TPV-PC0091"));
        entries.add(new ErrorCodeEntry(258, "TPV-PC0094"));
        entries.add(new ErrorCodeEntry(259, "TPV-PC0096"));
        entries.add(new ErrorCodeEntry(261, "TPV-PC0099"));
        entries.add(new ErrorCodeEntry(262, "TPV-PC0100"));
        entries.add(new ErrorCodeEntry(263, "TPV-PC0101"));
        entries.add(new ErrorCodeEntry(267, "TPV-PC0107"));
        entries.add(new ErrorCodeEntry(268, "TPV-PC0108"));
        entries.add(new ErrorCodeEntry(269, "TPV-PC0109"));
        entries.add(new ErrorCodeEntry(270, "TPV-PC0110"));
        entries.add(new ErrorCodeEntry(273, "TPV-PC0114"));
        entries.add(new ErrorCodeEntry(274, "TPV-PC0115"));
        // 283 is grouped with creditCardNotValid (1024) in getExceptionFromCode.
        entries.add(new ErrorCodeEntry(283, "TPV-PC0126"));
        entries.add(new ErrorCodeEntry(287, "TPV-PC0131"));
        entries.add(new ErrorCodeEntry(288, "TPV-PC0148"));

        entries.add(new ErrorCodeEntry(289, "TPV-PC0930"));

        // Codes 600 to 613 continue the TPV-PC labels and 614 to 620 use the TPVPC-EMV prefix; in
        // getExceptionFromCode 614 to 617 share one description and 609 shares one with 516.
        entries.add(new ErrorCodeEntry(600, "TPV-PC0351"));
        entries.add(new ErrorCodeEntry(601, "TPV-PC0352"));
        entries.add(new ErrorCodeEntry(602, "TPV-PC0353"));
        entries.add(new ErrorCodeEntry(603, "TPV-PC0354"));
        entries.add(new ErrorCodeEntry(604, "TPV-PC0701"));
        entries.add(new ErrorCodeEntry(605, "TPV-PC0702"));
        entries.add(new ErrorCodeEntry(606, "TPV-PC0703"));
        entries.add(new ErrorCodeEntry(607, "TPV-PC0705"));
        entries.add(new ErrorCodeEntry(608, "TPV-PC0707"));

        entries.add(new ErrorCodeEntry(609, "TPV-PC0711"));
        entries.add(new ErrorCodeEntry(610, "TPV-PC0717"));
        entries.add(new ErrorCodeEntry(611, "TPV-PC0718"));
        entries.add(new ErrorCodeEntry(612, "TPV-PC0720"));
        entries.add(new ErrorCodeEntry(613, "TPV-PC0721"));

        entries.add(new ErrorCodeEntry(614, "TPVPC-EMV0000"));
        entries.add(new ErrorCodeEntry(615, "TPVPC-EMV0001"));
        entries.add(new ErrorCodeEntry(616, "TPVPC-EMV0002"));
        entries.add(new ErrorCodeEntry(617, "TPVPC-EMV0003"));
        entries.add(new ErrorCodeEntry(618, "TPVPC-EMV0004"));
        entries.add(new ErrorCodeEntry(619, "TPVPC-EMV0005"));
        entries.add(new ErrorCodeEntry(620, "TPVPC-EMV0006"));

        // SIS labels map to codes 302 to 353 with no fixed arithmetic rule, so each pair must be
        // read from its own line; 328 and 353 equal the constants SIS0057 and SIS0327.
        entries.add(new ErrorCodeEntry(302, "SIS0009"));
        entries.add(new ErrorCodeEntry(304, "SIS0011"));
        entries.add(new ErrorCodeEntry(305, "SIS0014"));
        entries.add(new ErrorCodeEntry(307, "SIS0016"));
        entries.add(new ErrorCodeEntry(309, "SIS0019"));
        entries.add(new ErrorCodeEntry(312, "SIS0022"));
        entries.add(new ErrorCodeEntry(313, "SIS0023"));
        entries.add(new ErrorCodeEntry(315, "SIS0027"));
        entries.add(new ErrorCodeEntry(316, "SIS0028"));
        entries.add(new ErrorCodeEntry(317, "SIS0030"));
        entries.add(new ErrorCodeEntry(318, "SIS0031"));
        entries.add(new ErrorCodeEntry(325, "SIS0051"));
        entries.add(new ErrorCodeEntry(326, "SIS0054"));
        entries.add(new ErrorCodeEntry(327, "SIS0056"));
        entries.add(new ErrorCodeEntry(328, "SIS0057"));
        entries.add(new ErrorCodeEntry(330, "SIS0059"));
        // Both SIS0059 and SIS0062 map to 330, so once converted the two labels can no longer be
        // told apart, and getExceptionFromCode gives them one description.
        entries.add(new ErrorCodeEntry(330, "SIS0062"));
        entries.add(new ErrorCodeEntry(336, "SIS0075"));
        entries.add(new ErrorCodeEntry(337, "SIS0076"));
        entries.add(new ErrorCodeEntry(344, "SIS0112"));
        entries.add(new ErrorCodeEntry(353, "SIS0327"));

        // XML labels map to 400 plus their number in this block, e.g. XML0025 gives 425, from 424
        // to 427.
        entries.add(new ErrorCodeEntry(424, "XML0024"));
        entries.add(new ErrorCodeEntry(425, "XML0025"));
        entries.add(new ErrorCodeEntry(426, "XML0026"));
        entries.add(new ErrorCodeEntry(427, "XML0027"));
        // Every PAY label here maps to 499 plus its number, e.g. PAY018 gives 517 and PAY031 gives
        // 530; 520 and 522 to 524 have no entry.
        entries.add(new ErrorCodeEntry(500, "PAY001"));
        entries.add(new ErrorCodeEntry(501, "PAY002"));
        entries.add(new ErrorCodeEntry(502, "PAY003"));
        entries.add(new ErrorCodeEntry(503, "PAY004"));
        entries.add(new ErrorCodeEntry(504, "PAY005"));
        entries.add(new ErrorCodeEntry(505, "PAY006"));
        entries.add(new ErrorCodeEntry(506, "PAY007"));
        entries.add(new ErrorCodeEntry(507, "PAY008"));
        entries.add(new ErrorCodeEntry(508, "PAY009"));
        entries.add(new ErrorCodeEntry(509, "PAY010"));
        entries.add(new ErrorCodeEntry(510, "PAY011"));
        entries.add(new ErrorCodeEntry(511, "PAY012"));
        entries.add(new ErrorCodeEntry(512, "PAY013"));
        entries.add(new ErrorCodeEntry(513, "PAY014"));
        entries.add(new ErrorCodeEntry(514, "PAY015"));
        entries.add(new ErrorCodeEntry(515, "PAY016"));
        entries.add(new ErrorCodeEntry(516, "PAY017"));
        entries.add(new ErrorCodeEntry(517, "PAY018"));
        entries.add(new ErrorCodeEntry(518, "PAY019"));
        entries.add(new ErrorCodeEntry(519, "PAY020"));
        entries.add(new ErrorCodeEntry(521, "PAY022"));
        entries.add(new ErrorCodeEntry(525, "PAY026"));
        entries.add(new ErrorCodeEntry(526, "PAY027"));
        entries.add(new ErrorCodeEntry(527, "PAY028"));
        entries.add(new ErrorCodeEntry(528, "PAY029"));
        entries.add(new ErrorCodeEntry(529, "PAY030"));
        entries.add(new ErrorCodeEntry(530, "PAY031"));
        // Every SOAP-TPVPC label here maps to 700 plus its number, e.g. SOAP-TPVPC0016 gives 716;
        // 713 has no entry.
        entries.add(new ErrorCodeEntry(700, "SOAP-TPVPC0000"));
        entries.add(new ErrorCodeEntry(701, "SOAP-TPVPC0001"));
        entries.add(new ErrorCodeEntry(702, "SOAP-TPVPC0002"));
        entries.add(new ErrorCodeEntry(703, "SOAP-TPVPC0003"));
        entries.add(new ErrorCodeEntry(704, "SOAP-TPVPC0004"));
        entries.add(new ErrorCodeEntry(705, "SOAP-TPVPC0005"));
        entries.add(new ErrorCodeEntry(706, "SOAP-TPVPC0006"));
        entries.add(new ErrorCodeEntry(707, "SOAP-TPVPC0007"));
        entries.add(new ErrorCodeEntry(708, "SOAP-TPVPC0008"));
        entries.add(new ErrorCodeEntry(709, "SOAP-TPVPC0009"));
        entries.add(new ErrorCodeEntry(710, "SOAP-TPVPC0010"));
        entries.add(new ErrorCodeEntry(711, "SOAP-TPVPC0011"));
        entries.add(new ErrorCodeEntry(712, "SOAP-TPVPC0012"));
        entries.add(new ErrorCodeEntry(714, "SOAP-TPVPC0014"));
        entries.add(new ErrorCodeEntry(715, "SOAP-TPVPC0015"));
        entries.add(new ErrorCodeEntry(716, "SOAP-TPVPC0016"));

        // 104 lies outside the numeric blocks above and has its own case in getExceptionFromCode.
        entries.add(new ErrorCodeEntry(104, "TPV-PC0178"));

    }


    /**
     * Returns the code for a server error label by a linear, case-insensitive scan of entries,
     * filling the table first if it is empty. Example: "pay018" matches the PAY018 entry and
     * returns 517. A name with no entry, including null, returns genericError (1008), because
     * equalsIgnoreCase(null) is false for every label.
     */
    public static int getErrorCodeFromName(String errorName) {
        // Lazy fill on the first call; later calls find the table non-empty and reuse it.
        if (entries.isEmpty()) {
            populateEntries();
        }

        // The loop stops at the first label equal to errorName ignoring case, or at entries.size()
        // when none matches, so a call costs up to one comparison per entry.
        int index = 0;
        while ((index < entries.size()) && (!entries.get(index).label.equalsIgnoreCase(errorName))) {
            index++;
        }

        // Because of the loop's exit condition, an index below the size already means a match; on
        // a miss the index equals the size and the fallback branch runs.
        if ((index < entries.size()) && (entries.get(index).label.equalsIgnoreCase(errorName))) {
            return entries.get(index).code;
        } else {
            // Unknown names fall back to 1008 rather than to an error, so callers cannot tell an
            // unknown label from a genuine general error by the code alone.
            return genericError;
        }
    }


    /**
     * Returns a RedCLSProcesoErroneoException for the given error code. If a reply string is given it is used
     * as the description; otherwise the known description for the code is used.
     *
     * @param code        error code
     * @param replyString user description
     * @return RedCLSProcesoErroneoException
     */
    public static RedCLSProcesoErroneoException getExceptionFromCode(int code, String replyString) {

        // Assigned on every path through the switch, including default, so it is definitely
        // assigned before the constructor call at the end.
        String descripcion;

        // A non-null, non-empty reply string takes priority over any known description for every
        // code; an empty string counts as absent. Example: (243, "x") gives description "x" with
        // code 243, while (243, "") gives the CVC2 text.
        if (replyString != null && !replyString.isEmpty()) {
            return new RedCLSProcesoErroneoException(replyString,
                    code);
        }
        // The labels mix numeric literals and named constants, and Java rejects two labels of
        // equal value, so each value may appear only once across the whole switch; grouped cases
        // make several codes share one text.
        switch (code) {

            // Literal text equal to STATUS_OK_NAME, written out rather than referencing the
            // constant.
            case STATUS_OK:
                descripcion = "Operación realizada correctamente";
                break;

            // 1 and 4 share the database-access text.
            case STATUS_KO_ACCESO_DATOS:
            case STATUS_KO_MISSING_PARAMETERS:
                descripcion = "Se ha producido un error al acceder a la BBDD";
                break;

            case STATUS_KO_WRONG_SIGNATURE:
                descripcion = "La firma del mensaje no es correcta";
                break;

            // 12 and 29 share the merchant-or-terminal-not-available text.
            case MERCHANT_OR_TERMINAL_NOT_AVAILABLE:
            case CRIPTOGRAPHY_ERROR:
                descripcion = "Comercio o terminal no disponible";
                break;

            // 24 and 1021 share the server-response-error text.
            case STATUS_KO_FORMATO_RESP_XML_INCORRECTO:
            case serverResponseWithError:
                descripcion = "La respuesta del servidor contiene un error";
                break;

            case STATUS_KO_FORMATO_RESP_LOGIN_PWD_CAD:
                descripcion = "Contraseña caducada";
                break;

            case STATUS_KO_FORMATO_RESP_LOGIN_PWD_ERRONEA:
                descripcion = "Contraseña errónea";
                break;

            case STATUS_KO_FORMATO_RESP_LOGIN_DATA_ERROR:
                descripcion = "Datos no disponibles para este usuario";
                break;

            case STATUS_KO_USER_BLOQUEADO:
                descripcion = "Usuario bloqueado";
                break;

            case STATUS_KO_DC_NO_VALIDO:
                descripcion = "Dígito de control no válido";
                break;

            case STATUS_KO_APLICACION_NO_VALIDA:
                descripcion = "Aplicación no válida";
                break;

            case STATUS_KO_VERSION_NO_VALIDA:
                descripcion = "Versión de librería no válida";
                break;

            case EXPIRED_PETITION:
                descripcion = "Petición caducada";
                break;

            case TERMINAL_UNAVAILABLE:
                descripcion = "Terminal desactivado o no válido";
                break;

            case DEVICE_WITHOUT_AVAILABLE_TERMINALS:
                descripcion = "Dispositivo sin terminales disponibles";
                break;

            case UNAVAILABLE_PETITION:
                descripcion = "Solicitud no válida, su solicitud no ha sido aceptada";
                break;

            case MERCHANT_WITHOUT_ADMIN_USERS:
                descripcion = "Comercio sin usuarios administradores";
                break;

            // 42 and 43 get the same wrong-password text as 26.
            case STATUS_KO_INCORRECT_ACTUAL_PASSWORD:
            case STATUS_KO_INCORRECT_NEW_PASSWORD:
                descripcion = "Contraseña errónea";
                break;

            case STATUS_KO_INCORRECT_USER:
                descripcion = "Usuario incorrecto";
                break;

            case STATUS_KO_TAXFREE:
                descripcion = "Error al realizar el Taxfree";
                break;

            // The description is the named constant itself, so both always carry the same text.
            case NO_VALID_PETITION:
                descripcion = NO_VALID_PETITION_NAME;
                break;

            case STATUS_KO_OPERACION_FALLIDA:
                descripcion = "Operación en WS fallida";
                break;

            case NO_VALID_ACTIVATION_CODE:
                descripcion = "Código de activación erróneo";
                break;

            case ACTIVATION_CODE_SENT:
                descripcion = "Su codigo de activación ya había sido enviado previamente";
                break;

            // 104 is the code populateEntries assigns to TPV-PC0178.
            case 104:
                descripcion = "Error al tratar la peticion de consulta de boletas";
                break;

            case pinIncorrecto:
                descripcion = "Pin online incorrecto";
                break;

            // Cases from 200 to 289 cover the TPV-PC block of the label table.
            case 200:
                descripcion = "Importe de devolución superior al original";
                break;

            case 209:
                descripcion = "Formato de tarjeta incorrecto";
                break;

            case 211:
                descripcion = "Formato de fecha incorrecto";
                break;

            // 213 and 253 share one generic operation-error text.
            case 213:
            case 253:
                descripcion = "Error al realizar la operación";
                break;

            case 214:
                descripcion = "Imposible consultas sus operaciones en este momento";
                break;

            case 218:
                descripcion = "Faltan datos para realizar la operación";
                break;

            case 221:
                descripcion = "El sistema no ha podido completar la operación especificada. Por favor, inténtelo de nuevo.";
                break;

            case 225:
                descripcion = "El medio de pago especificado no es válido.";
                break;

            case 229:
                descripcion = "El comercio no tiene habilitada la operativa de Entrada Manual de datos.";
                break;

            case 232:
                descripcion = "La moneda especificada no coincide con la moneda del terminal.";
                break;

            case 233:
                descripcion = "El sistema no puede acceder al terminal especificado.";
                break;

            case 234:
                descripcion = "No existe ningún terminal para  la marca de tarjeta introducida.";
                break;

            // 235 and 237 share one text.
            case 235:
            case 237:
                descripcion = "Imposible completar la operación especificada";
                break;

            case 241:
                descripcion = "El comercio no tiene habilitada la operativa de Preautorizaciones";
                break;

            case 242:
                descripcion = "No se ha recibido el dato de autenticación de la tarjeta: CVC2";
                break;

            case 243:
                descripcion = "CVC2 incorrecto.";
                break;

            // 250 and 251 share the card-read-failure text.
            case 250:
            case 251:
                descripcion = "La tarjeta no se ha leído correctamente";
                break;

            case 252:
                descripcion = "El sistema está ocupado. Reinténtelo de nuevo en unos instantes";
                break;

            case 255:
                descripcion = "Operación no existe";
                break;

            case 258:
                descripcion = "No es posible realizar más confirmaciones sobre la preautorización original";
                break;

            case 259:
                descripcion = "Formato de datos pasados incorrecto";
                break;

            case 261:
                descripcion = "El comercio no está habilitado para operar con la tarjeta de fidelización indicada";
                break;

            case 262:
                descripcion = "No puede realizar una DEVOLUCIÓN/CONFIRMACIÓN sobre la operación especificada";
                break;

            case 263:
                descripcion = "La firma no es correcta.";
                break;

            case 267:
                descripcion = "El comercio no tiene configurada la moneda especificada";
                break;

            case 268:
                descripcion = "Error al realizar la conversión de divisas";
                break;

            case 269:
                descripcion = "La tarjeta no admite el pago en la divisa especificada";
                break;

            case 270:
                descripcion = "El número de plazos indicado no es válido";
                break;

            case 273:
                descripcion = "Entrada Manual de datos no habilitada";
                break;

            case 274:
                descripcion = "La tarjeta utilizada no admite aplazamiento de pagos";
                break;

            // 283 from the table and creditCardNotValid (1024) share one invalid-card description.
            case 283:
            case creditCardNotValid:
                descripcion = "La tarjeta utilizada no es válida";
                break;

            case 287:
                descripcion = "El comercio no tiene activada esta operativa";
                break;

            case 288:
                descripcion = "No es posible realizar el aplazamiento del pago";
                break;

            case 289:
                descripcion = "El rango de fechas de la consulta supera los 30 días.";
                break;

            // Cases from 302 to 353 cover the SIS block of the label table.
            case 302:
                descripcion = "Error en el formato en Ds_Merchant_MerchantCode";
                break;

            case 304:
                descripcion = "Error en el formato en Ds_Merchant_Terminal";
                break;

            case 305:
                descripcion = "Error en el formato en Ds_Merchant_Order";
                break;

            case 307:
                descripcion = "Error en el formato en Ds_Merchant_Currency";
                break;

            case 309:
                descripcion = "Error en el formato en Ds_Merchant_Amount";
                break;

            case 312:
                descripcion = "Error de formato en Ds_Merchant_TransactionType";
                break;

            case 313:
                descripcion = "Error Ds_Merchant_TransactionType desconocido";
                break;

            case 315:
                descripcion = "Error Moneda enviada por el comercio es diferente a la que tiene asignada para ese terminal";
                break;

            case 316:
                descripcion = "Error Comercio / terminal está dado de baja";
                break;

            case 317:
                descripcion = "Error en un pago con tarjeta ha llegado un tipo de operación no válido";
                break;

            case 318:
                descripcion = "Método de pago no definido";
                break;

            case 325:
                descripcion = "Error número de pedido repetido";
                break;

            case 326:
                descripcion = "Error no existe operación sobre la que realizar la devolución";
                break;

            case 327:
                descripcion = "La opreación sobre la que se desea devolver no está autorizada";
                break;

            // SIS0057 is 328, the code populateEntries assigns to the SIS0057 label.
            case SIS0057:
                descripcion = "Se está tratando de devolver una cantidad mayor del importe de la venta.";
                break;

            // Reached by both the SIS0059 and SIS0062 labels, which the table maps to the same
            // code.
            case 330:
                descripcion = "Error no existe operación sobre la que realizar la devolución.";
                break;

            case 336:
                descripcion = "Error el Ds_Merchant_Order tiene menos de 4 posiciones o más de 12";
                break;

            case 337:
                descripcion = "Error el Ds_Merchant_Order no tiene las cuatro primeras posiciones numéricas";
                break;

            case 344:
                descripcion = "Error. El tipo de transacción especificado en Ds_Merchant_Transaction_Type no esta permitido";
                break;

            // SIS0327 is 353, the code the table assigns to that label.
            case SIS0327:
                descripcion = "La entidad no tiene disponible la operativa de Paygold sin indicar email o teléfono.";
                break;

            // 360 has no table entry or named constant, so it reaches this case only when passed
            // in directly.
            case 360:
                descripcion = "El importe a confirmar supera el permitido";
                break;

            // XML0024 is 424, the first of the XML codes 424 to 427.
            case XML0024:
                descripcion = "No existen operaciones para los datos solicitados";
                break;

            case 425:
                descripcion = "Error el XML de respuesta está mal formado";
                break;

            case 426:
                descripcion = "Error no existe el elemento Ds_fecha_inicio en el XMLString recibido";
                break;

            case 427:
                descripcion = "Error no existe el elemento Ds_fecha_fin en el XML-String recibido";
                break;

            // Cases from 500 to 530 cover the PAY block of the table.
            case 500:
                descripcion = "Error de formato en XML";
                break;

            case 501:
                descripcion = "Falta parámetro : amount";
                break;

            case 502:
                descripcion = "Falta parámetro: order";
                break;

            case 503:
                descripcion = "Falta parámetro: FUC";
                break;

            case 504:
                descripcion = "\ufffcFalta parámetro: currency";
                break;

            case 505:
                descripcion = "Falta parámetro: Transaction Type";
                break;

            case 506:
                descripcion = "Falta parámetro: no terminal";
                break;

            case 507:
                descripcion = "Falta parámetro: email o teléfono";
                break;

            case 508:
                descripcion = "Falta parámetro : digito de control";
                break;

            case 509:
                descripcion = "Falta parámetro: firma";
                break;

            case 510:
                descripcion = "Falta parámetro: idRTSOriginal";
                break;

            case 511:
                descripcion = "Falta parámetro: numpagina";
                break;

            case 512:
                descripcion = "Falta parámetro: fechaInicio";
                break;

            case 513:
                descripcion = "Falta parámetro: fechaFin";
                break;

            case 514:
                descripcion = "El digito de control no es correcto";
                break;

            case 515:
                descripcion = "Comercio o comercio/terminal no existe";
                break;

            // 516 and 609 share the wrong-signature text.
            case 516:
            case 609:
                descripcion = "Firma incorrecta";
                break;

            // PAY018, PAY019 and PAY022 below are 517, 518 and 521, matching their table labels.
            case PAY018:
                descripcion = "El comercio no dispone de permisos";
                break;

            case PAY019:
                descripcion = "El comercio no dispone de permiso para esa operación";
                break;

            case 519:
                descripcion = "El tipo de usuario no es compatible";
                break;

            case PAY022:
                descripcion = "Sesión inexistente o expirada";
                break;

            case 525:
                descripcion = "Falta parámetro: factura";
                break;

            case 526:
                descripcion = "Falta parámetro: fecha";
                break;

            case 527:
                descripcion = "Falta parámetro: timestamp";
                break;

            case 528:
                descripcion = "Falta parámetro: IDRTS";
                break;

            case 529:
                descripcion = "Falta parámetro: imporMax";
                break;

            case 530:
                descripcion = "Falta parámetro: imporMin";
                break;

            // Cases from 600 to 620 cover the TPV-PC and TPVPC-EMV block.
            case 600:
                descripcion = "El comercio no tiene permiso para operar con tarjeta prepago";
                break;

            case 601:
                descripcion = "Parámetro moneda no es válido";
                break;

            case 602:
                descripcion = "Parámetro importe no es válido";
                break;

            case 603:
                descripcion = "Fecha/Hora Local no es válida";
                break;

            case 604:
                descripcion = "Se ha superado el límite de facturas para el comercio";
                break;

            case 605:
                descripcion = "Tipo de Iva no encontrado";
                break;

            case 606:
                descripcion = "Firma no enviada";
                break;

            case 607:
                descripcion = "No se han encontrado datos para el Comercio Tax Free";
                break;

            case 608:
                descripcion = "No se ha encontrado la clave del comercio";
                break;

            case 610:
                descripcion = "El Importe de la Operación Original y Operación TaxFree no coinciden";
                break;

            case 611:
                descripcion = "La suma de los importes asociados a los conceptos no coincide con el importe total";
                break;

            case 612:
                descripcion = "Límite mínimo de importe Tax Free no alcanzado";
                break;

            case 613:
                descripcion = "No tiene permisos para Tax Free Multi IVA";
                break;

            // 614 to 617 share one internal EMV protocol error text.
            case 614:
            case 615:
            case 616:
            case 617:
                descripcion = "Error interno en el protocolo TPVPC EMV";
                break;

            case 618:
                descripcion = "Error en el proceso TLS.";
                break;

            case 619:
                descripcion = "Pin OnLine Solicitado no Introducido.";
                break;

            case 620:
                descripcion = "Terminal no Operativo. Sin Claves Simétricas.";
                break;

            // Cases from 700 to 716 cover the SOAP-TPVPC block; 705 appears through
            // SOAP_TPVPC0005.
            case 700:
                descripcion = "Se ha producido un error al validar el mensaje";
                break;

            case 701:
                descripcion = "Error genérico";
                break;

            case 702:
                descripcion = "Firma Incorrecta";
                break;

            case 703:
                descripcion = "La versión del mensaje no está soportada";
                break;

            case 704:
                descripcion = "El mensaje no contiene los elementos requeridos";
                break;

            case SOAP_TPVPC0005:
                descripcion = "Algunos elementos no contienen los valores esperados";
                break;

            case 706:
                descripcion = "El mensaje está caducado";
                break;

            case 707:
                descripcion = "Se ha producido un error desconocido";
                break;

            case 708:
                descripcion = "La versión del mensaje no soporta la operativa especificada";
                break;

            case 709:
                descripcion = "El mensaje de petición de consulta no puede incluir banda y número de tarjeta en el mismo mensaje";
                break;

            case 710:
                descripcion = "El método al que se envía la petición no es el adecuado";
                break;

            case 711:
                descripcion = "El mensaje EMV generado no contiene los elementos esperados";
                break;

            case 712:
                descripcion = "Error grave al generar el documento XML";
                break;

            case 714:
                descripcion = "No existe una operación con esos datos";
                break;

            case 715:
                descripcion = "Clave no localizada";
                break;

            case 716:
                descripcion = "Error en la versión del mensaje";
                break;

            // Cases from here on cover the 1000-range codes, which the label table does not
            // contain; among them only genericError can come from getErrorCodeFromName.
            case noInternetConnection:
                descripcion = noInternetConnection_NAME;
                break;

            case unrealizedOperation:
                descripcion = "Operación no realizada";
                break;

            case transactionDeniedInPinPad:
                descripcion = "Operación EMV offline denegada";
                break;

            case signatureTooBig:
                descripcion = "Firma demasiado grande (Array bytes > 4999)";
                break;

            case genericError:
                descripcion = "Error general";
                break;

            case communicationWithPinPadFailed:
                descripcion = "Comunicaci\u00f3n con el PinPad fallida";
                break;

            case communicationWithWebServiceFailed:
                descripcion = communicationWithWebServiceFailed_NAME;

                break;

            case malformedPinPadResponse:
            case malformedPinPadConfirmation:
                descripcion = "Error en el formato de respuesta del Pinpad";
                break;

            // 1018 and 1013 share the text from unInitializedPinpad_NAME.
            case pinpadInitializationNotFinished:
            case unInitializedPinpad:
                descripcion = unInitializedPinpad_NAME;
                break;

            case incorrectSignatureValidation:
                descripcion = "Validación del mensaje de respuesta incorrecta";
                break;

            case invalidSelectionDccCurrency:
                descripcion = "Selección de moneda DCC incorrecta";
                break;

            // Uses the Uptade-spelled constant for 1016 with the Update-spelled name constant for
            // its text.
            case unInitializedPinpadByFailedUptade:
                descripcion = unInitializedPinpadByFailedUpdate_NAME;
                break;

            case unInitializedPinpadByFailedTDES:
                descripcion = unInitializedPinpadByFailedTDES_NAME;

                break;

            case invalidPUPVersion:
                descripcion = "Versi\u00f3n de protocolo PUP incorrecta";
                break;

            case invalidTerminalForOperation:
                descripcion = "Terminal no v\u00e1lido para la operaci\u00f3n";
                break;

            case terminalWithoutPermissionForOperation:
                descripcion = "Terminal sin permisos para realizar la operación";

                break;

            case misApplication:
                descripcion = "Aplicación incorrecta";
                break;

            case misCodeDeferPayment:
                descripcion = "Selección de aplazamiento incorrecta";
                break;

            case rejectedSWAutoDownload:
                descripcion = rejectedSWAutoDownload_NAME;
                break;

            case rejectedSWAutoDownloadByTimeout:
                descripcion = "Telecarga cancelada por timeout";
                break;

            case errorCheckServerTrusted:
                descripcion = "Error comprobando el certificado";
                break;

            // 1030 has no named constant and no table entry; it is matched by its literal value
            // only.
            case 1030:
                descripcion = "No se ha encontrado el fichero de LOG:";
                break;

            case noManualEntryEnabled:
                descripcion = "Comercio no tiene active la entrada manual";
                break;

            // 1056 is described through its _NAME constant.
            case STATUS_KO_ACCESS_REQUEST_NOT_CONFIRMED:
                descripcion = STATUS_KO_ACCESS_REQUEST_NOT_CONFIRMED_NAME;
                break;

            default:
                // Unknown code: the given reply string is kept as description
                descripcion = replyString;
                break;

        }

        // Both exits build the exception the same way, description first and then the numeric
        // code.
        RedCLSProcesoErroneoException procesoErroneo = new RedCLSProcesoErroneoException(descripcion, code);

        return procesoErroneo;
    }

    /**
     * Delegates to Object.hashCode, so the result is identity-based, as if the method were not
     * overridden; equals is not overridden either.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
