/*
 * Static helpers used across the app: a shared SQLite handle, a two-decimal number format, a modal
 * OK dialog, a network check, the installed version name, and a runtime permission check that also
 * starts the request. The database helpers share the static mDataBase, so openDataBase must run
 * before any code reads that field.
 */
package cgi.com.br.inventario.Diversos;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import cgi.com.br.inventario.DataBase.DBHelper;

import java.text.DecimalFormat;

public class Funcoes {

    static public SQLiteDatabase mDataBase;
    /**
     * Grouping with at least one integer digit and exactly two decimals; 1234.5 becomes 1,234.50
     * under an English default locale, using that locale's separators.
     */
    static public DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");
    static public String CODE_PAGE = "ISO-8859-1";

    /**
     * Each call builds a new DBHelper and overwrites the shared mDataBase with its writable
     * database.
     */
    static public void openDataBase(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        mDataBase = dbHelper.getWritableDatabase();
    }

    static public void closeDataBase() {
        if (mDataBase != null) {
            mDataBase.close();
        }
    }

    static public void showMessage(Context context, String titulo, String mensagem, String strBntOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(strBntOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    static public boolean redeDisponivel(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check is
        // what yields false with no connection at all.
        return (networkInfo != null && networkInfo.isConnected());
    }

    static public String getVersionName(Context context) {
        try {
            // The package name comes from the caller's context, so the version read is that of the
            // app owning the context; a NameNotFoundException yields null, which callers must
            // handle.
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns true only when the permission is already granted or the device is below API 23;
     * otherwise it starts the system request and returns false, and the answer arrives later in
     * the activity's onRequestPermissionsResult with REQUESTCODE.
     */
    static public Boolean lePermissao(AppCompatActivity appCompatActivity, String Permissao, int REQUESTCODE) {

        Boolean mRetorno = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(appCompatActivity, Permissao) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(appCompatActivity, new String[]{Permissao}, REQUESTCODE);
            } else {
                mRetorno = true;
            }
        } else {
            mRetorno = true;
        }

        return mRetorno;
    }

}
