// The loopback HTTP server (JDK's com.sun.net.httpserver on 127.0.0.1, a free port), started on first
// use by the Firebase replacements; it publishes its base URL as the setting retailx.service.url.
// Replacement for: Storage downloads (/storage/<path>, the files under the folder of the setting
// retailx.storage.dir, a temporary folder by default); the shop's backend, computed from the products
// in the Firestore replacement (/all_cat, /all_cat_wholesale, /category, /search; mode=retailer reads
// wholesale_products); and the server's index of orders (each write to orders/{id} is mirrored to
// order_indexes/{id}).
// Plain stand-in for the handwriting recognizer (/inputtools/request): it cannot read ink; it answers
// the candidate words of the setting retailx.handwriting.candidates (comma-separated).
package loopback;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Search.ProductSearch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopbackServer {
    private static String url;
    private static File storageDir;

    /**
     * Starts the server and the index of the Firestore replacement's orders once, and returns the
     * server's base URL.
     */
    public static String ensureStarted() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        synchronized (LoopbackServer.class) {
            if (url == null) {
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    server.createContext("/", LoopbackServer::handle);
                    server.start();
                    url = "http://127.0.0.1:" + server.getAddress().getPort();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                System.setProperty("retailx.service.url", url);
                indexOrders(db);
            }
            return url;
        }
    }

    public static synchronized File storageDir() {
        if (storageDir == null) {
            String dir = System.getProperty("retailx.storage.dir");
            try {
                storageDir = dir != null ? new File(dir) : Files.createTempDirectory("retailx-storage").toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return storageDir;
    }

    // the server's side of orders: every write to orders/{id} is copied to order_indexes/{id},
    // with line_items_count set to the number of the order's lines
    private static void indexOrders(FirebaseFirestore db) {
        CollectionReference indexes = db.collection("order_indexes");
        db.collection("orders").addSnapshotListener((snapshots, e) -> {
            if (e != null)
                return;
            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                OrderModel order = dc.getDocument().toObject(OrderModel.class);
                order.setLine_items_count(order.getLineItems().size());
                indexes.document(dc.getDocument().getId()).set(order);
            }
        });
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getQuery() != null)
            for (String pair : exchange.getRequestURI().getQuery().split("&"))
                query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        boolean retailer = "retailer".equals(query.get("mode"));
        Gson gson = new Gson();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/storage/") && new File(storageDir(), path.substring(9)).isFile()) {
                body = Files.readAllBytes(new File(storageDir(), path.substring(9)).toPath());
                type = URLConnection.guessContentTypeFromName(path);
            } else if (path.equals("/all_cat") || path.equals("/all_cat_wholesale")) {
                HashMap<String, CategoryModel> categories = new HashMap<>();
                for (ProductModel product : products(path.equals("/all_cat_wholesale")))
                    if (categoryName(product) != null && !categories.containsKey(categoryName(product)))
                        categories.put(categoryName(product), product.getCategories().get(0));
                body = gson.toJson(categories).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/category")) {
                // the app sends "&" in a name as ":"
                List<ProductModel> products = new ArrayList<>();
                for (ProductModel product : products(retailer))
                    if (categoryName(product) != null && categoryName(product).replace("&", ":").equals(query.get("cat").trim()))
                        products.add(product);
                body = gson.toJson(products).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/search")) {
                HashMap<String, Double> scores = new HashMap<>();
                HashMap<String, ProductModel> matched = new HashMap<>();
                ProductSearch.ScoreProducts(products(retailer), query.get("q"), scores, matched, Boolean.parseBoolean(query.get("from_voice")));
                HashMap<String, ProductModel> productsFull = new HashMap<>();
                HashMap<String, String> matchedProducts = new HashMap<>();
                for (Map.Entry<String, ProductModel> entry : matched.entrySet()) {
                    productsFull.put(entry.getValue().getId(), entry.getValue());
                    matchedProducts.put(entry.getKey(), entry.getValue().getId());
                }
                HashMap<String, Object> result = new HashMap<>();
                result.put("products_full", productsFull);
                result.put("barcode_id_scores", scores);
                result.put("matched_products", matchedProducts);
                body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/inputtools/request")) {
                // HandwritingService cuts the candidates out of Volley's ParseError text for this array
                String candidates = System.getProperty("retailx.handwriting.candidates", "");
                List<Object> result = Arrays.asList("SUCCESS", Collections.singletonList(Arrays.asList(
                        "loopback", candidates.isEmpty() ? new String[0] : candidates.trim().split("\\s*,\\s*"),
                        new ArrayList<>(), new HashMap<>())));
                body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String categoryName(ProductModel product) {
        if (product.getCategories() == null || product.getCategories().isEmpty() ||
                product.getCategories().get(0).getCategory_name_tamil() == null ||
                product.getCategories().get(0).getCategory_name_tamil().trim().isEmpty())
            return null;
        return product.getCategories().get(0).getCategory_name_tamil().trim();
    }

    // the shown products and variants of products (or wholesale_products for a retailer); a
    // document that does not map to ProductModel is left out
    private static List<ProductModel> products(boolean retailer) throws Exception {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(retailer ? "wholesale_products" : "products").get();
        Tasks.await(task);
        List<ProductModel> products = new ArrayList<>();
        for (DocumentSnapshot doc : task.getResult().getDocuments()) {
            try {
                ProductModel product = doc.toObject(ProductModel.class);
                product.setId(doc.getId());
                if (!product.isTo_hide_product()) {
                    product.getVariants().removeIf(VariantModel::isTo_hide_variant);
                    products.add(product);
                }
            } catch (Exception e) {
                // left out
            }
        }
        return products;
    }
}
