// Stand-in for the office server (PHP scripts): the data behind it (users, published surveys with
// their questions and answers, address bases with districts, streets and points) and the
// queries that mobile_login_kolportaz.php and mobile_aktualizacja.php answer from it.
package com.elnotia.serwer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

final class DaneBiura {

    static final String BAZA_ID = "4";
    static final String BAZA_DATA_MODYFIKACJI = "2026/01/01";
    static final int PACZKA = 100;

    /** login, haslo, id */
    private static final String[][] UZYTKOWNICY = {
        {"ankieter", "haslo123", "7"},
        {"admin", "admin1", "1"},
    };

    /**
     * Questions of a survey, in order: {typ, tytul, answers...}. An answer ending in "|1" has
     * wartosc_tekstowa "1" (a text line next to it).
     */
    private static final String[][] PYTANIA_MIESZKANCOW = {
        {"4", "Notatka: przedstaw się i powiedz, czemu służy ankieta"},
        {"0", "Rodzaj zabudowy", "Dom jednorodzinny", "Blok", "Kamienica"},
        {"1", "Czy segregujesz odpady?", "Tak|1", "Czasami|1", "Nie"},
        {"2", "Jakie frakcje zbierasz osobno?", "Inne|1", "Papier", "Szkło"},
        {"3", "Uwagi mieszkańca"},
        {"5", "Adres"},
    };
    private static final String[][] PYTANIA_ODPADOW = {
        {"4", "Notatka: zapytaj o pojemniki przy posesji"},
        {"0", "Liczba mieszkańców", "1-2", "3-4", "5 i więcej"},
        {"1", "Czy pojemnik wystarcza?", "Nie, za mały|1", "Tak"},
        {"2", "Które pojemniki stoją przy posesji?", "Inny|1", "Zmieszane", "Bio"},
        {"3", "Jak często przepełniony?"},
        {"5", "Adres posesji"},
    };

    private static final String[][] DZIELNICE = {{"21", "Pogodno"}, {"22", "Niebuszewo"}};
    private static final String[][] ULICE = {{"31", "Wojska Polskiego"}, {"32", "Kopernika"}, {"33", "Bohaterów Warszawy"}};

    private final List<Map<String, String>> ankiety = new ArrayList<>();
    private final List<Map<String, String>> pytania = new ArrayList<>();
    private final List<Map<String, String>> odpowiedzi = new ArrayList<>();
    private final List<Map<String, String>> dzielnice = new ArrayList<>();
    private final List<Map<String, String>> ulice = new ArrayList<>();
    private final List<Map<String, String>> punkty = new ArrayList<>();

    private final Set<String> wycofane = ConcurrentHashMap.newKeySet();
    private volatile String dataModyfikacji = BAZA_DATA_MODYFIKACJI;

    DaneBiura() {
        dodajAnkiete("1", "10", "Ankieta mieszkańców", PYTANIA_MIESZKANCOW);
        dodajAnkiete("2", "11", "Ankieta odpadów", PYTANIA_ODPADOW);
        for (String[] d : DZIELNICE) dzielnice.add(wiersz("id", d[0], "nazwa", d[1], "id_bazy_adresowej", BAZA_ID));
        for (String[] u : ULICE) ulice.add(wiersz("id", u[0], "nazwa", u[1], "id_bazy_adresowej", BAZA_ID));
        // 150 points, 50 per street, nr 1..50: Wojska Polskiego 1-25 on Pogodno and 26-50 on
        // Niebuszewo, Kopernika on Pogodno, Bohaterów Warszawy on Niebuszewo.
        for (int i = 0; i < 150; i++) {
            int ulica = i / 50, nr = i % 50 + 1;
            String dzielnica = ulica == 0 ? (nr <= 25 ? "21" : "22") : (ulica == 1 ? "21" : "22");
            punkty.add(wiersz("id", String.valueOf(5001 + i), "id_bazy_adresowej", BAZA_ID,
                    "ulica_id", ULICE[ulica][0], "nr", String.valueOf(nr), "miasto_id", "1",
                    "dzielnica_id", dzielnica, "kod_pocztowy", "71-001"));
        }
        // Two more bases that no survey uses until ustawBazeAnkiety: Police (5), 120 streets with
        // one point each, so both lists take two pages; Dobra (6), not filled in yet.
        dzielnice.add(wiersz("id", "23", "nazwa", "Police", "id_bazy_adresowej", "5"));
        for (int i = 0; i < 120; i++) {
            String ulica = String.valueOf(1001 + i);
            ulice.add(wiersz("id", ulica, "nazwa", "Ulica " + (i + 1), "id_bazy_adresowej", "5"));
            punkty.add(wiersz("id", String.valueOf(9001 + i), "id_bazy_adresowej", "5", "ulica_id", ulica, "nr", "1",
                    "miasto_id", "2", "dzielnica_id", "23", "kod_pocztowy", "72-010"));
        }
    }

    /** Question ids are survey id * 100 + position; answer ids are question id * 10 + position. */
    private void dodajAnkiete(String id, String idKategorii, String opis, String[][] definicja) {
        ankiety.add(wiersz("id", id, "id_kategorii", idKategorii, "id_bazy_adresowej", BAZA_ID,
                "opis", opis, "opublikowana", "1"));
        for (int q = 0; q < definicja.length; q++) {
            String idPytania = String.valueOf(Integer.parseInt(id) * 100 + q + 1);
            // the app keeps questions under id_ankiety and joins it with the survey's id_kategorii
            pytania.add(wiersz("id", idPytania, "id_ankiety", idKategorii, "tytul", definicja[q][1], "typ", definicja[q][0]));
            for (int a = 2; a < definicja[q].length; a++) {
                String tekst = definicja[q][a];
                boolean zTekstem = tekst.endsWith("|1");
                odpowiedzi.add(wiersz("id", idPytania + String.valueOf(a - 1), "id_pytania", idPytania,
                        "odpowiedz", zTekstem ? tekst.substring(0, tekst.length() - 2) : tekst,
                        "domyslnie_zaznaczona", "0", "wartosc_tekstowa", zTekstem ? "1" : "0"));
            }
        }
    }

