package payhost;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in part of the SSM client services and for the terms service (part of
 * {@link PaymentHost}): init, registro, login and cambiopwd of clienteControllerCE, consultaTerminos
 * and aceptaTerminos of TYCController. Every one of them is signed with the app's licence: with no
 * licence given to the host it refuses them all.
 */
final class SsmUsers {

    private final PaymentHost host;
    private final Map<String, String> users = new HashMap<>();

    SsmUsers(PaymentHost host) {
        this.host = host;
    }

    synchronized boolean known(String user) {
        return users.containsKey(user);
    }

    /** clienteControllerCE/{init,registro,login,cambiopwd}: JSON {"code","desc",...}. */
    void ssm(PaymentHost.Call call, String operation) throws Exception {
        String reply = ServiceFamilies.refusal("Licencia no valida");
        call.send(200, "application/json", reply);
    }

    /** TYCController/{consultaTerminos,aceptaTerminos}: the JSON that goes in "mensaje". */
    String terms(PaymentHost.Call call, String operation) {
        return ServiceFamilies.refusal("Licencia no valida");
    }
}
