package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Esta clase permite crear un nuevo grupo de alumnos para una determinada asignatura.
 */
public class MostrarCrearGrupos extends AppCompatActivity
{
    /**
     * The screen lists a subject's students. Each confirmed group removes its marked students from
     * the list, and once the list is empty all groups are written to a text file.
     */
    Context contexto = this;
    Activity activity = this;
    GridView gridView;

    //Lista del nombre de los alumnos
    ArrayList<String> listaNombres;

    //Lista de los apellidos de los alumnos
    ArrayList<String> listaApellidos;

    //Lista con la ruta de las fotos de cada alumno
    ArrayList<String> listaFotos;

    //Lista donde se guarda los nombres de los alumnos de un grupo
    ArrayList<String> listaNombresGrupo;

    //Lista donde se guarda los apellidos de los alumnos de un grupo
    ArrayList<String> listaApellidosGrupo;

    //Lista donde se almacenan las rutas de las fotos de los alumnos de un grupo
    ArrayList<String> listaFotosGrupo;

    //Lista de los grupos creados. Cada elemento es una cadena con los alumnos que forman ese
    //grupo.
    ArrayList<String> listaGrupos;

    //Lineas numeradas con los alumnos del grupo que se muestran en el dialog al crear un grupo
    ArrayList<String> listaGruposDialog;

    //Mantiene el estado de cada checkbox. Si se muestra marcado su poscion o indice en el
    //ArrayList es true, en caso de estar desmarcado el valor sera false.
    ArrayList<Boolean> seleccionCheckBox;

    AdapterCrearGrupos mAdapter;
    /**
     * Must be false when the create button is pressed. It is set back to false only after a
     * successful check, so a failed check leaves it false for the next press.
     */
    Boolean alumnoSeleccionado = false;
    /**
     * These are fields, not locals, because the anonymous click listeners assign them, and Java
     * only lets inner classes read captured locals. They are shared by every handler, so each use
     * resets them first.
     */
    int i, j, k;

    //Numero de alumnos marcados para el grupo que se esta creando
    int alumnosGrupo;

    //Variables para almacenar el mensaje del dialog
    String mensaje, grupos;

    //Identificador del grupo
    int numGrupos;

    //Copia de seleccionCheckBox como array de boolean para guardar y restaurar el estado de la
    //actividad.
    boolean[] seleccionGuardada;

    //ArrayLists copia(salvo en el caso de los checkbox) para poder hacer modificaciones libremente
    //sin afectar a los originales.
    ArrayList<String> nombresCopiados;
    /**
     * The copied lists, imagenPorDefectoCopiados and seleccionCheckBox are parallel: index n in
     * each refers to the same student at position n of the sorted grid.
     */
    ArrayList<String> apellidosCopiados;
    ArrayList<String> fotosCopiados;

    //Estas variables serviran para mostrar la imagen por defecto en caso de no tener una imagen en
    //la galeria del movil. Si se considera que no se tiene una imagen se cargara la imagen por
    //defecto.
    int[] imagenPorDefecto;
    int[] imagenPorDefectoCopiados;

    //imagenPorDefecto del grupo
    int[] imagenPorDefectoNuevo;

    //Identificador de la asignatura.
    int identificadorAsignatura;

    //Conexion con la base de datos
    DbEvalcoa db;

    Cursor cursor;
    SharedPreferences preferences = null;

    //Nombre del fichero donde se guarda la informacion de los grupos creados
    String ruta, informe;

    //Mensaje de error en caso de que no se marque ninun alumno al crear un grupo
    String avisoNoAlumno;

    //Recoge el nombre de la asignatura seleccionada
    String asignaturaNombre;

    //Caracter usado para la codificacion del fichero
    String caracter, prefijo;

