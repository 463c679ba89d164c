// Part of the vendor server stand-in: challenge.php updateActivityInfo, the rides the vehicle screen uploads.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class ActivityInfo {

    static void install(final VendorServer server) {
        final Store store = server.store;

        // mileageArr: {"<epoch seconds>":{"topSpeed":<m/s>,"distance":<metres>}, ...}
        server.on("challenge.php", "updateActivityInfo", call -> {
            Store.Account a = store.find("token", call.get("token"));
            if (a == null) {
                return VendorServer.error("Please log in again.");
            }
            JSONObject mileage;
            try {
                mileage = new JSONObject(call.get("mileageArr"));
            } catch (JSONException | NullPointerException e) {
                return VendorServer.error("Bad mileageArr.");
            }
            for (Iterator<String> keys = mileage.keys(); keys.hasNext(); ) {
                String time = keys.next();
                JSONObject values = mileage.getJSONObject(time);
                Store.Ride ride = new Store.Ride();
                ride.userId = a.id;
                ride.time = Double.parseDouble(time);
                ride.topSpeed = values.getDouble("topSpeed");
                ride.mileage = values.getDouble("distance");
                store.rides.add(ride);
            }
            return VendorServer.ok();
        });
    }
}
