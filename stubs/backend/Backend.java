/*
 * Stand-in for the maker's server (the app's backend), for runs and tests on this machine.
 *
 * The real server is out of reach, so this small JDK-only HTTP server answers the same calls the
 * app makes, on 127.0.0.1 only:
 *   POST /app/<Name>.php  form fields (application/x-www-form-urlencoded), answer in the body as
 *                         the app's code reads it: JSON, a '|'-separated line, or a plain word
 *                         ("true", "false", "Eliminado"); the text "null" stands for an absent value.
 *   GET  /<path>          the bytes of files/<path> beside the data file (photos, logos,
 *                         documents); 404 when there is no such file.
 * Its data lives in memory, loaded at start from a plain text file (datos.txt beside this file):
 * one record a line, "kind|Field=value|Field=value...", '#' starts a comment line. Changes made
 * through the calls (alerts, profiles, passwords, messages...) last until the server stops.
 *
 * Point the app at it with the system properties backend.url = http://127.0.0.1:PORT/app/ and
 * backend.fotos = http://127.0.0.1:PORT/ .
 * Start: java stubs/backend/Backend.java [port (8080)] [data file (stubs/backend/datos.txt)]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** One server call: the form fields in, the body text out. */
    private interface Endpoint {
        String answer(Map<String, String> f);
    }

    private static final String NULL = "null";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path filesDir;
    /** Records by kind ("cliente", "tag", "mensaje"...), each a map of field to value. */
    private final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    private Backend(int port, Path dataFile) throws IOException {
        load(dataFile);
        Path dir = dataFile.toAbsolutePath().getParent();
        filesDir = (dir == null ? Paths.get("files") : dir.resolve("files")).normalize();
        registerEndpoints();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static Backend start(int port, Path dataFile) throws IOException {
        return new Backend(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backend/datos.txt");
        Backend b = start(port, file);
        System.out.println("Backend at http://127.0.0.1:" + b.port() + "/app/ (photos at http://127.0.0.1:" + b.port() + "/)");
    }

    // ------------------------------------------------------------------ data file

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            rows(parts[0].trim()).add(row);
        }
    }

    private List<Map<String, String>> rows(String kind) {
        List<Map<String, String>> l = data.get(kind);
        if (l == null) {
            l = new ArrayList<Map<String, String>>();
            data.put(kind, l);
        }
        return l;
    }

    /** A field's value, or "null" when the record or the field is absent or empty. */
    private static String v(Map<String, String> row, String field) {
        String s = row == null ? null : row.get(field);
        return s == null || s.isEmpty() ? NULL : s;
    }

    /** A free-text field's value, or "" when absent. */
    private static String text(Map<String, String> row, String field) {
        String s = row == null ? null : row.get(field);
        return s == null ? "" : s;
    }

    private Map<String, String> find(String kind, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> r : rows(kind)) {
            if (value.equalsIgnoreCase(r.get(field))) return r;
        }
        return null;
    }

    private List<Map<String, String>> findAll(String kind, String field, String value) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows(kind)) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(r.get(field))) out.add(r);
        }
        return out;
    }

    private Map<String, String> add(String kind, String... fieldsAndValues) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("ID", nextId(kind));
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) r.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        rows(kind).add(r);
        return r;
    }

    private String nextId(String kind) {
        long max = 0;
        for (Map<String, String> r : rows(kind)) {
            try {
                max = Math.max(max, Long.parseLong(r.get("ID")));
            } catch (NumberFormatException ignored) {
                // records without a numeric ID do not count
            }
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String fullName(Map<String, String> person) {
        if (person == null) return NULL;
        String ap = person.get("Apellidos");
        return person.get("Nombre") + (ap == null || ap.isEmpty() ? "" : " " + ap);
    }

    /** The app computes MD5 with BigInteger.toString(16), which drops leading zeros. */
    private static boolean sameMd5(String a, String b) {
        if (a == null || b == null) return false;
        return a.toLowerCase().replaceFirst("^0+", "").equals(b.toLowerCase().replaceFirst("^0+", ""));
    }

    private Map<String, String> openAlert(String tagId) {
        for (Map<String, String> a : rows("alerta")) {
            if (tagId.equalsIgnoreCase(a.get("Tag"))) return a;
        }
        return null;
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> l, final String dateField) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>(l);
        Collections.reverse(out); // equal dates: the later record first
        Collections.sort(out, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return v(b, dateField).compareTo(v(a, dateField)); // "yyyy-MM-dd HH:mm:ss" sorts as text
            }
        });
        return out;
    }

    // ------------------------------------------------------------------ endpoints

    private void registerEndpoints() {
        endpoints.put("Login", new Endpoint() {
            public String answer(Map<String, String> f) {
                String user = f.get("NombreUsuario");
                String[][] kinds = {{"cliente", "cliente"}, {"distribuidor", "distribuidor"}};
                for (String[] k : kinds) {
                    for (Map<String, String> r : rows(k[0])) {
                        boolean named = user != null && (user.equals(r.get("Usuario"))
                                || (k[0].equals("cliente") && user.equalsIgnoreCase(r.get("DNI"))));
                        if (named && sameMd5(f.get("Password"), r.get("Password"))) {
                            r.put("UltimoAcceso", now());
                            return json(obj("ID", r.get("ID"), "Tipo", k[1], "Nombre", v(r, "Nombre"), "Apellidos", v(r, "Apellidos")));
                        }
                    }
                }
                return "false";
            }
        });
        endpoints.put("Perfil_Cliente", new Endpoint() {
            public String answer(Map<String, String> f) {
                return profileLine(find("cliente", "ID", f.get("id")));
            }
        });
        endpoints.put("Perfil_Distribuidor", new Endpoint() {
            public String answer(Map<String, String> f) {
                return profileLine(find("distribuidor", "ID", f.get("id")));
            }
        });
        endpoints.put("Actualizar_Perfil_Cliente", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> c = find("cliente", "ID", f.get("ID"));
                if (c == null) return "false";
                Map<String, String> other = find("cliente", "DNI", f.get("DNI"));
                if (other != null && other != c) return "false";
                for (String k : new String[]{"Nombre", "Apellidos", "DNI", "Direccion", "Localidad", "Provincia", "CP", "Telefono", "Correo"}) {
                    if (f.containsKey(k)) c.put(k, f.get(k));
                }
                return "true";
            }
        });
        endpoints.put("Comprobador_Nombre_Usuario", new Endpoint() {
            public String answer(Map<String, String> f) {
                String name = f.get("NombreUsuario");
                if (name == null) return "false";
                boolean taken = find("cliente", "Usuario", name) != null || find("distribuidor", "Usuario", name) != null
                        || find("cliente", "DNI", name) != null;
                return taken ? "true" : "false";
            }
        });
        endpoints.put("Cambiar_Password_Cliente", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> c = find("cliente", "ID", f.get("ID"));
                String pass = f.get("NuevaPass");
                if (c == null || pass == null || pass.isEmpty()) return "false";
                c.put("Password", pass.toLowerCase());
                return "true";
            }
        });
        endpoints.put("Tags_Cliente", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> t : findAll("tag", "Cliente", f.get("ID"))) out.add(tagCliente(t));
                return json(out);
            }
        });
        endpoints.put("Tags_Distribuidor", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> t : findAll("tag", "Distribuidor", f.get("ID"))) out.add(tagDistribuidor(t, "ID"));
                return json(out);
            }
        });
        endpoints.put("Tags_Distribuidor_Disponibles", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> t : findAll("tag", "Distribuidor", f.get("ID"))) {
                    if (NULL.equals(v(t, "Cliente"))) out.add(tagDistribuidor(t, "ID_Del_Tag"));
                }
                return json(out);
            }
        });
        endpoints.put("Get_Clientes_Del_Distribuidor", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> s : findAll("sirve", "Distribuidor", f.get("ID"))) {
                    Map<String, String> c = find("cliente", "ID", s.get("Cliente"));
                    if (c == null) continue;
                    out.add(obj("ID", c.get("ID"), "Nombre", v(c, "Nombre"), "Apellidos", v(c, "Apellidos"), "NIF", v(c, "DNI"),
                            "CreadoPor_Nombre", fullName(find("distribuidor", "ID", c.get("CreadoPor"))),
                            "FechaRegistro", v(c, "FechaAlta"), "UltimoAcceso", v(c, "UltimoAcceso")));
                }
                return json(out);
            }
        });
        endpoints.put("Get_Distribuidores_Del_Cliente", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> s : findAll("sirve", "Cliente", f.get("ID"))) {
                    Map<String, String> d = find("distribuidor", "ID", s.get("Distribuidor"));
                    if (d != null) out.add(obj("ID", d.get("ID"), "Nombre", fullName(d), "Logo", v(d, "Logo")));
                }
                return json(out);
            }
        });
        endpoints.put("Crear_Alerta_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> t = find("tag", "ID", f.get("ID_Encontrado_Tag"));
                if (t == null) return "false";
                if (openAlert(t.get("ID")) != null) return "true"; // already lost: nothing more to open
                String desc = f.get("Descripcion") == null ? "" : f.get("Descripcion");
                String fecha = now();
                add("alerta", "Tag", t.get("ID"), "Creador", v(f, "Usuario"), "CreadorID", v(f, "ID_Creador_Alarma"),
                        "Descripcion", desc, "Fecha", fecha, "Llamada", "0");
                history(t.get("ID"), fecha, f.get("Usuario"), f.get("ID_Creador_Alarma"), "Creacion", desc);
                return "true";
            }
        });
        endpoints.put("Eliminar_Alerta_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> t = find("tag", "ID", f.get("ID_Encontrado_Tag"));
                if (t == null) return "false";
                Map<String, String> a = openAlert(t.get("ID"));
                if (a == null) return "true"; // already found
                rows("alerta").remove(a);
                history(t.get("ID"), now(), f.get("Usuario"), f.get("ID_Creador_Alarma"), "Eliminacion", "Alerta desactivada");
                return "true";
            }
        });
        endpoints.put("Actualizar_Llamada_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> a = openAlert(String.valueOf(f.get("ID_Encontrado_Tag")));
                if (a == null) return "false";
                a.put("Llamada", "1");
                history(a.get("Tag"), now(), a.get("Creador"), a.get("CreadorID"), "Actualizacion/Validacion", "Solicita ser atendido por su distribuidor");
                return "true";
            }
        });
        endpoints.put("Actualizar_Descripcion_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> t = find("tag", "ID", f.get("ID_Tag_Para_PHP"));
                if (t == null || f.get("Descripcion") == null) return "false";
                t.put("Descripcion", f.get("Descripcion"));
                return "true";
            }
        });
        endpoints.put("AsignarTag_BLE", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> c = find("cliente", "ID", f.get("ID_Cliente"));
                String id = f.get("ID_Tag");
                if (c == null || id == null || id.isEmpty()) return "false";
                Map<String, String> t = find("tag", "ID", id);
                if (t == null || (!NULL.equals(v(t, "Cliente")) && !t.get("Cliente").equals(c.get("ID")))) {
                    return "false"; // not in any distributor's stock, or another client's tag
                }
                t.put("Cliente", c.get("ID"));
                t.put("MAC", v(f, "MAC_Tag"));
                t.put("Beacon", v(f, "Nombre"));
                t.put("FechaAsignacion", now());
                return "true";
            }
        });
        endpoints.put("Get_Historial_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                List<Map<String, String>> historial = newestFirst(findAll("historial", "Tag", f.get("ID")), "Fecha");
                Collections.reverse(historial); // oldest first: the screens scroll to the newest, at the end
                for (Map<String, String> h : historial) {
                    out.add(obj("Fecha", v(h, "Fecha"), "CreadoPor_Tipo", v(h, "CreadoPor_Tipo"), "CreadoPor_Nombre", v(h, "CreadoPor_Nombre"),
                            "CreadoPor_ID", v(h, "CreadoPor_ID"), "Accion", v(h, "Accion"), "Descripcion", v(h, "Descripcion")));
                }
                return json(out);
            }
        });
        endpoints.put("UltimaLocalizacion", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> l : newestFirst(findAll("localizacion", "Tag", f.get("ID_Tag")), "Fecha")) {
                    out.add(obj("Fecha", v(l, "Fecha"), "Latitud", v(l, "Latitud"), "Longitud", v(l, "Longitud")));
                }
                return json(out);
            }
        });
        endpoints.put("Actualizar_Localizacion_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                Map<String, String> t = find("tag", "ID", f.get("ID_Tag"));
                try {
                    Double.parseDouble(f.get("Latitud"));
                    Double.parseDouble(f.get("Longitud"));
                } catch (RuntimeException e) {
                    return "false";
                }
                if (t == null) return "false";
                add("localizacion", "Tag", t.get("ID"), "Fecha", now(), "Latitud", f.get("Latitud"), "Longitud", f.get("Longitud"));
                return "true";
            }
        });
        endpoints.put("ActualizarListasServicioBeacon", new Endpoint() {
            public String answer(Map<String, String> f) {
                // Every open alert, not only the client's own: a phone that sees anyone's lost
                // tag notifies and reports where it saw it.
                List<Object> alerts = new ArrayList<Object>();
                for (Map<String, String> a : rows("alerta")) alerts.add(obj("ID", a.get("Tag")));
                List<Object> mine = new ArrayList<Object>();
                for (Map<String, String> t : findAll("tag", "Cliente", f.get("IDCliente"))) {
                    mine.add(obj("ID", t.get("ID"), "modelo_beacon", v(t, "modelo_beacon")));
                }
                List<Object> out = new ArrayList<Object>();
                out.add(alerts);
                out.add(mine);
                return json(out);
            }
        });
        endpoints.put("Imagenes_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                return rutas("imagen", f.get("ID"));
            }
        });
        endpoints.put("Documentos_Tag", new Endpoint() {
            public String answer(Map<String, String> f) {
                return rutas("documento", f.get("ID"));
            }
        });
        endpoints.put("CargarChatsActivos", new Endpoint() {
            public String answer(Map<String, String> f) {
                String myTp = f.get("DSTTP"), myId = f.get("DSTID");
                Map<String, Map<String, String>> parties = new LinkedHashMap<String, Map<String, String>>();
                List<Map<String, String>> msgs = newestFirst(rows("mensaje"), "Fecha"); // latest conversation first
                for (Map<String, String> m : msgs) {
                    String tp, id;
                    boolean toMe = is(m, "Destinatario", myTp, myId);
                    if (is(m, "Sender", myTp, myId)) {
                        tp = m.get("Destinatario_Tipo");
                        id = m.get("Destinatario_ID");
                    } else if (toMe) {
                        tp = m.get("Sender_Tipo");
                        id = m.get("Sender_ID");
                    } else {
                        continue;
                    }
                    Map<String, String> p = parties.get(tp + "/" + id);
                    if (p == null) {
                        p = obj("Tipo", tp, "ID", id, "Nombre", partyName(tp, id), "Logo", partyLogo(tp, id), "Pendientes", "0");
                        parties.put(tp + "/" + id, p);
                    }
                    if (toMe && "0".equals(m.get("Leido"))) {
                        p.put("Pendientes", String.valueOf(Integer.parseInt(p.get("Pendientes")) + 1));
                    }
                }
                return json(new ArrayList<Object>(parties.values()));
            }
        });
        endpoints.put("CargarConversacion", new Endpoint() {
            public String answer(Map<String, String> f) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, String> m : rows("mensaje")) {
                    boolean received = is(m, "Sender", f.get("DestinatarioTipo"), f.get("DestinatarioID")) && is(m, "Destinatario", f.get("MyTP"), f.get("MyID"));
                    boolean sent = is(m, "Sender", f.get("MyTP"), f.get("MyID")) && is(m, "Destinatario", f.get("DestinatarioTipo"), f.get("DestinatarioID"));
                    if (!received && !sent) continue;
                    if (received) m.put("Leido", "1");
                    out.add(obj("ID_Mensaje", m.get("ID"), "Sender_Tipo", v(m, "Sender_Tipo"), "Destinatario_Tipo", v(m, "Destinatario_Tipo"),
                            "Destinatario_ID", v(m, "Destinatario_ID"), "Sender_ID", v(m, "Sender_ID"), "Mensaje", v(m, "Mensaje"),
                            "Fecha", v(m, "Fecha"), "Leido", v(m, "Leido")));
                }
                return json(out);
            }
        });
        endpoints.put("EnviarMensaje", new Endpoint() {
            public String answer(Map<String, String> f) {
                String text = f.get("Mensaje");
                if (text == null || text.trim().isEmpty() || f.get("MyTP") == null || f.get("DestinatarioTipo") == null) return "false";
                add("mensaje", "Sender_Tipo", f.get("MyTP"), "Sender_ID", v(f, "MyID"), "Destinatario_Tipo", f.get("DestinatarioTipo"),
                        "Destinatario_ID", v(f, "DestinatarioID"), "Mensaje", text, "Fecha", now(), "Leido", "0");
                return "true";
            }
        });
        endpoints.put("EliminarChat", new Endpoint() {
            public String answer(Map<String, String> f) {
                for (Iterator<Map<String, String>> it = rows("mensaje").iterator(); it.hasNext(); ) {
                    Map<String, String> m = it.next();
                    if ((is(m, "Sender", f.get("MyTP"), f.get("MyID")) && is(m, "Destinatario", f.get("DestinatarioTipo"), f.get("DestinatarioID")))
                            || (is(m, "Sender", f.get("DestinatarioTipo"), f.get("DestinatarioID")) && is(m, "Destinatario", f.get("MyTP"), f.get("MyID")))) {
                        it.remove();
                    }
                }
                return "Eliminado";
            }
        });
        endpoints.put("Actualizar_Estado_Usuario", new Endpoint() {
            public String answer(Map<String, String> f) {
                String tipo = f.get("tipo_usuario"), estado = f.get("tipo_estado");
                Map<String, String> u = "cliente".equals(tipo) || "distribuidor".equals(tipo) ? find(tipo, "ID", f.get("id_usuario")) : null;
                if (u == null || estado == null || estado.isEmpty()) return "false";
                u.put("Estado", estado);
                return "true";
            }
        });
    }

    private static String profileLine(Map<String, String> p) {
        if (p == null) return "false";
        StringBuilder sb = new StringBuilder(v(p, "ID"));
        for (String k : new String[]{"Nombre", "Apellidos", "DNI", "Direccion", "Localidad", "Provincia", "CP", "Telefono", "Correo", "FechaAlta"}) {
            sb.append('|').append(v(p, k));
        }
        return sb.toString();
    }

    /** Adds a history line; "Tipo: Name" in the user text gives its type and name. */
    private void history(String tagId, String fecha, String usuario, String creatorId, String accion, String desc) {
        String tipo, nombre;
        Map<String, String> c = find("cliente", "ID", creatorId), d = find("distribuidor", "ID", creatorId);
        if (usuario != null && usuario.contains(": ")) {
            tipo = usuario.substring(0, usuario.indexOf(": "));
            nombre = usuario.substring(usuario.indexOf(": ") + 2);
        } else if (c != null) {
            tipo = "Cliente";
            nombre = fullName(c);
        } else if (d != null) {
            tipo = "Distribuidor";
            nombre = fullName(d);
        } else {
            tipo = "Usuario";
            nombre = usuario == null ? NULL : usuario;
        }
        Map<String, String> h = new LinkedHashMap<String, String>();
        h.put("Tag", tagId);
        h.put("Fecha", fecha);
        h.put("CreadoPor_Tipo", tipo);
        h.put("CreadoPor_Nombre", nombre);
        h.put("CreadoPor_ID", creatorId == null ? NULL : creatorId);
        h.put("Accion", accion);
        h.put("Descripcion", desc == null ? "" : desc);
        rows("historial").add(h);
    }

    private Map<String, String> tagCliente(Map<String, String> t) {
        Map<String, String> a = openAlert(t.get("ID"));
        String id = t.get("ID");
        Map<String, String> o = obj("ID", id, "Logo", v(t, "Logo"));
        for (String k : new String[]{"Categoria", "Categoria_en", "Categoria_fr", "MaquinaNombre", "MaquinaNombre_en", "MaquinaNombre_fr",
                "Marca", "Modelo", "NumSerie"}) {
            o.put(k, v(t, k));
        }
        o.put("Descripcion", text(t, "Descripcion")); // shown and edited as is: empty, not "null"
        // The app reads "null" as "no alert" / "no beacon"; any other value means there is one
        // (for an alert, the tag's ID, as the app itself stores it after opening one).
        o.put("Alerta", a == null ? NULL : id);
        o.put("FechaAlerta", v(a, "Fecha"));
        o.put("DescripcionAlerta", a == null ? NULL : text(a, "Descripcion"));
        o.put("Beacon", v(t, "Beacon"));
        o.put("ModeloBeacon", v(t, "ModeloBeacon"));
        o.put("MAC", v(t, "MAC"));
        o.put("FechaAsignacion", v(t, "FechaAsignacion"));
        return o;
    }

    private Map<String, String> tagDistribuidor(Map<String, String> t, String idKey) {
        Map<String, String> c = find("cliente", "ID", t.get("Cliente"));
        Map<String, String> a = openAlert(t.get("ID"));
        Map<String, String> o = obj(idKey, t.get("ID"), "IDCliente", v(t, "Cliente"), "Nombre", v(c, "Nombre"), "Apellidos", v(c, "Apellidos"),
                "NIF", v(c, "DNI"), "Tipo_Maquina", v(t, "Tipo_Maquina"), "Logo", v(t, "Logo"), "Lote", v(t, "Lote"),
                "NombreDistribuidor", fullName(find("distribuidor", "ID", t.get("Distribuidor"))), "categoria", v(t, "Categoria"));
        for (String k : new String[]{"MaquinaNombre", "Marca", "Modelo", "NumSerie", "FechaAsignacion"}) o.put(k, v(t, k));
        o.put("Alerta", a == null ? NULL : t.get("ID"));
        o.put("FechaAlerta", v(a, "Fecha"));
        o.put("DescripcionAlerta", a == null ? NULL : text(a, "Descripcion"));
        o.put("Descripcion", text(t, "Descripcion"));
        return o;
    }

    private String rutas(String kind, String tagId) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> r : findAll(kind, "Tag", tagId)) out.add(obj("Ruta", v(r, "Ruta")));
        return json(out);
    }

    private static boolean is(Map<String, String> m, String who, String tipo, String id) {
        return tipo != null && id != null && tipo.equals(m.get(who + "_Tipo")) && id.equals(m.get(who + "_ID"));
    }

    private String partyName(String tipo, String id) {
        if ("ADM".equals(tipo)) return "ProtectedTools";
        return fullName(find("CLI".equals(tipo) ? "cliente" : "distribuidor", "ID", id));
    }

    private String partyLogo(String tipo, String id) {
        return "DST".equals(tipo) ? v(find("distribuidor", "ID", id), "Logo") : NULL;
    }

    // ------------------------------------------------------------------ JSON

    private static Map<String, String> obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? NULL : kv[i + 1]);
        return m;
    }

    /** Maps become objects, lists arrays, anything else a string. */
    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        json(o, sb);
        return sb.toString();
    }

    private static void json(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                json(e, sb);
            }
            sb.append(']');
        } else {
            String s = String.valueOf(o);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                }
            }
            sb.append('"');
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/app/") && path.endsWith(".php")) {
                Endpoint e = endpoints.get(path.substring(5, path.length() - 4));
                if (e == null) {
                    reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else if (!"POST".equals(method)) {
                    reply(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                } else {
                    Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                    String answer;
                    synchronized (this) {
                        answer = e.answer(form);
                    }
                    reply(ex, 200, "text/html; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else if ("GET".equals(method)) {
                Path file = filesDir.resolve(path.replaceFirst("^/+", "")).normalize();
                if (file.startsWith(filesDir) && Files.isRegularFile(file)) {
                    String type = Files.probeContentType(file);
                    reply(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                } else {
                    reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
