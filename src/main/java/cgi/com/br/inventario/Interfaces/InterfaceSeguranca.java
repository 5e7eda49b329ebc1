/*
 * Single-method callback delivering one String result through onFinishSeguranca to its
 * implementer.
 */
package cgi.com.br.inventario.Interfaces;

public interface InterfaceSeguranca {
    void onFinishSeguranca(String result);
}
