package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Paraíso fiscal (RIG_PARAISO_FISCAL) y el país con el que se relaciona.
 */
public class ParaisoFiscal {

    private final Long codigoPais;

    public ParaisoFiscal(Long codigoPais) {
        this.codigoPais = codigoPais;
    }

    public Long getCodigoPais() {
        return codigoPais;
    }
}
