/*
 * Validates each shareholder or related-party detail row of an annex and, over a whole run, builds
 * per-parent state for checks at the end of the annex. validarDetallesDatosAccionistas is called
 * once per detail row. It checks level, country, society type, relationship type and percentage
 * range, then adds the row's percentage to one of five sum maps keyed by the parent identification
 * and, depending on the map, by relationship code and level. The same call records each registered
 * parent's relationship codes and removes parents from the pending-children map as rows reference
 * them. validacionesFinales must run after all rows: it checks the sums, reports parents still
 * pending and checks each parent's mix of relationship types, with rules chosen for periods before
 * or from 2024.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.aps.validacion.excepciones.ValidacionAPSRuntimeException;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * The maps are instance state shared by every call on one object. Apart from
 * mapSocPrivadasExtObligaHijos, nothing here removes entries, so reusing an instance for a second
 * annex would carry earlier sums and type lists into that annex's final checks.
 */
public class ValidacionAnexoApsDetallesDatosAccionistas extends AsistenteValidacionAnexo {

    /**
     * Compared against paisResidenciaFiscal in validacionIdentificacionExteriorEcuador; from 2022
     * a foreign ("E") identification with this country code is rejected.
     */
    public static final String CODIGO_PAIS_ECUADOR = "593";
    public static final String TIPOSOCEXT = "TIPOSOCEXT";
    /**
     * Year threshold. From this annex year the pending-children map is maintained, Ecuador is
     * rejected for foreign identifications, and level-1 sums must equal exactly 100 instead of
     * only staying within a range.
     */
    public static final int ANIO_2022 = 2022;
    private static final Logger LOGGER = Logger.getLogger(ValidacionAnexoApsDetallesDatosAccionistas.class);
    /**
     * These fragments and CADENA are joined as prefix + society description + CON_IDENTIFICACION +
     * parent identification + CADENA + detail text in the final relationship-type errors.
     */
    private static final String CON_IDENTIFICACION = "], con Identificación [";
    private static final String CONTRIBUYENTE_SOCIEDAD = "Señor contribuyente, para este tipo de sociedad [";
    private static final String CADENA = "] --> ";
    /**
     * These society type codes share sumatPorcentPartTS040506 and one final relationship check
     * before 2024; from 2024 code "04" is checked apart from "05" and "06".
     */
    private static final String INSTITUCIONES_SIN_FINES_LUCRO = "04";
    private static final String SECTOR_ECONOMICO_POPULAR_SOLIDARIO = "05";
    private static final String SECTOR_FINANCIERO_POPULAR_SOLIDARIO = "06";
    /**
     * Level marker for the final checks: a sum key whose last character is "1", or whose part
     * after "-" is "1" for trusts, gets the stricter rule from 2022.
     */
    private static final String UNO = "1";
    /**
     * Accepted answers for Menor10porc. parteRelacionadaInformante accepts only SI or NO, compared
     * case-sensitively.
     */
    private static final String SI = "SI";
    private static final String NO = "NO";
    private static final String NA = "NA";
    /**
     * Identification type compared with CODIGO_PAIS_ECUADOR in the country check.
     */
    private static final String E = "E";
    /**
     * Keyed by an identification followed by a level number, with that level as the value. A row
     * at level n is valid only if the key parent + (n-1) exists and maps to n-1. The validation
     * methods here only read this map.
     */
    private ConcurrentMap<String, Integer> mapaCodsNivelInforPadreExtPriv = new ConcurrentHashMap<>();
    /**
     * Maps a foreign private society's identification to its non-listed share percentage, held as
     * text. For that society's children, this value replaces the header value in the
     * listed-company sum. The type-02 final check parses it as a double: a negative value means
     * not entered, and zero or more means shareholders are required.
     */
    private ConcurrentMap<String, String> sociedadesPrivadasExt = new ConcurrentHashMap<>();
    /**
     * Maps an identification to a society type code. A child row above level 1 whose parent is
     * here takes that type instead of the header's. Only parents found here start a relationship
     * list in mapaSocExtPrivYRelacionados.
     */
    private ConcurrentMap<String, String> mapaIdsInforPadreExtPriv = new ConcurrentHashMap<>();
    /**
     * Key is the parent identification followed by the relationship code; for example parent "X"
     * and code "03" give "X03". The final check uses the "03" suffix to choose the participant
     * message. Only positive running sums are stored.
     */
    private ConcurrentMap<String, BigDecimal> sumatPorcentPartTS040506 = new ConcurrentHashMap<>();
    //almacena los sujetos ok del tiposoc 02 que NO SEAN BolSA y añade porcentAccionarioNoBolsa,porcentajeParticipacion TS02
    private ConcurrentMap<String, Object[]> sumatPorcentPartTS02NoBolsa = new ConcurrentHashMap<>();
    //key=identificacion informante padre, lista de tipoRelacionado
    private ConcurrentMap<String, List<String>> mapaSocExtPrivYRelacionados = new ConcurrentHashMap<>();
    /**
     * Societies still waiting for their related subjects, keyed by identification, with a level as
     * the value. Rows remove entries as they reference them. Whatever remains when
     * validacionesFinales runs is reported: value 0 as the informant's own society, other values
     * as foreign private societies, and the key's last character is cut off in the message.
     */
    private ConcurrentMap<String, Integer> mapSocPrivadasExtObligaHijos = new ConcurrentHashMap<>();
    private ConcurrentMap<String, String> sociedadesPublicasExt = new ConcurrentHashMap<>();
    /**
     * Sums for general societies, keyed by parent + level, for example "X" + "1" = "X1". Rows with
     * relationship "04" or "05" do not update it.
     */
    private ConcurrentMap<String, BigDecimal> sumatPorcentPartTS010307 = new ConcurrentHashMap<>();
    /**
     * Trust sums keyed by parent + relationship + "-" + level, for example "X06-1". The "-" lets
     * the final check split off the level. Only positive sums are stored.
     */
    private ConcurrentMap<String, BigDecimal> sumatPorcentPartFideicomisos = new ConcurrentHashMap<>();
    /**
     * Investment-fund sums keyed by parent + level; only rows with relationship "03" change the
     * stored value.
     */
    private ConcurrentMap<String, BigDecimal> sumatPorcentFondosInv = new ConcurrentHashMap<>();
    private ConcurrentMap<String, List<String>> mapaRelacionadosInfo = new ConcurrentHashMap<>();
    /**
     * Used only to label log lines and the wrapped exception message.
     */
    private long secuencialAnexo;
    private ConcurrentMap<String, String> identificacionesBeneficiariosFinales = new ConcurrentHashMap<>();

    /**
     * Getters return the live map, so a caller that changes it changes the state that the next
     * validation reads.
     */
    public ConcurrentMap<String, Integer> getMapaCodsNivelInforPadreExtPriv() {
        return mapaCodsNivelInforPadreExtPriv;
    }

    /**
     * Setters replace the whole map. A null set on one of the sum maps is replaced by an empty map
     * on the next row through inicializarSumatoriasTotales, but a null set on a lookup map such as
     * this one is not replaced.
     */
    public void setMapaCodsNivelInforPadreExtPriv(ConcurrentMap<String, Integer> mapaCodsNivelInforPadreExtPriv) {
        this.mapaCodsNivelInforPadreExtPriv = mapaCodsNivelInforPadreExtPriv;
    }

    public ConcurrentMap<String, String> getSociedadesPrivadasExt() {
        return sociedadesPrivadasExt;
    }

    public void setSociedadesPrivadasExt(ConcurrentMap<String, String> sociedadesPrivadasExt) {
        this.sociedadesPrivadasExt = sociedadesPrivadasExt;
    }

    public ConcurrentMap<String, String> getMapaIdsInforPadreExtPriv() {
        return mapaIdsInforPadreExtPriv;
    }

    public void setMapaIdsInforPadreExtPriv(ConcurrentMap<String, String> mapaIdsInforPadreExtPriv) {
        this.mapaIdsInforPadreExtPriv = mapaIdsInforPadreExtPriv;
    }

    public ConcurrentMap<String, BigDecimal> getSumatPorcentPartTS040506() {
        return sumatPorcentPartTS040506;
    }

    public void setSumatPorcentPartTS040506(ConcurrentMap<String, BigDecimal> sumatPorcentPartTS040506) {
        this.sumatPorcentPartTS040506 = sumatPorcentPartTS040506;
    }

    public ConcurrentMap<String, Object[]> getSumatPorcentPartTS02NoBolsa() {
        return sumatPorcentPartTS02NoBolsa;
    }

    public void setSumatPorcentPartTS02NoBolsa(ConcurrentMap<String, Object[]> sumatPorcentPartTS02NoBolsa) {
        this.sumatPorcentPartTS02NoBolsa = sumatPorcentPartTS02NoBolsa;
    }

