/*
 * Single-method callback passing one String result to whichever class implements it.
 */
package cgi.com.br.inventario.Interfaces;

public interface GetInfoMercadoriaInterface {
    void onAfterExecute(String result);
}
