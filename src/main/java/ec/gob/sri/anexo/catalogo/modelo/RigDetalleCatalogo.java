/*
 * Immutable holder of a catalog detail's name and start date, built from one loaded row. The
 * getter spelled getFechaIncio returns the start date.
 */
package ec.gob.sri.anexo.catalogo.modelo;

import java.util.Date;

/**
 * Detalle de un catálogo (RIG_DETALLE_CATALOGO).
 */
public class RigDetalleCatalogo {

    private final String nombreDetalleCatalogo;

    private final Date fechaInicio;

    public RigDetalleCatalogo(String nombreDetalleCatalogo, Date fechaInicio) {
        this.nombreDetalleCatalogo = nombreDetalleCatalogo;
        this.fechaInicio = fechaInicio;
    }

    public String getNombreDetalleCatalogo() {
        return nombreDetalleCatalogo;
    }

    public Date getFechaIncio() {
        return fechaInicio;
    }
}
