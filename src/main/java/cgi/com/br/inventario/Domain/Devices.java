/*
 * Captures the running Android device's build details, a fixed app version and a caller-given
 * access date in public fields that Firebase maps by name; unknown stored keys are skipped when
 * reading.
 */
package cgi.com.br.inventario.Domain;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Devices {
    public String modelo;
    public String fabricante;
    public String marca;
    public String produto;
    public String versao_android;
    public String hardware;
    public String device;
    public String versao_aplicativo;
    public String dt_acesso;

    public Devices(){
        //OBRIGATORIO TER O CONSTRUTOR VAZIO PARA O FIREBASE
    }

    public Devices(String date){
        modelo = android.os.Build.MODEL;
        fabricante = android.os.Build.MANUFACTURER;
        marca = android.os.Build.BRAND;
        produto = android.os.Build.PRODUCT;
        // The API level integer is kept as text, so 30 becomes "30".
        versao_android = String.valueOf(android.os.Build.VERSION.SDK_INT);
        hardware = android.os.Build.HARDWARE;
        device = android.os.Build.DEVICE;
        versao_aplicativo = "1.15";
        dt_acesso = date;
    }
}
