package es.ixdevan.tel.gco;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Ajustes de la aplicación (res/xml/preferencias.xml): pref_crear_grupos, pref_mail,
 * pref_encoding y apellidosNombres, guardados en las preferencias por defecto que lee el resto del
 * código.
 */
@SuppressWarnings("deprecation")
public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }
}
