/*
 * Robolectric tests for adding, editing and deleting subjects through AnadirAsignatura,
 * ModificarAsignatura and the long-press menu of MainActivity. They check the subject rows reached
 * through db and the three per-subject CSV files under Registros, Comentarios and Puntuaciones.
 * Each test starts with one subject already present, the demo one named "Historia del arte
 * (demo)", which is why the subject count stays at 1 after a rejected submit. The escribir helper
 * is the shared way to submit the add form, and GruposInformesTest reuses it.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AsignaturasTest extends Prueba {

    /**
     * Fills the name and acronym fields and presses aceptar. It then calls esperar() so that the
     * caller's checks on rows, files, toasts and dialogs run after the submit has been handled.
     * Package-visible and static so other test classes can create a subject the same way.
     */
    static void escribir(Activity activity, String nombre, String acronimo) {
        ((EditText) activity.findViewById(R.id.NombreAsig)).setText(nombre);
        ((EditText) activity.findViewById(R.id.AcronimoAsig)).setText(acronimo);
        activity.findViewById(R.id.aceptar).performClick();
        esperar();
    }

    @Test
    public void anadirAsignaturaGuardaCreaFicherosYOfreceImportar() throws Exception {
        AnadirAsignatura activity = Robolectric.buildActivity(AnadirAsignatura.class).setup().get();
        escribir(activity, "Redes", "RED");

        // One row for the name means the subject was stored exactly once.
        assertEquals(1, filas(db.consultarIdSubject("Redes")));
        // A new subject's records and comments files start with the subject name, then a
        // semicolon-separated header line. The scores file holds only its title line at this
        // point.
        assertEquals(List.of("Redes", "Fecha;Hora;Apellidos;Nombre;Acción"), lineas("Registros/Redes-registros.csv"));
        assertEquals(List.of("Redes", "Fecha;Hora;Apellidos;Nombre;Comentario añadido"), lineas("Comentarios/Redes-comentarios.csv"));
        assertEquals(List.of("Puntuaciones"), lineas("Puntuaciones/Redes-puntuacion.csv"));
        // The success toast and the import dialog are both expected, so the subject counts as
        // created only once its files exist.
        assertEquals(texto(R.string.avisoAsignatura), aviso());
        assertTrue(((AlertDialog) dialogo()).isShowing());
        assertEquals(texto(R.string.importarAlumnos), shadowOf(dialogo()).getTitle().toString());
    }

    @Test
    public void anadirAsignaturaRechazaCamposVaciosYNombreRepetido() {
        AnadirAsignatura activity = Robolectric.buildActivity(AnadirAsignatura.class).setup().get();
        // With both fields empty, each EditText gets its own error and nothing is stored, so the
        // only row is still the demo subject.
        escribir(activity, "", "");
        assertEquals(texto(R.string.errorNombre), ((EditText) activity.findViewById(R.id.NombreAsig)).getError().toString());
        assertEquals(texto(R.string.errorAcronimo), ((EditText) activity.findViewById(R.id.AcronimoAsig)).getError().toString());
        assertEquals(1, filas(db.consultarAllSubjects()));

        // The demo subject is stored as "Historia del arte (demo)", so the duplicate check must
        // ignore case to reject this lowercase name.
        escribir(activity, "historia del arte (demo)", "HIS");
        assertEquals(texto(R.string.avisoAsigExistente), aviso());
        assertEquals(1, filas(db.consultarAllSubjects()));

        // Sin sus ficheros no se da por creada ni se ofrece importar
        escribir(activity, "Redes/Lab", "RED");
        // The slash in "Redes/Lab" puts a directory separator inside each CSV path, for example
        // Registros/Redes/Lab-registros.csv, whose parent folder does not exist. The memory
        // warning appears instead of the success toast.
        assertEquals(texto(R.string.avisoMemoria), ShadowToast.getTextOfLatestToast());
        assertNull(dialogo());
    }

    @Test
    public void importaLosAlumnosDelFicheroElegido() {
        // The controller is kept so the activity can be recreated while the import dialog is open.
        // Pressing the dialog's button afterwards must start the picker from the new activity,
        // which shows the dialog survives the rotation.
        ActivityController<AnadirAsignatura> controlador = Robolectric.buildActivity(AnadirAsignatura.class).setup();
        escribir(controlador.get(), "Redes", "RED");
        // Se gira la pantalla con el diálogo abierto
        AnadirAsignatura activity = controlador.recreate().get();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());

        // Cancelar el selector no importa nada
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        // Asked after the cancelled result, when the subject still exists but has no students.
        int redes = idAsignatura("Redes");
        assertEquals(0, filas(db.consultarStudentsSubject(redes)));

        // Three input lines: one full student, one blank line and one student with empty DNI and
        // email. The expected count of 2 means the blank line is skipped and empty trailing fields
        // do not drop the row.
        Uri uri = Uri.parse("content://ficheros/alumnos.csv");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(
                "Pérez Gil;Lucía;11111111A;lucia@correo.es\n\nRuiz Sanz;Mario;;\n".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));

        // Column layout the test relies on: 0 id, 1 name, 2 surnames, 3 DNI, 4 email.
        Cursor alumnos = db.consultarStudentsSubject(redes);
        assertEquals(2, alumnos.getCount());
        alumnos.moveToFirst();
        assertEquals("Lucía", alumnos.getString(1));
        assertEquals("Pérez Gil", alumnos.getString(2));
        assertEquals("11111111A", alumnos.getString(3));
        assertEquals("lucia@correo.es", alumnos.getString(4));
        // Imported students are enrolled with zero positives and zero negatives.
        Cursor posNeg = db.consultarPosNegStudentInscrito(redes, alumnos.getInt(0));
        posNeg.moveToFirst();
        assertEquals(0, posNeg.getInt(0));
        assertEquals(0, posNeg.getInt(1));
        alumnos.moveToNext();
        assertEquals("Mario", alumnos.getString(1));
    }

    /**
     * Returns the first column of the first row for the name. The subject must exist, otherwise
     * moveToFirst() finds no row and getInt fails.
     */
    int idAsignatura(String nombre) {
        Cursor cursor = db.consultarIdSubject(nombre);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Test
    public void modificarAsignaturaRenombraSusFicheros() throws Exception {
        escribir(Robolectric.buildActivity(AnadirAsignatura.class).setup().get(), "Redes", "RED");
        Intent intent = new Intent(contexto, ModificarAsignatura.class).putExtra("asignatura", "Redes");
        // The subject is chosen by name through the "asignatura" extra, and the form opens filled
        // with its stored values.
        ModificarAsignatura activity = Robolectric.buildActivity(ModificarAsignatura.class, intent).setup().get();
        EditText nombre = (EditText) activity.findViewById(R.id.NombreAsig);
        assertEquals("Redes", nombre.getText().toString());
        assertEquals("RED", ((EditText) activity.findViewById(R.id.AcronimoAsig)).getText().toString());

        ((EditText) activity.findViewById(R.id.AcronimoAsig)).setText("");
        // An empty acronym is rejected with a field error and the activity stays open.
        activity.findViewById(R.id.aceptar).performClick();
        assertEquals(texto(R.string.errorAcronimo), ((EditText) activity.findViewById(R.id.AcronimoAsig)).getError().toString());
        assertFalse(activity.isFinishing());

        nombre.setText("Redes II");
        ((EditText) activity.findViewById(R.id.AcronimoAsig)).setText("RD2");
        activity.findViewById(R.id.aceptar).performClick();
        assertTrue(activity.isFinishing());
        Cursor asignatura = db.consultarSubject("Redes II");
        assertTrue(asignatura.moveToFirst());
        // Column 2 of the subject row is the acronym.
        assertEquals("RD2", asignatura.getString(2));
        assertEquals(0, filas(db.consultarIdSubject("Redes")));
        // Renaming moves all three files to the new name, so the old records file must be gone.
        assertTrue(fichero("Registros/Redes II-registros.csv").exists());
        assertTrue(fichero("Comentarios/Redes II-comentarios.csv").exists());
        assertTrue(fichero("Puntuaciones/Redes II-puntuacion.csv").exists());
        assertFalse(fichero("Registros/Redes-registros.csv").exists());
    }

    @Test
    public void borrarAsignaturaConYSinCrearGrupos() {
        for (boolean crearGrupos : new boolean[] {false, true}) {
            // Both values of pref_crear_grupos are tried. commit() writes synchronously, so the
            // activities built next read the new value. Each pass can add "Redes" again because
            // the previous pass deleted it.
            PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean("pref_crear_grupos", crearGrupos).commit();
            escribir(Robolectric.buildActivity(AnadirAsignatura.class).setup().get(), "Redes", "RED");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView lista = (ListView) main.findViewById(R.id.listaAsignaturas);
            // Position 1 because the demo subject occupies position 0.
            Button boton = (Button) lista.getAdapter().getView(1, null, lista).findViewById(R.id.botonMostrarAsignatura);
            assertEquals("Redes", boton.getText().toString());

            boton.performLongClick();
            // The long-press menu has one extra entry when group creation is enabled. Index 1,
            // chosen next, is delete, which is then confirmed.
            assertEquals(crearGrupos ? 4 : 3, dialogo().getListView().getAdapter().getCount());
            elegir(1);
            pulsar(AlertDialog.BUTTON_POSITIVE);

            assertEquals(0, filas(db.consultarIdSubject("Redes")));
            assertFalse(fichero("Registros/Redes-registros.csv").exists());
            assertFalse(fichero("Comentarios/Redes-comentarios.csv").exists());
            assertFalse(fichero("Puntuaciones/Redes-puntuacion.csv").exists());
            // After deleting, MainActivity finishes and starts a fresh copy of itself.
            assertTrue(main.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(texto(R.string.eliminarCorrecto), aviso());
        }
    }
}
