package cgi.com.br.inventario.DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cgi.com.br.inventario.Diversos.Funcoes;

/**
 * The settings in the config table, one value per key, read and written through the shared
 * Funcoes.mDataBase.
 */
public class TableConfig {

    private String mTable;

    public TableConfig() {
        this.mTable = "config";
    }

    /**
     * Returns the value stored under the key, or "" when the key is absent.
     */
    public String getValor(String chave){
        String  mValor = "";
        // Funcoes.mDataBase must already be open before any call.
        Cursor  mca = Funcoes.mDataBase.query(mTable, new String[]{"valor"}, "chave = ?", new String[]{chave}, null, null, null);

        // A stored NULL also gives "", so callers never get null.
        if (mca.moveToNext() && !mca.isNull(0)){
            mValor = mca.getString(0);
        }

        mca.close();

        return mValor;
    }

    /**
     * Stores the value under the key, replacing any value it had.
     */
    public long setValor(String chave, String valor){
        ContentValues values = new ContentValues();
        values.put( "chave", chave );
        values.put( "valor", valor );

        // Returns the row id, or -1 on error, as insertWithOnConflict does.
        return Funcoes.mDataBase.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