    public ConcurrentMap<String, List<String>> getMapaSocExtPrivYRelacionados() {
        return mapaSocExtPrivYRelacionados;
    }

    public void setMapaSocExtPrivYRelacionados(ConcurrentMap<String, List<String>> mapaSocExtPrivYRelacionados) {
        this.mapaSocExtPrivYRelacionados = mapaSocExtPrivYRelacionados;
    }

    public ConcurrentMap<String, Integer> getMapSocPrivadasExtObligaHijos() {
        return mapSocPrivadasExtObligaHijos;
    }

    public void setMapSocPrivadasExtObligaHijos(ConcurrentMap<String, Integer> mapSocPrivadasExtObligaHijos) {
        this.mapSocPrivadasExtObligaHijos = mapSocPrivadasExtObligaHijos;
    }

    public ConcurrentMap<String, String> getSociedadesPublicasExt() {
        return sociedadesPublicasExt;
    }

    public void setSociedadesPublicasExt(ConcurrentMap<String, String> sociedadesPublicasExt) {
        this.sociedadesPublicasExt = sociedadesPublicasExt;
    }

    public ConcurrentMap<String, BigDecimal> getSumatPorcentPartTS010307() {
        return sumatPorcentPartTS010307;
    }

    public void setSumatPorcentPartTS010307(ConcurrentMap<String, BigDecimal> sumatPorcentPartTS010307) {
        this.sumatPorcentPartTS010307 = sumatPorcentPartTS010307;
    }

    public ConcurrentMap<String, BigDecimal> getSumatPorcentPartFideicomisos() {
        return sumatPorcentPartFideicomisos;
    }

    public void setSumatPorcentPartFideicomisos(ConcurrentMap<String, BigDecimal> sumatPorcentPartFideicomisos) {
        this.sumatPorcentPartFideicomisos = sumatPorcentPartFideicomisos;
    }

    public ConcurrentMap<String, BigDecimal> getSumatPorcentFondosInv() {
        return sumatPorcentFondosInv;
    }

    public void setSumatPorcentFondosInv(ConcurrentMap<String, BigDecimal> sumatPorcentFondosInv) {
        this.sumatPorcentFondosInv = sumatPorcentFondosInv;
    }

    public ConcurrentMap<String, List<String>> getMapaRelacionadosInfo() {
        return mapaRelacionadosInfo;
    }

    public void setMapaRelacionadosInfo(ConcurrentMap<String, List<String>> mapaRelacionadosInfo) {
        this.mapaRelacionadosInfo = mapaRelacionadosInfo;
    }

    public long getSecuencialAnexo() {
        return secuencialAnexo;
    }

    public void setSecuencialAnexo(long secuencialAnexo) {
        this.secuencialAnexo = secuencialAnexo;
    }

    public ConcurrentMap<String, String> getIdentificacionesBeneficiariosFinales() {
        return identificacionesBeneficiariosFinales;
    }

    public void setIdentificacionesBeneficiariosFinales(ConcurrentMap<String, String> identificacionesBeneficiariosFinales) {
        this.identificacionesBeneficiariosFinales = identificacionesBeneficiariosFinales;
    }

    /**
     * Valida el detalle de un accionista/relacionado del anexo y acumula sus porcentajes de participacion
     * para las validaciones de sumatorias finales.
     */
    protected void validarDetallesDatosAccionistas(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String tipoSociedad, String porcentajeAccNoBolsaCab, String anioAnexo, boolean esPeriodoDesde2024) {
        // band is a primitive passed by value, so the helpers' changes do not come back here; each
        // relationship check starts from false.
        boolean band = false;
        try {
            // codigoNivel is parsed first. A missing or non-numeric value throws into the catch,
            // so no other check and no sum runs for the row.
            int codigoNivel = Integer.parseInt(valoresPorDetalle.get("codigoNivel"));
            validarCampoCodigoNivel(resumenErr, valoresPorDetalle, codigoNivel);
            validacionIdentificacionExteriorEcuador(resumenErr, valoresPorDetalle, anioAnexo);
            // From 2022 the row's Menor10porc answer decides what leaves the pending-children map;
            // before 2022 only the parent's entry is removed.
            if (Integer.valueOf(anioAnexo) >= ANIO_2022) {
                gestionarMapaSociedadPrivadaExtranjeraObligaHijos(valoresPorDetalle);
            } else {
                removerIdentificacionPadreHijo(valoresPorDetalle);
            }
            String descripTipoSociedad = null;
            // For a row below level 1 under a registered parent, tipoSociedad is overwritten with
            // the parent's type. The relationship check and every sum choice below then use the
            // parent's type instead of the header's.
            if (codigoNivel > 1 && mapaIdsInforPadreExtPriv.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
                tipoSociedad = mapaIdsInforPadreExtPriv.get(valoresPorDetalle.get("identificacionInformantePadre"));
                descripTipoSociedad = validarTipoSociedadExtranjera(resumenErr, tipoSociedad, descripTipoSociedad, esPeriodoDesde2024);
            } else {
                // Otherwise the header type is only described from the TIPOSOC catalog; the code
                // itself is not validated here.
                descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPOSOC", tipoSociedad);
            }
            String tipoRelacionadoSociedad = valoresPorDetalle.get("tipoRelacionadoSociedad");
            String descripTipoRelacSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPORELSOC", tipoRelacionadoSociedad);
            // An unknown relationship code, which has a blank catalog name, skips the check
            // against the society type and is not added to the parent's relationship list.
            if (!UtilValidacion.crearInstancia().esCadenaVaciaNulaOConEspaciosEnBlanco(descripTipoRelacSociedad)) {
                if (esPeriodoDesde2024) {
                    validarTipoRelacionadoConSujetoObligadoValidoDesdePeriodo2024(resumenErr, tipoSociedad, band, descripTipoSociedad, tipoRelacionadoSociedad);
                } else {
                    validarTipoRelacionadoConSujetoObligadoValido(resumenErr, tipoSociedad, band, descripTipoSociedad, tipoRelacionadoSociedad);
                }
            }
            // Guards against a setter having stored null before the list update below uses the
            // map.
            if (mapaSocExtPrivYRelacionados == null) {
                mapaSocExtPrivYRelacionados = new ConcurrentHashMap<>();
            }
            validarCampoTipoRelacionadoSociedad(valoresPorDetalle, tipoRelacionadoSociedad, descripTipoRelacSociedad);
            // Runs for every row whatever the type checks found; errors accumulate on resumenErr
            // and do not stop the row.
            validarCampoParteRelacionadaInformante(resumenErr, valoresPorDetalle);
            // The percentage range rule also switches at 2024.
            if (esPeriodoDesde2024) {
                validarCampoPorcentajeParticipacionNuevo(resumenErr, valoresPorDetalle);
            } else {
                validarCampoPorcentajeParticipacion(resumenErr, valoresPorDetalle);
            }
            // Runs before any sum map is touched, so a map that a setter left null does not throw.
            inicializarSumatoriasTotales();
            // Parsed as BigDecimal so the sums stay exact. A value BigDecimal cannot parse throws
            // into the catch, and no sum is updated.
            BigDecimal porcentajeBigDecimal = new BigDecimal(valoresPorDetalle.get("porcentajeParticipacion"));
            // Each helper tests the type on its own. The listed-company helper can fire together
            // with another one; for example, a type "01" row whose parent is in
            // sociedadesPrivadasExt adds to both the general sum and the listed-company sum.
            validarPorcentajeParticipacionParaFondosInversion(valoresPorDetalle, tipoSociedad, tipoRelacionadoSociedad, porcentajeBigDecimal);
            validarPorcentajeParticipacionParaFideicomisos(valoresPorDetalle, tipoSociedad, tipoRelacionadoSociedad, porcentajeBigDecimal);
            validarPorcentajeParticipacionParaSociedadesGeneral(valoresPorDetalle, tipoSociedad, tipoRelacionadoSociedad, porcentajeBigDecimal);
            validarPorcentajeParticipacionParaTipoSociedad040506(valoresPorDetalle, tipoSociedad, tipoRelacionadoSociedad, porcentajeBigDecimal);
            validarPorcentajeParticipacionParaSociedadesCotizanBolsaValores(valoresPorDetalle, tipoSociedad, porcentajeAccNoBolsaCab, codigoNivel);
        } catch (Exception ex) {
            LOGGER.trace("Error en datos del accionista " + secuencialAnexo, ex);
            agregarListaErrores(resumenErr, "Señor contribuyente, el detalle de accionista contiene campos vacíos o con formato incorrecto.");
        }
    }

