package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Receives the result of a server request once it has finished.
 */
public interface CallbackRequest {

    /**
     *
     * @param response The ServerResponse with the result from the server operation.
     */
    public void onRequestFinished(ServerResponse response);
}
