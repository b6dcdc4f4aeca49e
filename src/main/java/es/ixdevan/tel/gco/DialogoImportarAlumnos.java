package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pregunta si se importan los alumnos de una asignatura desde un fichero CSV. El fichero se elige
 * con ACTION_GET_CONTENT lanzado desde la actividad, que pasa su resultado a onActivityResult.
 * Cada línea "apellidos;nombre;dni;email" crea un alumno inscrito con 0 positivos y 0 negativos.
 */
public class DialogoImportarAlumnos extends DialogFragment {

    public static final int SELECCIONAR_FICHERO = 1;

    String asignatura;
    /**
     * El resultado llega cuando el diálogo ya se ha cerrado y no tiene actividad, así que se
     * guarda aquí la que lo mostró.
     */
    Activity activity;

    public static DialogoImportarAlumnos newInstance(String asignatura) {
        DialogoImportarAlumnos dialogo = new DialogoImportarAlumnos();
        Bundle argumentos = new Bundle();
        argumentos.putString("asignatura", asignatura);
        dialogo.setArguments(argumentos);
        return dialogo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        asignatura = getArguments().getString("asignatura");
        activity = getActivity();
        AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
        dialogo.setTitle(R.string.importarAlumnos);
        dialogo.setMessage(getString(R.string.preguntaImportar) + " " + asignatura + "?");
        dialogo.setNegativeButton(R.string.cancelar, null);
        dialogo.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, SELECCIONAR_FICHERO);
            }
        });
        return dialogo.create();
    }

    /**
     * Crea el alumno y lo inscribe en la asignatura con 0 positivos y 0 negativos.
     */
    static void inscribirAlumno(DbEvalcoa db, Student alumno, int identificadorAsignatura) {
        db.createStudent(alumno);
        // El alumno recién creado es el último con ese nombre y apellidos.
        int identificadorAlumno = ultimoId(db.consultarIdStudent(alumno.getNombre(), alumno.getApellido()));
        db.createStudentSubject(identificadorAlumno, identificadorAsignatura, 0, 0);
    }

    /**
     * Id de la última fila del cursor, o 0 si no tiene filas. Como en el resto de la aplicación,
     * de varias asignaturas o alumnos con el mismo nombre se queda el último.
     */
    static int ultimoId(Cursor cursor) {
        int identificador = 0;
        if (cursor.moveToLast()) {
            identificador = cursor.getInt(0);
        }
        return identificador;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SELECCIONAR_FICHERO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        DbEvalcoa db = new DbEvalcoa(activity.getApplicationContext());
        int identificadorAsignatura = ultimoId(db.consultarIdSubject(asignatura));
        // El fichero se lee con la misma codificación con la que la aplicación escribe los suyos.
        String caracter = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_encoding", "UTF-8");
        try {
            BufferedReader lector = new BufferedReader(new InputStreamReader(
                    activity.getContentResolver().openInputStream(data.getData()), caracter));
            String linea;
            while ((linea = lector.readLine()) != null) {
                if (linea.trim().length() == 0) {
                    continue;
                }
                // apellidos;nombre;dni;email, con el dni y el email opcionales.
                String[] campos = linea.split(";", -1);
                String apellidos = campos[0].trim();
                String nombre = campos.length > 1 ? campos[1].trim() : "";
                String dni = campos.length > 2 ? campos[2].trim() : "";
                String email = campos.length > 3 ? campos[3].trim() : "";
                inscribirAlumno(db, new Student(nombre, apellidos, dni, email, ""), identificadorAsignatura);
            }
            lector.close();
        } catch (Exception e) {
            Log.e("Evalcoa", e.getMessage(), e);
        }
    }
}
