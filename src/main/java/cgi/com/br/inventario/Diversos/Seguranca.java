/*
 * Runs the app's access check and reports a message to an InterfaceSeguranca. Execute shows a
 * blocking progress dialog, then podeVerificar reuses a cached result from SharedPreferences if it
 * is still fresh; otherwise it signs in to Firebase Auth with an account derived from the access
 * code and listens to the children of Permissoes/<code> in the Realtime Database. Each child goes
 * through validaPermissoes, which stops at the first failing rule, or, once all five rule keys
 * have arrived, saves the cache, records the device and succeeds. Finish detaches the listener,
 * closes the dialog and passes mRetorno on, where an empty string means access was granted.
 */
package cgi.com.br.inventario.Diversos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import cgi.com.br.inventario.Domain.Devices;
import cgi.com.br.inventario.Interfaces.InterfaceSeguranca;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Seguranca {

    // Mensagens da Interface
    private String mTituloProgresso = "Aguarde";
    private String mMensagemVerificando = "Verificando permissões de acesso !";
    private String mMensagemCodigoAcesso = "Informe o código de acesso para utilizar o Aplicativo.";
    private String mMensagemFalhaCodigo = "Não foi possivel verificar as permissões de acesso junto aos servidores da Exemplo Sistemas. Verifique o código de acesso nas configurações !";
    private String mMensagemFalhaContato = "Não foi possivel verificar as permissões de acesso junto aos servidores da Exemplo Sistemas. Contate a Exemplo Sistemas para mais informações !";
    private String mMensagemSemAutorizacao = "Este dispositivo não tem autorização de acesso. Para maiores informações contate a Exemplo Sistemas !";
    private String mMensagemVersaoAntiga = "A versão atual do seu aplicativo não pode mais ser executada. Por favor, atualize o aplicativo e tente novamente !";

    private ProgressDialog progressDialog;
    private InterfaceSeguranca mInterfaceSeguranca;
    private AppCompatActivity mAppCompatActivity;
    private FirebaseDatabase mDatabase;
    private FirebaseAuth mAuth;
    private ChildEventListener mPermissoesChildEventListener;
    private DatabaseReference mDatabaseReference;

    private String mCodigoAcesso;
    private String mRetorno;
    /**
     * Each flag is set when its key arrives; success needs all five, so a node missing any key
     * never reaches the success path.
     */
    private Boolean mCampoAtivo;
    private Boolean mCampoDtValidade;
    private Boolean mCampoDiasAutenticacao;
    private Boolean mCampoBlackList;
    private Boolean mCampoVersaoMinima;

    private final String PREFS_NAME = "PERMISSOES_PREFERENCES";
    /**
     * getData splits on "/", so this dd/MM/yyyy layout is what lets getDate output be parsed back
     * into its parts.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    /**
     * mRetorno starts empty and only failure branches overwrite it, so an empty result given to
     * onFinishSeguranca signals success. An empty access code makes verificaAutenticacao finish at
     * once with the prompt message.
     */
    public Seguranca(AppCompatActivity appCompatActivity, InterfaceSeguranca interfaceSeguranca, String mCodigoAcesso) {

        this.mAppCompatActivity = appCompatActivity;
        this.mInterfaceSeguranca = interfaceSeguranca;
        this.mAuth = FirebaseAuth.getInstance();
        this.mDatabase = FirebaseDatabase.getInstance();
        this.mCodigoAcesso = mCodigoAcesso;
        this.mRetorno = "";
        this.mCampoAtivo = false;
        this.mCampoDtValidade = false;
        this.mCampoDiasAutenticacao = false;
        this.mCampoBlackList = false;
        this.mCampoVersaoMinima = false;

    }

    /**
     * Must be called before any path reaches Finish, because Finish dismisses the dialog created
     * here.
     */
    public void Execute() {
        progressDialog = new ProgressDialog(mAppCompatActivity);
        progressDialog.setTitle(mTituloProgresso);
        progressDialog.setMessage(mMensagemVerificando);
        progressDialog.setCancelable(false);
        progressDialog.show();
        podeVerificar();
    }

    /**
     * Detaches the child listener first so later database changes do not rerun validaPermissoes
     * after the caller has been notified.
     */
    private void Finish() {
        if (mPermissoesChildEventListener != null) {
            mDatabaseReference.removeEventListener(mPermissoesChildEventListener);
        }

        progressDialog.dismiss();
        mInterfaceSeguranca.onFinishSeguranca(mRetorno);
    }

    /**
     * dias_autenticacao and dt_ult_autenticacao are written only by validaPermissoes, so on a
     * first run both are empty and the server check runs.
     */
    private void podeVerificar() {

        String mDiasAutenticacao = readPreferences("dias_autenticacao");

        // No caso das preferenaces não conter o campo dias_autenticação, ou este campo conter
        // o valor 0, então uma nova verificação será realizada.
        if (mDiasAutenticacao.trim().length() == 0 || mDiasAutenticacao.matches("0")) {

            verificaAutenticacao();

        } else {

            String mDataUltimaAutenticacao = readPreferences("dt_ult_autenticacao");

            // No caso das preferenaces NÃO conter o campo dt_ult_autenticacao (Data do último acesso).
            // Então está na hora de executar o malfadado código e gravar no APP a data
            // de um novo acesso.
            if (mDataUltimaAutenticacao.trim().length() == 0) {

                verificaAutenticacao();

                // Com a data do último acesso gravada no APP, vamos avaliar se ja faz quantos dias
                // este APP autenticou-se com os servidores.
            } else {

                String[] mData;
                int mDataAtual;

                mData = getData(getDate());

                // Index 4 of getData is the date as yyyyMMdd digits, so integer comparison follows
                // calendar order.
                mDataAtual = Integer.valueOf(mData[4]);

                // Quantos dias faz
                if ((Integer.valueOf(mDataUltimaAutenticacao) + Integer.valueOf(mDiasAutenticacao)) <= mDataAtual) {
                    verificaAutenticacao();
                } else {
                    // The cached result is used only when the saved marker equals the one
                    // validaPermissoes writes on success; any other marker forces a new check.
                    if (readPreferences("versao").equalsIgnoreCase("1.15")) {
                        Finish();
                    } else {
                        verificaAutenticacao();
                    }
                }
            }
        }
    }

    // A autenticação no Firebase é determinada pelo "Codigo de Acesso";
    // todos os códigos usam a mesma senha.
    private void verificaAutenticacao() {

        if (mCodigoAcesso.length() == 0) {
            mRetorno = mMensagemCodigoAcesso;
            Finish();
            return;
        }

        // After signOut, getCurrentUser returns null, so the sign-in branch below runs with the
        // account derived from the code.
        FirebaseAuth.getInstance().signOut();

        String email;
        String password = "SENHA_PLACEHOLDER";

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // The account email is the access code followed by a fixed domain.
            email = mCodigoAcesso.concat("@exemplo.example");
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {

                    // A failed sign-in, whether from a wrong code or a network error, reports the
                    // check-the-code message.
                    if (!task.isSuccessful()) {
                        mRetorno = mMensagemFalhaCodigo;
                        Finish();
                    } else {
                        verificaPermissoes();
                    }
                }
            });

        } else {
            verificaPermissoes();
        }
    }

    private void verificaPermissoes() {

        // Each direct child of Permissoes/<code> is one rule key; onChildAdded fires once for each
        // existing child and again for later additions.
        mDatabaseReference = mDatabase.getReference("Permissoes").child(mCodigoAcesso);
        mPermissoesChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Values are passed as strings, so numbers stored in the database arrive in their
                // toString form and are parsed again in validaPermissoes.
                validaPermissoes(dataSnapshot.getKey(), dataSnapshot.getValue().toString(), mCodigoAcesso);
            }

            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                validaPermissoes(dataSnapshot.getKey(), dataSnapshot.getValue().toString(), mCodigoAcesso);
            }

            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabaseReference.removeEventListener(mPermissoesChildEventListener);
        mDatabaseReference.addChildEventListener(mPermissoesChildEventListener);
    }

    /**
     * Runs once per child in delivery order; each known key sets its flag, a failing rule reports
     * its message and returns before the completion test at the end, and unknown keys have no
     * effect.
     */
    private void validaPermissoes(String ParamKey, String ParamValue, String codigo_acesso) {

        if (ParamKey.equalsIgnoreCase("ativo")) {
            mCampoAtivo = true;
            // Any value other than sim, ignoring case, counts as inactive.
            if (!ParamValue.equalsIgnoreCase("sim")) {
                mRetorno = mMensagemFalhaContato;
                Finish();
                return;
            }
        }

        // The value must be a non-empty dd/MM/yyyy date, since an empty one leaves index 4 empty
        // and Integer.valueOf throws NumberFormatException. Both dates compare as yyyyMMdd
        // integers, so the expiry day itself still passes and only later days fail.
        if (ParamKey.equalsIgnoreCase("dt_validade")) {
            mCampoDtValidade = true;

            String[] mDataAtual;
            String[] mDataValidade;
            int mDataAtualInt;
            int mDataValidadeInt;

            mDataAtual = getData(getDate());
            mDataValidade = getData(ParamValue);

            mDataAtualInt = Integer.valueOf(mDataAtual[4]);
            mDataValidadeInt = Integer.valueOf(mDataValidade[4]);

            if (mDataAtualInt > mDataValidadeInt) {
                mRetorno = mMensagemFalhaContato;
                Finish();
                return;
            }
        }

        if (ParamKey.equalsIgnoreCase("dias_autenticacao")) {
            mCampoDiasAutenticacao = true;
            // Saved at once, before the other rules finish; podeVerificar reads it on the next run
            // together with dt_ult_autenticacao.
            savePreference("dias_autenticacao", ParamValue);
        }

        if (ParamKey.equalsIgnoreCase("black_list")) {
            mCampoBlackList = true;

            String[] mValores;
            // Entries are split on commas without trimming, and String.matches treats each one as
            // a regular expression that must match the whole device ID.
            mValores = ParamValue.split(",");

            for (int item = 0; item <= mValores.length - 1; item++) {
                if (getIDDevice().matches(mValores[item])) {
                    mRetorno = mMensagemSemAutorizacao;
                    Finish();
                    return;
                }
            }
        }

        if (ParamKey.equalsIgnoreCase("versao_minima")) {
            mCampoVersaoMinima = true;

            int mVersaoMinima;
            int mVersaoAtual;

            // A versao_minima above this fixed value blocks the app with the update message; the
            // server value must parse as an integer.
            mVersaoAtual = 16;
            mVersaoMinima = Integer.valueOf(ParamValue);

            if (mVersaoAtual < mVersaoMinima) {
                mRetorno = mMensagemVersaoAntiga;
                Finish();
                return;
            }
        }

        // Tested after every child, so success comes as soon as all five keys have arrived, in any
        // order, with none of them failing.
        if (mCampoAtivo && mCampoDtValidade && mCampoDiasAutenticacao && mCampoBlackList && mCampoVersaoMinima) {

            String[] mData = getData(getDate());
            // Saves today as yyyyMMdd for podeVerificar's freshness test, along with the marker it
            // compares against.
            savePreference("dt_ult_autenticacao", mData[4]);
            savePreference("versao", "1.15");

            Devices mDevices = new Devices(getDateTime());
            String id_device = getIDDevice();
            // Records this device with the current timestamp under Devices/<device id> of the same
            // code; Finish does not wait for this write to complete.
            mDatabase.getReference("Permissoes").child(codigo_acesso).child("Devices").child(id_device).setValue(mDevices);
            Finish();
        }
    }

    /**
     * Uses the telephony device ID when READ_PHONE_STATE is granted, and falls back to ANDROID_ID
     * when that is unavailable or empty.
     */
    private String getIDDevice() {

        TelephonyManager telephonyManager = (TelephonyManager) mAppCompatActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;

        if (telephonyManager != null && ActivityCompat.checkSelfPermission(mAppCompatActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
        }
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(mAppCompatActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    private String getDate() {
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    private String getDateTime() {
        return dateTimeFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns nine views of a dd/MM/yyyy string: 0 the input, 1 to 3 day, month and year as
     * numbers without leading zeros, 4 yyyyMMdd, 5 MM/yyyy, 6 to 8 the raw parts. An empty input
     * gives 0 in the numeric slots and empty strings elsewhere.
     */
    private String[] getData(String data) {

        String mDiaStr = "";
        String mMesStr = "";
        String mAnoStr = "";

        String[] mData = new String[9];

        int mDia;
        int mMes;
        int mAno;

        if (data.trim().length() == 0) {
            mDia = 0;
            mMes = 0;
            mAno = 0;
        } else {
            mDia = Integer.valueOf(data.split("\\/")[0]);
            mMes = Integer.valueOf(data.split("\\/")[1]);
            mAno = Integer.valueOf(data.split("\\/")[2]);

            mDiaStr = data.split("\\/")[0];
            mMesStr = data.split("\\/")[1];
            mAnoStr = data.split("\\/")[2];
        }

        mData[0] = data;
        mData[1] = String.valueOf(mDia);
        mData[2] = String.valueOf(mMes);
        mData[3] = String.valueOf(mAno);
        // Joining the raw parts keeps leading zeros, so zero-padded input such as getDate output
        // always gives eight digits that order correctly as integers.
        mData[4] = mAnoStr.concat(mMesStr).concat(mDiaStr);
        mData[5] = mMesStr.concat("/").concat(mAnoStr);
        mData[6] = mDiaStr;
        mData[7] = mMesStr;
        mData[8] = mAnoStr;

        return mData;

    }

    private void savePreference(String key, String value) {
        // Mode 0 is MODE_PRIVATE; apply writes to disk in the background, but later reads in this
        // process see the new value at once.
        SharedPreferences mPreferences = mAppCompatActivity.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(key, value);
        mEditor.apply();
    }

    private String readPreferences(String key) {
        SharedPreferences mPreferences = mAppCompatActivity.getSharedPreferences(PREFS_NAME, 0);
        // A missing key reads as an empty string, which podeVerificar treats as not yet
        // authenticated.
        return mPreferences.getString(key, "");
    }
}
