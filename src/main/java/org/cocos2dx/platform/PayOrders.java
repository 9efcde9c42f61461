/*
 * Parses Lua's order JSON into three fields that are read through getters.
 */
package org.cocos2dx.platform;

import org.json.JSONException;
import org.json.JSONObject;

/** The order that Lua passes as JSON: userId, callbackInfo, payAmount. */
public class PayOrders {
    private String dzUserId;
    private String dzCallbackInfo;
    private int dzPayAmount;

    public static PayOrders fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PayOrders orders = new PayOrders();
        // getString throws JSONException when userId is absent.
        orders.dzUserId = object.getString("userId");
        // optString gives "" when callbackInfo is missing, so this is the only optional key.
        orders.dzCallbackInfo = object.optString("callbackInfo");
        // getInt throws for a missing or non-numeric amount; a numeric string "6" is accepted, and
        // 6.5 becomes 6.
        orders.dzPayAmount = object.getInt("payAmount");
        return orders;
    }

    public String getDzUserId() { return dzUserId; }
    public String getDzCallbackInfo() { return dzCallbackInfo; }
    public int getDzPayAmount() { return dzPayAmount; }
}
