/*
 * Runs the APS anexo validation end to end against a test database built by AnexoDePrueba. Most
 * tests apply SQL changes to the fixture anexo, given as literal SQL or built by cambiar and
 * borrar, run the whole validation through validar and compare the returned messages. The DIMM
 * test instead feeds ValidacionAnexoApsImpl by hand in three blocks. Those blocks share one
 * ContextoErrores, one state array and one header, and only the last block carries the FIN
 * indicator. Several assertions read a message at a fixed index, so the order in which errors are
 * added is part of what is checked.
 */
package ec.gob.sri.anexo.aps.validacion;

import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.INFORMANTE;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.SECUENCIAL;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.assertContiene;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.borrar;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.cambiar;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.cargar;
import static ec.gob.sri.anexo.aps.validacion.AnexoDePrueba.validar;
import static org.junit.Assert.assertEquals;

import ec.gob.sri.anexo.aps.ejemplo.EjemploValidacionAps;
import ec.gob.sri.anexo.aps.persistencia.util.NivelAnexoEnum;
import ec.gob.sri.anexo.prepersistencia.dao.impl.PrepersistenciaDao;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * Los trabajos del módulo, por los beans como los une el motor: anexo desde las tablas temporales (CORE), anexo
 * en memoria por bloques (DIMM), detalles duplicados y anexo sin detalles.
 */
public class ValidacionesAnexoApsTest {

    /**
     * Each section path is used both as a key of the block map handed to the validator and as the
     * ruta filter of the detail queries, so the two always match.
     */
    private static final String RUTA_ACCIONISTAS = NivelAnexoEnum.ACCIONISTA.getRuta();

    private static final String RUTA_BENEFICIARIOS = NivelAnexoEnum.BENEFICIARIO.getRuta();

    @Test
    public void coreAnexoValidoNoPresentaErrores() throws Exception {
        // The fixture with no changes must produce no message at all, so in every other test each
        // reported error comes from that test's own change.
        assertEquals(Collections.emptyList(), validar());
    }

    @Test
    public void coreReportaIdentificacionInvalidaYSumatoriaDistintaDe100() throws Exception {
        // 1710034066 differs from the valid cédula 1710034065 only in its last digit, and setting
        // acc1 to 50 moves the participation total away from the 100 the clean fixture reaches, so
        // one run must report both problems.
        List<String> errores = validar(cambiar("acc1", "numeroIdentificacion", "1710034066"),
                cambiar("acc1", "porcentajeParticipacion", "50"));

        assertContiene(errores, "IDENTIFICACIÓN [1710034066] Y NIVEL 1 PRESENTA");
        assertContiene(errores, "debe ingresar un número de identificación válido.");
        // The subject in the sum message is the informant identification followed by 1, the same
        // level number named in the first message.
        assertContiene(errores, "NO suman el 100%, del sujeto [" + INFORMANTE + "1]");
    }

    @Test
    public void coreReportaSoloElRucNoRegistrado() throws Exception {
        // Emptying PERSONA leaves every identification unregistered, yet exactly two entries come
        // back: the heading and one RUC line, so no other identification of the fixture is
        // reported.
        List<String> errores = validar("DELETE FROM PERSONA");

        assertEquals(2, errores.size());
        assertContiene(errores, "LOS SIGUIENTES RUCs NO ESTAN REGISTRADOS");
        assertEquals("RUC: [1792007771001], Razón Social: [INVERSIONES ANDINAS S.A.]", errores.get(1));
    }

    @Test
    public void coreCabeceraSinTipoSociedadNoCumpleLaEstructura() throws Exception {
        // Removing only the TipoSociedad header detail must be caught as a structure error,
        // expected as the second entry.
        List<String> errores = validar("DELETE FROM RIG_TMP_ARCHIVO_DETALLE WHERE ATRIBUTO_DETALLE = 'TipoSociedad'");

        assertEquals("El anexo APS presentado NO CUMPLE la estructura XSD", errores.get(1));
    }