    /**
     * && binds tighter than ||. The row counts when its type is "02" at level 1, or at any level
     * and of any type whenever its parent is in sociedadesPrivadasExt.
     */
    private void validarPorcentajeParticipacionParaSociedadesCotizanBolsaValores(Map<String, String> valoresPorDetalle, String tipoSociedad, String porcentajeAccNoBolsaCab, int codigoNivel) {
        if ("02".equals(tipoSociedad) && codigoNivel == 1
                || sociedadesPrivadasExt.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
            BigDecimal porcentajeBigDecimal = new BigDecimal(valoresPorDetalle.get("porcentajeParticipacion"));
            sumarValoresDeParticipacionAnterioresConParticipacionActualParaSociedad02CodigoNivel01(valoresPorDetalle, porcentajeAccNoBolsaCab, porcentajeBigDecimal);
        }
    }

    private void validarPorcentajeParticipacionParaTipoSociedad040506(Map<String, String> valoresPorDetalle, String tipoSociedad, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        if (INSTITUCIONES_SIN_FINES_LUCRO.equals(tipoSociedad) || SECTOR_ECONOMICO_POPULAR_SOLIDARIO.equals(tipoSociedad) || SECTOR_FINANCIERO_POPULAR_SOLIDARIO.equals(tipoSociedad)) {
            sumarValoresDeParticipacionAnteriorConParticipacionActualParaSociedad040506(valoresPorDetalle, tipoRelacionadoSociedad, porcentajeBigDecimal);
        }
    }

    private void validarPorcentajeParticipacionParaSociedadesGeneral(Map<String, String> valoresPorDetalle, String tipoSociedad, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        if ("01".equals(tipoSociedad)) {
            porcentajeParticipacionSociedadesGeneral(valoresPorDetalle, tipoRelacionadoSociedad, porcentajeBigDecimal);
        }
    }

    /**
     * Only trust rows with relationship "06", "07" or "03" are summed; rows with other
     * relationship codes under a trust are not.
     */
    private void validarPorcentajeParticipacionParaFideicomisos(Map<String, String> valoresPorDetalle, String tipoSociedad, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        if ("03".equals(tipoSociedad) && ("06".equals(tipoRelacionadoSociedad) || "07".equals(tipoRelacionadoSociedad)
                || "03".equals(tipoRelacionadoSociedad))) {
            porcentajeParticipacionFideicomisos(valoresPorDetalle, tipoRelacionadoSociedad, porcentajeBigDecimal);
        }
    }

    /**
     * Fund rows with "03" or "05" enter the helper, and the helper stores only the "03" result.
     */
    private void validarPorcentajeParticipacionParaFondosInversion(Map<String, String> valoresPorDetalle, String tipoSociedad, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        if ("07".equals(tipoSociedad) && ("03".equals(tipoRelacionadoSociedad) || "05".equals(tipoRelacionadoSociedad))) {
            porcentajeParticipacionFondosInversion(valoresPorDetalle, tipoRelacionadoSociedad, porcentajeBigDecimal);
        }
    }

    /**
     * Keyed by the parent identification alone. Trace: the first row for parent "X" with 30 stores
     * {30, p}. A second row with 25 reads that array, computes 55 and writes both slots back into
     * the same array, so the map keeps one array per parent. The percentage slot is rewritten on
     * every row: it takes the value from sociedadesPrivadasExt if the parent is there, otherwise
     * the header value.
     */
    private void sumarValoresDeParticipacionAnterioresConParticipacionActualParaSociedad02CodigoNivel01(Map<String, String> valoresPorDetalle, String porcentajeAccNoBolsaCab, BigDecimal porcentajeBigDecimal) {
        Object[] sumaYPorcentajeNoBolsa = new Object[2];
        String porcentAccNoBolsa = null;
        if (sociedadesPrivadasExt.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
            porcentAccNoBolsa = sociedadesPrivadasExt.get(valoresPorDetalle.get("identificacionInformantePadre"));
        } else {
            porcentAccNoBolsa = porcentajeAccNoBolsaCab;
        }
        // Adds the stored running sum to this row's value before writing it back.
        if (sumatPorcentPartTS02NoBolsa.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
            sumaYPorcentajeNoBolsa = sumatPorcentPartTS02NoBolsa.get(valoresPorDetalle.get("identificacionInformantePadre"));
            porcentajeBigDecimal = porcentajeBigDecimal.add((BigDecimal) sumaYPorcentajeNoBolsa[0]);
        }
        sumaYPorcentajeNoBolsa[0] = porcentajeBigDecimal;
        sumaYPorcentajeNoBolsa[1] = porcentAccNoBolsa;
        sumatPorcentPartTS02NoBolsa.put(valoresPorDetalle.get("identificacionInformantePadre"), sumaYPorcentajeNoBolsa);
    }

    /**
     * Example: parent "X", relationship "03", rows of 0 and then 40. The first row totals 0 and is
     * not stored; the second stores "X03" = 40. Zero totals never enter the map, so the final
     * check never sees them.
     */
    private void sumarValoresDeParticipacionAnteriorConParticipacionActualParaSociedad040506(Map<String, String> valoresPorDetalle, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        if (sumatPorcentPartTS040506.containsKey(valoresPorDetalle.get("identificacionInformantePadre").concat(tipoRelacionadoSociedad))) {
            porcentajeBigDecimal = porcentajeBigDecimal.add(sumatPorcentPartTS040506.get(valoresPorDetalle.get("identificacionInformantePadre").concat(tipoRelacionadoSociedad)));
        }
        if (porcentajeBigDecimal.doubleValue() > 0) {
            sumatPorcentPartTS040506.put(valoresPorDetalle.get("identificacionInformantePadre").concat(tipoRelacionadoSociedad), porcentajeBigDecimal);
        }
    }

    /**
     * band comes back true when the relationship code is not allowed for the society type. Any
     * type outside the listed constants always gets the error. For INSTITUCIONES_SIN_LUCRO,
     * SECTOR_ECONOMICO, SECTOR_FINANCIERO and FONDOS_INVERSION, a PARTICIPE that passes also gets
     * a warning.
     */
    private void validarTipoRelacionadoConSujetoObligadoValido(ErrorDetalleAnexoValidacion resumenErr, String tipoSociedad, boolean band, String descripTipoSociedad, String tipoRelacionadoSociedad) {
        if (TipoSociedad.SOCIEDADES_GENERAL.getTipoSociedad().equals(tipoSociedad) || TipoSociedad.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad0102030405(band, tipoRelacionadoSociedad);
        } else if (TipoSociedad.FIDEICOMISOS.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad0304050607(band, tipoRelacionadoSociedad);
        } else if (TipoSociedad.INSTITUCIONES_SIN_LUCRO.getTipoSociedad().equals(tipoSociedad) || TipoSociedad.SECTOR_ECONOMICO.getTipoSociedad().equals(tipoSociedad)
                || TipoSociedad.SECTOR_FINANCIERO.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad03040508(band, tipoRelacionadoSociedad);
            validarTipoRelacionadoSociedadParticipe(resumenErr, descripTipoSociedad, tipoRelacionadoSociedad);
        } else if (TipoSociedad.FONDOS_INVERSION.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionadoSociedad030509(band, tipoRelacionadoSociedad);
            validarTipoRelacionadoSociedadParticipe(resumenErr, descripTipoSociedad, tipoRelacionadoSociedad);
        } else {
            band = true;
        }
        validarBanderaTipoRelacionadoSociedad(resumenErr, band, descripTipoSociedad);
    }

    /**
     * From 2024, SECTOR_ECONOMICO and SECTOR_FINANCIERO join the general-society rule, trusts
     * include FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS, and no PARTICIPE warning is raised. As before,
     * any other type always gets the error.
     */
    private void validarTipoRelacionadoConSujetoObligadoValidoDesdePeriodo2024(ErrorDetalleAnexoValidacion resumenErr, String tipoSociedad, boolean band, String descripTipoSociedad, String tipoRelacionadoSociedad) {
        if (TipoSociedad.SOCIEDADES_GENERAL.getTipoSociedad().equals(tipoSociedad) || TipoSociedad.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad().equals(tipoSociedad)
                || TipoSociedad.SECTOR_ECONOMICO.getTipoSociedad().equals(tipoSociedad) || TipoSociedad.SECTOR_FINANCIERO.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad01020506(band, tipoRelacionadoSociedad);
        } else if (TipoSociedad.FIDEICOMISOS.getTipoSociedad().equals(tipoSociedad) || TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad0310(band, tipoRelacionadoSociedad);
        } else if (TipoSociedad.INSTITUCIONES_SIN_LUCRO.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionSociedad04(band, tipoRelacionadoSociedad);
        } else if (TipoSociedad.FONDOS_INVERSION.getTipoSociedad().equals(tipoSociedad)) {
            band = tipoRelacionadoSociedad07(band, tipoRelacionadoSociedad);
        } else {
            band = true;
        }
        validarBanderaTipoRelacionadoSociedad(resumenErr, band, descripTipoSociedad);
    }

