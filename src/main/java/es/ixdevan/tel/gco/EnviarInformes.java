/*
 * Builds and launches e-mail intents that attach a subject's CSV reports from fixed folders under
 * Evalcoa on external storage. The constructor receives the context, the activity that starts the
 * intent, and the texts for subjects, bodies and the storage warning. Every send method first
 * checks that storage is mounted, read-write or read-only, and otherwise shows the warning as a
 * Toast. It then lists the Puntuaciones, Comentarios or Registros folder and keeps only files
 * whose full path equals the expected name for the given subjects. Their file URIs go into an
 * ACTION_SEND_MULTIPLE intent, together with the subject, the body and the address stored under
 * pref_mail.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance can serve any number of calls to its eight send methods, in any order. Each call
 * rebuilds its intent and rereads the preference, and the multi-subject calls overwrite
 * asuntoCorreo, mensaje and the counters i and j.
 */
public class EnviarInformes {

    /**
     * Used to read the default shared preferences and to show the Toast. The warning text for that
     * Toast is the aviso field stored beside it.
     */
    private Context context;
    /**
     * Only used to call startActivity with the finished mail intent.
     */
    Activity activity;
    // Atributos
    String aviso;
    String comentarios;
    String puntuaciones;
    String logs;
    String todo;
    /**
     * The Txt variants open the mail body. A space and the subject name or names follow them.
     */
    String comentariosTxt;
    String puntuacionesTxt;
    String logsTxt;
    String todoTxt;
    DbEvalcoa db;

    /**
     * Reassigned from the default shared preferences in every method before pref_mail is read, so
     * its initial null is never read.
     */
    SharedPreferences preferences = null;
    /**
     * Counter shared by the multi-subject methods for their subject and body loops. The file loops
     * declare their own local i, which hides this field, while their inner subject loops use the
     * field j.
     */
    int i;
    int j;
    /**
     * asuntoCorreo and mensaje are rebuilt from scratch by each multi-subject call and keep the
     * last call's text afterwards. The single-subject methods build their subject and body inline
     * instead.
     */
    String asuntoCorreo;
    String mensaje;

    /**
     * Only stores its arguments; nothing is checked or read until a send method runs.
     */
    public EnviarInformes(Context context, Activity activity, String aviso, String comentarios, String puntuaciones,
                          String logs, String todo, String comentariosTxt, String puntuacionesTxt, String logsTxt, String todoTxt) {
        this.context = context;
        this.activity = activity;
        this.aviso = aviso;
        this.comentarios = comentarios;
        this.puntuaciones = puntuaciones;
        this.logs = logs;
        this.todo = todo;
        this.comentariosTxt = comentariosTxt;
        this.puntuacionesTxt = puntuacionesTxt;
        this.logsTxt = logsTxt;
        this.todoTxt = todoTxt;
    }

