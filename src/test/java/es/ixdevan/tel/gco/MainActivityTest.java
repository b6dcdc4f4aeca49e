/*
 * Tests for MainActivity and the settings screen. They check that the subject list rebuilds on
 * every resume, that the menu opens AnadirAsignatura and Preferencias, and that
 * AdapterMostrarAsignaturas in mode 1 opens the given subject's students only once. They also
 * check that the settings screen shows the preference keys the code reads and stores their values
 * in the default shared preferences.
 */
package es.ixdevan.tel.gco;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Prueba {

    /**
     * Builds every row with getView and collects the button texts. Building rows is not
     * side-effect free in mode 1 of the adapter, as the first test shows.
     */
    static List<String> botones(ListView lista) {
        List<String> textos = new ArrayList<>();
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Button boton = (Button) adapter.getView(i, null, lista).findViewById(R.id.botonMostrarAsignatura);
            textos.add(boton.getText().toString());
        }
        return textos;
    }

    @Test
    public void muestraCadaAsignaturaCadaVezQueSeVe() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lista = (ListView) controlador.get().findViewById(R.id.listaAsignaturas);
        assertEquals(List.of("Historia del arte (demo)"), botones(lista));

        // The subject is inserted straight into the database. Only the pause and resume that
        // follow make it appear, which shows the list is reloaded in onResume.
        db.createSubject(new Subject("Redes", "RED", ""));
        controlador.pause().resume();
        assertEquals(List.of("Historia del arte (demo)", "Redes"), botones(lista));

        // El menú lleva a añadir asignatura y a los ajustes
        controlador.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuAnadirAsignatura));
        assertEquals(AnadirAsignatura.class.getName(), shadowOf(controlador.get()).getNextStartedActivity().getComponent().getClassName());
        controlador.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuAjustes));
        assertEquals(Preferencias.class.getName(), shadowOf(controlador.get()).getNextStartedActivity().getComponent().getClassName());

        // Con el parámetro 1 los alumnos de la asignatura dada se abren una sola vez
        lista.setAdapter(new AdapterMostrarAsignaturas(controlador.get(), db.consultarAllSubjects(), controlador.get(), 1, "Redes"));
        // The rows are built twice on purpose. The first getNextStartedActivity returns the single
        // start, and the null after it proves the second pass started nothing.
        botones(lista);
        botones(lista);
        assertEquals("Redes", shadowOf(controlador.get()).getNextStartedActivity().getStringExtra("asignatura"));
        assertNull(shadowOf(controlador.get()).getNextStartedActivity());
    }

    @Test
    public void losAjustesGuardanLoQueLeeElCodigo() {
        Preferencias ajustes = Robolectric.buildActivity(Preferencias.class).setup().get();
        ListView lista = ajustes.getListView();
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);
        // The group-creation setting defaults to false before anything is saved.
        assertFalse(preferencias.getBoolean("pref_crear_grupos", false));

        // Las claves que lee el código, en este orden en la pantalla
        List<String> claves = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            claves.add(((Preference) lista.getAdapter().getItem(i)).getKey());
        }
        assertEquals(List.of("pref_crear_grupos", "pref_mail", "pref_encoding", "apellidosNombres"), claves);

        // Clicking position 0, the pref_crear_grupos checkbox, toggles it and stores true.
        lista.performItemClick(null, 0, 0);
        assertTrue(preferencias.getBoolean("pref_crear_grupos", false));
    }
}
