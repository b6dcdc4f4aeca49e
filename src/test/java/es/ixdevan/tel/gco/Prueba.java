/*
 * Base class for Robolectric tests that gives each test a mounted external storage, a fresh
 * application context and a DbEvalcoa built on it. Its static helpers click dialog buttons and
 * list items, read the latest toast's text, and read files under the Evalcoa folder.
 */
package es.ixdevan.tel.gco;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base de las pruebas: memoria externa montada, como en un dispositivo, y ayudas para pulsar los
 * diálogos y leer los avisos y los ficheros de Evalcoa.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

    Context contexto;
    DbEvalcoa db;

    @Before
    public void preparar() {
        // Mounted before the context and database are created, so code checking the storage state
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contexto = RuntimeEnvironment.getApplication();
        db = new DbEvalcoa(contexto);
    }

    static void esperar() {
        // Runs the main looper's pending tasks, so work posted by a click finishes before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialogo() {
        // pulsar and elegir act on this latest dialog, so a dialog must already have been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        esperar();
    }

    static void elegir(int opcion) {
        shadowOf(dialogo()).clickOnItem(opcion);
        esperar();
    }

    static String aviso() {
        // Requires the toast to use a custom view that contains txtMensaje.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMensaje)).getText().toString();
    }

    static File fichero(String ruta) {
        // Paths are relative to the Evalcoa folder, e.g. "a.csv" becomes <storage
        // root>/Evalcoa/a.csv.
        return new File(Environment.getExternalStorageDirectory(), "Evalcoa/" + ruta);
    }

    static List<String> lineas(String ruta) throws Exception {
        return Files.readAllLines(fichero(ruta).toPath(), StandardCharsets.UTF_8);
    }

    static int filas(Cursor cursor) {
        int filas = cursor.getCount();
        // The cursor is closed here, so the caller must not use it afterwards.
        cursor.close();
        return filas;
    }

    String texto(int recurso) {
        return contexto.getString(recurso);
    }
}