    // Enviar todos los registros de una asignatura
    public void enviarLogsAsignatura(String asignatura, String acronimo) {
        // Mounted and mounted read-only both pass, because the methods only list and attach files.
        // Any other storage state leads to the Toast instead of a mail.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // File drops the trailing slash, so each listed child reads
            // root/Evalcoa/Registros/name, which is exactly the form the match below builds.
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
            // The folder listing drives the loop below, and a missing folder counts as empty. Only
            // a file whose full path equals <root>/Evalcoa/Registros/<asignatura>-registros.csv is
            // attached. If none matches, the mail opens with no attachment.
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            // ACTION_SEND_MULTIPLE takes a list of streams, so the same intent works for zero, one
            // or several attachments.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            // Example: acronimo MAT, asignatura Algebra and a logs label Registros give the
            // subject [EVALCOA] MAT_Algebra: Registros.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[EVALCOA] " + acronimo + "_" + asignatura + ": " + logs);
            // The body is logsTxt, a space, the subject name and a full stop.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, logsTxt + " " + asignatura + ".");
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An unset preference yields the empty string, so the recipient array still has one
            // element, an empty address.
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            // listFiles returns null when the folder is missing. numeroFicheros is then zero, so
            // the loop never indexes this array.
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                // The comparison is exact and case-sensitive string equality. For Algebra only
                // Algebra-registros.csv is attached, not algebra-registros.csv, and files inside
                // subfolders are never listed.
                if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + asignatura + "-registros.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                }
            }
            // The list is attached even when it is empty.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Started directly rather than wrapped in a chooser intent, so the system resolves an
            // app that handles ACTION_SEND_MULTIPLE for text/plain.
            activity.startActivity(emailIntent);
        } else {
            // Shown with the aviso text in place of any mail when storage is neither mounted nor
            // mounted read-only.
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }

    // Enviar todas las puntuaciones de una asignatura
    public void enviarPuntuacionesAsignatura(String asignatura, String acronimo) {
        // Same flow as the logs method, but it reads the Puntuaciones folder and its subject and
        // body use the puntuaciones texts.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
            // A missing Puntuaciones folder again counts as zero, which keeps the null listing
            // below from being indexed.
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            // Example: MAT and Algebra with a label Puntuaciones give [EVALCOA] MAT_Algebra:
            // Puntuaciones.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[EVALCOA] " + acronimo + "_" + asignatura + ": " + puntuaciones);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, puntuacionesTxt + " " + asignatura + ".");
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                // The expected name ends in -puntuacion.csv, singular. A file ending in
                // -puntuaciones.csv would not be attached.
                if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/" + asignatura + "-puntuacion.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }

    // Enviar todos los comentarios de una asignatura
    public void enviarComentariosAsignatura(String asignatura, String acronimo) {
        // Same flow for the Comentarios folder. The body is comentariosTxt, a space, the subject
        // and a full stop.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
            // Counts zero when Comentarios does not exist, so the mail then opens with no
            // attachment.
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[EVALCOA] " + acronimo + "_" + asignatura + ": " + comentarios);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, comentariosTxt + " " + asignatura + ".");
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                // Only <asignatura>-comentarios.csv qualifies, so comment files of other subjects
                // in the same folder are skipped.
                if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/" + asignatura + "-comentarios.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }

    // Enviar todos los ficheros de una asignatura
    public void enviarTodoAsignatura(String asignatura, String acronimo) {
        // Collects the three report kinds of one subject into a single mail. The attachment list
        // is filled before the intent is built.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // Ficheros con las puntuaciones
            File ficherosPuntuaciones = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
            // Each folder is counted separately, so a missing folder only drops its own file and
            // the other two are still attached.
            int numeroFicherosPuntuaciones = ficherosPuntuaciones.isDirectory() ? ficherosPuntuaciones.listFiles().length : 0;
            File[] vectorFicherosPuntuaciones = ficherosPuntuaciones.listFiles();
            String[] rutaFicherosPuntuaciones = new String[numeroFicherosPuntuaciones];
            // One list shared by the three scans. Attachments end up grouped by folder: scores
            // first, then comments, then logs.
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicherosPuntuaciones; i++) {
                rutaFicherosPuntuaciones[i] = vectorFicherosPuntuaciones[i].toString();
                if (rutaFicherosPuntuaciones[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/" + asignatura + "-puntuacion.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicherosPuntuaciones[i])));
                }
            }
            // Ficheros con los comentarios
            File ficherosComentarios = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
            int numeroFicherosComentarios = ficherosComentarios.isDirectory() ? ficherosComentarios.listFiles().length : 0;
            File[] vectorFicherosComentarios = ficherosComentarios.listFiles();
            String[] rutaFicherosComentarios = new String[numeroFicherosComentarios];
            for ( int i = 0; i<numeroFicherosComentarios; i++) {
                rutaFicherosComentarios[i] = vectorFicherosComentarios[i].toString();
                // The comment file must match the same asignatura as the score file; there is no
                // way to mix subjects here.
                if (rutaFicherosComentarios[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/" + asignatura + "-comentarios.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicherosComentarios[i])));
                }
            }
            // Ficheros con los registros
            File ficherosLogs = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
            int numeroFicherosLogs = ficherosLogs.isDirectory() ? ficherosLogs.listFiles().length : 0;
            File[] vectorFicherosLogs = ficherosLogs.listFiles();
            String[] rutaFicherosLogs = new String[numeroFicherosLogs];
            for ( int i = 0; i<numeroFicherosLogs; i++) {
                rutaFicherosLogs[i] = vectorFicherosLogs[i].toString();
                if (rutaFicherosLogs[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + asignatura + "-registros.csv")) {
                    uris.add(Uri.fromFile(new File(rutaFicherosLogs[i])));
                }
            }
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[EVALCOA] " + acronimo + "_" + asignatura + ": " + todo);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, todoTxt + " " + asignatura + ".");
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }

    // Enviar todas las puntuaciones de varias asignaturas
    public void enviarPuntuacionesDiferentesAsignaturas(ArrayList<String> listaAsignaturas, ArrayList<String> listaAcronimos) {
        // Takes parallel lists: position k of listaAcronimos pairs with position k of
        // listaAsignaturas. listaAsignaturas needs at least one entry and at least as many entries
        // as listaAcronimos, because both subject and body index it by acronym position.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            String asignatura = "";
            // Asignaturas del asunto
            for (i = 0; i < listaAsignaturas.size(); i++) {
                if (i < listaAsignaturas.size() -1) {
                    asignatura = asignatura + listaAsignaturas.get(i) + ", ";
                } else {
                    asignatura = asignatura + listaAsignaturas.get(i) + ".";
                }
            }
            // Generamos el correo
            asuntoCorreo = "[EVALCOA] ";
            // Example: acronyms MAT and FIS with subjects Algebra and Optica give [EVALCOA]
            // MAT_Algebra/ FIS_Optica followed by a space. Every pair but the last is followed by
            // a slash and a space.
            for (i = 0; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + " ";
                } else {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + "/ ";
                }
            }
            // The colon follows that trailing space directly, so the subject reads ...FIS_Optica :
            // and then the puntuaciones label, with no space after the colon.
            asuntoCorreo = asuntoCorreo + ":" + puntuaciones;
            // The first subject is written unconditionally, so an empty listaAsignaturas makes
            // get(0) throw IndexOutOfBoundsException before any mail is built.
            mensaje = puntuacionesTxt + " " + listaAsignaturas.get(0);
            // Middle subjects are joined by a bare comma and the last by y and a full stop.
            // Algebra, Optica and Calculo give Algebra,Optica y Calculo. With a single acronym the
            // loop does not run and no full stop is added.
            for (i = 1; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    mensaje = mensaje + " y " + listaAsignaturas.get(i) + ".";
                } else {
                    mensaje = mensaje + "," + listaAsignaturas.get(i);
                }
            }
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
            // The folder is listed only after subject and body are built, using the same
            // zero-count guard as the single-subject methods.
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asuntoCorreo);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                // Each listed file is compared with the expected name of every subject. A name
                // repeated in listaAsignaturas matches the same file once per repeat and attaches
                // it that many times.
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/" + listaAsignaturas.get(j) + "-puntuacion.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                    }
                }
            }
            // Attachments follow the folder listing order, not the order of listaAsignaturas.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }
    // Enviar todos los registros de varias asignaturas
    public void enviarLogsDiferentesAsignaturas(ArrayList<String> listaAsignaturas, ArrayList<String> listaAcronimos) {
        // Same construction as the multi-subject scores method, with the logs label, the logsTxt
        // body and the Registros folder. The same list-length rules apply.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            String asignatura = "";
            // Asignaturas del asunto
            for (i = 0; i < listaAsignaturas.size(); i++) {
                if (i < listaAsignaturas.size() -1) {
                    asignatura = asignatura + listaAsignaturas.get(i) + ", ";
                } else {
                    asignatura = asignatura + listaAsignaturas.get(i) + ".";
                }
            }
            // Generamos el correo
            asuntoCorreo = "[EVALCOA] ";
            for (i = 0; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + " ";
                } else {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + "/ ";
                }
            }
            // As there, the colon sits right after the trailing space of the last acronym and
            // subject pair.
            asuntoCorreo = asuntoCorreo + ":" + logs;
            mensaje = logsTxt + " " + listaAsignaturas.get(0);
            for (i = 1; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    mensaje = mensaje + " y " + listaAsignaturas.get(i) + ".";
                } else {
                    mensaje = mensaje + "," + listaAsignaturas.get(i);
                }
            }
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asuntoCorreo);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                // The expected name per subject is <name>-registros.csv. listaAcronimos plays no
                // part in choosing files.
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + listaAsignaturas.get(j) + "-registros.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                    }
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }
    // Enviar todos los comentarios de varias asignaturas
    public void enviarComentariosDiferentesAsignaturas(ArrayList<String> listaAsignaturas, ArrayList<String> listaAcronimos) {
        // Same construction for comments: the subject ends with the comentarios label, the body
        // starts with comentariosTxt, and files come from Comentarios.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            String asignatura = " ";
            // Asignaturas del asunto
            for (i = 0; i < listaAsignaturas.size(); i++) {
                if (i < listaAsignaturas.size() -1) {
                    asignatura = asignatura + listaAsignaturas.get(i) + ", ";
                } else {
                    asignatura = asignatura + listaAsignaturas.get(i) + ".";
                }
            }
            // Generamos el correo
            asuntoCorreo = "[EVALCOA] ";
            for (i = 0; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + " ";
                } else {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + "/ ";
                }
            }
            asuntoCorreo = asuntoCorreo + ":" + comentarios;
            // Throws on an empty listaAsignaturas for the same reason as in the scores method.
            mensaje = comentariosTxt + " " + listaAsignaturas.get(0);
            for (i = 1; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    mensaje = mensaje + " y " + listaAsignaturas.get(i) + ".";
                } else {
                    mensaje = mensaje + "," + listaAsignaturas.get(i);
                }
            }
            File ficheros = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
            int numeroFicheros = ficheros.isDirectory() ? ficheros.listFiles().length : 0;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asuntoCorreo);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            File[] vectorFicheros = ficheros.listFiles();
            String[] rutaFicheros = new String[numeroFicheros];
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicheros; i++) {
                rutaFicheros[i] = vectorFicheros[i].toString();
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    // Only names ending in -comentarios.csv for a listed subject qualify; other
                    // files in the folder are ignored.
                    if (rutaFicheros[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/" + listaAsignaturas.get(j) + "-comentarios.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicheros[i])));
                    }
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }
    // Enviar todos los ficheros de varias asignaturas
    public void enviarTodoDiferentesAsignatura(ArrayList<String> listaAsignaturas, ArrayList<String> listaAcronimos) {
        // Combines the three multi-subject scans into one mail for every listed subject, with the
        // same parallel-list rules.
        String stadoSD = Environment.getExternalStorageState();
        if (stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            String asignatura = "";
            // Asignaturas del asunto
            for (i = 0; i < listaAsignaturas.size(); i++) {
                if (i < listaAsignaturas.size() -1) {
                    asignatura = asignatura + listaAsignaturas.get(i) + ", ";
                } else {
                    asignatura = asignatura + listaAsignaturas.get(i) + ".";
                }
            }
            // Generamos el correo
            asuntoCorreo = "[EVALCOA] ";
            for (i = 0; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + " ";
                } else {
                    asuntoCorreo = asuntoCorreo + listaAcronimos.get(i) + "_" + listaAsignaturas.get(i) + "/ ";
                }
            }
            asuntoCorreo = asuntoCorreo + ":" + todo;
            mensaje = todoTxt + " " + listaAsignaturas.get(0);
            for (i = 1; i < listaAcronimos.size(); i++) {
                if (i == listaAcronimos.size() - 1) {
                    mensaje = mensaje + " y " + listaAsignaturas.get(i) + ".";
                } else {
                    mensaje = mensaje + "," + listaAsignaturas.get(i) + "";
                }
            }
            // Here the intent gets subject, body and recipient before any folder is listed. The
            // attachments are added only after all three scans.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asuntoCorreo);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mail = preferences.getString("pref_mail", "");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            // Ficheros con las puntuaciones
            File ficherosPuntuaciones = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/");
            // Each of the three folders is counted on its own, so a missing folder contributes
            // nothing while the others still attach.
            int numeroFicherosPuntuaciones = ficherosPuntuaciones.isDirectory() ? ficherosPuntuaciones.listFiles().length : 0;
            File[] vectorFicherosPuntuaciones = ficherosPuntuaciones.listFiles();
            String[] rutaFicherosPuntuaciones = new String[numeroFicherosPuntuaciones];
            // One list for all three scans, with files grouped scores, then logs, then comments.
            // This differs from the single-subject version, which puts comments before logs.
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for ( int i = 0; i<numeroFicherosPuntuaciones; i++) {
                rutaFicherosPuntuaciones[i] = vectorFicherosPuntuaciones[i].toString();
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    if (rutaFicherosPuntuaciones[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Puntuaciones/" + listaAsignaturas.get(j) + "-puntuacion.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicherosPuntuaciones[i])));
                    }
                }
            }
            // Ficheros con los registros
            File ficherosLogs = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/");
            int numeroFicherosLogs = ficherosLogs.isDirectory() ? ficherosLogs.listFiles().length : 0;
            File[] vectorFicherosLogs = ficherosLogs.listFiles();
            String[] rutaFicherosLogs = new String[numeroFicherosLogs];
            for ( int i = 0; i<numeroFicherosLogs; i++) {
                rutaFicherosLogs[i] = vectorFicherosLogs[i].toString();
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    if (rutaFicherosLogs[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Registros/" + listaAsignaturas.get(j) + "-registros.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicherosLogs[i])));
                    }
                }
            }
            // Ficheros con los comentarios
            File ficherosComentarios = new File(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/");
            int numeroFicherosComentarios = ficherosComentarios.isDirectory() ? ficherosComentarios.listFiles().length : 0;
            File[] vectorFicherosComentarios = ficherosComentarios.listFiles();
            String[] rutaFicherosComentarios = new String[numeroFicherosComentarios];
            for ( int i = 0; i<numeroFicherosComentarios; i++) {
                rutaFicherosComentarios[i] = vectorFicherosComentarios[i].toString();
                for (j = 0; j < listaAsignaturas.size(); j++) {
                    if (rutaFicherosComentarios[i].equals(Environment.getExternalStorageDirectory() + "/Evalcoa/Comentarios/" + listaAsignaturas.get(j) + "-comentarios.csv")) {
                        uris.add(Uri.fromFile(new File(rutaFicherosComentarios[i])));
                    }
                }
            }
            // For n distinct subjects with every file present, 3n attachments are added. A missing
            // file lowers that count and a repeated name raises it.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(context, aviso, Toast.LENGTH_LONG).show();
        }
    }

}
