/*
 * Tests for MostrarAlumnos on the demo subject, opened fresh before each test by abrir. A tap on a
 * student opens a list of options, used here as 0 positive, 1 negative, 2 comment, 3 edit, 4 photo
 * and 5 delete. Each option is checked against the enrolment counts in db and the lines appended
 * to the subject's CSV files. Adding a student goes through the activity's menu instead.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alumnos de la asignatura de prueba (id 1); el primero es Ernesto Alonso Perez (id 1).
 */
public class MostrarAlumnosTest extends Prueba {

    /**
     * Rebuilt by abrir before every test, so no test sees another's activity.
     */
    MostrarAlumnos activity;
    ListView lista;

    @Before
    public void abrir() {
        Intent intent = new Intent(contexto, MostrarAlumnos.class).putExtra("asignatura", "Historia del arte (demo)");
        activity = Robolectric.buildActivity(MostrarAlumnos.class, intent).setup().get();
        lista = (ListView) activity.findViewById(R.id.listaAlumnos);
    }

    /**
     * Builds a detached row for the position, so it always reflects the adapter's current data.
     */
    View fila(int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /**
     * Passes the row, position and adapter id as a real tap would. esperar() then lets the options
     * dialog appear before the test picks an entry.
     */
    void pulsarAlumno(int posicion) {
        lista.performItemClick(fila(posicion), posicion, lista.getAdapter().getItemId(posicion));
        esperar();
    }

    /**
     * Looks the field up in the custom view of the newest dialog, so it must be used while the add
     * or edit dialog is the latest one.
     */
    EditText campo(int id) {
        return (EditText) shadowOf(dialogo()).getView().findViewById(id);
    }

    /**
     * Returns {positives, negatives} for the student in subject 1.
     */
    int[] posNeg(int alumno) {
        Cursor cursor = db.consultarPosNegStudentInscrito(1, alumno);
        cursor.moveToFirst();
        return new int[] {cursor.getInt(0), cursor.getInt(1)};
    }

    @Test
    public void muestraLosAlumnosConLaImagenPorDefecto() {
        assertEquals("Historia del arte (demo)", activity.getTitle().toString());
        assertEquals(15, lista.getAdapter().getCount());
        View fila = fila(0);
        assertEquals("Ernesto", ((TextView) fila.findViewById(R.id.nombreAlumno)).getText().toString());
        assertEquals("Alonso Perez", ((TextView) fila.findViewById(R.id.apellidosAlumno)).getText().toString());
        ImageView foto = (ImageView) fila.findViewById(R.id.fotoAlumno);
        assertEquals(R.drawable.imagen, shadowOf(foto.getDrawable()).getCreatedFromResId());

        pulsarAlumno(0);
        assertEquals("Ernesto Alonso Perez", shadowOf(dialogo()).getTitle().toString());
        // The first option shows the student's current positive count in brackets.
        assertEquals("Positivo (0)", dialogo().getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void positivosYNegativosSeGuardanYSeRegistran() throws Exception {
        pulsarAlumno(0);
        elegir(0);
        pulsarAlumno(0);
        elegir(0);
        pulsarAlumno(0);
        elegir(1);

        // Two positives and one negative give {2, 1} for Ernesto, and Jesús stays at 0.
        assertArrayEquals(new int[] {2, 1}, posNeg(1));
        assertEquals(0, posNeg(2)[0]);
        assertTrue(aviso().endsWith(contexto.getString(R.string.contadores, 2, 1)));
        List<String> puntuaciones = lineas("Puntuaciones/Historia del arte (demo)-puntuacion.csv");
        assertEquals("Apellidos;Nombre;Positivos;Negativos;Puntuación total", puntuaciones.get(1));
        assertEquals("Alonso Perez;Ernesto;2;1;1", puntuaciones.get(2));
        List<String> registros = lineas("Registros/Historia del arte (demo)-registros.csv");
        // The demo subject's records file starts empty here, so its three lines are exactly the
        // three actions, in order. Each line starts with a dd/MM/yyyy date and an HH:mm:ss time.
        assertEquals(3, registros.size());
        assertTrue(registros.get(0).matches("\\d\\d/\\d\\d/\\d{4};\\d\\d:\\d\\d:\\d\\d;Alonso Perez;Ernesto;Positivo añadido"));
        assertTrue(registros.get(2).endsWith(";Alonso Perez;Ernesto;Negativo añadido"));

        // Las puntuaciones se escriben con la codificación de los ajustes
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putString("pref_encoding", "ISO-8859-1").commit();
        pulsarAlumno(1);
        elegir(0);
        puntuaciones = Files.readAllLines(fichero("Puntuaciones/Historia del arte (demo)-puntuacion.csv").toPath(), StandardCharsets.ISO_8859_1);
        // Ana Belen gets the next line, with total 1 - 0 = 1. Reading as ISO-8859-1 only matches
        // if the accents were written in that encoding.
        assertEquals("Andrés Gómez;Ana Belen;1;0;1", puntuaciones.get(3));
    }

    @Test
    public void unComentarioVacioSeRechazaYOtroSeGuarda() throws Exception {
        pulsarAlumno(1);
        elegir(2);
        EditText comentario = (EditText) shadowOf(dialogo()).getView();
        // An empty comment sets an error and keeps the dialog open. No file is created.
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(texto(R.string.errorComentario), comentario.getError().toString());
        assertTrue(dialogo().isShowing());
        assertFalse(fichero("Comentarios/Historia del arte (demo)-comentarios.csv").exists());

        comentario.setText("Buena exposición");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialogo().isShowing());
        assertTrue(lineas("Comentarios/Historia del arte (demo)-comentarios.csv").get(0)
                .endsWith(";Andrés Gómez;Ana Belen;Buena exposición"));
        assertTrue(lineas("Registros/Historia del arte (demo)-registros.csv").get(0)
                .endsWith(";Andrés Gómez;Ana Belen;Comentario añadido"));
    }

    @Test
    public void anadirAlumnoPideNombreYApellidos() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuAnadirAlumno));
        esperar();
        campo(R.id.nombreAlumno).setText("Lucía");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        // A missing surname is rejected and the list keeps its 15 rows.
        assertEquals(texto(R.string.errorApellidos), campo(R.id.apellidosAlumno).getError().toString());
        assertEquals(15, lista.getAdapter().getCount());

