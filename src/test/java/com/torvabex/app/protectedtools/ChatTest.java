/*
 * Exercises the chat flow through Robolectric activities backed by BackendDePrueba, which is
 * started once for the class. Each test sets the signed-in user in Singleton with como, builds a
 * list screen and finds a row with fila or conversacion. It opens Chat through abrirChat, which
 * taps the row, takes the recorded intent and builds the Chat activity from it. Results are
 * checked on the views and by posting directly to the backend, as with CargarConversacion and
 * CargarChatsActivos. Work done off the main thread is awaited with BackendDePrueba.esperar rather
 * than assumed finished.
 */
package com.torvabex.app.protectedtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvabex.app.protectedtools.Clases.Clientes;
import com.torvabex.app.protectedtools.Clases.Distribuidores;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.UsuariosChatExistente;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Chat between clients and distributors, against the stand-in. Each test uses its own pair of
 * users, so the order the tests run in does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        // Started once for the whole class; every test posts to it or loads screens from it.
        BackendDePrueba.arrancar();
    }

    /**
     * Only type and id are set; a test that needs a display name sets it itself.
     */
    private static void como(String tipo, int id) {
        Singleton.getInstance().setTipo_Usuario(tipo);
        Singleton.getInstance().setID_Usuario(id);
    }

    /** Waits for the list to load, then returns the position of the row the condition picks. */
    static int fila(ListView lista, java.util.function.Predicate<Object> cual) throws Exception {
        // The adapter is only set once the list has loaded, so a null adapter means the data is
        // still loading.
        BackendDePrueba.esperar(() -> lista.getAdapter() != null);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (cual.test(lista.getAdapter().getItem(i))) return i;
        }
        // A miss yields -1, which callers hand straight to the row click.
        return -1;
    }

    private static int conversacion(ListView lista, String tipo, String id) throws Exception {
        // Matches on the partner's type code, such as "CLI", "DST" or "ADM", and on its id. Both
        // are compared as strings, so the id must be passed as "21", not 21.
        return fila(lista, o -> ((UsuariosChatExistente) o).getTipo_Usuario().equals(tipo) && ((UsuariosChatExistente) o).getID_Usuario().equals(id));
    }

    /** Taps the row as the user would; the screens read the partner from the row's views. */
    private static Chat abrirChat(Activity pantalla, ListView lista, int pos) throws Exception {
        // getView builds a fresh row, so the click listener can read the partner from its views as
        // on a real tap. Position and id are both pos.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Chat.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives Chat the same extras the list screen sent.
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        RecyclerView mensajes = chat.findViewById(R.id.recyclerviewConversacion);
        // Messages load off the main thread; the adapter appears once they arrive.
        BackendDePrueba.esperar(() -> mensajes.getAdapter() != null);
        return chat;
    }

    @Test
    public void clienteEscribeADistribuidor() throws Exception {
        como("cliente", 2);
        ClientePantallaListadoUsuarios pantalla = Robolectric.buildActivity(ClientePantallaListadoUsuarios.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.listviewDistribuidores);
        Chat chat = abrirChat(pantalla, lista, fila(lista, o -> ((Distribuidores) o).getID().equals("21")));

        EditText texto = chat.findViewById(R.id.etMensaje);
        texto.setText("¿Tenéis baterías de repuesto?");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        // The test takes the emptied input box as the sign that sending has finished.
        BackendDePrueba.esperar(() -> texto.getText().length() == 0);

        // Reads the conversation from distributor 21's side with client 2 as recipient. This shows
        // the message was stored on the server, not just shown locally.
        assertTrue(BackendDePrueba.post("CargarConversacion", "MyTP", "DST", "MyID", "21", "DestinatarioTipo", "CLI", "DestinatarioID", "2")
                .contains("¿Tenéis baterías de repuesto?"));
    }

    @Test
    public void distribuidorEligeUnClienteYAbreSuChat() throws Exception {
        como("distribuidor", 21);
        Singleton.getInstance().setNombre("Suministros Levante");
        DistribuidorPantallaListadoUsuarios pantalla = Robolectric.buildActivity(DistribuidorPantallaListadoUsuarios.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.listviewClientes);
        BackendDePrueba.esperar(() -> lista.getAdapter() != null);
        // The full count is kept so that clearing the filter can be checked against it.
        int todos = lista.getAdapter().getCount();
        // A search narrows the list; clearing it (a null filter) brings every client back.
        pantalla.onQueryTextChange("luc");
        // "luc" must match exactly one client. Android filters run on a worker thread, hence the
        // wait.
        BackendDePrueba.esperar(() -> lista.getAdapter().getCount() == 1);
        ((Filterable) lista.getAdapter()).getFilter().filter(null);
        BackendDePrueba.esperar(() -> lista.getAdapter().getCount() == todos);
        abrirChat(pantalla, lista, fila(lista, o -> ((Clientes) o).getID_Cliente().equals("1")));

        // Opening the chat must leave the chosen partner in Singleton as type "CLI" and id "1".
        assertEquals("CLI", Singleton.getInstance().getTipo_Usuario_Para_Chat());
        assertEquals("1", Singleton.getInstance().getID_Usuario_Para_Chat());
    }

    @Test
    public void bandejaDelDistribuidorMuestraUnPendiente() throws Exception {
        como("distribuidor", 22);
        MensajesPantalla bandeja = Robolectric.buildActivity(MensajesPantalla.class).setup().get();
        ListView lista = bandeja.findViewById(R.id.listviewConversaciones);
        // Distributor 22's inbox must list a conversation with client 2.
        int pos = conversacion(lista, "CLI", "2");

        View fila = lista.getAdapter().getView(pos, null, lista);
        assertEquals("Javier Ortega Sanz", ((TextView) fila.findViewById(R.id.tvNombreUsuarioConversacion)).getText().toString());
        TextView pendientes = fila.findViewById(R.id.tvNotificaciones);
        // The unread badge for this conversation must be visible and read 1.
        assertEquals(View.VISIBLE, pendientes.getVisibility());
        assertEquals("1", pendientes.getText().toString());
    }

    @Test
    public void abrirConversacionMuestraElMensajeRecibido() throws Exception {
        como("cliente", 1);
        MensajesPantalla bandeja = Robolectric.buildActivity(MensajesPantalla.class).setup().get();
        ListView lista = bandeja.findViewById(R.id.listviewConversaciones);
        Chat chat = abrirChat(bandeja, lista, conversacion(lista, "DST", "21"));

        RecyclerView mensajes = chat.findViewById(R.id.recyclerviewConversacion);
        RecyclerView.Adapter adapter = mensajes.getAdapter();
        int recibido = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder of view type 0. The bound row's
            // rlMensajeRecibido visibility tells received messages from sent ones.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(mensajes, 0);
            adapter.bindViewHolder(holder, i);
            if (holder.itemView.findViewById(R.id.rlMensajeRecibido).getVisibility() == View.VISIBLE) {
                assertEquals("Claro, Lucía. El aviso ya está activo para toda la comunidad.",
                        ((TextView) holder.itemView.findViewById(R.id.text_message_body)).getText().toString());
                recibido = i;
            }
        }
        // recibido keeps the last received position. Expecting 1 means the received message is the
        // second row and no later row is received.
        assertEquals(1, recibido);
    }

    @Test
    public void eliminarConversacionLaQuita() throws Exception {
        como("distribuidor", 21);
        MensajesPantalla bandeja = Robolectric.buildActivity(MensajesPantalla.class).setup().get();
        ListView lista = bandeja.findViewById(R.id.listviewConversaciones);
        // Distributor 21 starts with a conversation of type "ADM" and id "0".
        int pos = conversacion(lista, "ADM", "0");

        // Calls the long-click listener directly, as a long press would, which opens the confirm
        // dialog.
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(pos, null, lista), pos, pos);
        // The positive button is pressed inside conServidorLento, so the click must return before
        // the server's answer arrives.
        BackendDePrueba.conServidorLento(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers the click through the looper
        });

        // Re-reads the adapter on each check, since the screen may replace it, and waits until no
        // ADM row is left.
        BackendDePrueba.esperar(() -> {
            ListAdapter a = lista.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (((UsuariosChatExistente) a.getItem(i)).getTipo_Usuario().equals("ADM")) return false;
            }
            return true;
        });
        // Server-side check: distributor 21's active chats no longer include type ADM.
        assertFalse(BackendDePrueba.post("CargarChatsActivos", "DSTTP", "DST", "DSTID", "21").contains("\"Tipo\":\"ADM\""));
        assertEquals("Conversación eliminada.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laBandejaNoConsultaEnPausaYVuelveAlReanudar() throws Exception {
        como("cliente", 2);
        ActivityController<MensajesPantalla> control = Robolectric.buildActivity(MensajesPantalla.class).setup();
        ListView lista = control.get().findViewById(R.id.listviewConversaciones);
        BackendDePrueba.esperar(() -> lista.getAdapter() != null);

        control.pause();
        // Eleven seconds of main-looper time pass while paused. The spinner staying GONE shows
        // that no refresh started meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, control.get().findViewById(R.id.pbLoading).getVisibility());

        ListAdapter antes = lista.getAdapter();
        control.resume();
        // Resuming must load again; a new adapter instance, compared by reference, is the sign.
        BackendDePrueba.esperar(() -> lista.getAdapter() != antes);
    }
}
