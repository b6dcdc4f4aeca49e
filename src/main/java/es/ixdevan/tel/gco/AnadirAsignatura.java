package es.ixdevan.tel.gco;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Form to create a subject. A name and an acronym are required, and a name already stored is
 * rejected, ignoring case. On success it saves the subject, creates the Evalcoa folders and the
 * three CSV files named after the subject, then opens the student import dialog.
 */
public class AnadirAsignatura extends AppCompatActivity {

    Cursor cursor;
    DbEvalcoa db;
    int i;
    private EditText nombre;
    private EditText acronimo;
    private EditText codigo;
    private Button aceptar;
    int asignaturaEnDB;
    private String nombreAsig;
    private String acronimoAsig;
    private String codigoAsig;
    private String errorNombre;
    private String errorAcronimo;
    private String comentarios;
    private String puntuaciones;
    private String logs;
    private String avisoCorrecto;
    private String avisoAsigExistente;
    private ArrayList<String> listaAsignaturas;
    int identificadorAsignatura;
    Subject subject;
    DialogoImportarAlumnos dialogoImportarAlumnos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anadir_asignaturas);

        //Habilitamos el botón back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Cargamos los recursos que se usaran a lo largo de la clase
        Resources res = getApplicationContext().getResources();
        errorNombre = res.getString(R.string.errorNombre);
        errorAcronimo = res.getString(R.string.errorAcronimo);
        comentarios = res.getString(R.string.comentario);
        puntuaciones = res.getString(R.string.puntuaciones);
        logs = res.getString(R.string.logs);

        avisoCorrecto=res.getString(R.string.avisoAsignatura);

        avisoAsigExistente=res.getString(R.string.avisoAsigExistente);
        //Obtenemos las referencias de los EditText
        nombre = (EditText) findViewById(R.id.NombreAsig);
        acronimo = (EditText) findViewById(R.id.AcronimoAsig);
        codigo = (EditText) findViewById(R.id.codigoAsig);

        // Read once at creation. The click handler reads the fields again, and these copies are
        // refreshed in onSaveInstanceState.
        nombreAsig = nombre.getText().toString();
        acronimoAsig = acronimo.getText().toString();
        codigoAsig = codigo.getText().toString();

        aceptar = (Button) findViewById(R.id.aceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run, so an empty name and an empty acronym are marked at the same
                // time.
                if (nombre.getText().toString().length() == 0) {
                    nombre.setError(errorNombre);

                }
                if (acronimo.getText().toString().length() == 0) {
                    acronimo.setError(errorAcronimo);

                }
                if (nombre.getText().toString().length() != 0 && acronimo.getText().toString().length() != 0) {

                    // The code field is optional and may be an empty string.
                    subject = new Subject(AnadirAsignatura.this.nombre.getText().toString(), AnadirAsignatura.this.acronimo.getText().toString(), AnadirAsignatura.this.codigo.getText().toString());

                    //Inicializamos una base de datos a la que le pedimos todas las asignaturas
                    db = new DbEvalcoa(getApplicationContext());
                    cursor = db.consultarAllSubjects();

                    //Creamos un array para guardar los nombres
                    listaAsignaturas = new ArrayList<>();
                    // Column 1 of each subject row is the name.
                    if (cursor.moveToFirst()) {
                        do {
                            //Rellenamos ese array obteniendo el campo nombre
                            listaAsignaturas.add(cursor.getString(1));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    db.close();
                    //Variables de control para recorrer el array de asignaturas
                    i = 0;
                    // The loop stops at the first case-insensitive match; 1 means the name already
                    // exists.
                    asignaturaEnDB = 0;
                    //Recorremos todas las asignaturas existentes
                    while (i < listaAsignaturas.size() && asignaturaEnDB == 0) {
                        //Para cada asignatura comprobamos si coincide con la que se va a crear
                        if (listaAsignaturas.get(i).equalsIgnoreCase(AnadirAsignatura.this.nombre.getText().toString())) {
                            //Ignorando mayúsculas y minúsculas
                            asignaturaEnDB = 1;
                        } else {
                            asignaturaEnDB = 0;
                        }
                        i++;
                    }
                    //Si asignaturaEnDB es 1 la asignatura se encuentra ya en la BD
                    if (asignaturaEnDB == 1) {
                        //Mostramos una notificación de error
                        Toast toast1 = new Toast(getApplicationContext());

                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_error,
                                (ViewGroup) findViewById(R.id.lytLayout));
                        TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
                        txtMsg.setText(avisoAsigExistente);


                        toast1.setGravity(Gravity.CENTER, 0, 0);

                        toast1.setDuration(Toast.LENGTH_SHORT);
                        toast1.setView(layout);

                        toast1.show();
                    } else {
                        //Si no se encuentra en la BD entonces se crea y mostramos el éxito
                        db.createSubject(subject);
                        db.close();

                                /*
                                 * Se crean automaticamente cuatro directorios y los ficheros
                                 * de la asignatura, todo esto se realiza en el directorio de Evalcoa
                                 * en la memoria externa
                                 */
                        try {
                            //Recursos funcionales para la lectura y escritura

                            String fecha = res.getString(R.string.fecha);
                            String hora = res.getString(R.string.hora);
                            String apellidos = res.getString(R.string.apellidos);
                            // This local nombre hides the EditText field of the same name only
                            // inside the try block. After the block, nombre is the EditText again.
                            String nombre = res.getString(R.string.nombre);
                            String accion = res.getString(R.string.accion);
                            String comentarioAñadido = res.getString(R.string.comentarioAñadido);

                            /*
                            Creamos la instancia File con el constructor indicando la ruta, además
                            de seguidas ejecutaremos el método mkdirs, permitiendo así crear el
                            subdirectorio con la ruta indicada.
                             */

                            // Creamos un subdirectorio llamado Registros.
                            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
                            // mkdirs returns false when the folder already exists, so its result
                            // does not signal an error. A missing folder shows up as an exception
                            // when the files are opened.
                            ficheros.mkdirs();

                            // Creamos un subdirectorio llamado Comentarios
                            ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
                            ficheros.mkdirs();

                            // Creamos un subdirectorio llamado Puntuaciones
                            ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
                            ficheros.mkdirs();

                            // Creamos un subdirectorio llamado Imágenes
                            ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Imagenes/");
                            ficheros.mkdirs();
                            /*
                             Se crearan 3 ficheros, uno para los registros llamado "---registros.csv"
                             otro para los comentarios llamado "---comentarios.csv"
                             y otro para las puntuaciones llama "--puntuacion.csv"

                             Donde "---" es el nombre de la asignatura introducido por el usuario. Por ejemplo:

                             * Una asignatura llamada "Informar en Internet" generará 3 ficheros llamados:
                             *
                             * - Informar en Internet-registros.csv,  fichero que listara todas las acciones realizadas
                             * sobre la asignatura.
                             *
                             * - Informar en Internet-comentarios.csv, fichero que almacenara todos los comentarios
                             * añadidos por el usuario.
                             *
                             * - Informar en Internet-puntuacion.csv, fichero que tendra todos los alumnos y sus puntuaciones
                             * positivas y negativas.
                             */

                            FileOutputStream file = new FileOutputStream(Environment.getExternalStorageDirectory() +
                                    "/Evalcoa/Registros/" + AnadirAsignatura.this.nombre.getText().toString() + "-registros.csv", true);

                            // Opened in append mode, so if files with this subject name are
                            // already on storage, the new headers are added after the old content.
                            FileOutputStream file2 = new FileOutputStream(Environment.getExternalStorageDirectory() +
                                    "/Evalcoa/Comentarios/" + AnadirAsignatura.this.nombre.getText().toString() + "-comentarios.csv", true);

                            FileOutputStream file3 = new FileOutputStream(Environment.getExternalStorageDirectory() +
                                    "/Evalcoa/Puntuaciones/" + AnadirAsignatura.this.nombre.getText().toString() + "-puntuacion.csv", true);

                            // The comments and registros files both start with the subject name
                            // and a header row; only the last heading differs (comentarioAñadido
                            // versus accion). The puntuacion file gets just the puntuaciones text,
                            // and generarPuntuaciones later rewrites that file whole.
                            String texto = AnadirAsignatura.this.nombre.getText().toString() + "\n" + fecha + ";" + hora + ";" + apellidos + ";" + nombre + ";" + comentarioAñadido + "\n";

                            file.write((AnadirAsignatura.this.nombre.getText().toString() + "\n" + fecha + ";" + hora + ";" + apellidos + ";" + nombre + ";" + accion + "\n").getBytes());
                            file.close();
                            file2.write(texto.getBytes());
                            file2.close();
                            file3.write(puntuaciones.getBytes());
                            file3.close();
                        } catch (Exception e) {
                            // Without its files the subject is not reported as created and no
                            // import is offered.
                            Log.e("Evalcoa", e.getMessage(), e);
                            Toast.makeText(getApplicationContext(), res.getString(R.string.avisoMemoria), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast toast = new Toast(getApplicationContext());

                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_correcto,
                                (ViewGroup) findViewById(R.id.lytLayout));
                        TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
                        txtMsg.setText(avisoCorrecto);


                        toast.setGravity(Gravity.CENTER, 0, 0);

                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                        // Must run before the fields are cleared below, because the dialog is
                        // given the subject name read from the field.
                        dialogoImportarAlumnos= DialogoImportarAlumnos.newInstance(nombre.getText().toString());
                        dialogoImportarAlumnos.show(getFragmentManager(),"importar");

                        //Reseteamos los valores de los edittext
                        nombre.setText("");
                        acronimo.setText("");
                        codigo.setText("");
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // dialogoImportarAlumnos is assigned after a subject is created here, or found again by its
        // tag after a recreation, and results are forwarded to the import dialog opened then.
        dialogoImportarAlumnos.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle estado) {
        // Reads the current text of the fields before saving, because the copies taken in onCreate
        // may be out of date.
        nombre = (EditText) findViewById(R.id.NombreAsig);
        acronimo = (EditText) findViewById(R.id.AcronimoAsig);
        codigo = (EditText) findViewById(R.id.codigoAsig);

        nombreAsig = nombre.getText().toString();
        acronimoAsig = acronimo.getText().toString();
        codigoAsig = codigo.getText().toString();
        super.onSaveInstanceState(estado);

        // These keys must match the ones read in onRestoreInstanceState.
        estado.putString("NombreAsignatura",nombreAsig);
        estado.putString("CodigoAsignatura",codigoAsig);
        estado.putString("AcronimoAsignatura",acronimoAsig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle estado) {
        // Runs after super, so these values are set after the framework restores the views.
        super.onRestoreInstanceState(estado);
        nombreAsig = estado.getString("NombreAsignatura");
        acronimoAsig =estado.getString("AcronimoAsignatura") ;
        codigoAsig = estado.getString("CodigoAsignatura");

        nombre = (EditText) findViewById(R.id.NombreAsig);
        nombre.setText(nombreAsig);

        acronimo = (EditText) findViewById(R.id.AcronimoAsig);
        acronimo.setText(acronimoAsig);

        codigo = (EditText) findViewById(R.id.codigoAsig);
        codigo.setText(codigoAsig);

        dialogoImportarAlumnos = (DialogoImportarAlumnos) getFragmentManager().findFragmentByTag("importar");
    }

}
