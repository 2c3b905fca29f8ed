package ec.gob.sri.anexo.validacion.modelo;

/**
 * Advertencia encontrada al validar un anexo: no impide su carga.
 */
public class WarningValidacion extends ErrorValidacion {

    private final String campo;

    /**
     * @param mensaje el mensaje de la advertencia.
     * @param severidad la severidad.
     * @param campo el campo o valor al que se refiere la advertencia.
     */
    public WarningValidacion(String mensaje, Severidad severidad, String campo) {
        super(mensaje, severidad);
        this.campo = campo;
    }
}
