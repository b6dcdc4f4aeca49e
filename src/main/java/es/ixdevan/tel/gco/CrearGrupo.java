/*
 * Lists every subject stored in the database as single-choice rows and, once a row is checked,
 * shows a continue button that opens a dialog asking for a group prefix for that subject. A
 * non-empty prefix starts MostrarCrearGrupos with the subject name and the prefix as the extras
 * "asignatura" and "prefijo". prepareAsignatura must run before the adapter is built, because it
 * fills listaAsignaturas, which the adapter wraps and both click handlers index by list position.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class CrearGrupo extends AppCompatActivity {

    Activity activity=this;
    Cursor cursor;
    DbEvalcoa db;
    ListView listView;
    Button continuarGrupo;
    ArrayAdapter<String> adapter;
    /**
     * Subject names in database row order; adapter position N and listaAsignaturas.get(N) refer to
     * the same subject.
     */
    private ArrayList<String> listaAsignaturas;
    String tituloDialogo;
    String titulo;
    Button continuar;
    String avisoPrefijo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_grupo);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView=(ListView)findViewById(R.id.listAsignatura);
        // Fills listaAsignaturas, so it has to come before the adapter that wraps that list.
        prepareAsignatura();
        //Creación del adaptador para asignaturas
        adapter=new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, listaAsignaturas);
        listView.setAdapter(adapter);

        titulo = getApplicationContext().getResources().getString(R.string.crearGrupo);
        setTitle(titulo);

        continuarGrupo=(Button)findViewById(R.id.continuar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener only ever makes the button visible; nothing in this class hides it
                // again after a selection.
                SparseBooleanArray seleccionados = listView.getCheckedItemPositions();
                if(seleccionados.size()>0) {
                    continuarGrupo.setVisibility(View.VISIBLE);
                }
            }
        });

        continuarGrupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-choice mode this is the one checked row, which is also the index into
                // listaAsignaturas.
                final int pos = listView.getCheckedItemPosition();
                // A new dialog is built on every press, so the prefix field starts empty each
                // time.
                final Dialog dialog = new Dialog(activity,R.style.dialog);
                final Resources res = getApplicationContext().getResources();

                tituloDialogo=res.getString(R.string.crearGrupoDialogo);
                dialog.setTitle(tituloDialogo+" "+listaAsignaturas.get(pos));
                dialog.setContentView(R.layout.prefijo_grupo);
                final EditText prefGrupo=(EditText)dialog.findViewById(R.id.prefijoGrupo);

                continuar=(Button)dialog.findViewById(R.id.Continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a zero-length prefix is rejected; any other text, including spaces,
                        // goes through unchanged.
                        if(prefGrupo.getText().toString().length()==0){
                            avisoPrefijo=res.getString(R.string.prefijoGrupo);
                            prefGrupo.setError(avisoPrefijo);
                        }else{

                            Intent intent=new Intent(getApplicationContext(),MostrarCrearGrupos.class);
                            intent.putExtra("asignatura",listaAsignaturas.get(pos));
                            intent.putExtra("prefijo",prefGrupo.getText().toString());
                            startActivity(intent);
                        }
                    }
                });

                dialog.show();
            }
        });

    }


    /**
     * Reads column index 1 of each subjects row, which is name given the table's column order
     * (_id, name, acronym, code). An empty table leaves an empty list because moveToFirst returns
     * false. The cursor and helper are closed afterwards; the list keeps plain strings, so it
     * stays usable.
     */
    public void prepareAsignatura() {

        db=new DbEvalcoa(getApplicationContext());
        cursor = db.consultarAllSubjects();//Devuelve todas las asignaturas de la BD
        listaAsignaturas=new ArrayList<>();
        if(cursor.moveToFirst()==true) {
            do {
                listaAsignaturas.add(cursor.getString(1));//se extraen todas las asignaturas de la BD y se añaden a listaAsignaturas
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

    }

}
