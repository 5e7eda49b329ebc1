/*
 * Posts a caller-built form body to a caller-given URL on a background thread. It shows a
 * non-cancelable progress dialog while it runs. The raw reply text, or "E|" plus the exception
 * text, goes unchanged to the callback, which is left to split the prefix.
 */
package cgi.com.br.inventario.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cgi.com.br.inventario.Diversos.Funcoes;
import cgi.com.br.inventario.Interfaces.GetInfoMercadoriaInterface;
import cgi.com.br.inventario.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetInfoMercadoria extends AsyncTask<String, String, String> {

    private Context                     context;
    private ProgressDialog              dlgProgress;
    private GetInfoMercadoriaInterface  getInfoMercadoriaInterface;

    public GetInfoMercadoria(Context context, GetInfoMercadoriaInterface callBack) {
        this.context                      = context;
        this.getInfoMercadoriaInterface   = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dlgProgress = new ProgressDialog(context);
        dlgProgress.setMessage(context.getString(R.string.p_001));
        dlgProgress.setCancelable(false);
        dlgProgress.show();
    }

    @Override
    protected String doInBackground(String... param) {

        String              mRetorno = "";
        DataOutputStream    dStream;
        BufferedReader      br;
        HttpURLConnection   httpClient = null;

        try {

            // The first parameter is the URL and the second is the already-encoded body. Passing
            // fewer than two throws inside the try and comes back as an "E|" reply.
            String mAction   = param[0];
            String mParams   = param[1];

            URL url = new URL(mAction);
            httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setRequestMethod("POST");
            httpClient.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // writeBytes sends only the low byte of each char, so this length is right only when
            // the body is ASCII, which a URL-encoded body is.
            httpClient.setRequestProperty("Content-Length", "" + Integer.toString(mParams.getBytes().length));
            httpClient.setRequestProperty("Content-Language", "pt-BR");

            httpClient.setUseCaches(false);
            httpClient.setDoInput(true);
            httpClient.setDoOutput(true);

            //Send request
            dStream = new DataOutputStream(httpClient.getOutputStream());
            dStream.writeBytes(mParams);
            dStream.flush();
            dStream.close();

            //Get Response
            br = new BufferedReader(new InputStreamReader(httpClient.getInputStream(), Funcoes.CODE_PAGE));
            String line;
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }

            br.close();
            mRetorno = response.toString();

        } catch (Exception ex) {
            // HTTP error statuses also end here, because getInputStream throws for them.
            mRetorno = "E|" + ex.getMessage();
        }finally {
            if (httpClient != null) httpClient.disconnect();
        }
        return mRetorno;
    }

    @Override
    protected void onPostExecute(String stringOK) {
        super.onPostExecute(stringOK);
        // The callback gets the reply before the dialog is dismissed.
        getInfoMercadoriaInterface.onAfterExecute(stringOK);
        dlgProgress.dismiss();
    }
}
