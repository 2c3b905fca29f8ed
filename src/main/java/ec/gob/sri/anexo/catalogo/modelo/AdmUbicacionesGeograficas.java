/*
 * Immutable holder of a location's code and description. The parent relation is kept only in the
 * loader's children map.
 */
package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Provincia, cantón o parroquia del Ecuador (ADM_UBICACIONES_GEOGRAFICAS).
 */
public class AdmUbicacionesGeograficas {

    private final String codigo;

    private final String descripcion;

    public AdmUbicacionesGeograficas(String codigo, String descripcion) {
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
