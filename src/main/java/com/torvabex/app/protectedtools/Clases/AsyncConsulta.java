package com.torvabex.app.protectedtools.Clases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.torvabex.app.protectedtools.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * POSTs form fields (campos[i] = params[i]) to a backend script and hands the body to
 * onPostExecute: the server's text on HTTP 200, "unsuccessful" for another status, "exception"
 * on an URL or I/O error. Shared by the screens that load or save their data.
 */
public class AsyncConsulta extends AsyncTask<String, String, String> {
    // null when the task runs without an Activity (no dialog)
    protected ProgressDialog pdLoading;
    /**
     * Set in doInBackground.
     */
    HttpURLConnection conn;
    URL url = null;
    private final String script;
    private final String[] campos;

    public AsyncConsulta(Activity activity, String script, String... campos) {
        this(activity, R.string.obteniendo_datos, script, campos);
    }

    /**
     * mensaje: the string resource the ProgressDialog shows instead of R.string.obteniendo_datos.
     */
    public AsyncConsulta(Activity activity, int mensaje, String script, String... campos) {
        // Not cancelable, so it stays until onPostExecute dismisses it.
        pdLoading = new ProgressDialog(activity);
        pdLoading.setMessage(activity.getResources().getString(mensaje));
        pdLoading.setCancelable(false);
        this.script = script;
        this.campos = campos;
    }

    /**
     * Without an Activity: no ProgressDialog, for background calls (a periodic reload, a service).
     */
    public AsyncConsulta(String script, String... campos) {
        this.script = script;
        this.campos = campos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pdLoading != null) {
            pdLoading.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Enter URL address where your php file resides
            url = new URL(Singleton.getInstance().getURL() + script);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "exception";
        }
        try {
            // Setup HttpURLConnection class to send and receive data from php
            conn = (HttpURLConnection) url.openConnection();
            // Read limit 15 s, connect limit 10 s. A timeout is an IOException and returns
            // "exception".
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            // setDoInput and setDoOutput method depict handling of both send and receive
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Append parameters to URL
            Uri.Builder builder = new Uri.Builder();
            // Pairs by position: params needs at least as many values as campos, and extra values
            // are ignored.
            for (int i = 0; i < campos.length; i++) {
                builder.appendQueryParameter(campos[i], params[i]);
            }
            // Form-encoded: a Mensaje of "hola mundo" goes as Mensaje=hola%20mundo.
            String query = builder.build().getEncodedQuery();

            // Open connection for sending data
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

        } catch (IOException e1) {
            e1.printStackTrace();
            return "exception";
        }
        try {
            int response_code = conn.getResponseCode();
            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {
                // Read data sent from server
                InputStream input = conn.getInputStream();
                // Decoded with the platform default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops the line breaks, so a reply of several lines arrives joined into
                // one.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                return (result.toString());

            } else {
                return ("unsuccessful");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "exception";
        } finally {
            // Runs on every return from this block, success or failure.
            conn.disconnect();
        }
    }

    /**
     * Subclasses that override this call super so the dialog closes.
     */
    @Override
    protected void onPostExecute(String result) {
        //this method will be running on UI thread
        if (pdLoading != null) {
            pdLoading.dismiss();
        }
    }
}