    @Test
    public void coreBeneficiarioFinalDebeEstarEnSuSeccion() throws Exception {
        // Once ben1 carries acc3's number 0926687856, the subject 1710034065 no longer has a
        // matching beneficiary and is reported at level 1.
        List<String> errores = validar(cambiar("ben1", "numeroIdentificacion", "0926687856"));

        assertContiene(errores, "IDENTIFICACIÓN [1710034065] Y NIVEL 1 PRESENTA");
        assertContiene(errores, "el Sujeto Relacionado no se encuentra en la sección de Beneficiarios Finales.");
    }

    @Test
    public void dimmValidaPorBloquesYSumaSoloEnElBloqueFin() throws Exception {
        // acc1 at 50% makes the total miss 100, which only the final block is expected to report.
        DataSource baseDatos = cargar(cambiar("acc1", "porcentajeParticipacion", "50"));
        PrepersistenciaDao dao = EjemploValidacionAps.inyectar(new PrepersistenciaDao(), baseDatos);
        ValidacionAnexoApsImpl validacion = new ValidacionAnexoApsImpl();
        // A maximum of 100 is far above the two messages expected, so the error limit never
        // interrupts this run.
        ContextoErrores contexto = new ContextoErrores(100);
        // Estado que el DIMM arma del informante y de los beneficiarios finales y entrega en cada bloque
        ConcurrentMap<String, String> idsInformantePadre = new ConcurrentHashMap<>();
        // The keys mirror the fixture: the informant identification, the informant followed by
        // level 0 in codigosNivel, and the beneficiary as type letter plus number (C1710034065).
        idsInformantePadre.put(INFORMANTE, "01");
        ConcurrentMap<String, Integer> codigosNivel = new ConcurrentHashMap<>();
        codigosNivel.put(INFORMANTE + "0", 0);
        ConcurrentMap<String, Integer> obligadosAHijos = new ConcurrentHashMap<>();
        obligadosAHijos.put(INFORMANTE, 0);
        ConcurrentMap<String, String> beneficiariosFinales = new ConcurrentHashMap<>();
        beneficiariosFinales.put("C1710034065", "1710034065");
        // validarBloque passes these five elements by position, so the two empty maps go first and
        // obligadosAHijos last. The same array is reused by every block, so whatever the validator
        // stores in it carries over.
        Object[] estado = {new ConcurrentHashMap<String, String>(), new ConcurrentHashMap<String, String>(),
                idsInformantePadre, codigosNivel, obligadosAHijos};

        // The header details of cabecera 1 go under registro 1 and key aps, and stay in the reused
        // block map, so every block sends them along with its sections.
        Map<Integer, List<RigTmpArchivoDetalle>> cabecera = new TreeMap<>();
        cabecera.put(1, dao.obtenerDetallesNivelUno(1));
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> bloque = new TreeMap<>();
        bloque.put("aps", cabecera);
        // First block: accionista registro 1 only, since the range bounds are inclusive, with an
        // empty beneficiary section.
        bloque.put(RUTA_ACCIONISTAS, porRegistro(dao.obtenerDetallesPorCabeceraRutaCodOperativo(1, RUTA_ACCIONISTAS, 1, 1)));
        bloque.put(RUTA_BENEFICIARIOS, porRegistro(Collections.<RigTmpArchivoDetalle>emptyList()));
        validarBloque(validacion, contexto, baseDatos, bloque, estado, "", beneficiariosFinales);

        // Second block: registros 2 and 3. Each put replaces the previous block's section while
        // the header entry stays.
        bloque.put(RUTA_ACCIONISTAS, porRegistro(dao.obtenerDetallesPorCabeceraRutaCodOperativo(1, RUTA_ACCIONISTAS, 2, 3)));
        bloque.put(RUTA_BENEFICIARIOS, porRegistro(Collections.<RigTmpArchivoDetalle>emptyList()));
        validarBloque(validacion, contexto, baseDatos, bloque, estado, "", beneficiariosFinales);
        // With an empty indicator nothing is reported yet, although acc1 has already been seen at
        // 50%.
        assertEquals(Collections.emptyList(), contexto.getErrores());

        bloque.put(RUTA_ACCIONISTAS, porRegistro(Collections.<RigTmpArchivoDetalle>emptyList()));
        bloque.put(RUTA_BENEFICIARIOS, porRegistro(dao.obtenerDetallesPorCabeceraRutaCodOperativo(1, RUTA_BENEFICIARIOS, 1, 1)));
        // Only the FIN block, which also brings ben1, triggers the total check, and it yields
        // exactly two entries, one of them the sum message.
        validarBloque(validacion, contexto, baseDatos, bloque, estado, "FIN", beneficiariosFinales);
        assertEquals(2, contexto.getErrores().size());
        assertContiene(contexto.getErrores(), "NO suman el 100%, del sujeto [" + INFORMANTE + "1]");
    }

