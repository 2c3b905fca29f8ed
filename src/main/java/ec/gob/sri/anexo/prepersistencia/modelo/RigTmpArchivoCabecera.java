package ec.gob.sri.anexo.prepersistencia.modelo;

/**
 * Registro de RIG_TMP_ARCHIVO_CABECERA: la cabecera temporal de un anexo cargado.
 */
public class RigTmpArchivoCabecera {

    private Long codigoTmpArchivoCabecera;

    public Long getCodigoTmpArchivoCabecera() {
        return codigoTmpArchivoCabecera;
    }

    public void setCodigoTmpArchivoCabecera(Long codigoTmpArchivoCabecera) {
        this.codigoTmpArchivoCabecera = codigoTmpArchivoCabecera;
    }
}