        campo(R.id.apellidosAlumno).setText("Pérez Gil");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(16, lista.getAdapter().getCount());
        Cursor alumno = db.consultarStudent("Lucía", "Pérez Gil");
        assertTrue(alumno.moveToFirst());
        // A student added by hand is enrolled at {0, 0}. Column 5, the photo, is stored as an
        // empty string.
        assertArrayEquals(new int[] {0, 0}, posNeg(alumno.getInt(0)));
        assertEquals("", alumno.getString(5));
    }

    @Test
    public void modificarAlumnoPartiendoDeSusDatos() {
        pulsarAlumno(0);
        elegir(3);
        // The edit dialog opens filled with the stored data, including the DNI.
        assertEquals("Ernesto", campo(R.id.nombreAlumno).getText().toString());
        assertEquals("12345678A", campo(R.id.dniAlumno).getText().toString());
        campo(R.id.nombreAlumno).setText("");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        // An empty name is rejected with its own error.
        assertEquals(texto(R.string.errorNombreAlumno), campo(R.id.nombreAlumno).getError().toString());

        campo(R.id.nombreAlumno).setText("Ernesto José");
        campo(R.id.emailAlumno).setText("ernesto@correo.es");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        Cursor alumno = db.consultarDatosStudentIdStu(1);
        alumno.moveToFirst();
        assertEquals("Ernesto José", alumno.getString(1));
        assertEquals("ernesto@correo.es", alumno.getString(4));
        // The row built after saving shows the new name, so the list reloads after an edit.
        assertEquals("Ernesto José", ((TextView) fila(0).findViewById(R.id.nombreAlumno)).getText().toString());
    }

    // Decodificar la foto copiada necesita los gráficos nativos de Robolectric
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void laFotoDeLaGaleriaSeCopiaYSeMuestra() throws Exception {
        pulsarAlumno(0);
        elegir(4);
        // The photo option asks for any image type through ACTION_GET_CONTENT.
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
        assertEquals("image/*", pedido.getType());

        byte[] imagen = Files.readAllBytes(new java.io.File("src/main/res/drawable/imagen.png").toPath());
        Uri uri = Uri.parse("content://galeria/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(imagen));
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));

        Cursor ruta = db.consultarRutaFoto(1);
        ruta.moveToFirst();
        java.io.File foto = new java.io.File(ruta.getString(0));
        // The picked image is copied byte for byte into the Imagenes folder, and that copy's path
        // is what gets stored.
        assertEquals(fichero("Imagenes").getAbsolutePath(), foto.getParent());
        assertArrayEquals(imagen, Files.readAllBytes(foto.toPath()));
        ImageView vista = (ImageView) fila(0).findViewById(R.id.fotoAlumno);
        assertNotEquals(R.drawable.imagen, shadowOf(vista.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eliminarAlumnoSoloBorraAlQueNoTieneOtraAsignatura() {
        // Jesús (id 3) también está en otra asignatura
        db.createSubject(new Subject("Redes", "RED", ""));
        db.createStudentSubject(3, 2, 0, 0);

        pulsarAlumno(2);
        elegir(5);
        pulsar(AlertDialog.BUTTON_POSITIVE);
        pulsarAlumno(0);
        elegir(5);
        pulsar(AlertDialog.BUTTON_POSITIVE);

        // Two of 15 removed leaves 13. Jesús only loses his enrolment in subject 1 and keeps his
        // student row, while Ernesto, enrolled nowhere else, is deleted entirely.
        assertEquals(13, lista.getAdapter().getCount());
        assertEquals(0, filas(db.consultarPosNegStudentInscrito(1, 3)));
        assertEquals(1, filas(db.consultarDatosStudentIdStu(3)));
        assertEquals(0, filas(db.consultarDatosStudentIdStu(1)));
        assertEquals(texto(R.string.alumnoEliminado), aviso());
    }
}
