/*
 * Shows the students enrolled in one subject and applies actions to each of them. onCreate
 * resolves the subject id from its name once and binds a SimpleCursorAdapter whose row id is the
 * student id. A tap on a row opens accionesAlumno, which picks an action by menu position: a
 * counter update, a comment, the edit form, a photo pick or removal. Each database change that
 * alters the list is followed by actualizarLista, which swaps in a fresh cursor. Counter and
 * comment actions also write through AlmacenarResultadosFicheroExterno. onActivityResult handles
 * its own photo request and forwards any other result to the import dialog, once that dialog has
 * been created.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Alumnos de la asignatura recibida en el extra "asignatura". Al pulsar un alumno se ofrecen sus
 * acciones: positivo, negativo, comentario, modificar sus datos, foto y eliminarlo de la
 * asignatura. El menú añade un alumno o importa alumnos de un fichero CSV.
 */
public class MostrarAlumnos extends AppCompatActivity {

    /**
     * Differs from DialogoImportarAlumnos.SELECCIONAR_FICHERO (1). The dialog starts its picker
     * through this activity, so both results reach this activity's onActivityResult and are told
     * apart by this code.
     */
    public static final int SELECCIONAR_FOTO = 2;

    DbEvalcoa db;
    AlmacenarResultadosFicheroExterno almacenar;
    Resources res;
    ListView listView;
    /**
     * Kept as a field so actualizarLista can replace its cursor without rebuilding the list.
     */
    SimpleCursorAdapter adapter;
    String asignatura;
    /**
     * Resolved once in onCreate and shared by every query and update on this screen; it is 0 when
     * no subject matches.
     */
    int identificadorAsignatura;
    // Alumno al que se asignará la foto elegida en la galería.
    int identificadorAlumnoFoto;
    /**
     * Null until the import menu item is used; afterwards it lets file-pick results be passed to
     * the fragment.
     */
    DialogoImportarAlumnos dialogoImportarAlumnos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_alumnos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        res = getApplicationContext().getResources();
        asignatura = getIntent().getExtras().getString("asignatura");
        setTitle(asignatura);
        db = new DbEvalcoa(getApplicationContext());
        almacenar = new AlmacenarResultadosFicheroExterno(getApplicationContext());

        // ultimoId returns 0 for an empty cursor and, with duplicate subject names, the id of the
        // last row.
        identificadorAsignatura = DialogoImportarAlumnos.ultimoId(db.consultarIdSubject(asignatura));

