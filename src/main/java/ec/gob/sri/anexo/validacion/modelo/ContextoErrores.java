package ec.gob.sri.anexo.validacion.modelo;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import java.util.ArrayList;
import java.util.List;

/**
 * Contexto de errores de la validación de un anexo. El motor lo crea con el número máximo de errores que
 * admite y lo entrega a cada validación, que le agrega sus errores y advertencias.
 */
public class ContextoErrores {

    private final int maximoErrores;

    private int numeroErrores;

    /** Encabezados y mensajes de error, en el orden en que se agregaron. */
    private final List<String> errores = new ArrayList<String>();

    private final List<WarningValidacion> advertencias = new ArrayList<WarningValidacion>();

    public ContextoErrores(int maximoErrores) {
        this.maximoErrores = maximoErrores;
    }

    /**
     * Agrega el encabezado y los errores de un detalle.
     *
     * @param detalle los errores del detalle.
     * @param encabezado el encabezado que los precede.
     * @throws ExcepcionErroresExcedidos cuando los errores superan el máximo.
     */
    public void addErrorDetalleAnexoValidacion(ErrorDetalleAnexoValidacion detalle, String encabezado)
            throws ExcepcionErroresExcedidos {
        errores.add(encabezado);
        for (ErrorValidacion error : detalle.getListaErrores()) {
            errores.add(error.getMensaje());
        }
        numeroErrores += detalle.getListaErrores().size();
        if (numeroErrores > maximoErrores) {
            throw new ExcepcionErroresExcedidos("Se ha superado el número máximo de errores: " + maximoErrores);
        }
    }

    public void addAdvertencia(WarningValidacion advertencia) {
        advertencias.add(advertencia);
    }

    public List<String> getErrores() {
        return errores;
    }

    public List<WarningValidacion> getAdvertencias() {
        return advertencias;
    }
}
