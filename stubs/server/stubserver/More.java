// Part of the vendor server stand-in: the More tab's requests, the rider's top figures (getTopInfo),
// the ranking by total distance, and the avatar upload (upload.php, multipart/form-data).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class More {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    static void install(final VendorServer server) {
        final Store store = server.store;

        // top speed (m/s) of the rider's rides and their total distance (m)
        server.on("user.php", "getTopInfo", call -> {
            Store.Account a = store.find("id", call.get("id"));
            if (a == null) {
                return VendorServer.error("No such user.");
            }
            double topSpeed = 0, totalMileage = 0;
            for (Store.Ride ride : store.rides) {
                if (a.id.equals(ride.userId)) {
                    topSpeed = Math.max(topSpeed, ride.topSpeed);
                    totalMileage += ride.mileage;
                }
            }
            return VendorServer.ok().put("topSpeed", topSpeed).put("totalMileage", totalMileage)
                    .put("portraitUrl", a.portraitUrl == null ? JSONObject.NULL : a.portraitUrl);
        });

        // the riders with rides, longest total distance first
        server.on("user.php", "ranking", call -> {
            List<JSONObject> riders = new ArrayList<>();
            for (Store.Account a : store.accounts) {
                double totalMileage = 0;
                boolean rode = false;
                for (Store.Ride ride : store.rides) {
                    if (a.id.equals(ride.userId)) {
                        totalMileage += ride.mileage;
                        rode = true;
                    }
                }
                if (rode) {
                    riders.add(new JSONObject().put("id", a.id).put("nickName", a.nickName).put("totalMileage", totalMileage));
                }
            }
            riders.sort((x, y) -> Double.compare(y.optDouble("totalMileage"), x.optDouble("totalMileage")));
            return VendorServer.ok().put("ranking", new JSONArray(riders));
        });

        // parts "token" and "upfile": the picture becomes the token's user's avatar
        server.on("upload.php", null, call -> {
            Matcher b = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(call.contentType));
            if (!b.find()) {
                return VendorServer.error("Not multipart/form-data.");
            }
            String body = new String(call.body, StandardCharsets.ISO_8859_1), token = null, fileName = null;
            byte[] file = null;
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (start < 0 || !part.endsWith("\r\n") || !name.find() || name.start() > start) {
                    continue;
                }
                String content = part.substring(start + 4, part.length() - 2);
                if ("token".equals(name.group(1))) {
                    token = content;
                } else if (name.group(2) != null) {
                    fileName = name.group(2);
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            Store.Account a = store.find("token", token);
            if (a == null || file == null) {
                return VendorServer.error(a == null ? "Unknown token." : "No file.");
            }
            a.portraitUrl = "upload/" + a.id + "_" + fileName.replaceAll("[^\\w.]", "");
            store.files.put(a.portraitUrl, file);
            return VendorServer.ok().put("portraitUrl", a.portraitUrl);
        });
    }
}
