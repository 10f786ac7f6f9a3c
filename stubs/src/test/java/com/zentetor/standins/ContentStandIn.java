/*
 * Answers HTTP requests by path in one synchronized method, building each JSON reply afresh from
 * getUrl() so that its links lead back to this same server; a path that matches nothing gives
 * null. pointTheAppHere sets six system properties to these paths. A body sent to an /events/ path
 * ending in /registerEventsBatch is parsed and kept. getEventBatches returns a copy of the kept
 * batches, taken under the same lock that the requests use.
 */
package com.zentetor.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside content servers, which cannot be had here: the marketing document and
 * the demo recaps, the firmware versions of the FX model with their release notes, the where-to-buy list, and the
 * events SDK's server, which keeps the batches it receives. The documents hold what the app's own
 * parsing reads; their links point back at this stand-in.
 */
public class ContentStandIn extends StandInServer {

    public static final String DEMO_RECAP_ID = "demo-1";

    private final List<JsonObject> mEventBatches = new ArrayList<JsonObject>();
    /** The system properties that point the app at this stand-in. */
    public void pointTheAppHere() {
        System.setProperty("fx.marketing.url", getUrl() + "/marketing/flirfx.json");
        System.setProperty("fx.demo.recap.list.url", getUrl() + "/marketing/recaps/demoRecap.json");
        System.setProperty("fx.demo.recap.data.url", getUrl() + "/marketing/recaps/{id}.json");
        System.setProperty("fx.firmware.url", getUrl() + "/firmware/");
        System.setProperty("fx.vendors.url", getUrl() + "/apprate/whereToBuy.json");
        System.setProperty("fx.events.url", getUrl() + "/events/");
    }

    public synchronized List<JsonObject> getEventBatches() {
        return new ArrayList<JsonObject>(mEventBatches);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, Map<String, List<String>> headers, String body) {
        if (path.equals("/marketing/flirfx.json")) {
            return Reply.json(marketing());
        }
        if (path.equals("/marketing/recaps/demoRecap.json")) {
            JsonArray briefs = new JsonArray();
            briefs.add(demoRecap()[0]);
            JsonObject list = new JsonObject();
            list.add("briefs", briefs);
            return CloudStandIn.succeeded(list);
        }
        if (path.equals("/marketing/recaps/" + DEMO_RECAP_ID + ".json")) {
            return CloudStandIn.succeeded(demoRecap()[1]);
        }
        if (path.equals("/firmware/versions.json")) {
            JsonObject product = new JsonObject();
            product.addProperty("model", "FX");
            product.addProperty("type", "regular");
            product.addProperty("force", "0");
            JsonArray products = new JsonArray();
            products.add(product);
            JsonObject versions = new JsonObject();
            versions.add("products", products);
            return Reply.json(versions);
        }
        if (path.startsWith("/firmware/")) {
            JsonArray notes = new JsonArray();
            notes.add("Firmware " + path.substring("/firmware/".length(), path.length() - ".json".length()));
            JsonObject details = new JsonObject();
            details.add("releaseNotes", notes);
            return Reply.json(details);
        }
        if (path.equals("/apprate/whereToBuy.json")) {
            JsonObject store = new JsonObject();
            store.addProperty("name", "Camera shop");
            store.addProperty("icon", getUrl() + "/storage/shop.jpg");
            store.addProperty("website", getUrl() + "/shop.html");
            JsonArray stores = new JsonArray();
            stores.add(store);
            JsonObject country = new JsonObject();
            country.addProperty("contryName", "US");
            country.add("stores", stores);
            JsonArray countries = new JsonArray();
            countries.add(country);
            JsonObject vendors = new JsonObject();
            vendors.add("countries", countries);
            return Reply.json(vendors);
        }
        if (path.startsWith("/events/")) {
            if (path.endsWith("/registerEventsBatch")) {
                mEventBatches.add(JsonParser.parseString(body).getAsJsonObject());
            }
            JsonObject result = new JsonObject();
            result.add("faliureEvents", new JsonArray());
            JsonObject reply = new JsonObject();
            reply.addProperty("IsError", false);
            reply.add("Result", result);
            return Reply.json(reply);
        }
        if (path.startsWith("/storage/")) {
            return new Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "video/mp4", StandInMedia.bytesOf(path));
        }
        if (path.endsWith(".html")) {
            return new Reply(200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private JsonObject marketing() {
        JsonObject marketing = new JsonObject();
        marketing.addProperty("privacyPolicyLink", getUrl() + "/privacy.html");
        marketing.addProperty("cameraPurchase", getUrl() + "/shop.html");
        marketing.addProperty("servicePlanPurchase", getUrl() + "/plans.html");
        marketing.addProperty("recapWebDemo", getUrl() + "/recap.html");
        marketing.addProperty("emailAddressForFeedback", "feedback@example.com");
        marketing.addProperty("deleteAccount", "accounts@example.com");
        marketing.addProperty("deleteAccountText", "Please delete my account");
        marketing.addProperty("customerSupportPhoneNumber", "+1 555 0100");
        marketing.addProperty("tutorialSmartZoneVideoSmartphone", getUrl() + "/storage/tutorial-zones.mp4");
        marketing.addProperty("tutorialSmartZoneVideoTablet", getUrl() + "/storage/tutorial-zones.mp4");
        return marketing;
    }

    private JsonObject[] demoRecap() {
        return CloudStandIn.recap(getUrl(), DEMO_RECAP_ID, "2026-12-01T10:00:00+00:00", "2026-12-01T22:00:00+00:00");
    }
}
