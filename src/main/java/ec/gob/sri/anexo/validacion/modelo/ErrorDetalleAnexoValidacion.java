/*
 * Groups the messages found while validating one section of the annex, keeping errors and warnings
 * in separate lists.
 */
package ec.gob.sri.anexo.validacion.modelo;

import java.util.ArrayList;
import java.util.List;

/**
 * Errores y advertencias de un detalle (o sección) del anexo.
 */
public class ErrorDetalleAnexoValidacion {

    private final List<ErrorValidacion> listaErrores = new ArrayList<ErrorValidacion>();

    private final List<WarningValidacion> listaWarnings = new ArrayList<WarningValidacion>();

    /**
     * Returns the list itself rather than a copy, so callers add errors to it directly.
     */
    public List<ErrorValidacion> getListaErrores() {
        return listaErrores;
    }

    public List<WarningValidacion> getListaWarnings() {
        return listaWarnings;
    }
}
