/*
 * Shows the logged-in user's survey answers stored in the local database, exports them to an XML
 * file on external storage, starts synchronisation through AsyncJobListaAnkietera and links to the
 * map and the survey list. onCreate calls wypelnij, which reads the user's rows once and copies
 * their fields into parallel arrays. zapiszPlik later reads those same arrays, so an export
 * reflects the rows as of the last wypelnij, not the current database. wyslijOdpowiedziNaSerwer
 * posts unsynchronised answers one by one, marks accepted ones in the database and then uploads
 * their photos, with zagrajCyganie giving a toast and a beep after each reply. wyczyscLayout
 * reloads the screen by restarting the activity.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.AsyncJobListaAnkietera;
import com.elnotia.entity.ListaOdpowiedziAnkieteraAdapter;
import com.elnotia.entity.UploadFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles clicks for all four image buttons itself through onClick, which tells them apart by view
 * id.
 */
public class ListaOdpowiedziAnkietera extends Activity implements View.OnClickListener {

    /**
     * Parallel arrays filled by wypelnij, where index i in each array refers to the same database
     * row, in the order the query returned the rows; on a fresh activity they stay null when the
     * user has no stored answers.
     */
    private String [] mTytuly;
    private String [] mOdpowiedz;
    private String [] mOtwarta;
    private String [] mSukces;
    private String [] mIdAnkiety;
    private String [] mIdOdpowiedzi;
    private String [] mData;
    /**
     * Photo sync status per row, or "-1" when the row has no photo, as passed to the list adapter.
     */
    private String [] mSukcesZdjecia;
    /**
     * Holds the player from the latest zagrajCyganie call; each call replaces it, and every player
     * releases itself when its sound ends.
     */
    private MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_odpowiedzi_ankietera);

        // Must run after setContentView, because it looks up the list and the empty-list label in
        // this layout.
        wypelnij();

        // Capture button clicks
        ImageButton wyslij = (ImageButton) findViewById(R.id.ib_wyslij);
        ImageButton export = (ImageButton) findViewById(R.id.ib_export);
        wyslij.setOnClickListener(this);
        export.setOnClickListener(this);

        ImageButton mapa = (ImageButton) findViewById(R.id.map_button);
        ImageButton home = (ImageButton) findViewById(R.id.home_button);
        mapa.setOnClickListener(this);
        home.setOnClickListener(this);

        TextView wersja = (TextView) findViewById(R.id.tv_versja);
        // The version text is the value from MySingleton prefixed with "wersja: ".
        wersja.setText("wersja: "+ MySingleton.getInstance().getVsoft());
    }


    /**
     * Uzupełnia listę danymi z bazy
     */
    private void wypelnij(){

        //pobieranie listy z layoutu
        ListView lv = (ListView) findViewById(R.id.listView_odpowiedzi_ankietera);

        //pobiera dane z bazy danych
        ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera("autor = "+ MySingleton.getInstance().getUserId());

        //jeśli nie ma danych, pokazuje napis o braku pozycji
        if(odpowiedzi == null || odpowiedzi.size() == 0){
            // Reached both when the query returns null and when it returns no rows; the arrays are
            // not touched, which is what the export button checks.
            TextView tv = (TextView) findViewById(R.id.text_brak_pozycji);
            tv.setVisibility(View.VISIBLE);
        }else{

            TextView tv = (TextView) findViewById(R.id.text_brak_pozycji);
            tv.setVisibility(View.GONE);

            //liczba odpowiedzi przechowywanych w sqlLite
            int iloscOdpowiedzi = odpowiedzi.size();

            // Any exception while building the arrays, such as an unparsable date or a null
            // zdjecie value whose equals call fails, lands in the catch below, leaving the arrays
            // partly filled and the list without an adapter.
            try{

                //tablice przechowują pola odpowiedzi
                mTytuly = new String[iloscOdpowiedzi];
                mSukces = new String[iloscOdpowiedzi];
                mData = new String[iloscOdpowiedzi];
                mOdpowiedz = new String[iloscOdpowiedzi];
                mOtwarta = new String[iloscOdpowiedzi];
                mIdOdpowiedzi = new String[iloscOdpowiedzi];
                mIdAnkiety = new String[iloscOdpowiedzi];
                mSukcesZdjecia = new String[iloscOdpowiedzi];
                SimpleDateFormat sdf = new SimpleDateFormat("yy/M/dd HH:mm");

                //uzupełnianie danych
                for (int i = 0; i < iloscOdpowiedzi; i++) {

                    //pojedyncza pozycja w bazie
                    HashMap<String, String> poj_odpowiedz =  odpowiedzi.get(i);

                    //pola odpowiedzi
                    mTytuly[i] = poj_odpowiedz.get("odpowiedz")+" "+poj_odpowiedz.get("odpowiedz_otwarta");
                    mSukces[i] = poj_odpowiedz.get("sukces_zapisu");
                    // An empty zdjecie column means the row has no photo, so "-1" replaces the
                    // stored photo status; otherwise sukces_zapisu_zdjecia is shown as stored.
                    mSukcesZdjecia[i] = (poj_odpowiedz.get("zdjecie").equals("") ? "-1" : poj_odpowiedz.get("sukces_zapisu_zdjecia"));
                    // The answer and the open answer are also kept unjoined for the XML export,
                    // while the title built above joins them with a space: answer "A" with an
                    // empty open answer gives "A ", and with a null one string concatenation gives
                    // "A null".
                    mOdpowiedz[i] = poj_odpowiedz.get("odpowiedz");
                    mOtwarta[i] = poj_odpowiedz.get("odpowiedz_otwarta");
                    mIdAnkiety[i] = poj_odpowiedz.get("id_ankiety");
                    mIdOdpowiedzi[i] = poj_odpowiedz.get("id_odpowiedzi");

                    // A date that does not match the pattern throws; the catch below tells the
                    // user, and the list is left without an adapter.
                    Date dd = sdf.parse(poj_odpowiedz.get("data_odpowiedzi"));

                    // Parsing and then formatting with the same pattern normalises the text: a
                    // month written with a leading zero is read by M and written back without it,
                    // while year, day, hour and minute keep two digits.
                    mData[i] = sdf.format(dd);
                }

                //dodawanie danych do adaptera
                ListaOdpowiedziAnkieteraAdapter adapter = new ListaOdpowiedziAnkieteraAdapter(this,mTytuly,mSukces,mData,mSukcesZdjecia);
                // The adapter gets titles, save status, dates and photo status; the id and raw
                // answer arrays are used only by the export.
                lv.setAdapter(adapter);
            }catch(Exception ex){
                // Shows the exception message to the user; nothing is logged.
                Toast.makeText(this, "Błąd odczytu zapisanych odpowiedzi: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds an in-memory DOM from the arrays filled by wypelnij, so mTytuly must be non-null;
     * onClick only calls this when mTytuly has at least one element.
     */
    private void zapiszPlik() throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root elements
        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("ListaOdpowiedzi");
        doc.appendChild(rootElement);

        // staff elements
        Element staff = doc.createElement("Autor");
        rootElement.appendChild(staff);

        // set attribute to staff element
        Attr attr = doc.createAttribute("id");
        // The author id attribute joins the user name and the user id with a colon, so user "ank1"
        // with id 7 gives "ank1:7".
        attr.setValue(MySingleton.getInstance().getUser()+":"+MySingleton.getInstance().getUserId());
        staff.setAttributeNode(attr);

        Element odpowiedzi = doc.createElement("Odpowiedzi");
        rootElement.appendChild(odpowiedzi);

        // One odpowiedz element per row, each holding tytul, odpowiedz_tresc, odpowiedz_otwarta,
        // id_ankiety and id_odpowiedzi in that order; save status, date and photo status are not
        // exported.
        for(int i = 0; i < mTytuly.length; i++){

            Element odpowiedz = doc.createElement("odpowiedz");
            odpowiedzi.appendChild(odpowiedz);

            // tytul elements
            Element tytul = doc.createElement("tytul");
            tytul.appendChild(doc.createTextNode(mTytuly[i]));

            // odpowiedz tresc elements
            Element odpowiedz_tresc = doc.createElement("odpowiedz_tresc");
            odpowiedz_tresc.appendChild(doc.createTextNode(mOdpowiedz[i]));

            // odpowiedz otwarta elements
            Element odpowiedz_otwarta = doc.createElement("odpowiedz_otwarta");
            odpowiedz_otwarta.appendChild(doc.createTextNode(mOtwarta[i]));

            // id ankiety elements
            Element id_ankiety = doc.createElement("id_ankiety");
            id_ankiety.appendChild(doc.createTextNode(mIdAnkiety[i]));

            // id odpowiedzi elements
            Element id_odpowiedzi = doc.createElement("id_odpowiedzi");
            id_odpowiedzi.appendChild(doc.createTextNode(mIdOdpowiedzi[i]));

            odpowiedz.appendChild(tytul);
            odpowiedz.appendChild(odpowiedz_tresc);
            odpowiedz.appendChild(odpowiedz_otwarta);
            odpowiedz.appendChild(id_ankiety);
            odpowiedz.appendChild(id_odpowiedzi);
        }

        // The transformer is created without output properties, so the text has no indentation; a
        // TransformerException makes this null.
        String str = getStringFromDocument(doc);
        // lets write all that to a file.
        try {

            //external storage, public notifications directory
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);

            // The folder name carries today's date as yyyyMMdd, so exports on different days go to
            // different folders and exports on the same day share one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = dateFormat.format(new Date());
            String sciezkaKatalogu = sdDir.getAbsolutePath();

            File dir = new File(sciezkaKatalogu + "/SzczecinAnkiety_" + date);

            //tworzy katalog jeśli jeszcze go nie ma
            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders; its result is ignored, so a
                // failure only shows up when the file is opened below.
                dir.mkdirs();
            }

            // The file is named after the user, so a second export by the same user on the same
            // day targets the same path.
            String nazwaPliku = MySingleton.getInstance().getUser()+".xml";

            //utworzenie pliku
            File myFile = new File(dir.getAbsolutePath() + "/" + nazwaPliku);
            // createNewFile leaves an existing file in place and the FileOutputStream below
            // truncates it, so that day's earlier export is overwritten, not appended to.
            myFile.createNewFile();

            //wypisywanie danych do pliku
            try (FileOutputStream fOut = new FileOutputStream(myFile);
                 OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut)) {
                // The try-with-resources closes the writer, flushing the buffered text, before the
                // success toast is shown; the writer uses the platform default charset.
                myOutWriter.append(str);
            }

            Toast.makeText(
                    this,
                    "Dane zapisane do pliku '"
                            + myFile.getAbsolutePath() + "'",
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any failure in creating the folder or writing the file ends here and shows only the
            // exception message.
            Toast.makeText(this, e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    //method to convert Document to String
    public String getStringFromDocument(Document doc)
    {
        // Serialises the whole document into a string with a default identity transformer; on a
        // TransformerException it prints the stack trace and returns null instead of throwing.
        try
        {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        }
        catch(TransformerException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * metoda czyści layout
     */
    public void wyczyscLayout(){
        //clear layout
        System.gc();

        // Reloads the screen by starting a fresh instance of this activity and finishing the
        // current one, so onCreate and wypelnij run again against the current database contents.
        Intent intent = new Intent(this, ListaOdpowiedziAnkietera.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // A click on any view other than the four buttons matches no branch and does nothing.
        if(v.getId() == R.id.ib_wyslij){
            //wysyłanie odpowiedzi z sql
            if(MySingleton.getInstance().getPracujOffline()){
                // In offline mode the sync is refused with a toast and no job is started.
                Toast.makeText(this, "Aplikacja pracuje w trybie off-line",
                        Toast.LENGTH_SHORT).show();
            }else{
                AsyncJobListaAnkietera wyslijWiadomosc = new AsyncJobListaAnkietera(this);
                // The empty string is the single argument handed to the job's execute; what the
                // job does with it is up to AsyncJobListaAnkietera.
                wyslijWiadomosc.execute("");
            }
        }else if(v.getId() == R.id.ib_export){

            try {

                // Export needs at least one row loaded by wypelnij; mTytuly is null when the list
                // was empty from the start.
                if (mTytuly != null && mTytuly.length > 0) {
                    zapiszPlik();
                } else {
                    Toast.makeText(this, "Brak danych do zapisania", Toast.LENGTH_SHORT).show();
                }
            } catch (ParserConfigurationException e) {
                // A parser configuration failure is only printed to the log; the user sees no
                // message.
                e.printStackTrace();
            }

        }else if(v.getId() == R.id.map_button){

            Intent intent = new Intent(this, Mapa.class);
            startActivity(intent);

        }else if(v.getId() == R.id.home_button){

            Intent intent = new Intent(this, ListaAnkiet.class);
            // With CLEAR_TOP, if ListaAnkiet already exists in the task, the activities above it,
            // this one included, are finished and the user goes back to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Wysyła na serwer niezsynchronizowane odpowiedzi i oznacza wysłane w bazie,
     * a następnie wysyła niezsynchronizowane zdjęcia.
     */
    private void wyslijOdpowiedziNaSerwer(){

        // StrictMode is relaxed for every check on the calling thread, so the blocking HTTP calls
        // and sleeps below do not throw NetworkOnMainThreadException if this runs on the UI
        // thread; the relaxed policy stays in force after the method returns.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try{
            // The device and app info string is built once and sent with every answer as the info
            // field.
            String informacje = MySingleton.getInstance().getSprzet()+"; appinfo:"+ MySingleton.getInstance().getAppInfo();

            // Selects this user's rows whose answer has not yet been confirmed by the server; the
            // condition is joined into the query text unchanged.
            String conditiion = " sukces_zapisu != 1 AND autor = "+ MySingleton.getInstance().getUserId();
            ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);

            if(null!=odpowiedzi && odpowiedzi.size() > 0){

                int iloscOdpowiedzi = odpowiedzi.size();

                int increment = 0;
                // This local array shadows the mTytuly field, so the arrays behind the on-screen
                // list are left untouched here.
                String mTytuly[] = new String[iloscOdpowiedzi];



                //uzupełnianie danych
                for (int i = 0; i < iloscOdpowiedzi; i++) {
                    increment++;

                    //pojedyncza pozycja w bazie
                    HashMap<String, String> poj_odpowiedz =  odpowiedzi.get(i);

                    //pola odpowiedzi
                    mTytuly[i] = "id_ankiety:"+poj_odpowiedz.get("id_ankiety")+"; id_odpowiedzi:"+poj_odpowiedz.get("id_odpowiedzi")+"; odpowiedz:"+poj_odpowiedz.get("odpowiedz")+"; odpowiedz_otwarta:"+poj_odpowiedz.get("odpowiedz_otwarta");

                    //http parms
                    HttpParams params = new BasicHttpParams();

                    //set parms
                    HttpProtocolParams.setContentCharset(params, "utf-8");

                    //instantiate new default HTTP client with parms
                    HttpClient httpclient = new DefaultHttpClient(params);

                    //set post method
                    String adress = MySingleton.getInstance().getAddress();
                    // Each answer gets its own client and a POST to the configured server address
                    // with this path appended.
                    HttpPost httppost = new HttpPost(adress+"/templates/mobile/mobile_odpowiedzi_ankieterow.php");

                    //set query parms
                    List<NameValuePair> nameValuePairs;
                    // 19 is only the initial capacity; the list ends up holding exactly 19 pairs.
                    nameValuePairs = new ArrayList<NameValuePair>(19);

                    // Only the two answer texts are replaced by "" when null; every other field is
                    // sent with whatever value the row holds.
                    String odpowiedz = poj_odpowiedz.get("odpowiedz");
                    if(odpowiedz == null) odpowiedz = "";
                    String odpowiedz_otwarta = poj_odpowiedz.get("odpowiedz_otwarta");
                    if(odpowiedz_otwarta == null) odpowiedz_otwarta = "";
                    // The local row key is not among the posted fields; the status update below
                    // reads it from the row map again to mark the sent row.
                    String id = poj_odpowiedz.get("id");

                    nameValuePairs.add(new BasicNameValuePair("ankiety", "true"));
                    nameValuePairs.add(new BasicNameValuePair("city", "stetin"));
                    nameValuePairs.add(new BasicNameValuePair("kwadrat", "stetin"));
                    nameValuePairs.add(new BasicNameValuePair("id_pytania", poj_odpowiedz.get("id_pytania")));
                    nameValuePairs.add(new BasicNameValuePair("id_odpowiedzi", poj_odpowiedz.get("id_odpowiedzi")));
                    nameValuePairs.add(new BasicNameValuePair("odpowiedz", odpowiedz));
                    nameValuePairs.add(new BasicNameValuePair("odpowiedz_otwarta", odpowiedz_otwarta));
                    nameValuePairs.add(new BasicNameValuePair("gps_lat", poj_odpowiedz.get("gps_lat")));
                    nameValuePairs.add(new BasicNameValuePair("gps_lng", poj_odpowiedz.get("gps_lng")));
                    nameValuePairs.add(new BasicNameValuePair("data_odpowiedzi", poj_odpowiedz.get("data_odpowiedzi")));
                    nameValuePairs.add(new BasicNameValuePair("autor", poj_odpowiedz.get("autor")));
                    nameValuePairs.add(new BasicNameValuePair("v_softu", poj_odpowiedz.get("v_softu")));
                    nameValuePairs.add(new BasicNameValuePair("sprzet", poj_odpowiedz.get("sprzet")));
                    nameValuePairs.add(new BasicNameValuePair("pd_id", poj_odpowiedz.get("pd_id")));
                    nameValuePairs.add(new BasicNameValuePair("id_ankiety", poj_odpowiedz.get("id_ankiety")));
                    String zdjecie = poj_odpowiedz.get("zdjecie");
                    // zdjecie carries the semicolon-separated photo names as stored; the image
                    // files themselves are uploaded in the second phase.
                    nameValuePairs.add(new BasicNameValuePair("zdjecie", zdjecie));
                    nameValuePairs.add(new BasicNameValuePair("info", informacje));
                    nameValuePairs.add(new BasicNameValuePair("user", MySingleton.getInstance().getUser()));
                    //wysyłanie wersji testowej
                    nameValuePairs.add(new BasicNameValuePair("testowe", "true"));

                    // Encoding POST data
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Asks the server for a UTF-8 reply, matching the UTF-8 encoded form body.
                    httppost.setHeader("Accept-Charset", "utf-8");

                    // make POST request to the given URL
                    HttpResponse httpResponse = httpclient.execute(httppost);

                    // receive response as inputStream
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    // The whole reply is read into one string before it is parsed as a JSON
                    // object.
                    String stringJson = inputStreamToString(inputStream).toString();

                    JSONObject jsonObject = new JSONObject(stringJson);

                    // getString throws a JSONException when corr is missing, and a reply that is
                    // not JSON already fails in the constructor above; either exception leaves the
                    // loop through the outer catch, so later answers and the whole photo phase are
                    // skipped in that run.
                    String odp = jsonObject.getString("corr");

                    // Only the exact string "true" counts as accepted; the row is then marked sent
                    // with the server's data_dopisania value, which must also be present or the
                    // outer catch is reached. Any other corr value leaves the row unsynchronised
                    // for the next run.
                    if (odp!=null && odp.equals("true")) {

                        //ustawia, że dopisane
                        MySingleton.getInstance().getBaza().setPytanieStatus(poj_odpowiedz.get("id"), true, jsonObject.getString("data_dopisania"));

                        //play sound after receiving answer from server
                        zagrajCyganie(true);

                    } else {

                        //play sound after receiving answer from server
                        zagrajCyganie(false);
                    }


                    // One-second pause after each answer, so n answers take at least n seconds
                    // plus request time.
                    SystemClock.sleep(1000);

                }


            }

            // Second phase: this user's rows whose photos are not confirmed, re-read after the
            // answer phase; the query does not filter on sukces_zapisu, so rows whose answers
            // failed above are included.
            conditiion = " sukces_zapisu_zdjecia != 1 AND autor = "+ MySingleton.getInstance().getUserId();
            odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);

            if(null!=odpowiedzi && odpowiedzi.size() > 0){

                int iloscOdpowiedzi = odpowiedzi.size();

                //uzupełnianie danych
                for (int i = 0; i < iloscOdpowiedzi; i++) {

                    //pojedyncza pozycja w bazie
                    HashMap<String, String> poj_odpowiedz =  odpowiedzi.get(i);

                    //pole z id lokalnej odpowiedzi
                    String id_odpowiedzi_ankietera = poj_odpowiedz.get("id");

                    //pole ze zdjęciami
                    String zdjecie = poj_odpowiedz.get("zdjecie");

                    //tworzenie instancji i wysyłanie
                    try{

                        // aktualizuj is fixed to "false" here, so of the two alternatives in the
                        // condition below only the isConnected one can apply.
                        String aktualizuj = "false";
                        if(null == aktualizuj || aktualizuj.equals("")){
                            aktualizuj = "false";
                        }


                        // Photos go up only when isConnected is true, the row names at least one
                        // photo and getSiecState returns true.
                        if((
                                (null!=aktualizuj && aktualizuj.equals("true") && MySingleton.getInstance().isConnectedInt(ListaOdpowiedziAnkietera.this)==1) ||
                                        (null!=aktualizuj && aktualizuj.equals("false") && MySingleton.getInstance().isConnected(ListaOdpowiedziAnkietera.this))
                        ) && (null != zdjecie && !zdjecie.equals("")  && MySingleton.getInstance().getSiecState())){

                            //odczytanie i podzielenie zdjęć
                            String separated[] = zdjecie.split(";");
                            //for dla wszystkich zdjęć
                            for (int j = 0; j < separated.length; j++) {
                                //pojedyncze zdjęcia
                                UploadFile upp = new UploadFile();
                                // Each photo in the semicolon-separated list is uploaded
                                // separately with the local row id, so "a.jpg;b.jpg" gives two
                                // uploads and two beeps.
                                String resOfUpload = upp.upload(separated[j],id_odpowiedzi_ankietera);

                                // Failure is recognised only by this exact message text from
                                // UploadFile, and any other result counts as success; a null
                                // result throws here and is swallowed by the per-row catch, so the
                                // next row still runs.
                                if(resOfUpload.equals("Błąd podczas uploadu zdjęcia")){//upload zakończony niepowodzeniem
                                    zagrajCyganie(false);
                                } else {
                                    zagrajCyganie(true);
                                }

                            }
                        }

                    }catch (Exception e){

                    }
                }


            }

        }catch (Exception e){
            // Errors from either phase end here silently; the message is fetched but neither shown
            // nor logged.
            e.getMessage();

        }

    }

    /**
     * helper method to transform stream to String
     * @param is
     * @return
     * @throws IOException
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        // Reads the stream line by line; readLine strips line breaks, so a multi-line reply comes
        // back with its lines joined directly, decoded with the platform default charset.
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = rd.readLine()) != null) {
            total.append(line);
        }
        return total;
    }

    /**
     * odgrywa dźwięk
     * @param sukces -> true: sukces, false: niepowodzenie
     */
    private void zagrajCyganie(Boolean sukces){
        // Success shows a toast and plays beep_6, failure plays beep_5 with no toast; it is called
        // once per server answer and once per uploaded photo.
        if(sukces){
            Toast.makeText(ListaOdpowiedziAnkietera.this, "Synchronizacja zakończona ", Toast.LENGTH_LONG).show();
            // Each call creates a new player; a freshly created player is not playing, so the
            // start branch below runs, and the player is released when its beep ends.
            mp = MediaPlayer.create(this, R.raw.beep_6);
        }else{
            mp = MediaPlayer.create(this, R.raw.beep_5);
        }
        if(!mp.isPlaying()) {
            //if media player is not playing play it.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Releasing in the completion callback frees each player's resources even
                    // after mp has been replaced by a newer player.
                    mp.release();
                }
            });
            mp.start();
        } else {
            //or stop it, reset and prepare again
            mp.stop();

            try {
                mp.reset();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
