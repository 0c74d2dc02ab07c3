package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.BottomSheetDialog;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsClienteBuscador;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;

import java.util.ArrayList;

/**
 * The client's tags with their details and actions; a tap opens the tag's menu (BottomSheetDialog).
 * The Bluetooth service refreshes the list through updateListViewTagsBuscados.
 */
public class ClientePantallaTags extends AppCompatActivity {
    // The live screen, so the static refresh can reach it; null while no such screen is alive.
    private static ClientePantallaTags instancia;

    private ListView listviewTagsBuscados;
    /**
     * Null until the server answer arrives; the static refresh checks for this.
     */
    private CustomAdapterTagsClienteBuscador cus_tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_tags);
        // Set before the query, so a refresh from the service finds this screen at once. Until
        // cus_tags exists, that refresh does nothing.
        instancia = this;

        listviewTagsBuscados = findViewById(R.id.listviewTagsBuscados);

        new AsyncConsulta(this, "Tags_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                ArrayList<TAG_Cliente> tags = ClienteMenuPrincipal.leerTagsCliente(ClientePantallaTags.this, result);
                cus_tags = new CustomAdapterTagsClienteBuscador(ClientePantallaTags.this, tags);
                listviewTagsBuscados.setAdapter(cus_tags);

                //Al pulsar un TAG se guarda como pulsado y se abre su menú
                listviewTagsBuscados.setOnItemClickListener((parent, view, position, id) -> {
                    // The pressed tag is stored before the dialog opens. The dialog also receives
                    // the whole tag in its arguments.
                    Singleton.getInstance().setID_Tag_Pulsado(tags.get(position).getID());
                    Bundle bundle = new Bundle();
                    // putSerializable only accepts a Serializable, so TAG_Cliente must stay
                    // Serializable for this to compile.
                    bundle.putSerializable("bundle_data", tags.get(position));
                    BottomSheetDialog bottomSheet = new BottomSheetDialog();
                    bottomSheet.setArguments(bundle);
                    bottomSheet.show(getSupportFragmentManager(), "BottomSheetDialog");
                });
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    protected void onDestroy() {
        // A newer screen may be created before this one is destroyed. Clearing only our own
        // reference keeps the newer screen reachable by the refresh.
        if (instancia == this) {
            instancia = null;
        }
        super.onDestroy();
    }

    /**
     * Redraws the list with the last scan (in-range border). Does nothing when the screen is not
     * alive or its tags have not arrived yet.
     */
    public static void updateListViewTagsBuscados() {
        if (instancia != null && instancia.cus_tags != null) {
            // Only the rows are redrawn. The tag list from the server is not fetched again.
            instancia.cus_tags.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Home is started anew because these screens finish themselves instead of stacking.
        Intent intent = new Intent(this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
