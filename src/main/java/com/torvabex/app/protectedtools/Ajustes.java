package com.torvabex.app.protectedtools;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.torvabex.app.protectedtools.Clases.PageAdapterBackground;

/**
 * Ajustes de la app: las preferencias de res/xml/preferencias.xml (las claves que el resto del
 * código lee de las SharedPreferences por defecto), con el paginador de cabecera
 * PageAdapterBackground encima.
 */
public class Ajustes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajustes);

        ViewPager vpAjustes = findViewById(R.id.vpAjustes);
        vpAjustes.setAdapter(new PageAdapterBackground(this));

        // Only on a fresh start. After a recreation the fragment manager restores the preferences
        // fragment itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contenedorAjustes, new FragmentoPreferencias())
                    .commit();
        }
    }

    /**
     * Public and static so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class FragmentoPreferencias extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loads the preference screen from res/xml/preferencias, starting at rootKey when one
            // is given.
            setPreferencesFromResource(R.xml.preferencias, rootKey);
        }
    }
}
