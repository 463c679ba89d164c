// Part of the vendor server stand-in: challenge.php and friend.php, the challenges between friends.
// Who is whose friend: the app never says, so here every other registered account is a user's friend.
// A challenge runs longTime hours from its making. Its maker is its first member; the friends it names,
// and those a member adds later, are invited and become members when they accept. A member's standing
// is taken from the rides he stored while it runs: the distance he rode ("daily distance"), or else his
// top speed. limit and size page the lists.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Challenges {

    static void install(final VendorServer server) {
        final Store store = server.store;

        server.on("challenge.php", "searchFriends", call -> {
            Store.Account me = store.find("id", call.get("uid"));
            if (me == null) {
                return VendorServer.error("No such user.");
            }
            JSONArray friends = new JSONArray();
            for (Store.Account a : page(friends(store, me, ""), call)) {
                friends.put(person(a).put("birthday", a.age.isEmpty() ? JSONObject.NULL : a.age));
            }
            return VendorServer.ok().put("friendArr", friends);
        });

        server.on("friend.php", "searchFriend", call -> {
            Store.Account me = store.find("id", call.get("id"));
            if (me == null) {
                return VendorServer.error("No such user.");
            }
            JSONArray users = new JSONArray();
            String text = call.get("searchUser") == null ? "" : call.get("searchUser").toLowerCase();
            for (Store.Account a : page(friends(store, me, text), call)) {
                users.put(person(a).put("age", a.age.isEmpty() ? JSONObject.NULL : a.age));
            }
            return VendorServer.ok().put("users", users);
        });

        // the invitations waiting for the user
        server.on("challenge.php", "addChallengeShow", call -> {
            List<Store.Challenge> waiting = new ArrayList<>();
            for (Store.Challenge c : store.challenges) {
                if (c.invited.contains(call.get("id")) && running(c)) {
                    waiting.add(c);
                }
            }
            JSONArray invitations = new JSONArray();
            for (Store.Challenge c : page(waiting, call)) {
                invitations.put(challenge(store, c));
            }
            return VendorServer.ok().put("userArrs", invitations);
        });

        // the user's challenges, finished ("history") or running
        server.on("challenge.php", "challengeShow", call -> {
            boolean history = "history".equals(call.get("state"));
            JSONArray challenges = new JSONArray();
            for (Store.Challenge c : store.challenges) {
                if (c.members.contains(call.get("id")) && running(c) != history) {
                    challenges.put(challenge(store, c));
                }
            }
            return VendorServer.ok().put("challengeArr", challenges);
        });

        // uidArr: "[id,id,...]", the maker's id among them
        server.on("challenge.php", "createChallenge", call -> {
            Store.Account me = store.find("token", call.get("token"));
            if (me == null) {
                return VendorServer.error("Please log in again.");
            }
            Store.Challenge c = new Store.Challenge();
            for (String id : call.get("uidArr").replaceAll("[\\[\\] ]", "").split(",")) {
                if (store.find("id", id) != null && !id.equals(me.id) && !c.invited.contains(id)) {
                    c.invited.add(id);
                }
            }
            if (c.invited.isEmpty()) {
                return VendorServer.error("Choose at least one friend.");
            }
            c.id = String.valueOf(store.challenges.size() + 1);
            c.type = call.get("type");
            c.ownerId = me.id;
            c.start = System.currentTimeMillis() / 1000.0;
            c.end = c.start + Double.parseDouble(call.get("longTime")) * 3600;
            c.members.add(me.id);
            store.challenges.add(c);
            return VendorServer.ok().put("cid", c.id);
        });

        // a member invites one more friend
        server.on("challenge.php", "addChallenge", call -> {
            Store.Account me = store.find("token", call.get("token"));
            Store.Challenge c = find(store, call.get("cid"));
            Store.Account friend = store.find("id", call.get("uid"));
            if (me == null || c == null || friend == null || !c.members.contains(me.id) || !running(c)) {
                return VendorServer.error("You can't invite anyone to this challenge.");
            }
            if (c.members.contains(friend.id) || c.invited.contains(friend.id)) {
                return VendorServer.error("Already in this challenge.");
            }
            c.invited.add(friend.id);
            return VendorServer.ok();
        });

        server.on("challenge.php", "acceptChallenge", call -> {
            Store.Account me = store.find("token", call.get("token"));
            Store.Challenge c = find(store, call.get("cid"));
            if (me == null || c == null || !running(c) || !c.invited.remove(me.id)) {
                return VendorServer.error("This invitation is no longer open.");
            }
            c.members.add(me.id);
            return VendorServer.ok();
        });
    }

    /** The other accounts whose name or e-mail holds text (lower case). */
    private static List<Store.Account> friends(Store store, Store.Account me, String text) {
        List<Store.Account> friends = new ArrayList<>();
        for (Store.Account a : store.accounts) {
            if (a != me && (a.nickName.toLowerCase().contains(text) || a.email.toLowerCase().contains(text))) {
                friends.add(a);
            }
        }
        return friends;
    }

    private static JSONObject person(Store.Account a) throws JSONException {
        return new JSONObject().put("id", a.id).put("nickName", a.nickName)
                .put("portraitUrl", a.portraitUrl == null ? JSONObject.NULL : a.portraitUrl);
    }

    /** A challenge with its maker's name and its members by standing, best first. */
    private static JSONObject challenge(Store store, Store.Challenge c) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        for (String id : c.members) {
            double value = 0;
            for (Store.Ride r : store.rides) {
                if (id.equals(r.userId) && r.time >= c.start && r.time <= c.end) {
                    value = "daily distance".equals(c.type) ? value + r.mileage : Math.max(value, r.topSpeed);
                }
            }
            members.add(new JSONObject().put("id", id).put("nickName", store.find("id", id).nickName).put("value", value));
        }
        members.sort((a, b) -> Double.compare(b.optDouble("value"), a.optDouble("value")));
        return new JSONObject().put("cid", c.id).put("type", c.type).put("start", c.start).put("end", c.end)
                .put("nickName", store.find("id", c.ownerId).nickName).put("members", new JSONArray(members));
    }

    private static boolean running(Store.Challenge c) {
        return System.currentTimeMillis() / 1000.0 < c.end;
    }

    private static Store.Challenge find(Store store, String id) {
        for (Store.Challenge c : store.challenges) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, VendorServer.Call call) {
        int from = Math.min(Integer.parseInt(call.get("limit")), list.size());
        return list.subList(from, Math.min(from + Integer.parseInt(call.get("size")), list.size()));
    }
}