    private void validarBanderaTipoRelacionadoSociedad(ErrorDetalleAnexoValidacion resumenErr, boolean band, String descripTipoSociedad) {
        if (band) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, seleccione uno de los Tipos de Relacionado con el Sujeto Obligado que sea válido de acuerdo al tipo de sociedad ["
                    + descripTipoSociedad + "].", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * PARTICIPE passes the allowed-code test for these types but is still reported as an
     * optional-type warning.
     */
    private void validarTipoRelacionadoSociedadParticipe(ErrorDetalleAnexoValidacion resumenErr, String descripTipoSociedad, String tipoRelacionadoSociedad) {
        if (TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipoRelacionadoSociedad)) {
            resumenErr.getListaWarnings().add(new WarningValidacion("Señor contribuyente, el Tipo de Relacionado PARTICIPE es opcional para este tipo de sociedad [" + descripTipoSociedad + "].", ErrorValidacion.Severidad.WARN, tipoRelacionadoSociedad));
        }
    }

    /**
     * When the row's identification differs from its parent's, the level must chain to the parent.
     * When the two are equal, the row is accepted only if that identification is a registered
     * parent; otherwise it is flagged.
     */
    private void validarCampoCodigoNivel(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, int codigoNivel) {
        if (esNumeroIdentificacionDistintoDelPadreInformante(valoresPorDetalle)) {
            validarIdentificacionPadreNivel(resumenErr, valoresPorDetalle, codigoNivel);
        } else if (noContieneIdentificacionEnMapaInformantePadreExtranjeraPrivada(valoresPorDetalle)) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, es incorrecto que este accionario tenga su [numeroIdentificacion] y [identificacionInformantePadre] iguales.", ErrorValidacion.Severidad.ERROR));
        }
    }

    private boolean noContieneIdentificacionEnMapaInformantePadreExtranjeraPrivada(Map<String, String> valoresPorDetalle) {
        return !mapaIdsInforPadreExtPriv.containsKey(valoresPorDetalle.get("numeroIdentificacion"));
    }

    /**
     * A missing numeroIdentificacion throws here, and the row ends in the caller's catch.
     */
    private boolean esNumeroIdentificacionDistintoDelPadreInformante(Map<String, String> valoresPorDetalle) {
        return !valoresPorDetalle.get("numeroIdentificacion").equals(valoresPorDetalle.get("identificacionInformantePadre"));
    }

    /**
     * Each of these helpers returns true (invalid) when the code matches none of its allowed
     * constants, and otherwise returns the incoming flag unchanged.
     */
    private boolean tipoRelacionadoSociedad030509(boolean band, String tipoRelacionadoSociedad) {
        if (!TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }


    private boolean tipoRelacionSociedad03040508(boolean band, String tipoRelacionadoSociedad) {
        if (!TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.SOCIOFUNDADOR.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    private boolean tipoRelacionSociedad0304050607(boolean band, String tipoRelacionadoSociedad) {
        if (!TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.CONSTITUYENTE.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.BENEFICIARIO.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    private boolean tipoRelacionSociedad0102030405(boolean band, String tipoRelacionadoSociedad) {
        if (!TipoRelacionadoSociedad.ACCIONISTA.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.SOCIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad) && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    /**
     * SI or NA removes the row's own identification and its parent from the pending map, so a
     * parent counts as reported once any child row gets here. NO removes only the parent, through
     * removerIdentificacionPadreHijo. Any other non-null value changes nothing, and a missing
     * value throws into the catch.
     */
    private void gestionarMapaSociedadPrivadaExtranjeraObligaHijos(Map<String, String> valoresPorDetalle) {
        if (valoresPorDetalle.get("Menor10porc").equals(SI) || valoresPorDetalle.get("Menor10porc").equals(NA)) {
            mapSocPrivadasExtObligaHijos.remove(valoresPorDetalle.get("numeroIdentificacion"));
            if (mapSocPrivadasExtObligaHijos.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
                mapSocPrivadasExtObligaHijos.remove(valoresPorDetalle.get("identificacionInformantePadre"));
            }
        } else if (valoresPorDetalle.get("Menor10porc").equals(NO)) {
            removerIdentificacionPadreHijo(valoresPorDetalle);
        }
    }

    /**
     * With a null type no check runs, and the description stays as passed. Otherwise the code must
     * name a TIPOSOCEXT catalog entry and also pass noEsTipoSociedadExtranjeraValida for the
     * period.
     */
    private String validarTipoSociedadExtranjera(ErrorDetalleAnexoValidacion resumenErr, String tipoSociedad, String descripTipoSociedad, boolean esPeriodoDesde2024) {
        if (tipoSociedad != null) {
            descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo(TIPOSOCEXT, tipoSociedad);
            if (UtilValidacion.crearInstancia().esCadenaVaciaNulaOConEspaciosEnBlanco(descripTipoSociedad) || noEsTipoSociedadExtranjeraValida(tipoSociedad, esPeriodoDesde2024)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar un Tipo de Sociedad Extranjera válida.", ErrorValidacion.Severidad.ERROR));
            }
        }
        return descripTipoSociedad;
    }


    /**
     * A null answer or a lowercase "si" also produces the error.
     */
    private void validarCampoParteRelacionadaInformante(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        if (!SI.equals(valoresPorDetalle.get("parteRelacionadaInformante")) && !NO.equals(valoresPorDetalle.get("parteRelacionadaInformante"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar la información de Parte Relacionada del Informante.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Pre-2024 rule by relationship code: "01", "06" and "07" need 0 < p ≤ 100; "02", "08" and
     * "03" allow 0 ≤ p ≤ 100; "04" and "05" need exactly 0; other codes are not range-checked. For
     * example, "04" with 5 fails, "02" with 0 passes and "01" with 0 fails.
     */
    private void validarCampoPorcentajeParticipacion(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        boolean band = false;
        double porcentaje = Double.parseDouble(valoresPorDetalle.get("porcentajeParticipacion"));
        if ("01".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad")) || "06".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad")) || "07".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad"))) {
            if (porcentaje <= 0 || porcentaje > 100) {
                band = true;
            }
        } else if ("02".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad")) || "08".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad")) || "03".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad"))) {
            if (porcentaje < 0 || porcentaje > 100) {
                band = true;
            }
        } else if ("04".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad")) || "05".equals(valoresPorDetalle
                .get("tipoRelacionadoSociedad"))) {
            if (porcentaje != 0) {
                band = true;
            }
        }
        if (band) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente,"
                    + " el porcentaje de participación accionaria debe ser conforme al Tipo de Relacionado con el Sujeto Obligado.", ErrorValidacion.Severidad.ERROR));
        }
    }


    /**
     * Builds each parent's list of distinct relationship codes for the final checks. A parent
     * already in the map gets the code appended once. A parent not yet there gets a new list only
     * if it is in mapaIdsInforPadreExtPriv, so rows under other parents are not tracked.
     */
    private void validarCampoTipoRelacionadoSociedad(Map<String, String> valoresPorDetalle, String tipoRelacionadoSociedad, String descripTipoRelacSociedad) {
        if (!UtilValidacion.crearInstancia().esCadenaVaciaNulaOConEspaciosEnBlanco(descripTipoRelacSociedad)) {
            //adicionar las sociedades extranjeras y privadas(mapaIdsInforPadreExtPriv)
            List<String> listaRelacioPermitidos = null;
            if (mapaSocExtPrivYRelacionados.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
                listaRelacioPermitidos = mapaSocExtPrivYRelacionados.get(valoresPorDetalle.get("identificacionInformantePadre"));
                if (!listaRelacioPermitidos.contains(tipoRelacionadoSociedad)) {
                    listaRelacioPermitidos.add(tipoRelacionadoSociedad);
                    mapaSocExtPrivYRelacionados.put(valoresPorDetalle.get("identificacionInformantePadre"), listaRelacioPermitidos);
                }
            } else if (mapaIdsInforPadreExtPriv.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
                listaRelacioPermitidos = new ArrayList<>();
                listaRelacioPermitidos.add(tipoRelacionadoSociedad);
                mapaSocExtPrivYRelacionados.put(valoresPorDetalle.get("identificacionInformantePadre"), listaRelacioPermitidos);
            }
        }
    }

    /**
     * Removes the parent's pending entry if present. This runs for Menor10porc NO and for every
     * row before 2022.
     */
    private void removerIdentificacionPadreHijo(Map<String, String> valoresPorDetalle) {
        if (mapSocPrivadasExtObligaHijos.containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
            mapSocPrivadasExtObligaHijos.remove(valoresPorDetalle.get("identificacionInformantePadre"));
        } else if (valoresPorDetalle.get("numeroIdentificacion").equals(valoresPorDetalle.get("identificacionInformantePadre"))) {
            mapSocPrivadasExtObligaHijos.remove(valoresPorDetalle.get("identificacionInformantePadre"));
        }
    }

    /**
     * esNivelInvalido is tested first, so the Integer looked up in
     * noCorrespondeCodigoNivelIdentificacionPadre is unboxed only when present. Example: parent
     * "X" at level 3 looks up "X2". A missing key gives the "NO tiene" error; a stored value other
     * than 2 gives the other message.
     */
    private void validarIdentificacionPadreNivel(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, int codigoNivel) {
        if (!esNivelInvalido(valoresPorDetalle, codigoNivel) && noCorrespondeCodigoNivelIdentificacionPadre(valoresPorDetalle, codigoNivel)) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, este accionario no tiene un nivel válido. El nivel debe corresponderse a su sujeto.", ErrorValidacion.Severidad.ERROR));
        } else if (esNivelInvalido(valoresPorDetalle, codigoNivel)) {
            agregarListaErrores(resumenErr, "Señor contribuyente, este accionario NO tiene un nivel válido. El nivel debe corresponderse a su sujeto.");
        }
    }

    private boolean noCorrespondeCodigoNivelIdentificacionPadre(Map<String, String> valoresPorDetalle, int codigoNivel) {
        return codigoNivel-1 != mapaCodsNivelInforPadreExtPriv.get(valoresPorDetalle.get("identificacionInformantePadre").concat(String.valueOf(codigoNivel-1)));
    }

    private boolean esNivelInvalido(Map<String, String> valoresPorDetalle, int codigoNivel) {
        return mapaCodsNivelInforPadreExtPriv.get(valoresPorDetalle.get("identificacionInformantePadre").concat(String.valueOf(codigoNivel-1))) == null;
    }

    /**
     * Shared helper for every ERROR-severity message in this class.
     */
    private void agregarListaErrores(ErrorDetalleAnexoValidacion resumenErr, String mensaje) {
        resumenErr.getListaErrores().add(new ErrorValidacion(mensaje, ErrorValidacion.Severidad.ERROR));
    }

    /**
     * Desde el anio 2022, una identificacion del exterior no puede tener a ECUADOR como pais de residencia fiscal.
     */
    private void validacionIdentificacionExteriorEcuador(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String anioAnexo) {
        // A null country skips the check. A non-null country with a missing tipoIdentificacion, or
        // a non-numeric anioAnexo, throws into the caller's catch.
        String paisResidenciaFiscal = valoresPorDetalle.get("paisResidenciaFiscal");
        if (Integer.valueOf(anioAnexo) >= ANIO_2022) {
            if (null != paisResidenciaFiscal && valoresPorDetalle.get("tipoIdentificacion").equals(E) && paisResidenciaFiscal.equals(CODIGO_PAIS_ECUADOR)) {
                agregarListaErrores(resumenErr, "Señor contribuyente, el país ECUADOR no está permitido para el tipo de identificación: [E] Identificación del exterior");
            }
        }
    }

    /**
     * Must run after every detail row. The sum check runs first, then the pending-children report,
     * then the relationship mix; each group is added to ctxErrores under its own header, so this
     * order is the order of the report. ExcepcionErroresExcedidos passes through unchanged so the
     * caller can stop. Any other failure is wrapped in ValidacionAPSRuntimeException along with
     * the annex sequence.
     */
    protected void validacionesFinales(ContextoErrores ctxErrores, boolean esPeriodoDesde2024, String... datosCab) throws ExcepcionErroresExcedidos {
        try {
            validarSumatoriasFinales(ctxErrores, datosCab);
            // Each entry still here is a society that no child row has removed.
            Iterator<Map.Entry<String, Integer>> it = mapSocPrivadasExtObligaHijos.entrySet().iterator();

            ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
            while (it.hasNext()) {
                Map.Entry<String, Integer> e = it.next();
                if (e.getValue() == 0) {
                    // The printed identification drops the key's last character; for example, a
                    // 10-character key prints its first 9 characters.
                    agregarListaErrores(resumenErr, "\tSeñor contribuyente, la Sociedad del Informante con identificación: [" + e.getKey().substring(0, e.getKey().length() - 1) + "] y nivel: [" + e.getValue() + "] no ha informado los Sujetos Relacionados.");
                } else {
                    agregarListaErrores(resumenErr, "\tSeñor contribuyente, la Sociedad Extranjera Privada con identificación: [" + e.getKey().substring(0, e.getKey().length() - 1) + "] y nivel: [" + e.getValue() + "] no ha informado los Sujetos Relacionados.");
                }
            }
            // The group is added only when at least one society is still pending.
            if (!resumenErr.getListaErrores().isEmpty()) {
                ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "\n--> LAS SIGUIENTES SOCIEDADES, PRESENTAN ESTOS ERRORES:");
                resumenErr = null;
            }
            // The period flag also chooses which relationship-mix rules apply.
            if (esPeriodoDesde2024) {
                validarSocExtPrivYTipoRelacDesdePeriodo2024(ctxErrores);
            } else {
                validarSocExtPrivYTipoRelac(ctxErrores);
            }
        } catch (ExcepcionErroresExcedidos ex) {
            LOGGER.trace("Errores excedidos del anexo::" + secuencialAnexo, ex);
            throw ex;
        } catch (Exception ex) {
            LOGGER.trace("Error al validar las validaciones finales del anexo::" + secuencialAnexo, ex);
            throw new ValidacionAPSRuntimeException("Error al validar las validaciones finales:" + secuencialAnexo + ", Mensage Error:" + ex.getMessage());
        }
    }

