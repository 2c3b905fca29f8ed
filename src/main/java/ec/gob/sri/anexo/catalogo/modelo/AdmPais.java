/*
 * Immutable holder of a country's code and description, both set once by the constructor.
 */
package ec.gob.sri.anexo.catalogo.modelo;

/**
 * País (ADM_PAIS).
 */
public class AdmPais {

    private final String codigo;

    private final String descripcion;

    public AdmPais(String codigo, String descripcion) {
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
