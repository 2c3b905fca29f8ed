/*
 * Pairs a validation message with its severity, both fixed at construction.
 */
package ec.gob.sri.anexo.validacion.modelo;

/**
 * Error encontrado al validar un anexo.
 */
public class ErrorValidacion {

    /**
     * Severidad del mensaje.
     */
    public enum Severidad {
        ERROR, WARN
    }

    private final String mensaje;

    private final Severidad severidad;

    /**
     * Takes any message and severity as given, null included, with no checks.
     */
    public ErrorValidacion(String mensaje, Severidad severidad) {
        this.mensaje = mensaje;
        this.severidad = severidad;
    }

    public String getMensaje() {
        return mensaje;
    }
}
