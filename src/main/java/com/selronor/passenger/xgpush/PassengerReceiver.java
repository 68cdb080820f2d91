/*
 * Receives pass-through push messages and turns each one into an event posted on RxBus, where the
 * order screens listen. The custom content is parsed as JSON: its "type" chooses the event, and
 * "orderId" travels with the order events. Empty content is ignored, and content that is not JSON
 * is logged and dropped.
 */
package com.selronor.passenger.xgpush;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.log.Logger;
import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.passenger.event.DriverArrivedEvent;
import com.selronor.passenger.event.DriverChooseEvent;
import com.selronor.passenger.event.DriverLateEvent;
import com.selronor.passenger.event.OrderCancelEvent;
import com.selronor.passenger.event.OrderEvent;
import com.selronor.passenger.event.OrderListEvent;
import com.selronor.passenger.event.OrderOverdueEvent;
import com.selronor.passenger.user.bean.DriverBean;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns the push messages of an order into events on the bus. The custom content is JSON with a
 * "type" and an "orderId"; type 1000 (messages) is opened from its notification instead.
 */
public class PassengerReceiver extends XGPushBaseReceiver {

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String json = message.getCustomContent();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 when orderId is missing or not a number, so types 1 and 7 then post
            // an event for order 0.
            int orderId = object.optInt("orderId");
            // A missing type reads as -1 and, like any type outside 1 to 7, falls to default and
            // posts nothing.
            switch (object.optInt("type", -1)) {
                case 1:
                    RxBus.getInstance().post(new OrderEvent(orderId));
                    break;
                case 2:
                    // The "drivers" field is taken as text and converted by JsonConverter into a
                    // list of DriverBean. A missing field yields "[]", so an empty list is posted.
                    List<DriverBean> drivers = JsonConverter.getInstance().fromJson(
                            object.optString("drivers", "[]"), new TypeToken<List<DriverBean>>() {}.getType());
                    RxBus.getInstance().post(new DriverChooseEvent(drivers));
                    break;
                case 3:
                    RxBus.getInstance().post(new DriverArrivedEvent());
                    break;
                case 4:
                    RxBus.getInstance().post(new DriverLateEvent());
                    break;
                case 5:
                    RxBus.getInstance().post(new OrderOverdueEvent());
                    break;
                case 6:
                    RxBus.getInstance().post(new OrderListEvent());
                    break;
                case 7:
                    RxBus.getInstance().post(new OrderCancelEvent(orderId));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; the raw content is logged so the bad message can
            // be seen.
            Logger.e("PassengerReceiver", "bad push " + json, e);
        }
    }
}