        // El _id de consultarStudentsSubject es el del alumno, y el adaptador lo da como id de fila.
        adapter = new SimpleCursorAdapter(this, R.layout.adapter_mostrar_alumnos,
                db.consultarStudentsSubject(identificadorAsignatura),
                new String[] {DbEvalcoa.PHOTO_STUDENT, DbEvalcoa.NAME_STUDENT, DbEvalcoa.SURNAME_STUDENT},
                new int[] {R.id.fotoAlumno, R.id.nombreAlumno, R.id.apellidosAlumno}, 0) {
            // The photo column holds the absolute file path saved in onActivityResult, so it is
            // turned into a file URI here instead of the adapter's default handling.
            @Override
            public void setViewImage(ImageView v, String ruta) {
                // Sin foto guardada se muestra la imagen por defecto.
                if (ruta == null || ruta.trim().length() == 0) {
                    v.setImageResource(R.drawable.imagen);
                } else {
                    v.setImageURI(Uri.fromFile(new File(ruta)));
                }
            }
        };
        listView = (ListView) findViewById(R.id.listaAlumnos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is the cursor's _id, which here is the student id, so it
                // can be used directly.
                accionesAlumno((int) id);
            }
        });
    }

    /**
     * Vuelve a leer los alumnos de la asignatura.
     */
    void actualizarLista() {
        // changeCursor closes the previous cursor, so repeated refreshes do not pile up open
        // cursors.
        adapter.changeCursor(db.consultarStudentsSubject(identificadorAsignatura));
    }

    /**
     * Fecha y hora separadas por un tabulador, como espera AlmacenarResultadosFicheroExterno.
     */
    String fechaActual() {
        // Day/month/year and 24-hour time, with a tab between them; a new formatter is created on
        // each call.
        return new SimpleDateFormat("dd/MM/yyyy\tHH:mm:ss").format(new Date());
    }

    /**
     * Devuelve {nombre, apellidos, dni, email} del alumno.
     */
    String[] datosAlumno(int identificadorAlumno) {
        Cursor cursor = db.consultarDatosStudentIdStu(identificadorAlumno);
        cursor.moveToFirst();
        // Column 0 is skipped; columns 1 to 4 fill the array in order, and callers use datos[0] as
        // the name and datos[1] as the surnames.
        return new String[] {cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)};
    }

    /**
     * Devuelve {positivos, negativos} del alumno en esta asignatura.
     */
    int[] positivosNegativos(int identificadorAlumno) {
        // Stays {0, 0} when the enrollment row is not found.
        int[] contadores = new int[2];
        Cursor cursor = db.consultarPosNegStudentInscrito(identificadorAsignatura, identificadorAlumno);
        if (cursor.moveToFirst()) {
            contadores[0] = cursor.getInt(0);
            contadores[1] = cursor.getInt(1);
        }
        return contadores;
    }

    /**
     * Menú de acciones de un alumno, con sus positivos y negativos actuales a la vista.
     */
    void accionesAlumno(final int identificadorAlumno) {
        // Read when the menu opens, so the labels show the counts stored at that moment.
        final String[] datos = datosAlumno(identificadorAlumno);
        final int[] contadores = positivosNegativos(identificadorAlumno);
        // El orden decide la acción: 0 positivo, 1 negativo, 2 comentario, 3 modificar, 4 foto,
        // 5 eliminar.
        final CharSequence[] menu = {res.getString(R.string.positivo, contadores[0]),
                res.getString(R.string.negativo, contadores[1]), res.getString(R.string.comentar),
                res.getString(R.string.modificarAlumno), res.getString(R.string.foto),
                res.getString(R.string.eliminarAlumno)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(datos[0] + " " + datos[1]);
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // updatePositivos guarda el total, no lo suma: se parte del guardado ahora.
                    db.updatePositivos(positivosNegativos(identificadorAlumno)[0] + 1, identificadorAsignatura, identificadorAlumno);
                    // After the counter is stored, a log line is written and then the subject's
                    // scores file is regenerated. For example, 3 stored positives become 4.
                    almacenar.generarLogPositivo(datos[0], asignatura, fechaActual(), datos[1]);
                    almacenar.generarPuntuaciones(asignatura);
                    // The counts are read again here, so the toast shows the stored totals rather
                    // than the numbers on the menu labels.
                    mostrarContadores(identificadorAlumno, R.string.positivoAñadido);
                } else if (item == 1) {
                    // Same read-then-store step as for positives, on the negative counter.
                    db.updateNegativos(positivosNegativos(identificadorAlumno)[1] + 1, identificadorAsignatura, identificadorAlumno);
                    almacenar.generarLogNegativo(datos[0], asignatura, fechaActual(), datos[1]);
                    almacenar.generarPuntuaciones(asignatura);
                    mostrarContadores(identificadorAlumno, R.string.negativoAñadido);
                } else if (item == 2) {
                    comentarAlumno(datos);
                } else if (item == 3) {
                    dialogoAlumno(identificadorAlumno);
                } else if (item == 4) {
                    // No openable category is added here, unlike the CSV picker in
                    // DialogoImportarAlumnos.
                    identificadorAlumnoFoto = identificadorAlumno;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, SELECCIONAR_FOTO);
                } else {
                    // Only option 5, remove, reaches this branch.
                    eliminarAlumno(identificadorAlumno, datos);
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the toast text as the action message, a period, then the current positive and
     * negative counts.
     */
    void mostrarContadores(int identificadorAlumno, int accion) {
        int[] contadores = positivosNegativos(identificadorAlumno);
        MainActivity.mostrarAviso(this, R.layout.toast_correcto, res.getString(accion) + ". "
                + res.getString(R.string.contadores, contadores[0], contadores[1]));
    }

    /**
     * Muestra un diálogo con la vista dada. Quien lo llama pone el oyente del botón aceptar, que
     * solo cierra el diálogo cuando los datos son válidos.
     */
    AlertDialog dialogoFormulario(String titulo, View vista) {
        // The positive button gets a null listener here; the caller replaces its click handler
        // after show, so a click with invalid data leaves the dialog open.
        AlertDialog dialogo = new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setView(vista)
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.aceptar, null)
                .create();
        // show must come before the caller's getButton, because the dialog's buttons only exist
        // once it has been shown.
        dialogo.show();
        return dialogo;
    }

    /**
     * Pide un comentario; uno vacío se rechaza y el diálogo sigue abierto.
     */
    void comentarAlumno(final String[] datos) {
        final EditText texto = new EditText(this);
        final AlertDialog dialogo = dialogoFormulario(res.getString(R.string.comentar) + ": " + datos[0] + " " + datos[1], texto);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comentario = texto.getText().toString();
                // A comment of only spaces is rejected, but a valid comment is stored as typed,
                // untrimmed.
                if (comentario.trim().length() == 0) {
                    texto.setError(res.getString(R.string.errorComentario));
                } else {
                    // One timestamp is shared by the stored comment and its log line, so the two
                    // match.
                    String fecha = fechaActual();
                    almacenar.guardarComentario(datos[0], datos[1], fecha, comentario, asignatura);
                    almacenar.generarLogComentario(datos[0], fecha, asignatura, datos[1]);
                    MainActivity.mostrarAviso(MostrarAlumnos.this, R.layout.toast_correcto, res.getString(R.string.comentarioAñadido));
                    dialogo.dismiss();
                }
            }
        });
    }

    /**
     * Formulario de un alumno: nuevo en la asignatura si identificadorAlumno es -1, o los datos
     * guardados del alumno para modificarlos. Nombre y apellidos son obligatorios.
     */
    void dialogoAlumno(final int identificadorAlumno) {
        View formulario = LayoutInflater.from(this).inflate(R.layout.dialogo_alumno, null);
        final EditText nombre = (EditText) formulario.findViewById(R.id.nombreAlumno);
        final EditText apellidos = (EditText) formulario.findViewById(R.id.apellidosAlumno);
        final EditText dni = (EditText) formulario.findViewById(R.id.dniAlumno);
        final EditText email = (EditText) formulario.findViewById(R.id.emailAlumno);
        // -1 marks a new student and leaves the form empty; any other id prefills the stored data.
        if (identificadorAlumno != -1) {
            String[] datos = datosAlumno(identificadorAlumno);
            nombre.setText(datos[0]);
            apellidos.setText(datos[1]);
            dni.setText(datos[2]);
            email.setText(datos[3]);
        }
        final AlertDialog dialogo = dialogoFormulario(res.getString(identificadorAlumno == -1 ?
                R.string.anadirAlumno : R.string.modificarAlumno), formulario);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and surnames are trimmed both for the check and for storage; dni and email
                // are stored as typed and may be empty.
                String textoNombre = nombre.getText().toString().trim();
                String textoApellidos = apellidos.getText().toString().trim();
                if (textoNombre.length() == 0) {
                    nombre.setError(res.getString(R.string.errorNombreAlumno));
                }
                if (textoApellidos.length() == 0) {
                    apellidos.setError(res.getString(R.string.errorApellidos));
                }
                // Both errors are set before returning, so the user sees every missing field at
                // once.
                if (textoNombre.length() == 0 || textoApellidos.length() == 0) {
                    return;
                }
                if (identificadorAlumno == -1) {
                    // Creates the student, finds its id by name and surnames, and enrolls it with
                    // 0 positives and 0 negatives.
                    DialogoImportarAlumnos.inscribirAlumno(db, new Student(textoNombre, textoApellidos,
                            dni.getText().toString(), email.getText().toString(), ""), identificadorAsignatura);
                } else {
                    db.updateStudent(identificadorAlumno, textoNombre, textoApellidos, dni.getText().toString(), email.getText().toString());
                }
                actualizarLista();
                MainActivity.mostrarAviso(MostrarAlumnos.this, R.layout.toast_correcto, res.getString(R.string.alumnoGuardado));
                dialogo.dismiss();
            }
        });
    }

    /**
     * Tras confirmar, saca al alumno de la asignatura; si no queda en ninguna otra, también se
     * borra el alumno.
     */
    void eliminarAlumno(final int identificadorAlumno, String[] datos) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.eliminarAlumno);
        dialogo.setMessage(res.getString(R.string.avisoEliminarAlumno) + " " + datos[0] + " " + datos[1] + "?");
        dialogo.setNegativeButton(R.string.cancelar, null);
        dialogo.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The enrollment is removed first, so the following query sees only the student's
                // other subjects.
                db.eliminarAlumnoAsignatura(identificadorAsignatura, identificadorAlumno);
                // No remaining enrollment rows means the student is in no subject at all, so the
                // student record is deleted too.
                if (!db.consultarStudentSubjects(identificadorAlumno).moveToFirst()) {
                    db.eliminarAlumnoBD(identificadorAlumno);
                }
                actualizarLista();
                MainActivity.mostrarAviso(MostrarAlumnos.this, R.layout.toast_correcto, res.getString(R.string.alumnoEliminado));
            }
        });
        dialogo.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mostrar_alumnos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAnadirAlumno:
                // -1 opens the form for a new student.
                dialogoAlumno(-1);
                return true;
            case R.id.menuImportarAlumnos:
                // A new fragment replaces any earlier one, so results always go to the last import
                // dialog opened.
                dialogoImportarAlumnos = DialogoImportarAlumnos.newInstance(asignatura);
                dialogoImportarAlumnos.show(getFragmentManager(), "importar");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed photo pick with data is handled here.
        if (requestCode == SELECCIONAR_FOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Se copia la imagen a Evalcoa/Imagenes/ y se guarda esa ruta en el alumno.
            try {
                File carpeta = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Imagenes/");
                carpeta.mkdirs();
                // The student id and current time go into the file name, so each pick gets a new
                // file and students never share one; the .jpg extension is used whatever the
                // source type.
                File foto = new File(carpeta, "alumno" + identificadorAlumnoFoto + "-" + System.currentTimeMillis() + ".jpg");
                InputStream entrada = getContentResolver().openInputStream(data.getData());
                FileOutputStream salida = new FileOutputStream(foto);
                byte[] buffer = new byte[8192];
                int leidos;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((leidos = entrada.read(buffer)) != -1) {
                    salida.write(buffer, 0, leidos);
                }
                entrada.close();
                salida.close();
                // The path is stored only after the copy finishes, so a failed copy leaves the
                // student's saved photo unchanged.
                db.almacenarRutaFoto(identificadorAlumnoFoto, foto.getAbsolutePath());
                actualizarLista();
            } catch (Exception e) {
                Log.e("Evalcoa", e.getMessage(), e);
            }
        } else if (dialogoImportarAlumnos != null) {
            dialogoImportarAlumnos.onActivityResult(requestCode, resultCode, data);
            // The list is refreshed after forwarding so that imported students appear.
            actualizarLista();
        }
    }
}
