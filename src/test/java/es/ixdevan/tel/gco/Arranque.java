package es.ixdevan.tel.gco;

import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Arranque de la aplicación bajo Robolectric (mvn -q test -Dtest=Arranque): abre MainActivity,
 * la actividad del lanzador, e imprime lo que muestra la primera pantalla. No es parte de las
 * pruebas de mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        ListView lista = (ListView) activity.findViewById(R.id.listaAsignaturas);
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 1920);
        for (int i = 0; i < lista.getChildCount(); i++) {
            Button boton = (Button) lista.getChildAt(i).findViewById(R.id.botonMostrarAsignatura);
            System.out.println("[ " + boton.getText() + " ]");
        }
        System.out.println("Menú:");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  - " + menu.getItem(i).getTitle());
        }
    }
}
