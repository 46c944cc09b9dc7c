// Stand-in for the office server (PHP scripts): a JDK HttpServer on 127.0.0.1:80 that answers the
// app's login, data update (mobile_aktualizacja.php), answer upload, photo upload and container
// (kolportaz.php) scripts from DaneBiura, and records every request it received for tests.
package com.elnotia.serwer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SerwerBiura {

    private static final int PORT = 80;
    private static final DateTimeFormatter DATA_DOPISANIA = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static SerwerBiura instancja;

    private final DaneBiura dane = new DaneBiura();
    private final Map<String, List<Map<String, String>>> odebrane = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pliki = new ConcurrentHashMap<>();
    private volatile String dopisek = "";

    /** Starts the server once per JVM; later calls return the same instance. */
    public static synchronized SerwerBiura uruchom() {
        if (instancja == null) {
            try {
                instancja = new SerwerBiura();
            } catch (IOException e) {
                throw new UncheckedIOException("Nie można uruchomić serwera biura na 127.0.0.1:" + PORT, e);
            }
        }
        return instancja;
    }

    private SerwerBiura() throws IOException {
        HttpServer serwer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        serwer.createContext("/", this::obsluz);
        serwer.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "serwer-biura");
            t.setDaemon(true); // never keeps the JVM alive
            return t;
        }));
        // Started from a daemon thread, so HttpServer's dispatcher thread (which inherits that)
        // is a daemon too and never keeps the JVM alive.
        Thread start = new Thread(serwer::start, "serwer-biura-start");
        start.setDaemon(true);
        start.start();
        try { start.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** What the app's adres_docelowy setting should be. */
    public String adres() {
        return "http://127.0.0.1:" + PORT + "/clients/panel";
    }

    /** Form fields of each request the script `skrypt` (file name, e.g. "kolportaz.php") received, in order. */
    public List<Map<String, String>> odebrane(String skrypt) {
        return new ArrayList<>(odebrane.getOrDefault(skrypt, List.of()));
    }

    /** Uploaded files by name. */
    public Map<String, byte[]> pliki() {
        return new LinkedHashMap<>(pliki);
    }

    /** Forgets received requests and files, and puts the data back to its initial state. */
    public void wyczysc() {
        odebrane.clear();
        pliki.clear();
        dopisek = "";
        dane.resetuj();
        bladSkryptu = null;
    }

    /** The survey is no longer sent by utype=ank nor listed by utype=ank_aktualizacja_user. */
    public void wycofajAnkiete(String id) {
        dane.wycofajAnkiete(id);
    }

    /** Sets data_modyfikacji ("yyyy/MM/dd") of the address base (id 4). */
    public void ustawDateModyfikacjiBazy(String data) {
        dane.ustawDateModyfikacji(data);
    }

    /** The survey's address base becomes idBazy ("5" Police, two pages of streets and points; "6" empty). */
    public void ustawBazeAnkiety(String idAnkiety, String idBazy) {
        dane.ustawBazeAnkiety(idAnkiety, idBazy);
    }

    /** Text mobile_aktualizacja.php prints after its JSON, as stray output of an included file does. */
    public void ustawDopisek(String tekst) {
        dopisek = tekst;
    }

    private void obsluz(HttpExchange ex) throws IOException {
        try {
            String sciezka = ex.getRequestURI().getPath();
            String typ = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] cialo = ex.getRequestBody().readAllBytes();
            Map<String, String> pola = new LinkedHashMap<>();
            Map<String, byte[]> zalaczniki = new LinkedHashMap<>();
            Charset kodowanie = kodowanie(typ);
            formularz(ex.getRequestURI().getRawQuery(), kodowanie, pola);
            if (typ != null && typ.regionMatches(true, 0, "multipart/form-data", 0, 19)) {
                multipart(cialo, parametr(typ, "boundary"), pola, zalaczniki);
            } else {
                formularz(new String(cialo, StandardCharsets.ISO_8859_1), kodowanie, pola);
            }

            String odpowiedz;
            if (bladSkryptu != null && sciezka.endsWith("/" + bladSkryptu)) {
                wyslij(ex, 500, "blad serwera");
                return;
            }
            if (sciezka.endsWith("/templates/mobile_login_kolportaz.php")) {
                String id = dane.idUzytkownika(pola.get("user"), pola.get("haslo"));
                odpowiedz = id != null ? json(Map.of("zalogowany", "razDwaTrzy", "gtd", id)) : json(Map.of("zalogowany", "nie"));
            } else if (sciezka.endsWith("/templates/mobile/mobile_aktualizacja.php")) {
                odpowiedz = json(dane.aktualizacja(pola)) + dopisek;
            } else if (sciezka.endsWith("/templates/mobile/mobile_odpowiedzi_ankieterow.php")) {
                String idPytania = pola.get("id_pytania");
                odpowiedz = idPytania == null || idPytania.isBlank() ? json(Map.of("corr", "false"))
                        : json(Map.of("corr", "true", "data_dopisania", LocalDateTime.now().format(DATA_DOPISANIA)));
            } else if (sciezka.endsWith("/templates/mobile/upload.php")) {
                // The app first posts a plain form (ankiety, city, kat) whose reply it ignores,
                // then the multipart request with the file.
                String nazwa = pola.get("uploadedfile");
                byte[] plik = zalaczniki.get("uploadedfile");
                boolean jestPlik = nazwa != null && !nazwa.isEmpty() && plik != null;
                if (jestPlik) pliki.put(nazwa, plik);
                odpowiedz = jestPlik ? nazwa + ":" + plik.length : "error";
            } else if (sciezka.endsWith("/templates/kolportaz.php")) {
                odpowiedz = json(Map.of("corr", "true"));
            } else {
                wyslij(ex, 404, "Nie znaleziono: " + sciezka);
                return;
            }
            String skrypt = sciezka.substring(sciezka.lastIndexOf('/') + 1);
            odebrane.computeIfAbsent(skrypt, k -> new CopyOnWriteArrayList<>()).add(Collections.unmodifiableMap(pola));
            wyslij(ex, 200, odpowiedz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            wyslij(ex, 500, "blad serwera: " + e);
        } finally {
            ex.close();
        }
    }

    private static void wyslij(HttpExchange ex, int kod, String tekst) throws IOException {
        byte[] b = tekst.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(kod, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- request parsing ----

    /** charset of the Content-Type header; null when absent or unknown. */
    private static Charset kodowanie(String typ) {
        String nazwa = parametr(typ, "charset");
        try {
            return nazwa != null ? Charset.forName(nazwa) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A parameter (e.g. boundary, charset) of a header value, without quotes; null when absent. */
    private static String parametr(String naglowek, String nazwa) {
        if (naglowek == null) return null;
        for (String czesc : naglowek.split(";")) {
            int i = czesc.indexOf('=');
            if (i > 0 && czesc.substring(0, i).trim().equalsIgnoreCase(nazwa)) {
                String v = czesc.substring(i + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /**
     * application/x-www-form-urlencoded in the declared charset, else UTF-8; a name without "="
     * (the client's null value) gets "".
     */
    private static void formularz(String tekst, Charset kodowanie, Map<String, String> pola) {
        if (tekst == null || tekst.isEmpty()) return;
        for (String para : tekst.split("&")) {
            if (para.isEmpty()) continue;
            int i = para.indexOf('=');
            pola.put(dekoduj(i < 0 ? para : para.substring(0, i), kodowanie), dekoduj(i < 0 ? "" : para.substring(i + 1), kodowanie));
        }
    }

    /**
     * Without a declared charset, text that is not valid UTF-8 is read as ISO-8859-1: that is what
     * HttpClient's UrlEncodedFormEntity(list) sends, with no charset in the header.
     */
    private static String dekoduj(String s, Charset kodowanie) {
        if (kodowanie != null) return URLDecoder.decode(s, kodowanie);
        String utf8 = URLDecoder.decode(s, StandardCharsets.UTF_8);
        return utf8.indexOf('\uFFFD') >= 0 && !s.toUpperCase().contains("%EF%BF%BD")
                ? URLDecoder.decode(s, StandardCharsets.ISO_8859_1) : utf8;
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|[;\\s])filename=\"([^\"]*)\"");

    /**
     * multipart/form-data, byte-exact: text parts go to pola; a file part puts its file name
     * (without directories) in pola and its bytes in zalaczniki.
     */
    private static void multipart(byte[] b, String boundary, Map<String, String> pola, Map<String, byte[]> zalaczniki) {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] separator = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] koniecCzesci = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] koniecNaglowkow = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int p = indeks(b, separator, 0);
        while (p >= 0) {
            int start = p + separator.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break; // closing delimiter
            int naglowkiDo = indeks(b, koniecNaglowkow, start);
            if (naglowkiDo < 0) break;
            int trescOd = naglowkiDo + koniecNaglowkow.length;
            int nastepna = indeks(b, koniecCzesci, trescOd);
            if (nastepna < 0) break;
            int naglowkiOd = Math.min(start + 2, naglowkiDo);
            String naglowki = new String(b, naglowkiOd, naglowkiDo - naglowkiOd, StandardCharsets.UTF_8);
            byte[] tresc = Arrays.copyOfRange(b, trescOd, nastepna);
            Matcher name = NAME.matcher(naglowki), filename = FILENAME.matcher(naglowki);
            if (name.find()) {
                if (filename.find()) {
                    String sciezka = filename.group(1);
                    String nazwa = sciezka.substring(Math.max(sciezka.lastIndexOf('/'), sciezka.lastIndexOf('\\')) + 1);
                    pola.put(name.group(1), nazwa);
                    zalaczniki.put(name.group(1), tresc);
                } else {
                    pola.put(name.group(1), new String(tresc, StandardCharsets.UTF_8));
                }
            }
            p = nastepna + 2;
        }
    }

    private static int indeks(byte[] b, byte[] wzor, int od) {
        outer:
        for (int i = Math.max(0, od); i <= b.length - wzor.length; i++) {
            for (int j = 0; j < wzor.length; j++) if (b[i + j] != wzor[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ----

    /** Maps, lists and strings (anything else is written as its string form, quoted). */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        pisz(sb, o);
        return sb.toString();
    }

    private static void pisz(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                tekst(sb, String.valueOf(e.getKey()));
                sb.append(':');
                pisz(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                pisz(sb, e);
            }
            sb.append(']');
        } else {
            tekst(sb, String.valueOf(o));
        }
    }

    private static void tekst(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    private volatile String bladSkryptu;

    /** Until wyczysc(), the script `skrypt` (e.g. "kolportaz.php") answers 500 and records nothing. */
    public void bladSkryptu(String skrypt) {
        bladSkryptu = skrypt;
    }
}
