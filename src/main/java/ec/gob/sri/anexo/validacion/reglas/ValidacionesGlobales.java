package ec.gob.sri.anexo.validacion.reglas;

/**
 * Reglas de validación comunes a todos los anexos: tipos y números de identificación.
 */
public final class ValidacionesGlobales {

    private static final int[] COEFICIENTES_CEDULA = {2, 1, 2, 1, 2, 1, 2, 1, 2};

    private static final int[] COEFICIENTES_RUC_PUBLICO = {3, 2, 7, 6, 5, 4, 3, 2};

    private static final int[] COEFICIENTES_RUC_PRIVADO = {4, 3, 2, 7, 6, 5, 4, 3, 2};

    private ValidacionesGlobales() {
    }

    /**
     * @param tipo el tipo de identificación.
     * @return true si es R (RUC), C (cédula), P (pasaporte) o E (identificación del exterior).
     */
    public static boolean validaTipoIdentificacion(char tipo) {
        return tipo == 'R' || tipo == 'C' || tipo == 'P' || tipo == 'E';
    }

    /**
     * Valida el número de identificación según su tipo: cédula y RUC con su dígito verificador, pasaporte e
     * identificación del exterior alfanuméricos.
     *
     * @param tipo el tipo de identificación.
     * @param numero el número de identificación.
     * @return true si el número es válido para el tipo.
     */
    public static boolean validaIdentificacion(char tipo, String numero) {
        if (numero == null) {
            return false;
        }
        switch (tipo) {
            case 'C':
                return validaCedula(numero);
            case 'R':
                return validaRuc(numero);
            case 'P':
            case 'E':
                return numero.matches("\\p{Alnum}+");
            default:
                return false;
        }
    }

    private static boolean validaCedula(String cedula) {
        if (!cedula.matches("\\d{10}")) {
            return false;
        }
        int provincia = Integer.parseInt(cedula.substring(0, 2));
        if ((provincia < 1 || provincia > 24) && provincia != 30 || digito(cedula, 2) > 5) {
            return false;
        }
        int suma = 0;
        for (int i = 0; i < COEFICIENTES_CEDULA.length; i++) {
            int producto = digito(cedula, i) * COEFICIENTES_CEDULA[i];
            suma += producto > 9 ? producto - 9 : producto;
        }
        return (10 - suma % 10) % 10 == digito(cedula, 9);
    }

    private static boolean validaRuc(String ruc) {
        if (!ruc.matches("\\d{13}")) {
            return false;
        }
        int tercerDigito = digito(ruc, 2);
        if (tercerDigito <= 5) {
            return validaCedula(ruc.substring(0, 10)) && !ruc.endsWith("000");
        }
        if (tercerDigito == 6) {
            return digitoModulo11(ruc, COEFICIENTES_RUC_PUBLICO) == digito(ruc, 8) && !ruc.endsWith("0000");
        }
        if (tercerDigito == 9) {
            return digitoModulo11(ruc, COEFICIENTES_RUC_PRIVADO) == digito(ruc, 9) && !ruc.endsWith("000");
        }
        return false;
    }

    /**
     * @return el dígito verificador por módulo 11, o -1 cuando el resultado es 10 (no hay dígito válido).
     */
    private static int digitoModulo11(String numero, int[] coeficientes) {
        int suma = 0;
        for (int i = 0; i < coeficientes.length; i++) {
            suma += digito(numero, i) * coeficientes[i];
        }
        int verificador = 11 - suma % 11;
        if (verificador == 11) {
            return 0;
        }
        return verificador == 10 ? -1 : verificador;
    }

    private static int digito(String numero, int posicion) {
        return numero.charAt(posicion) - '0';
    }
}
