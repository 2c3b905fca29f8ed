package ec.gob.sri.anexo.prepersistencia.modelo;

/**
 * Registro de RIG_TMP_ARCHIVO_DETALLE: un atributo del XML del anexo con su valor y el número de registro
 * dentro de su sección.
 */
public class RigTmpArchivoDetalle {

    private String atributoDetalle;

    private String valorDetalle;

    private long numeroRegistroNivel;

    public String getAtributoDetalle() {
        return atributoDetalle;
    }

    public void setAtributoDetalle(String atributoDetalle) {
        this.atributoDetalle = atributoDetalle;
    }

    public String getValorDetalle() {
        return valorDetalle;
    }

    public void setValorDetalle(String valorDetalle) {
        this.valorDetalle = valorDetalle;
    }

    public long getNumeroRegistroNivel() {
        return numeroRegistroNivel;
    }

    public void setNumeroRegistroNivel(long numeroRegistroNivel) {
        this.numeroRegistroNivel = numeroRegistroNivel;
    }
}
