/*
 * Each test loads the example annex with one or more changes, runs the full validation and asserts
 * that a fragment of an expected error message appears. Other errors the change may cause are
 * ignored. Because validar builds a new database on every call, one test can make several
 * independent runs.
 */
package ec.gob.sri.anexo.aps.validacion;

import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.INFORMANTE;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.assertContiene;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.borrar;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.cambiar;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.validar;

import java.util.List;

import org.junit.Test;

/**
 * Reglas de la cabecera, de las sumatorias por tipo de sociedad y de los beneficiarios finales, sobre el anexo
 * de ejemplo (diciembre de 2024, sociedad en general) con un cambio.
 */
public class ReglasAnexoApsTest {

    @Test
    public void cabeceraSegunTipoDeSociedadYPeriodo() throws Exception {
        // Type 08 is paired with the example's own declaration type, which the expected message
        // shows is not 02. Type 11 is expected to be rejected as unknown.
        assertContiene(validar(cambiar("cab", "TipoSociedad", "08")),
                "para el código Tipo de Sociedad 08 el campo Tipo de Declaración debe ser 02.");
        assertContiene(validar(cambiar("cab", "TipoSociedad", "11")), "debe ingresar un Tipo de Sociedad válido: 11");

        // Both changes apply to one run. A foreign-trust type with year 2023 falls before October
        // 2024, so the run yields both the type error and the declaration-type error.
        List<String> errores = validar(cambiar("cab", "TipoSociedad", "10"), cambiar("cab", "Anio", "2023"));
        assertContiene(errores, "[FIDEICOMISOS Y SIMILARES EXTRANJEROS] no puede registrarse para un periodo anterior");
        assertContiene(errores, "no debe reportar el campo Tipo de Declaración para un periodo anterior a octubre 2024.");
    }

    @Test
    public void cabeceraPorcentajesAccionariosEnBolsa() throws Exception {
        // For a listed company the two shares must add up to 100, and here 60 plus 30 gives 90.
        assertContiene(validar(cambiar("cab", "TipoSociedad", "02"), cambiar("cab", "PorcentajeAccionarioNoBolsa", "60"),
                cambiar("cab", "PorcentajeAccionarioBolsa", "30")),
                "mas el porcentaje accionario de la sociedad que cotiza en bolsa de valores debe ser igual al 100%");
        // With the example's general-company type, reporting the non-listed share at all is an
        // error.
        assertContiene(validar(cambiar("cab", "PorcentajeAccionarioNoBolsa", "10")),
                "[SOCIEDADES EN GENERAL] NO debe ingresar el porcentaje accionario de la sociedad que no cotiza en bolsa.");
    }

    @Test
    public void sumatoriasDeFideicomisosPorTipoDeRelacionado() throws Exception {
        // With trust type 03, acc1 and acc2 get different relationship types, so each group is
        // summed on its own. The subject reported is the informant RUC followed by the type code
        // and -1.
        List<String> errores = validar(cambiar("cab", "TipoSociedad", "03"), cambiar("acc1", "tipoRelacionadoSociedad", "06"),
                cambiar("acc2", "tipoRelacionadoSociedad", "07"));

        assertContiene(errores, "[CONSTITUYENTES] de manera independiente NO suman 100. En el sujeto [" + INFORMANTE + "06-1]");
        assertContiene(errores, "[CONSTITUYENTES] de manera independiente NO suman 100. En el sujeto [" + INFORMANTE + "07-1]");
    }

    @Test
    public void sumatoriaDelSectorPopularYSolidarioNoPasaDe100() throws Exception {
        // Raising acc2 to 50 is expected to push the popular and solidarity sector sum past 100.
        // Its subject carries the suffix 10.
        assertContiene(validar(cambiar("cab", "TipoSociedad", "05"), cambiar("acc2", "porcentajeParticipacion", "50")),
                "debe ser mayor ó igual a cero y menor ó igual a 100. En el sujeto [" + INFORMANTE + "10]");
    }

    @Test
    public void sumatoriaDeSociedadQueCotizaEnBolsaNoPasaDe100() throws Exception {
        // Here the subject is the informant RUC with no suffix.
        assertContiene(validar(cambiar("cab", "TipoSociedad", "02"), cambiar("cab", "PorcentajeAccionarioNoBolsa", "100"),
                cambiar("acc2", "porcentajeParticipacion", "50")),
                "debe ser mayor a cero y menor o igual a 100. En el sujeto [" + INFORMANTE + "]");
    }

    @Test
    public void seccionDeBeneficiariosSegunPeriodo() throws Exception {
        // Deleting every row of ben1 leaves the annex with no beneficiary at all.
        assertContiene(validar(borrar("ben1")), "debe reportar al menos un beneficiario final.");
        // Year 2023 with declaration type NA while ben1 is still present makes the section itself
        // out of period.
        assertContiene(validar(cambiar("cab", "Anio", "2023"), cambiar("cab", "TipoDeclaracion", "NA")),
                "la sección de beneficiario final no se puede reportar para un periodo anterior.");
    }

    @Test
    public void beneficiarioUbicacionSegunResidenciaFiscal() throws Exception {
        // The test relies on 179999 being absent from the location data.
        assertContiene(validar(cambiar("ben1", "parroquia", "179999")), "La parroquia ingresada no existe");

        // Spain is inserted first so that 239 is a known country. Moving the residence abroad then
        // makes ben1's Ecuadorian location fields an error, alongside the jurisdiction rule.
        List<String> errores = validar("INSERT INTO ADM_PAIS VALUES ('239', 'ESPAÑA')", cambiar("ben1", "residenciaFiscal", "239"));
        assertContiene(errores, "solo se permite valor en [jurisdiccion] si el campo [residenciaFiscal] es diferente de Ecuador.");
        assertContiene(errores, "solo se permite valores en los campos provincia, cantón, parroquia si el campo [residenciaFiscal] es Ecuador.");
    }

    @Test
    public void beneficiarioPorcentajeSoloPorPropiedad() throws Exception {
        assertContiene(validar(cambiar("ben1", "porPropiedad", "NO")),
                "solo se permite porcentaje de propiedad si el campo [porPropiedad] es SI.");
    }

    @Test
    public void beneficiarioPorAdministracionSoloSinPropiedadNiOtrosMotivos() throws Exception {
        assertContiene(validar(cambiar("ben1", "porAdministracion", "01")),
                "solo se permite valor diferente a NA en [porAdministracion] si el campo [porPropiedad] es NO");
    }

    @Test
    public void detalleConCamposVaciosOConFormatoIncorrectoSeReporta() throws Exception {
        // A blank identification type gets the generic field message for a shareholder but a
        // specific one for a beneficiary. A non-numeric percentage gets the generic message.
        assertContiene(validar(cambiar("acc3", "tipoIdentificacion", " ")),
                "el detalle de accionista contiene campos vacíos o con formato incorrecto.");
        assertContiene(validar(cambiar("ben1", "tipoIdentificacion", " ")), "el tipo de identificación es incorrecto.");
        assertContiene(validar(cambiar("ben1", "porcentajePropiedad", "sesenta")),
                "el detalle del beneficiario contiene campos vacíos o con formato incorrecto.");
    }
}
