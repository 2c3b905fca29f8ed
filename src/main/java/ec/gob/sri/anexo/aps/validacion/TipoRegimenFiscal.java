package ec.gob.sri.anexo.aps.validacion;

/**
 * <p>
 * Todos los identificadores del catalogo de tipo de regimen fiscal.
 * 
 */
public enum TipoRegimenFiscal {
	REGIMEN_GENERAL("01"),
	PARAISO_FISCAL("02"),
	REGIMEN_FISCAL_PREFERENTE("03");

	private String codigo;

	TipoRegimenFiscal(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

}
