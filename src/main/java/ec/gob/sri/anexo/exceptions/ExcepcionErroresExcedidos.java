package ec.gob.sri.anexo.exceptions;

/**
 * Excepción con la que una validación detiene el proceso del anexo: por errores que impiden continuar o
 * porque se superó el número máximo de errores del contexto.
 */
public class ExcepcionErroresExcedidos extends Exception {

    private static final long serialVersionUID = 1L;

    public ExcepcionErroresExcedidos(String mensaje) {
        super(mensaje);
    }
}
