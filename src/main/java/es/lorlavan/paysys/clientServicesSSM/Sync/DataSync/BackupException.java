/*
 * Checked exception that carries a numeric error code and a return message alongside the standard
 * exception message. Each constructor sets the message and msgReturn to the same text and takes
 * the code from its argument.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import es.lorlavan.paysys.clientServicesSSM.Sync.BackupErrorType;

public class BackupException extends Exception {
    private int errorCode;
    private String msgReturn;

    public BackupException(BackupErrorType errType) {
        super(errType.getErrorKey());
        this.msgReturn = null;
        // The -1 placeholder is overwritten by setErrorCode on the next line, so no instance keeps
        // it after construction.
        this.errorCode = -1;
        setErrorCode(errType.getErrCode());
        setMsgReturn(errType.getErrorKey());
    }

    public BackupException(Exception e, int errCode) {
        // If the wrapped exception has no message, both getMessage and getMsgReturn give null.
        super(e.getMessage());
        this.msgReturn = null;
        this.errorCode = -1;
        setErrorCode(errCode);
        setMsgReturn(e.getMessage());
    }

    public BackupException(String msg, int errCode) {
        super(msg);
        this.msgReturn = null;
        this.errorCode = -1;
        setErrorCode(errCode);
        setMsgReturn(msg);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMsgReturn() {
        return msgReturn;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsgReturn(String msgReturn) {
        this.msgReturn = msgReturn;
    }
}