    /**
     * Replaces sum maps that a setter left null. It is called for each row before any summing.
     */
    void inicializarSumatoriasTotales() {
        if (sumatPorcentFondosInv == null) {
            sumatPorcentFondosInv = new ConcurrentHashMap<>();
        }
        if (sumatPorcentPartFideicomisos == null) {
            sumatPorcentPartFideicomisos = new ConcurrentHashMap<>();
        }
        if (sumatPorcentPartTS010307 == null) {
            sumatPorcentPartTS010307 = new ConcurrentHashMap<>();
        }
        if (sumatPorcentPartTS040506 == null) {
            sumatPorcentPartTS040506 = new ConcurrentHashMap<>();
        }
        if (sumatPorcentPartTS02NoBolsa == null) {
            sumatPorcentPartTS02NoBolsa = new ConcurrentHashMap<>();
        }
        if (mapaRelacionadosInfo == null) {
            mapaRelacionadosInfo = new ConcurrentHashMap<>();
        }
    }

    /**
     * Porcentaje participacion fondos de inversion
     */
    void porcentajeParticipacionFondosInversion(Map<String, String> valoresPorDetalle, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        // Example: parent "X", level "1". A "03" row of 60 stores X1 = 60. A later "05" row of 40
        // computes 100 but discards it, so X1 stays 60. Another "03" row of 40 then makes X1 =
        // 100.
        String identificacionNivel = valoresPorDetalle.get("identificacionInformantePadre").concat(valoresPorDetalle.get("codigoNivel"));
        if (sumatPorcentFondosInv.containsKey(identificacionNivel)) {
            porcentajeBigDecimal = porcentajeBigDecimal.add(sumatPorcentFondosInv.get(identificacionNivel));
        }
        if (!"05".equals(tipoRelacionadoSociedad)) {
            sumatPorcentFondosInv.put(identificacionNivel, porcentajeBigDecimal);
        }
    }

    /**
     * -porcentaje participacion fideicomisos
     */
    void porcentajeParticipacionFideicomisos(Map<String, String> valoresPorDetalle, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        // Example: parent "X", relationship "07", level "2" gives "X07-2". Constituents,
        // beneficiaries and participants are therefore summed separately, and non-positive totals
        // are not stored.
        String identificacion = valoresPorDetalle.get("identificacionInformantePadre").concat(tipoRelacionadoSociedad).concat("-").concat(valoresPorDetalle.get("codigoNivel"));
        if (sumatPorcentPartFideicomisos.containsKey(identificacion)) {
            porcentajeBigDecimal = porcentajeBigDecimal.add(sumatPorcentPartFideicomisos.get(identificacion));
        }
        if (porcentajeBigDecimal.doubleValue() > 0) {
            sumatPorcentPartFideicomisos.put(identificacion, porcentajeBigDecimal);
        }
    }


