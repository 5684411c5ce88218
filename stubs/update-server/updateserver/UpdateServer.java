// Stands in for the app's update server (PlatformSetting.baseUrl), which can't be had here. It serves
// what the app calls, from bundle files on disk: <root>/<appWebId>/1, 2, ... (the highest is the newest).
//   POST api/v1/mobile/checkWithWebIdAndMD5  {"appWebId", "md5"} -> {"data": {"web", "newBundle", "patch"}}
//   GET  patch/<appWebId>/<from>/<to>        the diff-match-patch text from one bundle to another
// Start: UpdateServer <port> <updateType 0-3> [root]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Scanner;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.json.JSONObject;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], new File(args.length > 2 ? args[2] : "stubs/update-server/data"));
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/ (updateType " + args[1] + ")");
    }

    public static HttpServer start(int port, String updateType, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            try {
                if (path.equals("/api/v1/mobile/checkWithWebIdAndMD5")) {
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    answer(exchange, 200, new JSONObject().put("data", check(root, request.getString("appWebId"), request.getString("md5"), updateType)).toString());
                } else if (parts.length == 5 && parts[1].equals("patch")) {
                    answer(exchange, 200, patch(new File(root, parts[2] + "/" + parts[3]), new File(root, parts[2] + "/" + parts[4])));
                } else {
                    answer(exchange, 404, "not found");
                }
            } catch (Exception e) {
                answer(exchange, 404, e.toString());
            }
        });
        server.start();
        return server;
    }

    static JSONObject check(File root, String appWebId, String md5, String updateType) throws Exception {
        File app = new File(root, appWebId);
        int newest = 0;
        while (new File(app, String.valueOf(newest + 1)).isFile()) {
            newest++;
        }
        JSONObject data = new JSONObject();
        if (newest == 0) {
            return data;
        }
        File newestFile = new File(app, String.valueOf(newest));
        data.put("web", new JSONObject().put("updateType", updateType));
        data.put("newBundle", new JSONObject().put("id", String.valueOf(newest)).put("version", String.valueOf(newest)).put("md5Hash", md5(Files.readAllBytes(newestFile.toPath()))));
        JSONObject patch = new JSONObject();
        for (int old = 1; old < newest; old++) {
            File oldFile = new File(app, String.valueOf(old));
            if (md5(Files.readAllBytes(oldFile.toPath())).equals(md5)) {
                patch.put("id", old + "-" + newest).put("oldBundleId", String.valueOf(old)).put("newBundleId", String.valueOf(newest))
                        .put("filePath", "patch/" + appWebId + "/" + old + "/" + newest)
                        .put("md5Hash", md5(patch(oldFile, newestFile).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return data.put("patch", patch);
    }

    static String patch(File from, File to) throws IOException {
        DiffMatchPatch dmp = new DiffMatchPatch();
        return dmp.patchToText(dmp.patchMake(new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8)));
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
