/*
 * Immutable holder of one legal figure's identifier, the only column the loader keeps in its list
 * of figures.
 */
package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Figura jurídica extranjera (RIG_FIGURA_JURIDICA).
 */
public class RigFiguraJuridica {

    private final Long identificadorFiguraJuridica;

    public RigFiguraJuridica(Long identificadorFiguraJuridica) {
        this.identificadorFiguraJuridica = identificadorFiguraJuridica;
    }

    public Long getIdentificadorFiguraJuridica() {
        return identificadorFiguraJuridica;
    }
}
