/*
 * Single-method callback that hands one String result to its implementer.
 */
package cgi.com.br.inventario.Interfaces;

public interface AddMercadoriasInterface {
    void onAfterExecute(String result);
}
