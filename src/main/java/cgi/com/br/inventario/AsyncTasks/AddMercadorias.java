/*
 * Runs as an Android AsyncTask in three phases: onPreExecute shows a progress dialog on the UI
 * thread, doInBackground walks the count table and posts each row through sendMercadoria, and
 * onPostExecute hands the result to the callback. sendMercadoria builds a form-encoded POST from
 * values in the config table plus one row's code and quantity. It returns the reply body, or "E|"
 * and the exception text on failure. The reply's first "|" field decides the row's fate.
 * TableContagem works through the shared Funcoes.mDataBase handle, so that handle must be set
 * before execute is called.
 */
package cgi.com.br.inventario.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.DataBase.TableContagem;
import cgi.com.br.inventario.Diversos.Funcoes;
import cgi.com.br.inventario.Interfaces.AddMercadoriasInterface;
import cgi.com.br.inventario.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Uploads every stored count to the server one row at a time, deleting the rows it took and keeping
 * the others with the reply's text, then hands a fixed finish text to the callback.
 */
public class AddMercadorias extends AsyncTask<String, String, String> {

    private Context                 context;
    private ProgressDialog          dlgProgress;
    private AddMercadoriasInterface addMercadoriasInterface;

    public AddMercadorias(Context context, AddMercadoriasInterface callBack) {
        this.context                = context;
        this.addMercadoriasInterface = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        dlgProgress = new ProgressDialog(context);
        dlgProgress.setMessage(context.getString(R.string.p_001));
        dlgProgress.setCancelable(false);
        dlgProgress.show();
    }

    @Override
    protected String doInBackground(String... param) {
        String            retMer = "";
        TableContagem     tableCon = new TableContagem();
        List<TableContagem> mLista =  tableCon.getList();

        for (int i = 0; i <= mLista.size()-1; i++) {

            // Each row is posted as its own request, so a failed row does not stop the rows after
            // it.
            retMer = sendMercadoria(mLista.get(i).getCodMer(), mLista.get(i).getQtde());

            // Only the first "|" field is tested, and matches needs it to be the whole letter.
            // "M|Sem saldo" keeps "Sem saldo" and "R|ok" gives "". A reply with no prefix, such as
            // an empty body, falls to the fixed error text.
            if (retMer.split("\\|")[0].matches("E"))
                retMer = retMer.split("\\|")[1];
            else if (retMer.split("\\|")[0].matches("M"))
                retMer = retMer.split("\\|")[1];
            else if (retMer.split("\\|")[0].matches("R"))
                retMer = "";
            else
                retMer = context.getString(R.string.e_006);

            // A non-empty message keeps the row and stores the message. An empty one deletes the
            // row by its id. The single tableCon is reused, and update writes every column, so
            // every field is copied from the list row to avoid carrying values over from the
            // previous row.
            if (retMer.trim().length() !=0){
                tableCon.setIdContagem( mLista.get(i).getIdContagem());
                tableCon.setCodMer(     mLista.get(i).getCodMer());
                tableCon.setCodMercadoria(mLista.get(i).getCodMercadoria());
                tableCon.setDescricao(  mLista.get(i).getDescricao());
                tableCon.setMensagem(   retMer);
                tableCon.setQtde(       mLista.get(i).getQtde());
                tableCon.update();
            }else{
                tableCon.setIdContagem( mLista.get(i).getIdContagem());
                tableCon.delete();
            }

        }

        // The outcome of each row is kept only in its mensagem column, not in this return value.
        return context.getString(R.string.d_003);
    }

    @Override
    protected void onPostExecute(String stringOK) {
        super.onPostExecute(stringOK);
        // The callback runs before the dialog is dismissed.
        addMercadoriasInterface.onAfterExecute(stringOK);
        dlgProgress.dismiss();
    }

    private String sendMercadoria(Integer mCodMer, Double mQtde) {

            String              mRetorno = "E|" + context.getString(R.string.e_006);
            String              mParams = "";
            DataOutputStream    dStream;
            BufferedReader      br;
            HttpURLConnection   httpClient = null;

        try {

            TableConfig tableConfig = new TableConfig();

            // Every config value and the quantity are URL-encoded. The code is an Integer whose
            // digits need no encoding. A quantity of 3 is sent as "3.0".
            mParams = "pcMethod=" + URLEncoder.encode("addMercadoria", Funcoes.CODE_PAGE)+
                    "&pcUsuario=" + URLEncoder.encode(tableConfig.getValor("edtUsuario"), Funcoes.CODE_PAGE) +
                    "&pcSenha="   + URLEncoder.encode(tableConfig.getValor("edtSenha"), Funcoes.CODE_PAGE) +
                    "&piCodEmp=" + URLEncoder.encode(tableConfig.getValor("edtEmpresa"), Funcoes.CODE_PAGE) +
                    "&piCodFil=" + URLEncoder.encode(tableConfig.getValor("edtFilial"), Funcoes.CODE_PAGE) +
                    "&piCodInventario=" + URLEncoder.encode(tableConfig.getValor("edtInventario"), Funcoes.CODE_PAGE) +
                    "&piMes=" + URLEncoder.encode(tableConfig.getValor("edtMes"), Funcoes.CODE_PAGE) +
                    "&piAno=" + URLEncoder.encode(tableConfig.getValor("edtAno"), Funcoes.CODE_PAGE) +
                    "&pcMercadoria=" + mCodMer +
                    "&pdQtde=" + URLEncoder.encode(String.valueOf(mQtde), Funcoes.CODE_PAGE);

            // The service address comes from the edtServico config key. A malformed address
            // throws, and the catch turns it into an "E|" reply.
            URL url = new URL(tableConfig.getValor("edtServico"));
            httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setRequestMethod("POST");
            httpClient.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // After URL encoding the body is ASCII, so the byte count here matches what writeBytes
            // sends.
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
            // readLine drops line breaks, so a multi-line reply is joined into one string before
            // it is split on "|".
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
            mRetorno = response.toString();

        } catch (Exception ex) {
            // An HTTP error status makes getInputStream throw, so it also lands here. A null
            // exception message yields "E|null", and that text becomes the row's message.
            mRetorno = "E|" + ex.getMessage();
        }finally {
            // The connection is disconnected on both success and failure.
            if (httpClient != null) httpClient.disconnect();
        }

        return mRetorno;
    }
}