    @Test
    public void duplicadosReportaElDetalleRepetido() throws Exception {
        // Copies every acc3 detail with the same hash and values but registro number 4, so the
        // anexo gains one repeated accionista.
        List<String> errores = validar("INSERT INTO RIG_TMP_ARCHIVO_DETALLE (CODIGO_TMP_ARCHIVO_CABECERA, HASH_REGISTRO_DETALLE, "
                + "RUTA_VALOR_DETALLE, ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL) SELECT CODIGO_TMP_ARCHIVO_CABECERA, "
                + "HASH_REGISTRO_DETALLE, RUTA_VALOR_DETALLE, ATRIBUTO_DETALLE, VALOR_DETALLE, 4 FROM RIG_TMP_ARCHIVO_DETALLE "
                + "WHERE HASH_REGISTRO_DETALLE = 'acc3'");

        assertEquals(2, errores.size());
        // The heading comes first with a trailing newline. The next entry names the repeated key
        // with Pais printed as null, and [1] counts the single extra copy.
        assertEquals("EL ANEXO APS PRESENTADO TIENE ERRORES DE DUPLICADOS:\n", errores.get(0));
        assertContiene(errores, "TipoIdentificacion:C, NumeroIdentificacion:0926687856, IdentificacionInformantePadre:"
                + INFORMANTE + ", Pais:null se está duplicando [1] veces.");
    }

    @Test
    public void cargaCeroRechazaElAnexoSinDetallesYEnTestTodoAnexo() throws Exception {
        String sinDetalles = "Estimado Contribuyente, el anexo no tiene detalles de ACCIONISTA o BENEFICIARIO";

        // Deleting the four detail groups acc1, acc2, acc3 and ben1 leaves no accionista or
        // beneficiary, and the rejection is expected as the second entry.
        assertEquals(sinDetalles, validar(borrar("acc1"), borrar("acc2"), borrar("acc3"), borrar("ben1")).get(1));
        // Under the TEST environment even the unchanged fixture, which validates cleanly in the
        // first test, gets the same rejection.
        assertEquals(sinDetalles, EjemploValidacionAps.validar(cargar(), SECUENCIAL, "TEST").getErrores().get(1));
    }

    /**
     * Groups details by numeroRegistroNivel in a TreeMap, so registros come out in ascending
     * number while each registro keeps its input order. For example, rows of registros 2, 2, 3
     * give {2=[two rows], 3=[one row]}. An empty list gives an empty map, which still puts the
     * section key into the block.
     */
    private static Map<Integer, List<RigTmpArchivoDetalle>> porRegistro(List<RigTmpArchivoDetalle> detalles) {
        Map<Integer, List<RigTmpArchivoDetalle>> registros = new TreeMap<>();
        for (RigTmpArchivoDetalle detalle : detalles) {
            int registro = (int) detalle.getNumeroRegistroNivel();
            if (!registros.containsKey(registro)) {
                registros.put(registro, new ArrayList<RigTmpArchivoDetalle>());
            }
            registros.get(registro).add(detalle);
        }
        return registros;
    }

    private static void validarBloque(ValidacionAnexoApsImpl validacion, ContextoErrores contexto, DataSource baseDatos,
            Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> bloque, Object[] estado, String indicador,
            ConcurrentMap<String, String> beneficiariosFinales) throws Exception {
        // The call uses a fixed secuencial, environment PRODUCCION, a null third argument and 0L,
        // takes a new connection from the data source on every call and spreads the state array in
        // its fixed order.
        validacion.validar(SECUENCIAL, "PRODUCCION", null, contexto, 0L, bloque, baseDatos.getConnection(), estado[0],
                estado[1], estado[2], estado[3], estado[4], indicador, beneficiariosFinales);
    }
}
