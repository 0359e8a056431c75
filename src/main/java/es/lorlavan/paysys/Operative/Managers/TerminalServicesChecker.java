/*
 * Checks whether a terminal's service list holds required permission names; hasPermission wraps
 * one name in a list and defers to hasAllServices, which scans the terminal's services for each
 * name.
 */
package es.lorlavan.paysys.Operative.Managers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Clase para comprobar si un terminal tiene los permisos necesarios para realizar un servicio.
 */
class TerminalServicesChecker {

    protected static boolean hasPermission(RedCLSTerminalData terminal, String permission) {
        List<String> permissions = Arrays.asList(permission);
        return hasAllServices(terminal, permissions);
    }

    protected static boolean hasAllServices(RedCLSTerminalData terminal, List<String> permissions) {
        List<String> terminalServices = terminal.getServices();
        boolean allPermissions = true;

        // Stops at the first required name with no exact, case-sensitive match and returns false;
        // an empty permissions list returns true without reading any service.
        for(String item : permissions) {
            boolean individual = false;

            for(String service : terminalServices) {
                if(service.equals(item)) {
                    individual = true;
                    break;
                }
            }

            if(!individual) {
                allPermissions = false;
                break;
            }
        }

        return allPermissions;
    }
}
