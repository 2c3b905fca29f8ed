package ec.gob.sri.anexo.aps.persistencia.util;

/**
 * Secciones de detalle del anexo APS con su ruta en las tablas temporales.
 */
public enum NivelAnexoEnum {
    ACCIONISTA("accionistas/accionista"),
    BENEFICIARIO("beneficiarios/beneficiario");

    private final String ruta;

    NivelAnexoEnum(String ruta) {
        this.ruta = ruta;
    }

    public String getRuta() {
        return ruta;
    }
}
