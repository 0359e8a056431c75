package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

/**
 * Receives the result of the transparent login steps run by LoginTransTasks.
 */
public interface ListenerLoginTrans {

    void onFail(RedCLSProcesoErroneoException e);

    void onReceiveResponse();
}
