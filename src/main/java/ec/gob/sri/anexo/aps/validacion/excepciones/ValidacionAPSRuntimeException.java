package ec.gob.sri.anexo.aps.validacion.excepciones;

/**
 * Unchecked exception for APS validation failures; callers need not declare or catch it.
 */
public class ValidacionAPSRuntimeException extends RuntimeException {

    /**
     * A fixed version id keeps serialized instances compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public ValidacionAPSRuntimeException() {
    }

    /**
     * Constructor of a new ValidacionAPSRuntimeException with a message and a root cause
     * @param message The error message
     * @param cause The root cause
     */
    public ValidacionAPSRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor of a new ValidacionAPSRuntimeException with a message
     * @param message The error message
     */
    public ValidacionAPSRuntimeException(String message) {
        super(message);
    }

    /**
     * Constructor of a new ValidacionAPSRuntimeException with a root cause
     * @param cause The root cause
     */
    public ValidacionAPSRuntimeException(Throwable cause) {
        super(cause);
    }

}