    /**
     * -sumatoria general porcentajes participacion informante y Partes relacionadas[SOCIEDADES EN GENERAL]
     */
    void porcentajeParticipacionSociedadesGeneral(Map<String, String> valoresPorDetalle, String tipoRelacionadoSociedad, BigDecimal porcentajeBigDecimal) {
        // Every relationship is summed except "04" and "05"; those rows read the current total but
        // their result is thrown away. Example: "X1" at 60 plus a "01" row of 40 becomes 100.
        String identificacionNivel = valoresPorDetalle.get("identificacionInformantePadre").concat(valoresPorDetalle.get("codigoNivel"));
        if (sumatPorcentPartTS010307.containsKey(identificacionNivel)) {
            porcentajeBigDecimal = porcentajeBigDecimal.add(sumatPorcentPartTS010307.get(identificacionNivel));
        }
        if (!"04".equals(tipoRelacionadoSociedad) && !"05".equals(tipoRelacionadoSociedad)) {
            sumatPorcentPartTS010307.put(identificacionNivel, porcentajeBigDecimal);
        }
    }

    /**
     * datosCab[3] must hold the annex year as an integer; fewer than four values, or a non-numeric
     * year, throws. Each loop hands its iterator to a helper that calls next() exactly once, so
     * each helper and its loop must stay in step. All sum errors go into one group under one
     * header.
     */
    public void validarSumatoriasFinales(ContextoErrores ctxErrores, String... datosCab) throws ExcepcionErroresExcedidos {
        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
        BigDecimal cien = new BigDecimal("100");
        int anioAnexo = Integer.parseInt(datosCab[3]);
        Iterator<Map.Entry<String, BigDecimal>> it = sumatPorcentPartTS010307.entrySet().iterator();
        while (it.hasNext()) {
            validarSumaPorcentajeParticipacionSociedadGeneral(resumenErr, cien, anioAnexo, it);
        }

        // These keys carry the relationship code, not the level, so the 040506 check has no
        // level-1 rule.
        it = sumatPorcentPartTS040506.entrySet().iterator();
        while (it.hasNext()) {
            validarSumaPorcentajeParticipacionParaSociedad040506(resumenErr, cien, it);
        }

        Iterator<Map.Entry<String, Object[]>> ite = sumatPorcentPartTS02NoBolsa.entrySet().iterator();
        while (ite.hasNext()) {
            validarSumaPorcentajeParticipacionSociedadCotizanBolsaValores(resumenErr, cien, ite);
        }

        it = sumatPorcentPartFideicomisos.entrySet().iterator();
        while (it.hasNext()) {
            validarPeriodoSumaPorcentajeParticipacionFideicomisos(resumenErr, cien, anioAnexo, it);
        }

        it = sumatPorcentFondosInv.entrySet().iterator();
        while (it.hasNext()) {
            validarPorcentajeParticipacionFondosInversion(resumenErr, cien, anioAnexo, it);
        }
        if (!resumenErr.getListaErrores().isEmpty()) {
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "\n--> LAS SUMATORIAS DE LOS PORCENTAJES DE PARTICIPACION DE SUS RELACIONADOS DIRECTOS PARA ESTE TIPO DE SOCIEDAD, PRESENTAN LOS SIGUIENTES ERRORES:");
            resumenErr = null;
        }
    }

    /**
     * From 2022, fund keys at level 1 must total exactly 100; all other keys need 0 < sum ≤ 100.
     * compareTo ignores scale, so 100.00 counts as 100.
     */
    private void validarPorcentajeParticipacionFondosInversion(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, int anioAnexo, Iterator<Map.Entry<String, BigDecimal>> it) {
        Map.Entry<String, BigDecimal> e = it.next();
        // ultimo digito 1: nivel 1
        if (anioAnexo >= ANIO_2022 && e.getKey().endsWith(UNO)) {
            validarSumaPorcentajesFondosInversionPeriodosMayorIgual2022(resumenErr, cien, e);
        } else if (e.getValue().doubleValue() <= 0 || e.getValue().compareTo(cien) > 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FONDOS DE INVERSIÓN]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos [PARTICIPES] y [ADMINISTRADORES] "
                    + "debe ser mayor a cero y menor ó igual a 100. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * From 2022 the check is delegated to the level-aware rule. Before 2022 any key whose sum is
     * under 100 is flagged, and sums above 100 pass.
     */
    private void validarSumaPorcentajeParticipacionSociedadGeneral(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, int anioAnexo, Iterator<Map.Entry<String, BigDecimal>> it) {
        Map.Entry<String, BigDecimal> porcentajeParticipacion = it.next();
        if (anioAnexo >= ANIO_2022) {//valida igual a 100% para el nivel 1
            validarPorcentajeParticipacionParaSociedad010307PeriodoMayorIgual2022(resumenErr, cien, porcentajeParticipacion);
        } else if (porcentajeParticipacion.getValue().compareTo(cien) < 0) {//valida igual a 100% para un solo nivel
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [SOCIEDADES EN GENERAL]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos NO suman el 100%, del sujeto [" + porcentajeParticipacion.getKey() + "]");
        }
    }

    /**
     * Only the sum slot is checked: it must be above 0 and at most 100, so 100.5 fails.
     */
    private void validarSumaPorcentajeParticipacionSociedadCotizanBolsaValores(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Iterator<Map.Entry<String, Object[]>> ite) {
        Map.Entry<String, Object[]> e = ite.next();
        Object[] arrVal = e.getValue();
        BigDecimal sumaSujetoBD = (BigDecimal) arrVal[0];
        if (sumaSujetoBD.doubleValue() <= 0 || sumaSujetoBD.compareTo(cien) > 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, la sumatoria de los porcentajes de participación de sus relacionados directos debe ser mayor a cero y menor o igual a 100. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * Both branches test the same range, 0 ≤ sum ≤ 100; a key ending in "03" only switches to the
     * participant wording.
     */
    private void validarSumaPorcentajeParticipacionParaSociedad040506(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Iterator<Map.Entry<String, BigDecimal>> it) {
        Map.Entry<String, BigDecimal> e = it.next();
        if (e.getKey().endsWith("03") && (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) > 0)) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para este tipo de sociedad la sumatoria de sus [PARTICIPES] de los porcentajes de participación debe ser mayor ó  igual a cero y menor ó igual a 100. En el sujeto [" + e.getKey() + "]");
        } else if (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) > 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para este tipo de sociedad la sumatoria de los porcentajes de participación de sus relacionados directos debe ser mayor ó igual a cero y menor ó igual a 100. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * Splits "X06-1" into "X06" and "1". A level part of "1" selects the exact-100 rule from 2022,
     * and a first part ending in "03" selects the participant message.
     */
    private void validarPeriodoSumaPorcentajeParticipacionFideicomisos(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, int anioAnexo, Iterator<Map.Entry<String, BigDecimal>> it) {
        Map.Entry<String, BigDecimal> e = it.next();
        String[] valores = e.getKey().split("-");
        if (anioAnexo >= ANIO_2022 && valores[1].equals(UNO)) {
            validarPorcentajeParticipacionParaFideicomisosPeriodoMayorIgual2022(resumenErr, cien, e, valores);
        } else {
            validarPorcentajeParticipacionParaFideicomisosPeriodoMenor2022(resumenErr, cien, e, valores);
        }
    }

    private void validarSumaPorcentajesFondosInversionPeriodosMayorIgual2022(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Map.Entry<String, BigDecimal> e) {
        if (e.getValue().compareTo(cien) != 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FONDOS DE INVERSIÓN]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos [PARTICIPES] y [ADMINISTRADORES]"
                    + " no suman el 100%. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * Before 2022, or below level 1, trust sums only need to lie between 0 and 100.
     */
    private void validarPorcentajeParticipacionParaFideicomisosPeriodoMenor2022(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Map.Entry<String, BigDecimal> e, String... valores) {
        if (valores[0].endsWith("03") && (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) > 0)) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FIDEICOMISOS]"
                    + " la sumatoria de sus [PARTICIPES] de los porcentajes de participación debe ser mayor ó igual a cero y menor ó igual a 100. En el sujeto [" + e.getKey() + "]");
        } else if (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) > 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FIDEICOMISOS]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos [BENEFICIARIOS]"
                    + " y [CONSTITUYENTES] de manera independiente debe ser mayor a cero y menor ó igual a 100. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * Level-1 trust sums from 2022 must equal exactly 100; for example, constituents totalling 60
     * fail.
     */
    private void validarPorcentajeParticipacionParaFideicomisosPeriodoMayorIgual2022(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Map.Entry<String, BigDecimal> e, String... valores) {
        if (valores[0].endsWith("03") && (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) != 0)) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FIDEICOMISOS]"
                    + " la sumatoria de sus [PARTICIPES] de los porcentajes de participación NO suman 100. En el sujeto [" + e.getKey() + "]");
        } else if (e.getValue().doubleValue() < 0 || e.getValue().compareTo(cien) != 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [FIDEICOMISOS]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos [BENEFICIARIOS]"
                    + " y [CONSTITUYENTES] de manera independiente NO suman 100. En el sujeto [" + e.getKey() + "]");
        }
    }

    /**
     * For a level-1 key, a sum below 100 gets the "NO suman" message and a sum above 100 falls
     * into the range branch, so level 1 must be exactly 100. Other levels need 0 < sum ≤ 100. For
     * example, "X2" at 40 passes and "X1" at 40 fails.
     */
    private void validarPorcentajeParticipacionParaSociedad010307PeriodoMayorIgual2022(ErrorDetalleAnexoValidacion resumenErr, BigDecimal cien, Map.Entry<String, BigDecimal> porcentajeParticipacion) {
        if (porcentajeParticipacion.getKey().endsWith(UNO) && porcentajeParticipacion.getValue().compareTo(cien) < 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [SOCIEDADES EN GENERAL]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos NO suman el 100%, del sujeto [" + porcentajeParticipacion.getKey() + "]");
        } else if (porcentajeParticipacion.getValue().doubleValue() <= 0 || porcentajeParticipacion.getValue().compareTo(cien) > 0) {
            agregarListaErrores(resumenErr, "Señor contribuyente, para el tipo de sociedad [SOCIEDADES EN GENERAL]"
                    + " la sumatoria de los porcentajes de participación de sus relacionados directos debe ser mayor ó igual a cero y menor ó igual a 100. En el sujeto [" + porcentajeParticipacion.getKey() + "]");
        }
    }

    /**
     * Pre-2024 check of each tracked parent's relationship mix. The parent's type comes from
     * mapaIdsInforPadreExtPriv and its name from TIPOSOC; type codes other than those dispatched
     * below get no check. Errors and warnings are emitted together through formarMensajes.
     */
    private void validarSocExtPrivYTipoRelac(ContextoErrores ctxErrores) throws ExcepcionErroresExcedidos {
        boolean existeAccionista = Boolean.FALSE;
        if (!mapaSocExtPrivYRelacionados.isEmpty()) {
            ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
            Set<Map.Entry<String, List<String>>> e = mapaSocExtPrivYRelacionados.entrySet();
            Iterator<Map.Entry<String, List<String>>> it = e.iterator();
            // A second iterator over the same entries is created once and shared by every type-01
            // parent. existeAccionista carries across iterations, so once it turns true, later
            // type-01 parents skip the shareholder search, and any position the shared iterator
            // reaches is kept.
            Iterator<Map.Entry<String, List<String>>> iteradorRelacionados = e.iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> socExtranPrivOInformante = it.next();
                String tipoSociedadExtPrivOInformante = mapaIdsInforPadreExtPriv.get(socExtranPrivOInformante.getKey());
                String descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPOSOC", tipoSociedadExtPrivOInformante);
                // Types are compared as literal codes here, while the fund type is compared
                // through its TipoSociedad constant.
                if ("01".equals(tipoSociedadExtPrivOInformante)) {
                    existeAccionista = validarTipoRelacionadoSegunTipoSociedad01(existeAccionista, resumenErr, iteradorRelacionados, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad);
                } else if ("02".equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad02(resumenErr, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad);
                } else if ("03".equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad03(resumenErr, socExtranPrivOInformante, descripTipoSociedad);
                } else if (INSTITUCIONES_SIN_FINES_LUCRO.equals(tipoSociedadExtPrivOInformante)
                        || SECTOR_ECONOMICO_POPULAR_SOLIDARIO.equals(tipoSociedadExtPrivOInformante)
                        || SECTOR_FINANCIERO_POPULAR_SOLIDARIO.equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad040506(resumenErr, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad);
                } else if (TipoSociedad.FONDOS_INVERSION.getTipoSociedad().equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad07(resumenErr, socExtranPrivOInformante, descripTipoSociedad);
                }
            }
            formarMensajes(ctxErrores, resumenErr);
            resumenErr = null;
        }
    }

    /**
     * A missing "05" or "08" is an error; with both present, a missing "04" is only a warning. For
     * example, ["05","08"] gives the warning and ["04","05"] gives the error.
     */
    protected void validarTipoRelacionadoSegunTipoSociedad040506(ErrorDetalleAnexoValidacion resumenErr, Map.Entry<String, List<String>> socExtranPrivOInformante, String tipoSociedadExtPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;
        String mensajeWarning = null;
        if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "04")
                || noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")
                || noContieneTipoRelacionado(tiposRelPorSocExtPriv, "08")) {
            if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")
                    || noContieneTipoRelacionado(tiposRelPorSocExtPriv, "08")) {
                mensaje = " No contiene ADMINISTRADOR y/ó SOCIO FUNDADOR";
            } else if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "04")) {
                mensajeWarning = " No contiene MIEMBRO DE DIRECTORIO ";
            }
        }
        adicionarErrorAdvertencia(resumenErr, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad, mensaje, mensajeWarning);
    }

    /**
     * All of "05", "06" and "07" must be present; any one missing gives the single combined error.
     */
    protected void validarTipoRelacionadoSegunTipoSociedad03(ErrorDetalleAnexoValidacion resumenErr, Map.Entry<String, List<String>>
            socExtranPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;
        if (!tiposRelPorSocExtPriv.contains("05") || !tiposRelPorSocExtPriv.contains("06")
                || !tiposRelPorSocExtPriv.contains("07")) {
            mensaje = " No contiene ADMINISTRADOR y/ó CONSTITUYENTE y/ó BENEFICIARIO";
        }
        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * With both "04" and "05" present, the check turns to "01" and to the parent's non-listed
     * percentage, and parents not in sociedadesPrivadasExt are not checked. Without "01", a
     * percentage of zero or more is an error; with "01", a negative percentage is an error.
     * Otherwise a missing "05" is an error, or a missing "04" is a warning. Separately, two or
     * more of ACCIONISTA, SOCIO and PARTICIPE append the exclusive-types text.
     */
    protected void validarTipoRelacionadoSegunTipoSociedad02(ErrorDetalleAnexoValidacion resumenErr, Map.Entry<String, List<String>> socExtranPrivOInformante, String tipoSociedadExtPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;
        String mensajeWarning = null;
        if (!noContieneTipoRelacionado(tiposRelPorSocExtPriv, "04") && !noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")) {
            if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "01")) {
                if (sociedadesPrivadasExt.containsKey(socExtranPrivOInformante.getKey())) {
                    if (Double.parseDouble(sociedadesPrivadasExt.get(socExtranPrivOInformante.getKey())) >= 0) {
                        mensaje = " Debe contener ACCIONISTA(S) porque su Porcentaje Accionario No Cotiza en Bolsa de Valores es mayor o igual que cero 0";
                    }
                }
            } else {
                if (tiposRelPorSocExtPriv.contains("01")) {
                    if (sociedadesPrivadasExt.containsKey(socExtranPrivOInformante.getKey())) {
                        if (Double.parseDouble(sociedadesPrivadasExt.get(socExtranPrivOInformante.getKey())) < 0) {
                            mensaje = " Debe ingresar el Porcentaje Accionario No Cotiza en Bolsa de Valores.";
                        }
                    }
                }
            }
        } else if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")) {
            mensaje = " No contiene ADMINISTRADOR ";
        } else if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "04")) {
            mensajeWarning = " No contiene MIEMBRO DE DIRECTORIO ";
        }
        if (seHallanJuntosTiposExcluyentes(tiposRelPorSocExtPriv)) {
            mensaje = construirMensajeTiposExcluyentes(tiposRelPorSocExtPriv, mensaje);
        }
        adicionarErrorAdvertencia(resumenErr, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad, mensaje, mensajeWarning);
    }

    /**
     * A missing "05" is an error; otherwise a missing "04" is a warning. The shareholder check
     * runs only while existeAccionista is still false. The updated flag is returned for the next
     * parent.
     */
    protected boolean validarTipoRelacionadoSegunTipoSociedad01(boolean existeAccionista, ErrorDetalleAnexoValidacion resumenErr,
                                                                Iterator<Map.Entry<String, List<String>>> iteradorRelacionados, Map.Entry<String, List<String>> socExtranPrivOInformante,
                                                                String tipoSociedadExtPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;
        String mensajeWarning = null;
        String mensajeAccionista = null;
        boolean estado = false;
        if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "04") || noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")) {
            if (noContieneTipoRelacionado(tiposRelPorSocExtPriv, "05")) {
                mensaje = " No contiene ADMINISTRADOR... ";
            } else if (!tiposRelPorSocExtPriv.contains("04")) {
                mensajeWarning = " No contiene MIEMBRO DE DIRECTORIO ";
            }
        }
        if (iteradorRelacionados != null && !existeAccionista) {
            existeAccionista = existeAccionistaParticipeoSocio(iteradorRelacionados);
            mensajeAccionista = validarAccionistasParaSociedades(tiposRelPorSocExtPriv, estado, existeAccionista);
        }
        // An administrator error takes priority, so the shareholder message is used only when
        // there is none; the two never appear together.
        if (mensaje == null) {
            mensaje = mensajeAccionista;
        }
        adicionarErrorAdvertencia(resumenErr, socExtranPrivOInformante, tipoSociedadExtPrivOInformante, descripTipoSociedad, mensaje, mensajeWarning);
        return existeAccionista;
    }

    private boolean noContieneTipoRelacionado(List<String> tiposRelPorSocExtPriv, String tipo) {
        return !tiposRelPorSocExtPriv.contains(tipo);
    }

    /**
     * Both "03" and "05" are required.
     */
    protected void validarTipoRelacionadoSegunTipoSociedad07(ErrorDetalleAnexoValidacion resumenErr,
                                                             Map.Entry<String, List<String>> socExtranPrivOInformante,
                                                             String descripTipoSociedad) {
        String mensaje = null;
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        if (!tiposRelPorSocExtPriv.contains("03") || !tiposRelPorSocExtPriv.contains("05")) {
            mensaje = " No contiene PARTICIPE y/ó ADMINISTRADOR";
        }
        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * estado is always false from the only caller, so a list of exactly two codes that includes
     * "04" gets the missing-shareholders text; otherwise exclusive types may set their text.
     * Finally, "05" or "04" present while existeAccionista is false overwrites the message. For
     * example, ["04","05"] is flagged even when existeAccionista is true.
     */
    private String validarAccionistasParaSociedades(List<String> tiposRelPorSocExtPriv, boolean estado, boolean existeAccionista) {
        String mensaje = null;
        if (!estado && tiposRelPorSocExtPriv.size() == 2 && tiposRelPorSocExtPriv.contains("04")) {
            mensaje = " No contiene ACCIONISTAS y/ó SOCIOS y/ó PARTICIPES ";
        } else if (seHallanJuntosTiposExcluyentes(tiposRelPorSocExtPriv)) {
            mensaje = construirMensajeTiposExcluyentes(tiposRelPorSocExtPriv, mensaje);
        }
        if ((tiposRelPorSocExtPriv.contains("05") || tiposRelPorSocExtPriv.contains("04")) && !existeAccionista) {
            mensaje = " No contiene ACCIONISTAS y/ó SOCIOS y/ó PARTICIPES.";
        }
        return mensaje;
    }

    /**
     * The warning carries the society type code as its extra value; the error keeps only its text.
     */
    private void adicionarErrorAdvertencia(ErrorDetalleAnexoValidacion resumenErr, Map.Entry<String, List<String>> socExtranPrivOInformante, String tipoSociedadExtPrivOInformante, String descripTipoSociedad, String mensaje, String mensajeWarning) {
        if (mensaje != null) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este tipo de sociedad [" + descripTipoSociedad + CON_IDENTIFICACION + socExtranPrivOInformante.getKey() + CADENA + mensaje, ErrorValidacion.Severidad.ERROR));
        }
        if (mensajeWarning != null) {
            resumenErr.getListaWarnings().add(new WarningValidacion("Señor contribuyente, para este tipo de sociedad [" + descripTipoSociedad + CON_IDENTIFICACION + socExtranPrivOInformante.getKey() + CADENA + mensajeWarning, ErrorValidacion.Severidad.WARN, tipoSociedadExtPrivOInformante));
        }
    }

    /**
     * True when at least two of ACCIONISTA, SOCIO and PARTICIPE are present.
     */
    private boolean seHallanJuntosTiposExcluyentes(List<String> tiposRelPorSocExtPriv) {
        return tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.ACCIONISTA.getValor()) && tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.SOCIO.getValor()) ||
                tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.ACCIONISTA.getValor()) && tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.PARTICIPE.getValor())
                || tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.SOCIO.getValor()) && tiposRelPorSocExtPriv.contains(TipoRelacionadoSociedad.PARTICIPE.getValor());
    }

    /**
     * Names are joined in list order with ", ", and trim removes only the trailing space, so two
     * names give "name1, name2," inside the brackets. A non-null mensaje gets the text appended
     * after " y".
     */
    public String construirMensajeTiposExcluyentes(List<String> tiposRelPorSocExtPriv, String mensaje) {
        String descripTiposRelacSociedad = "";
        for (String tipo : tiposRelPorSocExtPriv) {
            if (TipoRelacionadoSociedad.ACCIONISTA.getValor().equals(tipo) || TipoRelacionadoSociedad.SOCIO.getValor().equals(tipo) || TipoRelacionadoSociedad.PARTICIPE.getValor().equals(tipo)) {
                String detalleTR = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPORELSOC", tipo);
                descripTiposRelacSociedad = descripTiposRelacSociedad.concat(detalleTR + ", ");
            }
        }
        descripTiposRelacSociedad = descripTiposRelacSociedad.trim();
        return (mensaje == null) ? " Los Tipos de Relacionados [" + descripTiposRelacSociedad + "] son excluyentes" : mensaje.concat(" y los Tipos de Relacionados [" + descripTiposRelacSociedad + "] son excluyentes.");
    }

    /**
     * Warnings go to ctxErrores one by one after a header warning, then errors are added as one
     * group under its own header. An empty list adds nothing.
     */
    private void formarMensajes(ContextoErrores ctxErrores, ErrorDetalleAnexoValidacion resumenErr) throws ExcepcionErroresExcedidos {
        if (!resumenErr.getListaWarnings().isEmpty()) {
            WarningValidacion advertMensaje = new WarningValidacion("\n--> LAS SIGUIENTES SOCIEDADES, PRESENTAN LAS SIGUIENTES ADVERTENCIAS EN SUS RELACIONADOS:", ErrorValidacion.Severidad.WARN, "");
            ctxErrores.addAdvertencia(advertMensaje);
            for (WarningValidacion e : resumenErr.getListaWarnings()) {
                ctxErrores.addAdvertencia(e);
            }
        }
        if (!resumenErr.getListaErrores().isEmpty()) {
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "\n--> LAS SIGUIENTES SOCIEDADES, PRESENTAN ESTOS ERRORES EN SUS RELACIONADOS:");
        }
    }

    /**
     * From 2024, parent types are grouped as 01, 02 and 07 together; 03 with foreign trusts; 04
     * alone; and 05 with 06. Other codes are not checked, and no shareholder flag is carried
     * between parents here.
     */
    private void validarSocExtPrivYTipoRelacDesdePeriodo2024(ContextoErrores ctxErrores) throws ExcepcionErroresExcedidos {
        if (!mapaSocExtPrivYRelacionados.isEmpty()) {
            ErrorDetalleAnexoValidacion resumenError = new ErrorDetalleAnexoValidacion();
            Set<Map.Entry<String, List<String>>> eMapa = mapaSocExtPrivYRelacionados.entrySet();
            Iterator<Map.Entry<String, List<String>>> itMapa = eMapa.iterator();
            while (itMapa.hasNext()) {
                Map.Entry<String, List<String>> socExtranPrivOInformante = itMapa.next();
                String tipoSociedadExtPrivOInformante = mapaIdsInforPadreExtPriv.get(socExtranPrivOInformante.getKey());
                String descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPOSOC", tipoSociedadExtPrivOInformante);
                if ("01".equals(tipoSociedadExtPrivOInformante) || "02".equals(tipoSociedadExtPrivOInformante)
                        || TipoSociedad.FONDOS_INVERSION.getTipoSociedad().equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad010207DesdePeriodo2024(resumenError, socExtranPrivOInformante, descripTipoSociedad);
                } else if ("03".equals(tipoSociedadExtPrivOInformante) || TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad0310DesdePeriodo2024(resumenError, socExtranPrivOInformante, descripTipoSociedad);
                } else if (INSTITUCIONES_SIN_FINES_LUCRO.equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad04DesdePeriodo2024(resumenError, socExtranPrivOInformante, descripTipoSociedad);
                } else if (SECTOR_ECONOMICO_POPULAR_SOLIDARIO.equals(tipoSociedadExtPrivOInformante) || SECTOR_FINANCIERO_POPULAR_SOLIDARIO.equals(tipoSociedadExtPrivOInformante)) {
                    validarTipoRelacionadoSegunTipoSociedad0506DesdePeriodo2024(resumenError, socExtranPrivOInformante, descripTipoSociedad);
                }
            }
            formarMensajes(ctxErrores, resumenError);
            resumenError = null;
        }
    }
}