    void wycofajAnkiete(String id) { wycofane.add(id); }

    void ustawDateModyfikacji(String data) { dataModyfikacji = data; }

    void ustawBazeAnkiety(String idAnkiety, String idBazy) {
        for (Map<String, String> a : ankiety) if (a.get("id").equals(idAnkiety)) a.put("id_bazy_adresowej", idBazy);
    }

    void resetuj() {
        wycofane.clear();
        for (Map<String, String> a : ankiety) a.put("id_bazy_adresowej", BAZA_ID);
        dataModyfikacji = BAZA_DATA_MODYFIKACJI;
    }

    /** The user's id when login and password match, else null. */
    String idUzytkownika(String login, String haslo) {
        for (String[] u : UZYTKOWNICY) if (u[0].equals(login) && u[1].equals(haslo)) return u[2];
        return null;
    }

    /** Reply of mobile_aktualizacja.php for the request's fields. */
    Map<String, Object> aktualizacja(Map<String, String> p) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("mm", "true");
        Set<String> idBaz = new LinkedHashSet<>();
        for (String s : p.getOrDefault("id_bazy_adresowej", "").split(",")) if (!s.isBlank()) idBaz.add(s.trim());
        String utype = p.getOrDefault("utype", "");
        switch (utype) {
            case "ank": {
                List<Map<String, String>> a = aktualneAnkiety();
                if (a.isEmpty()) { // nothing to send: "mm" is not "true" and no arrays follow
                    o.put("mm", "false");
                    break;
                }
                Set<String> kategorie = a.stream().map(r -> r.get("id_kategorii")).collect(Collectors.toSet());
                List<Map<String, String>> pyt = filtr(pytania, "id_ankiety", kategorie);
                Set<String> idPytan = pyt.stream().map(r -> r.get("id")).collect(Collectors.toSet());
                o.put("ankiety", a);
                o.put("pytania", pyt);
                o.put("odpowiedzi", filtr(odpowiedzi, "id_pytania", idPytan));
                break;
            }
            case "ank_aktualizacja_user":
                o.put("ankiety", kolumny(aktualneAnkiety(), "id"));
                break;
            case "badr_check": {
                String data = p.getOrDefault("data", "0000/00/00");
                List<Map<String, String>> zmienione = new ArrayList<>();
                for (Map<String, String> b : filtr(bazy(), "id", idBaz))
                    if (b.get("data_modyfikacji").compareTo(data) >= 0) zmienione.add(b);
                o.put("bazy_adresowe", kolumny(zmienione, "id"));
                break;
            }
            case "badr":
                o.put("bazy_adresowe", filtr(bazy(), "id", idBaz));
                break;
            case "badr_dzielnice":
                o.put("dzielnice_bazy_adresowe", kolumny(filtr(dzielnice, "id_bazy_adresowej", idBaz), "id", "nazwa"));
                break;
            case "badr_ulice":
                strona(o, "ulice_bazy_adresowej", kolumny(filtr(ulice, "id_bazy_adresowej", idBaz), "id", "nazwa"), p.get("limit"));
                break;
            case "badr_pkt":
                strona(o, "punkty_bazy_adresowej", filtr(punkty, "id_bazy_adresowej", idBaz), p.get("limit"));
                break;
            default:
                o.put("mm", "false");
        }
        return o;
    }

    private List<Map<String, String>> aktualneAnkiety() {
        return ankiety.stream().filter(a -> "1".equals(a.get("opublikowana")) && !wycofane.contains(a.get("id")))
                .collect(Collectors.toList());
    }

    private List<Map<String, String>> bazy() {
        return List.of(wiersz("id", BAZA_ID, "nazwa", "Szczecin", "data", "2020/01/01", "data_modyfikacji", dataModyfikacji),
                wiersz("id", "5", "nazwa", "Police", "data", "2020/01/01", "data_modyfikacji", BAZA_DATA_MODYFIKACJI),
                wiersz("id", "6", "nazwa", "Dobra", "data", "2026/01/01", "data_modyfikacji", BAZA_DATA_MODYFIKACJI));
    }

    /** One page of 100 rows from offset `limit`, with "cnt" = all rows. */
    private static void strona(Map<String, Object> o, String klucz, List<Map<String, String>> wiersze, String limit) {
        int od;
        try { od = Math.max(0, Integer.parseInt(limit == null ? "0" : limit.trim())); } catch (NumberFormatException e) { od = 0; }
        int n = wiersze.size();
        o.put("cnt", String.valueOf(n));
        o.put(klucz, wiersze.subList(Math.min(od, n), Math.min(od + PACZKA, n)));
    }

    private static List<Map<String, String>> filtr(List<Map<String, String>> wiersze, String kolumna, Set<String> wartosci) {
        return wiersze.stream().filter(r -> wartosci.contains(r.get(kolumna))).collect(Collectors.toList());
    }

    private static List<Map<String, String>> kolumny(List<Map<String, String>> wiersze, String... nazwy) {
        List<Map<String, String>> wynik = new ArrayList<>();
        for (Map<String, String> r : wiersze) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : nazwy) m.put(k, r.get(k));
            wynik.add(m);
        }
        return wynik;
    }

    private static Map<String, String> wiersz(String... kluczWartosc) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kluczWartosc.length; i += 2) m.put(kluczWartosc[i], kluczWartosc[i + 1]);
        return m;
    }
}
