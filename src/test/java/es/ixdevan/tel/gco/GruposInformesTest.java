/*
 * Tests for building groups of students and for mailing reports. Groups are built along the path
 * CrearGrupo, then the prefix dialog, then the selectable grid of MostrarCrearGrupos. Each
 * confirmed selection becomes one line of Grupos/<subject>-grupos.txt, numbered after the prefix.
 * Reports go from MainActivity's menu as an ACTION_SEND_MULTIPLE intent whose recipient comes from
 * pref_mail and whose attachments are the per-subject CSV files. The helpers prefijo, marcar,
 * enviar and imagen drive the dialogs and grid cells the same way in every test.
 */
package es.ixdevan.tel.gco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GruposInformesTest extends Prueba {

    /**
     * Acts on the newest dialog, so it must run right after the prefix dialog opens. It fills the
     * prefix and presses Continuar.
     */
    static void prefijo(String texto) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.prefijoGrupo)).setText(texto);
        dialogo.findViewById(R.id.Continuar).performClick();
    }

    /**
     * Clicks the checkbox of positions desde to hasta - 1. Each row is built fresh with a null
     * convertView and is never attached to the grid. The later group checks therefore depend on
     * the selection being kept outside those row views.
     */
    static void marcar(GridView grid, int desde, int hasta) {
        for (int i = desde; i < hasta; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox).performClick();
        }
    }

    // La foto de un alumno se decodifica con los gráficos nativos de Robolectric
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void crearGruposHastaAgruparATodos() throws Exception {
        // Gives student id 2 a real image file. That student's cell, position 1 in the grid, must
        // then show a decoded bitmap rather than the default resource.
        File foto = new File(contexto.getFilesDir(), "foto.png");
        Files.copy(Paths.get("src/main/res/drawable/imagen.png"), foto.toPath());
        db.almacenarRutaFoto(2, foto.getAbsolutePath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuCrearGrupo));
        // The intent MainActivity started from the menu is used to build CrearGrupo, so any extras
        // it carries are passed on.
        CrearGrupo crear = Robolectric.buildActivity(CrearGrupo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView asignaturas = (ListView) crear.findViewById(R.id.listAsignatura);
        Button continuar = (Button) crear.findViewById(R.id.continuar);
        // Continuar stays hidden until a subject is picked from the list.
        assertEquals(View.GONE, continuar.getVisibility());
        asignaturas.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, continuar.getVisibility());
        continuar.performClick();
        // An empty prefix sets an error on the field and leaves the dialog open, so the next
        // prefijo call finds the same field.
        prefijo("");
        EditText campoPrefijo = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prefijoGrupo);
        assertEquals(texto(R.string.prefijoGrupo), campoPrefijo.getError().toString());
        prefijo("G");
        Intent intent = shadowOf(crear).getNextStartedActivity();
        assertEquals("Historia del arte (demo)", intent.getStringExtra("asignatura"));

        MostrarCrearGrupos grupos = Robolectric.buildActivity(MostrarCrearGrupos.class, intent).setup().get();
        GridView grid = (GridView) grupos.findViewById(R.id.gridView1);
        Button crearGrupo = (Button) grupos.findViewById(R.id.crearGrupo);
        // The demo subject has 15 students.
        assertEquals(15, grid.getAdapter().getCount());
        ImageView imagen = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView1);
        assertNotEquals(R.drawable.imagen, shadowOf(imagen.getDrawable()).getCreatedFromResId());

        // Pressing create with nothing selected only warns.
        crearGrupo.performClick();
        assertEquals(texto(R.string.avisoNoAlumnoSeleccionado), aviso());

        // Grouping the first three removes them from the grid: 15 - 3 = 12 remain, and the new
        // first item is the name string "Sonia".
        marcar(grid, 0, 3);
        crearGrupo.performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Sonia", grid.getAdapter().getItem(0));

        // Selecting all 12 that remain makes the second group. Each line is the prefix plus
        // number, a colon, then "Name Surnames" in grid order, joined by ", " with " y " before
        // the last.
        marcar(grid, 0, 12);
        crearGrupo.performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        List<String> lineas = Files.readAllLines(fichero("Grupos/Historia del arte (demo)-grupos.txt").toPath());
        assertEquals(2, lineas.size());
        assertEquals("G1: Ernesto Alonso Perez, Ana Belen Andrés Gómez y Jesús Blanco Vivar", lineas.get(0));
        assertTrue(lineas.get(1).startsWith("G2: Sonia Fernández Rojo, Julián Fernández Sil, "));
        assertTrue(lineas.get(1).endsWith(" y Oscar Vaquero Jiménez"));

        // Once every student is grouped, the negative button of the dialog then shown leads back
        // to MainActivity.
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(grupos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crearGruposDesdeLaAsignaturaSoloConElAjuste() {
        // With the setting on, option 2 of a subject's long-press menu opens the prefix dialog.
        // That route skips CrearGrupo and starts MostrarCrearGrupos directly with the subject and
        // prefix extras.
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean("pref_crear_grupos", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = (ListView) main.findViewById(R.id.listaAsignaturas);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.botonMostrarAsignatura).performLongClick();
        elegir(2);
        prefijo("Equipo");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MostrarCrearGrupos.class.getName(), intent.getComponent().getClassName());
        assertEquals("Historia del arte (demo)", intent.getStringExtra("asignatura"));
        assertEquals("Equipo", intent.getStringExtra("prefijo"));

        // Sin el ajuste la tercera opción es cancelar
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean("pref_crear_grupos", false).commit();
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.botonMostrarAsignatura).performLongClick();
        // With the setting off the menu is one entry shorter, so index 2 holds the cancel text.
        assertEquals(texto(R.string.cancelar), dialogo().getListView().getAdapter().getItem(2).toString());
    }

    /**
     * Opens the report menu and ticks each subject index in the multi-choice list, where 0 is the
     * demo subject and 1 is "Redes". It confirms and picks the report type by index. It returns
     * the intent the choice started; type 1 gives scores and type 3 gives all reports.
     */
    Intent enviar(MainActivity main, int[] asignaturas, int informe) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuEnviarInformes));
        for (int asignatura : asignaturas) {
            elegir(asignatura);
        }
        pulsar(AlertDialog.BUTTON_POSITIVE);
        elegir(informe);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void enviarInformesDeUnaYDeVariasAsignaturas() {
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putString("pref_mail", "jefatura@centro.es").commit();
        AsignaturasTest.escribir(Robolectric.buildActivity(AnadirAsignatura.class).setup().get(), "Redes", "RED");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // One subject and the scores report give the subject "[EVALCOA] ACR_Name: Puntuaciones".
        // The attachment is just that subject's scores file, and the recipient is the one stored
        // in pref_mail.
        Intent correo = enviar(main, new int[] {1}, 1);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
        assertEquals("[EVALCOA] RED_Redes: Puntuaciones", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Se adjuntan las puntuaciones de Redes.", correo.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"jefatura@centro.es"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> adjuntos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.fromFile(fichero("Puntuaciones/Redes-puntuacion.csv"))), adjuntos);

        // With both subjects, only the files of "Redes" are attached, in the order scores,
        // records, comments. The demo subject has no files in this test.
        correo = enviar(main, new int[] {0, 1}, 3);
        assertEquals("[EVALCOA] HIS_Historia del arte (demo)/ RED_Redes :Todos los informes", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Se adjuntan todos los informes de Historia del arte (demo) y Redes.", correo.getStringExtra(Intent.EXTRA_TEXT));
        adjuntos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.fromFile(fichero("Puntuaciones/Redes-puntuacion.csv")),
                Uri.fromFile(fichero("Registros/Redes-registros.csv")),
                Uri.fromFile(fichero("Comentarios/Redes-comentarios.csv"))), adjuntos);
    }

    @Test
    public void enviarInformesSinLasCarpetasAbreElCorreoSinAdjuntos() {
        // "Redes" is stored only in the database, so no CSV files are made for it. delete() on a
        // folder succeeds only when the folder exists and is empty, which the test asserts for all
        // three.
        db.createSubject(new Subject("Redes", "RED", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Carpetas borradas, o memoria montada, después de abrir la aplicación
        for (String carpeta : new String[] {"Registros", "Comentarios", "Puntuaciones"}) {
            assertTrue(fichero(carpeta).delete());
        }
        // Each of the eight combinations (one or two subjects, four report types) must still open
        // the mail intent, with an empty attachment list.
        for (int[] asignaturas : new int[][] {{1}, {0, 1}}) {
            for (int informe = 0; informe < 4; informe++) {
                Intent correo = enviar(main, asignaturas, informe);
                assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
                assertTrue(correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
            }
        }
    }

    /**
     * Resource id the cell's drawable was built from. It equals R.drawable.imagen only for a
     * student without a photo.
     */
    static int imagen(GridView grid, int posicion) {
        ImageView imagen = (ImageView) grid.getAdapter().getView(posicion, null, grid).findViewById(R.id.imageView1);
        return shadowOf(imagen.getDrawable()).getCreatedFromResId();
    }

    // Alumnos repetidos, apellidos en minúscula, una foto, un giro de pantalla y otra codificación
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void laRejillaOrdenaSinMayusculasYSigueOrdenadaTrasGirar() throws Exception {
        // Four students in a new subject: a repeated "Luis Blanco" and a surname starting in
        // lowercase. ultimoId reads the subject's id from the query, and inscribirAlumno enrols
        // each student.
        db.createSubject(new Subject("Taller", "TAL", ""));
        int taller = DialogoImportarAlumnos.ultimoId(db.consultarIdSubject("Taller"));
        for (String[] alumno : new String[][] {{"Eva", "Zapata"}, {"Luis", "Blanco"}, {"Luis", "Blanco"}, {"Ángela", "de la Fuente"}}) {
            DialogoImportarAlumnos.inscribirAlumno(db, new Student(alumno[0], alumno[1], "", "", ""), taller);
        }
        File foto = new File(contexto.getFilesDir(), "foto.png");
        Files.copy(Paths.get("src/main/res/drawable/imagen.png"), foto.toPath());
        // The test expects the student with id 18, one of the two Luis Blanco rows, to appear at
        // position 1 with the photo. Position 0 keeps the default image.
        db.almacenarRutaFoto(18, foto.getAbsolutePath());
        // The groups file is read back as ISO-8859-1 below, so "Á" matches only if the file was
        // written with this setting.
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putString("pref_encoding", "ISO-8859-1").commit();

        Intent intent = new Intent(contexto, MostrarCrearGrupos.class).putExtra("asignatura", "Taller").putExtra("prefijo", "G");
        ActivityController<MostrarCrearGrupos> controlador = Robolectric.buildActivity(MostrarCrearGrupos.class, intent).setup();
        GridView grid = (GridView) controlador.get().findViewById(R.id.gridView1);
        // Index 2 for "Ángela de la Fuente" means sorting ignores case: Blanco, Blanco, de la
        // Fuente, Zapata. A case-sensitive sort would put "de" after "Zapata".
        assertEquals("Ángela", grid.getAdapter().getItem(2));
        assertEquals(R.drawable.imagen, imagen(grid, 0));
        assertNotEquals(R.drawable.imagen, imagen(grid, 1));

        // After recreation the grid is looked up again. The order must be unchanged.
        controlador.recreate();
        grid = (GridView) controlador.get().findViewById(R.id.gridView1);
        assertEquals("Ángela", grid.getAdapter().getItem(2));
        // Ángela alone forms G1. The three left then sit at positions 0 to 2 and form G2 in grid
        // order.
        marcar(grid, 2, 3);
        controlador.get().findViewById(R.id.crearGrupo).performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        marcar(grid, 0, 3);
        controlador.get().findViewById(R.id.crearGrupo).performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("G1: Ángela de la Fuente", "G2: Luis Blanco, Luis Blanco y Eva Zapata"),
                Files.readAllLines(fichero("Grupos/Taller-grupos.txt").toPath(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void siNoSePuedeEscribirElFicheroLosAlumnosSeVuelvenACargar() throws Exception {
        // A plain file named Grupos blocks creating the Grupos folder, so writing the groups file
        // fails and the memory warning is shown.
        fichero("").mkdirs();
        fichero("Grupos").createNewFile();
        Intent intent = new Intent(contexto, MostrarCrearGrupos.class).putExtra("asignatura", "Historia del arte (demo)").putExtra("prefijo", "G");
        MostrarCrearGrupos grupos = Robolectric.buildActivity(MostrarCrearGrupos.class, intent).setup().get();
        GridView grid = (GridView) grupos.findViewById(R.id.gridView1);
        marcar(grid, 0, 15);
        grupos.findViewById(R.id.crearGrupo).performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(texto(R.string.avisoMemoria), ShadowToast.getTextOfLatestToast());

        // A new activity shows all 15 students again, so the failed write removed nobody from the
        // set still to be grouped.
        grupos = Robolectric.buildActivity(MostrarCrearGrupos.class, intent).setup().get();
        assertEquals(15, ((GridView) grupos.findViewById(R.id.gridView1)).getAdapter().getCount());
    }
}
