// Part of the vendor server stand-in: user.php and smtp.php, the account requests.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class Accounts {

    static void install(final VendorServer server) {
        final Store store = server.store;

        server.on("user.php", "register", call -> {
            String email = call.get("email"), phone = call.get("phone");
            if (store.find("email", email) != null || store.find("phone", phone) != null) {
                return VendorServer.error("This account is already registered.");
            }
            Store.Account a = new Store.Account();
            a.nickName = value(call.get("userName"));
            a.email = value(email);
            a.phone = value(phone);
            a.password = value(call.get("password"));
            a.age = value(call.get("age"));
            store.add(a);
            return VendorServer.ok().put("result", "Your account is ready. Please log in.");
        });

        server.on("user.php", "login", call -> login(store.find("email", call.get("email")), call.get("password")));

        server.on("user.php", "cLogin", call -> login(store.find("phone", call.get("phone")), call.get("password")));

        server.on("user.php", "loginWithFB", call -> {
            String facebookId = call.get("facebookId");
            if (facebookId == null || facebookId.isEmpty()) {
                return VendorServer.error("No Facebook id.");
            }
            Store.Account a = store.find("facebook", facebookId);
            if (a == null) {
                a = new Store.Account();
                a.facebookId = facebookId;
                a.nickName = value(call.get("nickName"));
                store.add(a);
            }
            return account(a);
        });

        server.on("user.php", "resetPass", call -> {
            Store.Account a = store.find("phone", call.get("phone"));
            if (a == null) {
                return VendorServer.error("No account has this phone number.");
            }
            a.password = value(call.get("password"));
            return VendorServer.ok().put("result", "Your password is changed.");
        });

        server.on("smtp.php", null, call -> {
            Store.Account a = store.find("email", call.get("email"));
            if (a == null) {
                return VendorServer.error("No account has this e-mail.");
            }
            String mail = "to: " + a.email + " link: /reset?token=" + a.token;
            server.mails.add(mail);
            System.out.println("smtp.php: reset mail " + mail);
            return VendorServer.ok();
        });
    }

    private static JSONObject login(Store.Account a, String password) throws JSONException {
        if (a == null || !a.password.equals(password)) {
            return VendorServer.error("Wrong account or password.");
        }
        return account(a);
    }

    /** The account as the login replies give it. */
    static JSONObject account(Store.Account a) throws JSONException {
        return VendorServer.ok().put("id", a.id).put("nickName", a.nickName).put("email", a.email)
                .put("phone", a.phone).put("age", a.age).put("token", a.token).put("password", a.password)
                .put("portraitUrl", a.portraitUrl == null ? JSONObject.NULL : a.portraitUrl);
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
