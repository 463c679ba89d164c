// Part of the vendor server stand-in: what it keeps, in memory.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static class Account {
        public String id, nickName = "", email = "", phone = "", password = "", age = "", facebookId;
        public String token = UUID.randomUUID().toString();
        /** Path of the uploaded avatar under the server root, or null. */
        public String portraitUrl;
    }

    /** One ride the app uploaded: when (seconds), its top speed in m/s and its distance in metres. */
    public static class Ride {
        public String userId;
        public double time, topSpeed, mileage;
    }

    /** A challenge: its type ("daily distance", else by top speed), when it runs (seconds), its members and the friends invited to it. */
    public static class Challenge {
        public String id, type, ownerId;
        public double start, end;
        public final List<String> members = new ArrayList<>(), invited = new ArrayList<>();
    }

    public final List<Account> accounts = new ArrayList<>();
    public final List<Ride> rides = new ArrayList<>();
    public final List<Challenge> challenges = new ArrayList<>();
    /** Uploaded files by their path under the server root. */
    public final Map<String, byte[]> files = new HashMap<>();

    void clear() {
        accounts.clear();
        rides.clear();
        challenges.clear();
        files.clear();
    }

    public Account add(Account account) {
        account.id = String.valueOf(accounts.size() + 1);
        accounts.add(account);
        return account;
    }

    public Account find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            String v = "email".equals(field) ? a.email : "phone".equals(field) ? a.phone
                    : "id".equals(field) ? a.id : "token".equals(field) ? a.token : a.facebookId;
            if (value.equals(v)) {
                return a;
            }
        }
        return null;
    }
}
