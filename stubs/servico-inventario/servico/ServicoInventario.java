package servico;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the company's inventory web service, which can't be had here: a plain HTTP
 * server on 127.0.0.1 that answers the app's form-encoded POSTs (ISO-8859-1) with one line
 * "CODE|text" from the goods listed in a data file (cod_mer|code|description), and records every
 * count it accepts.
 * Run: java stubs/servico-inventario/servico/ServicoInventario.java PORT [GOODS_FILE]
 */
public class ServicoInventario {
    private static final String CODE_PAGE = "ISO-8859-1";

    private final HttpServer server;
    private final List<String[]> mercadorias = new ArrayList<>();
    /** The form of every addMercadoria the service accepted, in the order received. */
    public final List<Map<String, String>> contagens = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ServicoInventario(int porta, Path arquivo) throws IOException {
        for (String linha : Files.readAllLines(arquivo, StandardCharsets.UTF_8)) {
            if (!linha.trim().isEmpty() && !linha.startsWith("#")) {
                mercadorias.add(linha.split("\\|", 3));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public int getPorta() {
        return server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        String corpo = new String(troca.getRequestBody().readAllBytes(), CODE_PAGE);
        byte[] resposta = responder(lerFormulario(corpo)).getBytes(CODE_PAGE);
        troca.getResponseHeaders().set("Content-Type", "text/plain; charset=" + CODE_PAGE);
        troca.sendResponseHeaders(200, resposta.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta);
        }
    }

    private String responder(Map<String, String> form) {
        String metodo = form.getOrDefault("pcMethod", "");
        String mercadoria = form.getOrDefault("pcMercadoria", "").trim();

        if (form.getOrDefault("pcUsuario", "").trim().isEmpty()) {
            return "E|Usuário não informado.";
        }
        if (metodo.equals("getInfoMercadoria")) {
            // Looked up by the code the clerk typed.
            for (String[] m : mercadorias) {
                if (m[1].equals(mercadoria)) {
                    return "R|" + m[0] + "|" + m[2];
                }
            }
            return "E|Mercadoria " + mercadoria + " não cadastrada.";
        }
        if (metodo.equals("addMercadoria")) {
            // Counted by the goods' cod_mer.
            for (String[] m : mercadorias) {
                if (m[0].equals(mercadoria)) {
                    contagens.add(form);
                    return "R|Contagem registrada.";
                }
            }
            return "E|Mercadoria " + mercadoria + " não cadastrada.";
        }
        return "E|Método desconhecido: " + metodo;
    }

    private static Map<String, String> lerFormulario(String corpo) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String par : corpo.split("&")) {
            String[] chaveValor = par.split("=", 2);
            form.put(URLDecoder.decode(chaveValor[0], CODE_PAGE),
                    chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], CODE_PAGE) : "");
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        Path arquivo = Paths.get(args.length > 1 ? args[1] : "stubs/servico-inventario/mercadorias.txt");
        ServicoInventario servico = new ServicoInventario(Integer.parseInt(args[0]), arquivo);
        System.out.println("Serviço de inventário em http://127.0.0.1:" + servico.getPorta() + "/");
    }
}
