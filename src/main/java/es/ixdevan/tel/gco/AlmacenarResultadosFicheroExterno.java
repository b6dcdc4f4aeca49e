package es.ixdevan.tel.gco;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Writes the app's CSV files under Evalcoa on external storage: comments, per-subject action logs
 * and score tables. Every public method first checks that external storage is mounted, and only
 * shows a toast when it is not. The fields keep the state of the last generarPuntuaciones run.
 */
public class AlmacenarResultadosFicheroExterno {
    Cursor cursor;
    DbEvalcoa db;
    private Context context;
    int identificadorAsignatura;
    public ArrayList<String> listaApellidos;
    public ArrayList<String> nombresCopiados;
    public ArrayList<String> listaNombres;
    int[] identificadorAlumno;
    int[] contador;
    int[] negativos;
    int[] positivos;
    int[] negativosCopiados;
    int[] positivosCopiados;
    int[] indices;
    String caracter;
    int i;

    public AlmacenarResultadosFicheroExterno(Context context) {
        // The context is used for string resources, shared preferences, toasts and opening
        // DbEvalcoa.
        this.context = context;
    }

    /**
     *
     * El método guardarComentario tiene como objetivo 'exportar' en formato csv
     * comentarios añadidos por parte del profesor en la aplicación
     * @param nombre : incluimos el nombre del alumno al que se incluyen los comentarios
     * @param apellidos : incluimos los apellidos del alumno al que se incluyen los comentarios
     * @param fecha : incluimos la fecha y hora del sistema para almacenar el comentario
     * @param comentario : incluimos el comentario introducido por el profesor
     * @param asignatura : incluimos el nombre de la asignatura a la que pertenece el alumno
     */

    public void guardarComentario(String nombre, String apellidos, String fecha, String comentario, String asignatura){

        FileOutputStream file;
        // fecha must hold the day and the hour separated by a tab. With no tab the split gives one
        // element, and reading the hour throws ArrayIndexOutOfBoundsException outside the try
        // block.
        String fecha_del_sistema[];

        //Guarda en la variable estado si existe o no la memoria externa
        String estado = Environment.getExternalStorageState();

        //Guarda en la variable el mensaje cuando hay problemas con la memoria
        String memoria = context.getResources().getString(R.string.avisoMemoria);

        // Comprueba y escribe en fichero
        if (!estado.equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(context, memoria, Toast.LENGTH_LONG).show();
        } else {

            //Separamos fecha y hora
            fecha_del_sistema = fecha.split("\t");

            //El dia
            String día_introducido = fecha_del_sistema[0];

            //La hora
            String hora_introducida = fecha_del_sistema[1];

            // Any exception in this block is caught and logged under the tag Evalcoa.
            try {

                File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
                ficheros.mkdirs();
                // Append mode keeps earlier comments. Each subject name has its own file, and each
                // call adds one row: day;hour;surnames;name;comment.
                file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/" + asignatura + "-comentarios.csv", true);

                //Acumula en las variables el dia, la hora, los apellidos, el nombre y el comentario que se desea introducir
                String texto = día_introducido + ";" + hora_introducida + ";" + apellidos + ";" + nombre + ";" + comentario + "\n";

                //En cada uno de los grupos se le pasa al metodo getBytes el código de caracteres requerido.
                SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
                // The encoding name comes from the pref_encoding preference, UTF-8 when unset. An
                // unsupported name makes getBytes throw before anything is written.
                caracter = preferencias.getString("pref_encoding", "UTF-8");
                file.write(texto.getBytes(caracter));

                // Cerramos el fichero
                file.close();

            } catch (Exception e) {
                Log.e("Evalcoa", e.getMessage(), e);
            }
        }
    }

    /**
     * El método generarPuntuaciones permite 'exportar' en formato csv las puntuaciones positivas,
     * negativas y totales conseguidas a través de la participación del alumnado
     * @param asignatura : incluimos el nombre de la asignatura
     */


