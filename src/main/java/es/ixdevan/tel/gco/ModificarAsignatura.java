package es.ixdevan.tel.gco;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

/**
 * Modifica el nombre, el acrónimo y el código de la asignatura recibida en el extra "asignatura".
 * Si cambia el nombre, renombra sus tres ficheros CSV, que el resto de la aplicación busca por el
 * nombre de la asignatura.
 */
public class ModificarAsignatura extends AppCompatActivity {

    DbEvalcoa db;
    int identificadorAsignatura;
    String asignaturaAnterior;
    private EditText nombre;
    private EditText acronimo;
    private EditText codigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mismo formulario que AnadirAsignatura.
        setContentView(R.layout.activity_anadir_asignaturas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Resources res = getApplicationContext().getResources();
        asignaturaAnterior = getIntent().getExtras().getString("asignatura");
        setTitle(res.getString(R.string.modificar) + " " + asignaturaAnterior);

        nombre = (EditText) findViewById(R.id.NombreAsig);
        acronimo = (EditText) findViewById(R.id.AcronimoAsig);
        codigo = (EditText) findViewById(R.id.codigoAsig);

        // Columnas de subjects: _id, name, acronym, code.
        db = new DbEvalcoa(getApplicationContext());
        Cursor cursor = db.consultarSubject(asignaturaAnterior);
        if (cursor.moveToFirst()) {
            identificadorAsignatura = cursor.getInt(0);
            // Solo se rellena al crear la actividad; tras un giro el sistema restaura lo escrito.
            if (savedInstanceState == null) {
                nombre.setText(cursor.getString(1));
                acronimo.setText(cursor.getString(2));
                codigo.setText(cursor.getString(3));
            }
        }

        Button aceptar = (Button) findViewById(R.id.aceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nuevoNombre = nombre.getText().toString();
                if (nuevoNombre.length() == 0) {
                    nombre.setError(res.getString(R.string.errorNombre));
                }
                if (acronimo.getText().toString().length() == 0) {
                    acronimo.setError(res.getString(R.string.errorAcronimo));
                }
                if (nuevoNombre.length() != 0 && acronimo.getText().toString().length() != 0) {
                    db.updateSubject(identificadorAsignatura, nuevoNombre, acronimo.getText().toString(), codigo.getText().toString());
                    if (!nuevoNombre.equals(asignaturaAnterior)) {
                        renombrar("/Evalcoa/Registros/", "-registros.csv", nuevoNombre);
                        renombrar("/Evalcoa/Comentarios/", "-comentarios.csv", nuevoNombre);
                        renombrar("/Evalcoa/Puntuaciones/", "-puntuacion.csv", nuevoNombre);
                    }
                    MainActivity.mostrarAviso(ModificarAsignatura.this, R.layout.toast_correcto, res.getString(R.string.asignaturaModificada));
                    finish();
                }
            }
        });
    }

    /**
     * Renombra el fichero de la carpeta dada que lleva el nombre anterior de la asignatura.
     */
    private void renombrar(String carpeta, String sufijo, String nuevoNombre) {
        String ruta = Environment.getExternalStorageDirectory() + carpeta;
        new File(ruta + asignaturaAnterior + sufijo).renameTo(new File(ruta + nuevoNombre + sufijo));
    }
}
