/*
 * Entry screen listing every subject and routing to the rest of the app. onCreate opens the
 * database helper, finds the list view and makes sure the four Evalcoa folders exist in external
 * storage. onResume then fills the list, and runs again each time the user comes back from another
 * screen. The options menu either starts another activity or calls enviarInformes, which chains
 * two dialogs: a multi-choice list of subjects, then a list of report types. The choice is passed
 * to the single-subject or multi-subject methods of EnviarInformes. The static mostrarAviso is the
 * shared toast helper that ModificarAsignatura and MostrarAlumnos also call.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Pantalla de inicio: muestra cada asignatura como un botón y su menú lleva a añadir asignaturas,
 * crear grupos, enviar informes y los ajustes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused by onResume and enviarInformes for every subject query.
     */
    DbEvalcoa db;
    /**
     * Looked up once in onCreate; onResume gives it a fresh adapter each time.
     */
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DbEvalcoa(getApplicationContext());
        listView = (ListView) findViewById(R.id.listaAsignaturas);

        // Las carpetas de Evalcoa se crean al empezar, aunque no se haya añadido ninguna asignatura
        // (la de prueba no tiene ficheros).
        new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/").mkdirs();
        // mkdirs also creates the missing parent Evalcoa folder and does nothing when the folder
        // already exists, so repeating these calls on every launch is harmless.
        new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/").mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/").mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Imagenes/").mkdirs();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is where the list is first filled, not
        // only where it is refreshed.
        super.onResume();
        // Se vuelve a consultar cada vez que se muestra, para ver las asignaturas añadidas,
        // modificadas o borradas en otras pantallas.
        listView.setAdapter(new AdapterMostrarAsignaturas(this, db.consultarAllSubjects(), this, 0, null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menuAnadirAsignatura:
                startActivity(new Intent(this, AnadirAsignatura.class));
                return true;
            case R.id.menuCrearGrupo:
                startActivity(new Intent(this, CrearGrupo.class));
                return true;
            case R.id.menuEnviarInformes:
                enviarInformes();
                return true;
            case R.id.menuAjustes:
                startActivity(new Intent(this, Preferencias.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pide las asignaturas y el tipo de informe, y envía por correo los ficheros con
     * EnviarInformes: los métodos de una asignatura si se marca una, los de varias si se marcan más.
     */
    public void enviarInformes() {
        final Resources res = getResources();
        // nombres and acronimos are parallel lists: index i in both comes from the same cursor
        // row, and the same index is the position in the checkbox dialog.
        final ArrayList<String> nombres = new ArrayList<>();
        final ArrayList<String> acronimos = new ArrayList<>();
        Cursor cursor = db.consultarAllSubjects();
        // Columnas 1 y 2: nombre y acrónimo.
        if (cursor.moveToFirst()) {
            do {
                nombres.add(cursor.getString(1));
                acronimos.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        // One flag per subject, all false, so the dialog opens with nothing checked; the listener
        // below keeps the array in step with the checkboxes. With no subjects the dialog is empty
        // and accepting it sends nothing.
        final boolean[] marcadas = new boolean[nombres.size()];
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.seleccioneAsignaturas);
        dialogo.setMultiChoiceItems(nombres.toArray(new String[0]), marcadas,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        marcadas[which] = isChecked;
                    }
                });
        dialogo.setNegativeButton(R.string.cancelar, null);
        dialogo.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The checked names and acronyms are collected in the same order, so
                // asignaturas.get(i) and acronimosMarcados.get(i) still describe the same subject.
                final ArrayList<String> asignaturas = new ArrayList<>();
                final ArrayList<String> acronimosMarcados = new ArrayList<>();
                for (int i = 0; i < marcadas.length; i++) {
                    if (marcadas[i]) {
                        asignaturas.add(nombres.get(i));
                        acronimosMarcados.add(acronimos.get(i));
                    }
                }
                // With nothing checked, no report-type dialog is shown and no EnviarInformes is
                // created.
                if (asignaturas.isEmpty()) {
                    return;
                }
                // Built once per accept and captured by the report-type listener; all the labels
                // and file names it needs are passed in as already-resolved strings.
                final EnviarInformes enviar = new EnviarInformes(getApplicationContext(), MainActivity.this,
                        res.getString(R.string.avisoMemoria), res.getString(R.string.comentario),
                        res.getString(R.string.puntuaciones), res.getString(R.string.logs),
                        res.getString(R.string.todo), res.getString(R.string.comentariosTxt),
                        res.getString(R.string.puntuacionesTxt), res.getString(R.string.logsTxt),
                        res.getString(R.string.todoTxt));
                // El orden de las opciones decide el método: 0 registros, 1 puntuaciones,
                // 2 comentarios, 3 todo.
                String[] informes = {res.getString(R.string.logs), res.getString(R.string.puntuaciones),
                        res.getString(R.string.comentario), res.getString(R.string.todo)};
                // MainActivity.this is needed because inside the anonymous listener plain this is
                // the listener, not an activity.
                AlertDialog.Builder tipo = new AlertDialog.Builder(MainActivity.this);
                tipo.setTitle(R.string.seleccioneInforme);
                tipo.setItems(informes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Exactly one checked subject uses the single-subject methods. Two or more
                        // use the list methods. For example, checking two subjects and picking
                        // option 1 calls enviarPuntuacionesDiferentesAsignaturas with both lists.
                        if (asignaturas.size() == 1) {
                            String asignatura = asignaturas.get(0);
                            String acronimo = acronimosMarcados.get(0);
                            if (item == 0) {
                                enviar.enviarLogsAsignatura(asignatura, acronimo);
                            } else if (item == 1) {
                                enviar.enviarPuntuacionesAsignatura(asignatura, acronimo);
                            } else if (item == 2) {
                                enviar.enviarComentariosAsignatura(asignatura, acronimo);
                            } else {
                                enviar.enviarTodoAsignatura(asignatura, acronimo);
                            }
                        } else if (item == 0) {
                            enviar.enviarLogsDiferentesAsignaturas(asignaturas, acronimosMarcados);
                        } else if (item == 1) {
                            enviar.enviarPuntuacionesDiferentesAsignaturas(asignaturas, acronimosMarcados);
                        } else if (item == 2) {
                            enviar.enviarComentariosDiferentesAsignaturas(asignaturas, acronimosMarcados);
                        } else {
                            enviar.enviarTodoDiferentesAsignatura(asignaturas, acronimosMarcados);
                        }
                    }
                });
                tipo.show();
            }
        });
        dialogo.show();
    }

    /**
     * Muestra un aviso con el diseño toast_correcto o toast_error, como hace AnadirAsignatura.
     */
    public static void mostrarAviso(Activity activity, int diseno, String mensaje) {
        // The toast uses the application context, while the view is inflated with the given
        // activity's inflater.
        Toast toast = new Toast(activity.getApplicationContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(diseno, (ViewGroup) activity.findViewById(R.id.lytLayout));
        // Both toast_correcto and toast_error must contain a TextView with id txtMensaje, because
        // it is looked up in whichever layout diseno names.
        TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
        txtMsg.setText(mensaje);
        // Centered with no offset and shown for the short duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
