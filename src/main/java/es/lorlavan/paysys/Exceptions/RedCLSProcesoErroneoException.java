package es.lorlavan.paysys.Exceptions;

import es.lorlavan.paysys.Utils.Log;

public class RedCLSProcesoErroneoException extends Exception {

    /**
     * The error code of the exception.
     */
    private final int errorCode;

    /**
     * The Message of error associated of error
     */
    private final String msgReturn;

    /**
     * @param pEx  The cause of the exception.
     * @param pMsg The message to show.
     * @param pCodE The correspondent error code.
     */
    public RedCLSProcesoErroneoException(Exception pEx, String pMsg, int pCodE) {
        this(pMsg, pCodE);
        setStackTrace(pEx.getStackTrace());
        printStackTrace();
    }

    /**
     * @param pMsg  The message to show.
     * @param pCodE The correspondent error code.
     */
    public RedCLSProcesoErroneoException(String pMsg, int pCodE) {
        super(pMsg);
        errorCode = pCodE;
        msgReturn = pMsg;

        if (pMsg != null) {
            Log.e("RedCLSProcesoErroneoException", "Message:" + msgReturn + " -- ErrorCode:" + pCodE);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsgReturn() {
        return msgReturn;
    }
}
