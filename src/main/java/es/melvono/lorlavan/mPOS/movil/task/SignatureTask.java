package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.SignatureTaskCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureData;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

/**
 * @class SignatureTask
 * @brief  Clase que envia la firma del cliente
 *
 *
 */

public class SignatureTask extends AsyncTask<Void, Void, RedCLSSignatureResponse> {

    /** @brief Datos del terminal*/
    private RedCLSTerminalData terminal = null;
    /** @brief Imagen de la firma del cliente*/
    private byte[] operationSignature = null;
    /** @brief Datos de la ultima transacción que se debe firmar*/
    private RedCLSTransactionData ticket = null;
    /** @brief callback de fin de ejecución*/
    private SignatureTaskCallback callback = null;

    /**
     * @brief Constructor.
     * @param[in] operationSignature Imagen de la firma del cliente.
     * @param[in] terminal Datos del terminal
     * @param[in] ticket Datos de la ultima transacción que se debe firmar
     * @param[in] callback Callback de fin de ejecución.
     */
    public SignatureTask(byte[]  operationSignature, RedCLSTerminalData terminal, RedCLSTransactionData ticket, SignatureTaskCallback callback){
        // Fields are only stored; the request is built and sent when the task runs.
        this.callback = callback;
        this.operationSignature = operationSignature;
        this.terminal = terminal;
        this.ticket = ticket;

    }

    /**
     * @fn doInBackground
     * @brief Método que se debe lanzar cuando el proceso comienza en background.
     * @param[in] params Parámetros.
     * @return Respuesta del proceso.
     */
    @Override
    protected RedCLSSignatureResponse doInBackground(Void... params) {
        // The signature is sent in the background with the fixed argument 2 alongside the
        // terminal, ticket and image bytes; the response is returned as-is, including when it is
        // null.
        RedCLSSignatureResponse response = RedCLSSignatureManager.envioFirmaDigitalizada(new RedCLSSignatureData(terminal,
                ticket,
                operationSignature,
                2)
        );

        return response;
    }



    @Override
    protected void onPostExecute(RedCLSSignatureResponse response) {
        super.onPostExecute(response);
        // The callback runs on the main thread with the raw response and must handle failure
        // itself.
        callback.onSignatureTaskFinished(response);
    }
}
