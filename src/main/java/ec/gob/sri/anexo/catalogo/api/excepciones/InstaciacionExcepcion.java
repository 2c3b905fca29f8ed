package ec.gob.sri.anexo.catalogo.api.excepciones;

/**
 * Excepción al crear la instancia de un administrador de catálogos.
 */
public class InstaciacionExcepcion extends Exception {

    private static final long serialVersionUID = 1L;

    public InstaciacionExcepcion(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
