package ec.gob.sri.anexo.catalogo.modelo;

/**
 * País que no es paraíso fiscal.
 */
public class PaisSinParaiso extends AdmPais {

    public PaisSinParaiso(String codigo, String descripcion) {
        super(codigo, descripcion);
    }
}
