package ec.gob.sri.anexo.aps.validacion;

/**
 * Todos los identificadores del catalogo del tipo de sociedad extranjera.
 * 
 */
public enum TipoSociedadExtranjera {
	PERSONA_NATURAL("00"),
	SOCIEDADES_GENERAL("01"),
	SOCIEDADES_COTIZAN_ACCIONES("02"),
	FIDEICOMISOS("03"),
	INSTITUCIONES_SIN_LUCRO("04"),
	FONDOS_INVERSION("07"),
	FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS("10");

	private String value;

	TipoSociedadExtranjera(String value) {
		this.value = value;
	}

	public String getTipoSociedad() {
		return value;
	}
}