    /**
     * Método main. Se llama una vez implementada la actividad.
     *
     * @param savedInstanceState Este Bundle contiene el estado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_crear_grupos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the "asignatura" and "prefijo" extras. The prefix is put
        // in front of every group number, both in the dialog title and in the file.
        asignaturaNombre = extras.getString("asignatura");
        prefijo = extras.getString("prefijo");
        setTitle(asignaturaNombre);
        db = new DbEvalcoa(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        //Si es el primer lanzamiento se cargan los alumnos de la asignatura
        if(!preferences.getBoolean("isFirstLaunchGroup", false))
        {
            prepareList();

            //Se actualiza para indicar que ya no es el primer lanzamiento
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstLaunchGroup", true);
            // commit() writes synchronously, so the flag is stored before any recreation can read
            // it.
            editor.commit();

            //Obtiene los valores de preferencias
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            //Si se muestra el apellido antes que el nombre
            if(!preferences.getBoolean("apellidosNombres", false))
            {
                // The sort key is "surnames  name", joined with two spaces. The else branch uses
                // "name  surnames" instead.
                ArrayList<String> apellidosNombre =new ArrayList<>();
                for(int j = 0; j < listaNombres.size(); j++)
                {
                    apellidosNombre.add(listaApellidos.get(j) + "  " +
                            listaNombres.get(j));
                }
                apellidosCopiados = new ArrayList<>();
                // ordenarIndices sorts the list itself. Entry n holds the original position of the
                // student shown at grid position n.
                int[] indices = ordenarIndices(apellidosNombre);
                nombresCopiados = new ArrayList<>();
                fotosCopiados = new ArrayList<>();
                imagenPorDefectoCopiados = new int[listaNombres.size()];
                // Rebuilds every parallel list in sorted order through the same indices, so names,
                // surnames, photos and default-image flags stay aligned.
                for(int i = 0; i< listaApellidos.size(); i++)
                {
                    apellidosCopiados.add(listaApellidos.get(indices[i]));
                    nombresCopiados.add(listaNombres.get(indices[i]));
                    imagenPorDefectoCopiados[i] = imagenPorDefecto[indices[i]];
                    fotosCopiados.add(listaFotos.get(indices[i]));
                }
                // The adapter gets this same seleccionCheckBox list, and its positions are
                // positions in the sorted copies. That is why the create handler reads
                // nombresCopiados with the checkbox index.
                mAdapter = new AdapterCrearGrupos(this, nombresCopiados, apellidosCopiados, fotosCopiados, identificadorAsignatura, imagenPorDefectoCopiados, seleccionCheckBox, contexto);
                gridView = (GridView) findViewById(R.id.gridView1);
                gridView.setAdapter(mAdapter);
            }
            else
            {
                ArrayList<String> apellidosNombre =new ArrayList<>();
                for(int j = 0; j < listaNombres.size(); j++)
                {
                    apellidosNombre.add(listaNombres.get(j) + "  " +
                            listaApellidos.get(j));
                }
                nombresCopiados = new ArrayList<>();
                int[] indices = ordenarIndices(apellidosNombre);
                apellidosCopiados = new ArrayList<>();
                fotosCopiados = new ArrayList<>();
                imagenPorDefectoCopiados = new int[listaNombres.size()];
                for(int i = 0; i< listaApellidos.size(); i++)
                {
                    nombresCopiados.add(listaNombres.get(indices[i]));
                    apellidosCopiados.add(listaApellidos.get(indices[i]));
                    imagenPorDefectoCopiados[i] = imagenPorDefecto[indices[i]];
                    fotosCopiados.add(listaFotos.get(indices[i]));
                }
                mAdapter = new AdapterCrearGrupos(this, nombresCopiados, apellidosCopiados, fotosCopiados, identificadorAsignatura, imagenPorDefectoCopiados, seleccionCheckBox, contexto);
                gridView = (GridView) findViewById(R.id.gridView1);
                gridView.setAdapter(mAdapter);
            }
        }


        //Creacion de los ArrayList
        listaGrupos = new ArrayList<>();
        listaGruposDialog = new ArrayList<>();
        // Group numbers start at 1 and only advance after a confirmed group that leaves students
        // behind.
        numGrupos = 1;

        //Se crea el botón para crear un nuevo grupo
        Button crearGrupo = (Button) findViewById(R.id.crearGrupo);
        crearGrupo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Resources res = getApplicationContext().getResources();
                avisoNoAlumno = res.getString(R.string.avisoNoAlumnoSeleccionado);
                final String crearGrupo = res.getString(R.string.crearGrupo);
                final String confirmar = res.getString(R.string.confirmar);
                final String ficheroCorrecto = res.getString(R.string.ficheroCorrecto);
                String aceptar = res.getString(R.string.aceptar);
                final String rutaFichero = res.getString(R.string.rutaFichero);
                final String y = res.getString(R.string.y);

                /*Comprueba que se han seleccionado alumnos para crear un nuevo grupo. En caso
                  afirmativo se mostrará un cudro de texto para indicar el nombre del grupo.
                  En caso contrario se mostrará un mensaje "No alumno seleccionado".
                */
                i = 0;
                // Reset before the counting loop, because it is a field that keeps its value
                // between presses.
                alumnosGrupo = 0;
                // Stops at the first marked checkbox. Counting how many are marked is done in the
                // later loop.
                while(alumnoSeleccionado.equals(false) && i < listaNombres.size())
                {
                    if(seleccionCheckBox.get(i).equals(true))
                    {
                        alumnoSeleccionado=true;
                    }
                    i++;
                }
                if(alumnoSeleccionado == false)
                {
                    Toast toast = new Toast(contexto);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) activity.findViewById(R.id.lytLayout));
                    TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
                    txtMsg.setText(avisoNoAlumno);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                }
                else
                {
                    alumnoSeleccionado = false;  //variable puesta a false para la siguiente creacion

                    //ArrayList donde se guardaran los alumnos del grupo
                    listaNombresGrupo = new ArrayList<String>();
                    listaApellidosGrupo = new ArrayList<String>();
                    listaFotosGrupo = new ArrayList<String>();

                    /*
                    Checkbox desmarcados
                     */
                    k = 0;
                    // Holds the default-image flags of the unmarked students, packed to the front
                    // in the same order the next loop uses to fill listaNombresGrupo. Only the
                    // first k entries are meaningful.
                    imagenPorDefectoNuevo = new int[listaNombres.size()];
                    for(i=0; i < listaNombres.size(); i++)
                    {
                        if(seleccionCheckBox.get(i).equals(true))
                        {
                            alumnosGrupo++;
                        }
                        else
                        {
                            imagenPorDefectoNuevo[k]=imagenPorDefectoCopiados[i];
                            k++;
                        }
                    }
                    // j numbers the marked students from 1 and decides which separator follows
                    // each name.
                    grupos = "";
                    j = 1;
                    k = 0;

                    /*
                      Recorro los nombres de los alumnos y compruebo que no esten marcados, si no
                      estan marcados los guardará en un nuevo ArrayList, para asi poder mostrar
                      un nuevo grupo sin esos alumnos.
                      El ArrayList de los grupos (listaGrupos) almacenará los nombres de los
                      alumnos que formaran el nuevo grupo en formato String para luego guardar la
                      información en un fichero. Para poder lo anterior se forma una cadena
                      (String) con el siguiente formato
                      "Nombre Apellido1  Apellido2, Nombre Apellido1  Apellido2, ....".
                    */
                    for(i=0; i < listaNombres.size(); i++)
                    {
                        if(seleccionCheckBox.get(i).equals(false))
                        {
                            listaNombresGrupo.add(nombresCopiados.get(i));
                            listaApellidosGrupo.add(apellidosCopiados.get(i));
                            listaFotosGrupo.add(fotosCopiados.get(i));
                        }
                        else
                        {
                            // Separators for a group of 3 marked students: j=1 gets ", ", j=2 gets
                            // " y " (the last-but-one) and j=3 gets nothing, giving "A, B y C".
                            // With 2 students the first gets " y ". With 1 student there is no
                            // separator.
                            if(j < alumnosGrupo && j != (alumnosGrupo - 1))
                            {
                                grupos = grupos + nombresCopiados.get(i) + " " + apellidosCopiados.get(i) +
                                        ", ";
                            }
                            else if(j == (alumnosGrupo - 1))
                            {
                                grupos = grupos + nombresCopiados.get(i) + " " + apellidosCopiados.get(i) +
                                        " " + y +" ";
                            }
                            else
                            {
                                grupos = grupos + nombresCopiados.get(i) + " " + apellidosCopiados.get(i);
                            }
                            // Dialog line, for example "1. Name Surnames\n".
                            listaGruposDialog.add(j + ". " + nombresCopiados.get(i) + " " +
                                    apellidosCopiados.get(i) + "\n");
                            j++;
                        }
                    }

                    //Inicializa el texto del dialog
                    mensaje = "";

                    /*Se concatena todos los String del ArraayList para mostrarlo luego por
                    pantalla*/
                    for(j=0; j < listaGruposDialog.size(); j++)
                    {
                        // An extra "\n" is added to each line, so the dialog shows a blank line
                        // between students.
                        mensaje = mensaje + listaGruposDialog.get(j) + "\n";
                    }

                    //Mensaje para confirmar la creación del grupo
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
                    dialogo.setTitle(crearGrupo + " " + prefijo + numGrupos);
                    dialogo.setMessage(mensaje);
                    // The dialog cannot be dismissed, so one of its two buttons always runs and
                    // clears the staged lists and listaGruposDialog before the next press.
                    dialogo.setCancelable(false);
                    dialogo.setPositiveButton(confirmar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogo1, int id)
                        {
                            // Añadimos el grupo a la lista de grupos
                            listaGrupos.add(grupos);

                            //Se elimina todos los datos de los ArrayList que contiene los nombres,
                            //apellidos, fotos que tenga.
                            listaNombres.clear();
                            listaApellidos.clear();
                            listaFotos.clear();
                            // This same list object is shared with the adapter. It is refilled
                            // with false values, one per remaining student.
                            seleccionCheckBox.clear();
                            listaGruposDialog.clear();

                            //Se añade de nuevo a listaNombres y listaApellidos los nuevos nombres
                            //y apellidos tras crear el grupo.
                            for(i=0; i < listaNombresGrupo.size(); i++)
                            {
                                listaNombres.add(listaNombresGrupo.get(i));
                                listaApellidos.add(listaApellidosGrupo.get(i));
                                listaFotos.add(listaFotosGrupo.get(i));
                                seleccionCheckBox.add(false);
                                // Writes into the existing array in place. Its length stays the
                                // original student count, and only the first listaNombres.size()
                                // entries are used.
                                imagenPorDefecto[i] = imagenPorDefectoNuevo[i];
                            }
                            listaNombresGrupo.clear();
                            listaApellidosGrupo.clear();
                            listaFotosGrupo.clear();

                            // While students remain, the grid is rebuilt for the next group. When
                            // none remain, the last group has been confirmed and the file is
                            // written.
                            if(listaNombres.size() > 0)
                            {
                                if(!preferences.getBoolean("apellidosNombres", false))
                                {
                                    ArrayList<String> apellidosNombre =new ArrayList<>();
                                    for(int j = 0; j < listaNombres.size(); j++)
                                    {
                                        apellidosNombre.add(listaApellidos.get(j) + "  " + listaNombres.get(j));
                                    }
                                    apellidosCopiados = new ArrayList<>();
                                    int[] indices = ordenarIndices(apellidosNombre);
                                    nombresCopiados = new ArrayList<>();
                                    fotosCopiados = new ArrayList<>();
                                    imagenPorDefectoCopiados = new int[listaNombres.size()];
                                    for(int i = 0; i< listaApellidos.size(); i++)
                                    {
                                        apellidosCopiados.add(listaApellidos.get(indices[i]));
                                        nombresCopiados.add(listaNombres.get(indices[i]));
                                        imagenPorDefectoCopiados[i] = imagenPorDefecto[indices[i]];
                                        fotosCopiados.add(listaFotos.get(indices[i]));
                                    }
                                    mAdapter = new AdapterCrearGrupos(getParent(), nombresCopiados, apellidosCopiados, fotosCopiados, identificadorAsignatura, imagenPorDefectoCopiados, seleccionCheckBox, contexto);
                                    gridView = (GridView) findViewById(R.id.gridView1);
                                    gridView.setAdapter(mAdapter);
                                }
                                else
                                {
                                    ArrayList<String> apellidosNombre =new ArrayList<>();
                                    for(int j = 0; j < listaNombres.size(); j++)
                                    {
                                        apellidosNombre.add(listaNombres.get(j) + "  " + listaApellidos.get(j));
                                    }
                                    nombresCopiados = new ArrayList<>();
                                    int[] indices = ordenarIndices(apellidosNombre);
                                    apellidosCopiados = new ArrayList<>();
                                    fotosCopiados = new ArrayList<>();
                                    imagenPorDefectoCopiados = new int[listaNombres.size()];
                                    for(int i = 0; i< listaApellidos.size(); i++)
                                    {
                                        nombresCopiados.add(listaNombres.get(indices[i]));
                                        apellidosCopiados.add(listaApellidos.get(indices[i]));
                                        imagenPorDefectoCopiados[i] = imagenPorDefecto[indices[i]];
                                        fotosCopiados.add(listaFotos.get(indices[i]));
                                    }
                                    mAdapter = new AdapterCrearGrupos(getParent(), nombresCopiados, apellidosCopiados, fotosCopiados, identificadorAsignatura, imagenPorDefectoCopiados, seleccionCheckBox, contexto);
                                    gridView = (GridView) findViewById(R.id.gridView1);
                                    gridView.setAdapter(mAdapter);
                                }
                                // Advanced only here, so the last group does not move the counter
                                // before the file is written.
                                numGrupos++;
                            }
                            else   // en caso de que se vacíe la lista, se genera el fichero en SD
                            {
                                try
                                {
                                    File comprobar = new File(Environment.getExternalStorageDirectory()+
                                            "/Android/data/es.ixdevan.tel.gco.ANB_Creator/files/Examples" +
                                            " and Templates/");
                                    // If that folder already exists the file goes there. Otherwise
                                    // the Evalcoa/Grupos folder is created with mkdirs and used
                                    // instead. Both file names are "<subject>-grupos.txt".
                                    if(comprobar.exists())
                                    {
                                        ruta = Environment.getExternalStorageDirectory() +
                                                "/Android/data/es.ixdevan.tel.gco.ANB_Creator/files/Examples" +
                                                " and Templates/" + asignaturaNombre + "-grupos.txt";
                                    }
                                    else
                                    {
                                        new File(Environment.getExternalStorageDirectory()+"/Evalcoa" +
                                                "/Grupos/").mkdirs();
                                        ruta = Environment.getExternalStorageDirectory() +
                                                "/Evalcoa/Grupos/" + asignaturaNombre + "-grupos.txt";
                                    }
                                    informe = "";
                                    /*En el caso de que haya mas de 9 grupos. Se pretende que
                                    el prefijo que indica el grupo sea:
                                        Grupo01.
                                        Grupo02.
                                        ......
                                        Grupo09.
                                        Grupo10.
                                        Grupo11.
                                        El objetivo es que los grupos tengan 2 digitos.
                                    */
                                    if(listaGrupos.size() > 9)
                                    {
                                        for(i=0; i < listaGrupos.size(); i++)
                                        {
                                            j = i + 1;
                                            informe = informe + prefijo + (j < 10 ? "0" : "") + j + ": " + listaGrupos.get(i) + "\n";
                                        }
                                    }
                                    else
                                    {
                                        for(i=0; i < listaGrupos.size(); i++)
                                        {
                                            j = i + 1;
                                            informe = informe + prefijo + j + ": " + listaGrupos.get(i) + "\n";
                                        }
                                    }

                                    // FileOutputStream without the append flag replaces any earlier
                                    // file for the same subject.
                                    FileOutputStream file = new FileOutputStream(ruta);

                                    //Se obtiene las preferencias
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                    //Se obtiene el caracter para codificar el fichero
                                    caracter = preferences.getString("pref_encoding", "UTF-8");

                                    //Se codifica el fichero
                                    file.write(informe.getBytes(caracter));
                                    file.close();

                                    //Se actualiza para indicar que ya no es el primer lanzamiento
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Ends the session so the next time this screen opens, the
                                    // students are loaded again from the database.
                                    editor.putBoolean("isFirstLaunchGroup", false);
                                    editor.commit();

                                    AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
                                    dialogo.setTitle(rutaFichero);
                                    dialogo.setMessage(ficheroCorrecto + " " + ruta);
                                    dialogo.setCancelable(false);
                                    dialogo.setNegativeButton(aceptar, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialogo1, int id)
                                        {
                                            Intent intent = new Intent(activity,
                                                    MainActivity.class);
                                            // CLEAR_TOP returns to an existing MainActivity,
                                            // removing this screen from the back stack. The "EXIT"
                                            // extra goes with it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("EXIT", true);
                                            activity.startActivity(intent);
                                        }
                                    });
                                    dialogo.show();
                                }
                                catch(Exception e)
                                {
                                    // Any failure before the dialog skips the confirmation. The flag
                                    // is still reset, so the next opening loads the students again.
                                    Log.e("Evalcoa", e.getMessage(), e);
                                    preferences.edit().putBoolean("isFirstLaunchGroup", false).commit();
                                    Toast.makeText(contexto, R.string.avisoMemoria, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    // Cancelling discards the staged group. The checkboxes stay marked and
                    // numGrupos is unchanged, so the same group can be confirmed later.
                    dialogo.setNegativeButton("cancelar", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogo1, int id)
                        {
                            //Borra los datos de esas listas, para que puedan ser usadas de nuevo
                            listaGruposDialog.clear();
                            listaNombresGrupo.clear();
                            listaApellidosGrupo.clear();
                            listaFotosGrupo.clear();

                        }
                    });
                    dialogo.create();
                    dialogo.show();
                }
            }
        });
    }


    /**
     * Obtiene los nombres, apellidos y el valor para mostrar la imagen por defecto de la bd.
     */
    public void prepareList()
    {
        // Obtiene el identificador de la asignatura
        listaFotos = new ArrayList<String>();
        listaNombres = new ArrayList<String>();
        listaApellidos = new ArrayList<String>();
        String asignatura =  getIntent().getExtras().getString("asignatura");
        // If several rows match, the id of the last row is kept. If none match,
        // identificadorAsignatura keeps its previous value, which is 0 for a new activity.
        cursor = db.consultarIdSubject(asignatura);
        if (cursor.moveToFirst())
        {
            do
            {
                identificadorAsignatura = cursor.getInt(0);
            }
            while(cursor.moveToNext());
        }
        cursor.close();

        //Obtienen los datos necesarios (nombre y apellidos de los alumnos de esa asignatura) de la
        //base de datos (bd).
        cursor = db.consultarStudentsSubject(identificadorAsignatura);
        if (cursor.moveToFirst())
        {
            do
            {
                // Cursor columns 1, 2 and 5 are read as the name, the surnames and the photo path.
                listaNombres.add(cursor.getString(1));
                listaApellidos.add(cursor.getString(2));
                listaFotos.add(cursor.getString(5));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        imagenPorDefecto = new int[listaNombres.size()];
        for(int i = 0; i < listaNombres.size(); i++)
        {
            //Si la imagen del alumno no existe se guarda el valor 1 para cargar
            //la imagen por defecto, si no se guarda el valor 0 para obtener la imagen
            // de la rompeta de fotos.
            if((listaFotos.get(i).equals(" ")) || (listaFotos.get(i).equals("")))
            {
                imagenPorDefecto[i] = 1;
            }
            else
            {
                imagenPorDefecto[i] = 0;
            }
        }
        //Mantiene el estado de cada checkbox. Si esta en posicion del ArrayList es false significa
        //que esta desmarcada, en caso contrario marcada.
        seleccionCheckBox = new ArrayList<Boolean>();
        for(int i = 0; i < listaNombres.size(); i++)
        {
            seleccionCheckBox.add(false);
        }
    }

    /**
     * Especifica una acción en función del elemento pulsado.
     *
     * @param parent Este parámetro es el adaptador.
     * @param view Esta vista será la que el estudiante selecciones.
     * @param position Es la posición de la vista en el adaptador.
     * @param id Es el identificador de la fila de la vista.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Flips the marked state of the student at that grid position in the adapter.
        mAdapter.toggle(position);
    }

    /**
     * Permite ordenar alfabeticamente los ArrayList sin distinguir mayúsculas y minúsculas.
     */
    class Comparador implements Comparator<String>
    {
        public int compare(String nombre1, String nombre2)
        {
            // Case is ignored by lowering both strings before comparing them.
            return nombre1.toLowerCase().compareTo(nombre2.toLowerCase());
        }
    }

    /**
     * Guarda el orden de un ArrayList antes de ordenarlse alfabeticamente.
     *
     * @param nombres Es el ArrayList que almacena el nombre o apellido o ambas cosas, según el usuario indique.
     */
    public int [] ordenarIndices(ArrayList<String> nombres)
    {
        // The argument list itself is sorted in place with Comparador, ignoring case. The copy
        // keeps the original order so positions can be looked up. Example: ["b","A","c"] sorts to
        // ["A","b","c"] and returns [1,0,2].
        ArrayList<String> nombresCopiados = new ArrayList<>(nombres);
        Collections.sort(nombres, new Comparador());
        int[] indices = new int [nombres.size()];
        for(int n = 0; n < nombres.size(); n++)
        {
            indices[n] = nombresCopiados.indexOf(nombres.get(n));
            // The used position is cleared, so repeated names get different positions.
            nombresCopiados.set(indices[n], null);
        }
        return indices;
    }

    /**
     * Guarda el estado de la actividad para poder restaurarlo después.
     *
     * @param estado Guarda el estado de la actividad.
     */
    @Override
    protected void onSaveInstanceState(Bundle estado)
    {
        super.onSaveInstanceState(estado);
        estado.putStringArrayList("nombres", listaNombres);
        estado.putStringArrayList("apellidos", listaApellidos);
        estado.putIntArray("imagenDefecto", imagenPorDefecto);
        estado.putIntArray("imagenDefectoCopiado", imagenPorDefectoCopiados);
        estado.putStringArrayList("fotos", listaFotos);
        estado.putStringArrayList("nombresCopiados", nombresCopiados);
        estado.putStringArrayList("apellidosCopiados", apellidosCopiados);
        estado.putStringArrayList("fotosCopiadas", fotosCopiados);
        // Bundle stores boolean[] rather than a list of Boolean, so the states are unboxed into an
        // array here and boxed again on restore.
        seleccionGuardada = new boolean[seleccionCheckBox.size()];
        for(i = 0; i < seleccionCheckBox.size(); i++)
        {
            seleccionGuardada[i] = seleccionCheckBox.get(i);
        }
        estado.putBooleanArray("check", seleccionGuardada);
    }

    /**
     * Restaura el estado de la aplicación inmediatamente antes de que se lo dejase, se utiliza
     * en las rotaciones de pantalla.
     *
     * @param estado Guarda el estado de la actividad.
     */
    @Override
    protected void onRestoreInstanceState(Bundle estado)
    {
        super.onRestoreInstanceState(estado);
        listaNombres = estado.getStringArrayList("nombres");
        listaApellidos = estado.getStringArrayList("apellidos");
        imagenPorDefecto = estado.getIntArray("imagenDefecto");
        imagenPorDefectoCopiados = estado.getIntArray("imagenDefectoCopiado");
        listaFotos = estado.getStringArrayList("fotos");
        nombresCopiados = estado.getStringArrayList("nombresCopiados");
        apellidosCopiados = estado.getStringArrayList("apellidosCopiados");
        fotosCopiados = estado.getStringArrayList("fotosCopiadas");
        seleccionGuardada = estado.getBooleanArray("check");
        // Rebuilds the checkbox list with the saved size and order, one entry per restored
        // student.
        seleccionCheckBox =new ArrayList<Boolean>(seleccionGuardada.length);
        for(i=0; i < seleccionGuardada.length; i++)
        {
            seleccionCheckBox.add(seleccionGuardada[i]);
        }

        mAdapter = new AdapterCrearGrupos(this, nombresCopiados, apellidosCopiados,
                fotosCopiados, identificadorAsignatura, imagenPorDefectoCopiados, seleccionCheckBox, contexto);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The flag is reset, and the event is still passed on so back keeps its normal behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            //Se actualiza para indicar que ya no es el primer lanzamiento
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstLaunchGroup",false);
            editor.commit();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                //Se actualiza para indicar que ya no es el primer lanzamiento
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstLaunchGroup", false);
                editor.commit();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