    public void generarPuntuaciones(String asignatura) {

        //Guarda en la variable estado si existe o no la memoria externa
        String estado = Environment.getExternalStorageState();

        //Guarda en las variables los mensajes o recursos cuando hay problemas con la memoria
        String memoria = context.getResources().getString(R.string.avisoMemoria);
        String apellidos = context.getResources().getString(R.string.apellidos);
        String nombre = context.getResources().getString(R.string.nombre);
        String positivosTxt = context.getResources().getString(R.string.positivos);
        String negativosTxt = context.getResources().getString(R.string.negativos);
        String puntuacionTotal = context.getResources().getString(R.string.puntuacionTotal);

        //Ventana que muestra el mensaje de los problemas con la memoria externa
        if (!estado.equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(context, memoria, Toast.LENGTH_LONG).show();

        } else {
            // Crea una instancia a la base de datos que se consultará y modificará
            DbEvalcoa db = new DbEvalcoa(context);

            // Consultamos el identificador de la asignatura
            cursor = db.consultarIdSubject(asignatura);

            // If several rows come back, the last id is kept. If none come back,
            // identificadorAsignatura keeps the value from an earlier call, or 0 on a new
            // instance.
            if (cursor.moveToFirst()) {

                do {
                    identificadorAsignatura = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Inicializamos el array de apellidos
            listaApellidos = new ArrayList<>();

            // Inicializamos el array de nombres
            listaNombres = new ArrayList<>();

            //Consultamos los alumnos inscritos en la asignatura
            cursor = db.consultarStudentsSubject(identificadorAsignatura);

            // Column 1 is the first name and column 2 the surnames. Both lists grow together, so
            // index i is the same student in each.
            if (cursor.moveToFirst()) {

                do {
                    listaApellidos.add(cursor.getString(2)); // Añadimos al arraylist los apellidos
                    listaNombres.add(cursor.getString(1)); // Añadimos al arraylist los nombres
                } while (cursor.moveToNext());
            }
            cursor.close();

            //Inicializamos el array que almacena los identificadores
            identificadorAlumno = new int[listaApellidos.size()];
            i = 0;

            // The same query runs again to get the ids. The array was sized from the first result,
            // so both runs must return the same rows in the same order for identificadorAlumno[i]
            // to match listaApellidos[i].
            cursor = db.consultarStudentsSubject(identificadorAsignatura);

            if (cursor.moveToFirst()) {

                do {
                    identificadorAlumno[i] = cursor.getInt(0);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();

            //Inicializamos el array que almacena las puntuaciones positivas
            positivos = new int[listaApellidos.size()];
            //Inicializamos el array que almacena las puntuaciones negativas
            negativos = new int[listaApellidos.size()];
            //Inicializamos un array contador
            contador = new int[listaApellidos.size()];

            /*
             * Consultamos las puntuaciones obtenidas por cada uno de los alumnos
             */
            i = 0;
            // One query per student. If it returns several rows the last one wins; with no row the
            // student keeps 0 positives and 0 negatives.
            while (i < identificadorAlumno.length) {
                cursor = db.consultarPosNegStudentInscrito(identificadorAsignatura, identificadorAlumno[i]);

                if (cursor.moveToFirst()) {

                    do {
                        positivos[i] = cursor.getInt(0);
                        negativos[i] = cursor.getInt(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                i++;
            }
            db.close();

            // Posiciones originales de los apellidos una vez ordenados
            indices = ordenarIndices(listaApellidos);

            //Copiamos los nombres del alumnado
            nombresCopiados = new ArrayList<>();

            //Copiamos las puntuaciones positivas dadas por parte del profesor
            positivosCopiados = new int[listaNombres.size()];

            //Copiamos las puntuaciones negativas dadas por parte del profesor
            negativosCopiados = new int[listaNombres.size()];

            // ordenarIndices has already sorted listaApellidos in place. indices[i] is the
            // pre-sort position of the i-th sorted surname, and it is used to carry names and
            // scores along. Example: surnames [Ruiz, Abad] and names [Ana, Luis] give indices [1,
            // 0], so row 0 becomes Abad;Luis and row 1 becomes Ruiz;Ana.
            for (i = 0; i < listaApellidos.size(); i++) {

                nombresCopiados.add(listaNombres.get(indices[i]));
                positivosCopiados[i] = positivos[indices[i]];
                negativosCopiados[i] = negativos[indices[i]];
            }

            //Por cada uno de los apellidos se calcula la puntuación total (positivas menos negativas)
            for (i=0; i < listaApellidos.size(); i++){

                // The total is positives minus negatives and can be negative: 5 and 2 give 3,
                // while 1 and 4 give -3.
                contador[i]=positivosCopiados[i]-negativosCopiados[i];
            }


            // Abre y escribe en el fichero
            try {

                File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
                ficheros.mkdirs();
                // Opened without append, which truncates the file. Every export therefore replaces
                // the whole file with the subject line, the header line, then one row per student.
                FileOutputStream file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/" + asignatura + "-puntuacion.csv");

                // Inicializamos texto a cero caracteres
                String texto = "";

                //Concatena a texto el nombre de la asignatura
                texto += asignatura + "\n";

                //Concatena a texto los recursos con los apellidos, nombres y las puntuaciones obtenidas
                texto += apellidos + ";" + nombre + ";"+positivosTxt+";"+negativosTxt+";"+puntuacionTotal+"\n";

                //Añadimos a texto los apellidos, nombres y las puntuaciones positivas, negativas y totales obtenidas
                for (i = 0; i < listaApellidos.size(); i++) {
                    // Rows follow the sorted surnames: surnames;name;positives;negatives;total.
                    texto += listaApellidos.get(i) + ";" + nombresCopiados.get(i) + ";"+positivosCopiados[i]+";"+negativosCopiados[i]+";"+contador[i]+ "\n";
                }

                //Requerimos la preferencia de la codificación deseada
                SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
                // Same preference as the other writers: pref_encoding, UTF-8 by default. An
                // unsupported name throws and is caught below, after the file has already been
                // truncated.
                caracter = preferencias.getString("pref_encoding", "UTF-8");

                //En cada uno de los grupos se le pasa al metodo getBytes el código de caracteres requerido.
                file.write(texto.getBytes(caracter));

                // Cerramos el fichero
                file.close();

            } catch (Exception e) {
                Log.e("Evalcoa", e.getMessage(), e);
            }
        }
    }

    /**
     * El método generarLogComentario permite visualizar en un fichero de texto (extensión csv) el registro de los comentarios
     * al ser introducidos en la aplicación por parte del profesor
     * @param nombre : incluimos el nombre del alumnado
     * @param fecha : incluimos la fecha y hora del sistema para almacenar el comentario
     * @param asignatura : incluimos el nombre de la asignatura
     * @param apellidos : incluimos los apellidos del alumno
     */

    public void generarLogComentario(String nombre, String fecha, String asignatura, String apellidos){

            //Guarda en la variable estado si existe o no la memoria externa
            String estado = Environment.getExternalStorageState();

            //Guarda en las variables los mensajes o recursos cuando hay problemas con la memoria
            String memoria = context.getResources().getString(R.string.avisoMemoria);
            // This resource text fills the last column, so the shared registros file records which
            // action happened.
            String comentario = context.getResources().getString(R.string.comentarioAñadido);

            //Ventana que muestra el mensaje de los problemas con la memoria externa
            if (!estado.equals(Environment.MEDIA_MOUNTED)) {

                Toast.makeText(context, memoria, Toast.LENGTH_LONG).show();
            } else {

                //Separamos fecha y hora
                String fecha_del_sistema[] = fecha.split("\t");

                //El dia
                String día_introducido = fecha_del_sistema[0];

                //La hora
                String hora_introducida = fecha_del_sistema[1];

                try {

                    File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
                    ficheros.mkdirs();
                    // The three generarLog methods append to the same subject-named registros
                    // file, one row per event: day;hour;surnames;name;action.
                    FileOutputStream file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + asignatura + "-registros.csv", true);

                    //Concatena a la variable texto el dia, la hora, los apellidos y el nombre del alumno correspondiente
                    String texto = día_introducido + ";" + hora_introducida + ";" + apellidos + ";" + nombre + ";" + comentario + "\n";

                    //Requerimos la preferencia de la codificación deseada preferencias y se le pasa al metodo getBytes el código de caracteres requerido.
                    SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
                    caracter = preferencias.getString("pref_encoding", "UTF-8");
                    file.write(texto.getBytes(caracter));

                    // Cerramos el fichero
                    file.close();

                } catch (Exception e) {

                    // As in guardarComentario and generarPuntuaciones, failures are logged under
                    // the tag Evalcoa.
                    Log.e("Evalcoa", e.getMessage(), e);
                }
            }
        }

    /**
     *
     * @param nombre : incluimos el nombre del alumno
     * @param asignatura : incluimos el nombre de la asignatura
     * @param fecha : incluimos la fecha y hora del sistema para almacenar el comentario
     * @param apellidos : incluimos los apellidos del alumno
     */

    public void generarLogPositivo(String nombre, String asignatura, String fecha, String apellidos) {

        //Guarda en la variable estado si existe o no la memoria externa
        String estado = Environment.getExternalStorageState();

        //Guarda en las variables los mensajes o recursos cuando hay problemas con la memoria
        String memoria = context.getResources().getString(R.string.avisoMemoria);
        // Marker text for the action column of the registros file, telling a positive apart from
        // comments and negatives.
        String positivo = context.getResources().getString(R.string.positivoAñadido);

        //Ventana que muestra el mensaje de los problemas con la memoria externa
        if (!estado.equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(context, memoria, Toast.LENGTH_LONG).show();

        } else {

            //Separamos fecha y hora
            String fecha_del_sistema[] = fecha.split("\t");

            //El dia
            String día_introducido = fecha_del_sistema[0];

            //La hora
            String hora_introducida = fecha_del_sistema[1];

            try {

                File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
                ficheros.mkdirs();
                FileOutputStream file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + asignatura + "-registros.csv", true);

                //Concatena a la variable texto el dia, la hora, los apellidos y el nombre del alumno correspondiente
                String texto = día_introducido + ";" + hora_introducida + ";" + apellidos + ";" + nombre + ";" + positivo + "\n";

                //Requerimos la preferencia de la codificación deseada preferencias y se le pasa al metodo getBytes el código de caracteres requerido.
                SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
                caracter = preferencias.getString("pref_encoding", "UTF-8");
                file.write(texto.getBytes(caracter));

                // Cerramos el fichero
                file.close();

            } catch (Exception e) {

                Log.e("Evalcoa", e.getMessage(), e);
            }
        }
    }

    /**
     * El método generarLogNegativo permite observar, desde el cuaderno de profesorado, el proceso de dar comentarios negativos
     * sobre el alumnado
     * @param nombre: incluimos el nombre del alumno
     * @param asignatura : incluimos el nombre de la asignatura
     * @param fecha : incluimos la fecha y hora del sistema para almacenar el comentario
     * @param apellidos : incluimos los apellidos del alumno
     */

    public void generarLogNegativo(String nombre, String asignatura, String fecha, String apellidos) {

        //Guarda en la variable estado si existe o no la memoria externa
        String estado = Environment.getExternalStorageState();

        //Guarda en las variables los mensajes o recursos cuando hay problemas con la memoria
        String memoria = context.getResources().getString(R.string.avisoMemoria);
        // Marker text for the action column, telling a negative apart from comments and positives
        // in the shared registros file.
        String negativo = context.getResources().getString(R.string.negativoAñadido);

        //Ventana que muestra el mensaje de los problemas con la memoria externa
        if (!estado.equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(context, memoria, Toast.LENGTH_LONG).show();
        } else {

            //Separamos fecha y hora
            String fecha_del_sistema[] = fecha.split("\t");

            //El dia
            String día_introducido = fecha_del_sistema[0];

            //La hora
            String hora_introducida = fecha_del_sistema[1];

            try {

                File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
                ficheros.mkdirs();
                FileOutputStream file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + asignatura + "-registros.csv", true);

                //Concatena a la variable texto el dia, la hora, los apellidos y el nombre del alumno correspondiente
                String texto = día_introducido + ";" + hora_introducida + ";" + apellidos + ";" + nombre + ";" + negativo + "\n";

                //Requerimos la preferencia de la codificación deseada preferencias y se le pasa al metodo getBytes el código de caracteres requerido.
                SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
                caracter = preferencias.getString("pref_encoding", "UTF-8");
                file.write(texto.getBytes(caracter));

                // Cerramos el fichero
                file.close();

            } catch (Exception e) {

                Log.e("Evalcoa", e.getMessage(), e);
            }
        }
    }

    /**
     *
     * @param listaApellidos: lista de apellidos que se ordena
     * @return array con la posición original de cada apellido una vez ordenados
     */

    public int[] ordenarIndices(ArrayList<String> listaApellidos) {

        //Primero copiamos los apellidos
        ArrayList<String> copiado = new ArrayList<>(listaApellidos);
        //Después los ordenamos
        Collections.sort(listaApellidos);

        //Inicializamos un array
        int[] resultado = new int[listaApellidos.size()];

        // The argument itself is sorted in place, so the caller sees it sorted after return.
        // copiado keeps the original order for the lookup.
        for (int i = 0; i < listaApellidos.size(); ++i){
            // indexOf finds the first original position still holding this surname, and setting it
            // to null makes repeated surnames map to different positions. Example: [Ruiz, Abad,
            // Ruiz] sorts to [Abad, Ruiz, Ruiz] and gives [1, 0, 2].
            resultado[i]=copiado.indexOf(listaApellidos.get(i));
            //Marcamos la posición usada para que los apellidos repetidos obtengan posiciones distintas
            copiado.set(resultado[i], null);
        }
        //Devolvemos el array de posiciones
        return resultado;
    }
}
