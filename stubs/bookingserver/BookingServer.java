/*
 * Parses each request's query and form body into one name-to-value map and picks the answer by
 * method and path while holding the server's lock. A missing value or an unreadable date gives
 * HTTP 400, an unknown path HTTP 404, and a failed key operation an error answer with status 200.
 */
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the booking server that the car control library calls through its web service
 * (webcommunication.api.ApiService), which can't be had here. A small HTTP server on the loopback
 * address, on a free port; the calling app's setting CustomizeSekorLibrary.MOBILE_WS_URL points the
 * library at url(). Its state (customer, users, parkings, vehicles, bookings, tokens, shared keys,
 * visual reports) is read from a JSON data file that the run gives (load); it answers each request
 * from that state and the request's values, and new, start, update, end, ask-for-end and delete
 * booking, the uploads and the shared keys change it. It keeps its own RSA key pair: once a phone's public
 * key has come, each key it hands out (a booking's key, the shared keys) is in the form the phone's
 * cardlet takes, encrypted for the phone key that came last and signed by the server. Answers carry
 * success, returnCode, errorCode and message as the library reads them; the server's error codes are
 * those of SekorWSConsts.RETURNCODE_*, and a request that lacks a required value gets HTTP 400.
 */
public final class BookingServer {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final HttpServer http;
    private final RSAPublicKey publicKey;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private JsonObject state = new JsonObject();

    /** Starts the server on 127.0.0.1, on a free port, with an empty state. */
    public BookingServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        publicKey = (RSAPublicKey) pair.getPublic();
        privateKey = pair.getPrivate();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address the library takes as its endpoint. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Replaces the state with the data file's. */
    public synchronized void load(Reader dataFile) {
        state = JsonParser.parseReader(dataFile).getAsJsonObject();
        for (String list : new String[]{"reports", "synthesis", "userPublicKeys"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
    }

    /** The current state, as requests left it. */
    public synchronized JsonObject state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        read(exchange.getRequestURI().getRawQuery(), values);
        try (InputStream body = exchange.getRequestBody()) {
            read(new String(body.readAllBytes(), StandardCharsets.UTF_8), values);
        }
        JsonObject answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), values);
            }
        } catch (MissingValue e) {
            answer = fail(101, "Missing value: " + e.getMessage());
            status = 400;
        } catch (GeneralSecurityException e) {
            answer = fail(905, "User public key not usable: " + e.getMessage());
        }
        if (answer == null) {
            answer = fail(999, "Unknown request");
            status = 404;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String request, Map<String, String> in) throws MissingValue, GeneralSecurityException {
        JsonObject customer = state.getAsJsonObject("customer");
        switch (request) {
            case "GET /bookings/next": {
                boolean toStart = Boolean.parseBoolean(in.get("tostart"));
                JsonArray bookings = new JsonArray();
                Date now = new Date();
                for (JsonObject booking : objects("bookings")) {
                    boolean begun = !date(booking, "startTime").after(now);
                    if (open(booking) && !is(booking, "started") && begun == toStart
                            && date(booking, "endTime").after(now)) {
                        bookings.add(withVehicle(booking));
                    }
                }
                JsonObject answer = bookings.size() == 0 ? fail(201, "No next booking") : ok();
                answer.addProperty("toStart", toStart);
                answer.add("bookings", bookings);
                return answer;
            }
            case "POST /bookings/start": {
                JsonObject booking = booking(required(in, "idBookingExt"));
                if (booking != null && is(named("vehicles", "vin", booking.get("vin").getAsString()), "disabled")) {
                    return fail(303, "Car is not enabled anymore");
                }
                if (booking == null || !open(booking) || date(booking, "startTime").after(new Date())) {
                    return fail(403, "No booking to start");
                }
                if (is(booking, "started")) {
                    return fail(401, "Booking already started");
                }
                booking.addProperty("started", true);
                booking.addProperty("dlkeyAuthorization", in.get("dlkeyAuthorization"));
                booking.addProperty("key", hex(16));
                return ok("booking", withVehicle(booking));
            }
            case "POST /bookings/update": {
                JsonObject booking = booking(required(in, "idBookingExt"));
                if (booking == null || !open(booking) || !is(booking, "started")) {
                    return fail(403, "No booking to start");
                }
                booking.addProperty("key", hex(16));
                return ok("booking", withVehicle(booking));
            }
            case "POST /bookings/end":
            case "POST /bookings/askForEnd": {
                JsonObject booking = booking(required(in, "idBookingExt"));
                if (booking == null || !open(booking) || !is(booking, "started")) {
                    return fail(501, "No booking to end");
                }
                String parking = in.get("endParking");
                if (parking != null && named("parkings", "name", parking) == null) {
                    return fail(601, "Parking not found");
                }
                JsonObject vehicle = named("vehicles", "vin", booking.get("vin").getAsString());
                if (request.endsWith("askForEnd")) {
                    booking.addProperty("endAsked", true);
                    booking.addProperty("positionDetails", in.get("positionDetails"));
                } else {
                    booking.addProperty("closed", true);
                    booking.addProperty("endParking", parking);
                    booking.addProperty("dateEnd", in.get("dateEnd"));
                    vehicle.addProperty("parking", parking);
                }
                if (in.containsKey("gpsLat") && in.containsKey("gpsLong")) {
                    vehicle.addProperty("gpsLat", Double.parseDouble(in.get("gpsLat")));
                    vehicle.addProperty("gpsLong", Double.parseDouble(in.get("gpsLong")));
                }
                return ok("booking", withVehicle(booking));
            }
            case "POST /bookings/new": {
                String vin = required(in, "vin");
                Date start = parse(required(in, "startTime")), end = parse(required(in, "endTime"));
                if (named("vehicles", "vin", vin) == null) {
                    return fail(701, "Unknown car");
                }
                if (Boolean.parseBoolean(in.get("privateVehicleUsage")) && !is(customer, "privateUsageAllowed")) {
                    return fail(603, "Private booking not allowed");
                }
                for (String parking : new String[]{in.get("startParking"), in.get("endParking")}) {
                    if (parking != null && named("parkings", "name", parking) == null) {
                        return fail(601, "Parking not found");
                    }
                }
                if (!free(vin, start, end)) {
                    return fail(602, "No car available");
                }
                int id = 1;
                for (JsonObject booking : objects("bookings")) {
                    id = Math.max(id, booking.get("idBooking").getAsInt() + 1);
                }
                JsonObject booking = new JsonObject();
                booking.addProperty("idBooking", id);
                booking.addProperty("idBookingExt", "B-" + id);
                booking.addProperty("vin", vin);
                for (String name : new String[]{"startTime", "endTime", "startParking", "endParking"}) {
                    booking.addProperty(name, in.get(name));
                }
                state.getAsJsonArray("bookings").add(booking);
                return ok("booking", withVehicle(booking));
            }
            case "POST /bookings/delete": {
                JsonObject booking = booking(required(in, "idBookingExt"));
                if (booking == null || !open(booking)) {
                    return fail(502, "No booking to delete");
                }
                if (is(booking, "started")) {
                    return fail(402, "Cancel not allowed, booking started");
                }
                booking.addProperty("deleted", true);
                return ok("booking", withVehicle(booking));
            }
            case "GET /parkings":
                return ok("parkings", state.get("parkings"));
            case "GET /vehicles/free": {
                JsonArray vehicles = new JsonArray();
                Date start = in.containsKey("startTime") ? parse(in.get("startTime")) : new Date();
                Date end = in.containsKey("endTime") ? parse(in.get("endTime")) : start;
                for (JsonObject vehicle : objects("vehicles")) {
                    String vehicleClass = in.get("vehicleClass");
                    if ((vehicleClass == null || vehicleClass.equals(vehicle.get("vehicleClass").getAsString()))
                            && near(vehicle, in) && free(vehicle.get("vin").getAsString(), start, end)) {
                        vehicles.add(vehicle);
                    }
                }
                return ok("vehicles", vehicles);
            }
            case "GET /customer":
                return ok("customer", customer);
            case "POST /users/register": {
                String username = required(in, "username"), password = required(in, "password");
                JsonObject user = named("users", "username", username);
                if (user != null && !password.equals(user.get("password").getAsString())) {
                    return fail(121, "Registration failed");
                }
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("username", username);
                    state.getAsJsonArray("users").add(user);
                }
                user.addProperty("password", password);
                user.addProperty("gcm_regid", in.get("gcm_regid"));
                return ok("customerInfo", customer);
            }
            case "GET /tokens": {
                JsonArray tokens = new JsonArray();
                for (JsonObject token : objects("tokens")) {
                    if (startedBooking(token.get("vin").getAsString())) {
                        tokens.add(token);
                    }
                }
                return ok("tokens", tokens);
            }
            case "POST /synthesis":
                state.getAsJsonArray("synthesis").addAll(JsonParser.parseString(required(in, "synthesisArray")).getAsJsonArray());
                return ok();
            case "POST /reports":
                state.getAsJsonArray("reports").addAll(JsonParser.parseString(required(in, "stateCar"))
                        .getAsJsonObject().getAsJsonArray("stateCarArray"));
                return ok();
            case "GET /visualStateCars": {
                JsonArray reports = new JsonArray();
                for (JsonObject report : objects("visualStateCars")) {
                    if (startedBooking(report.get("vin").getAsString())) {
                        reports.add(report);
                    }
                }
                return ok("visualStateCars", reports);
            }
            case "POST /visualStateCars": {
                JsonArray reports = JsonParser.parseString(required(in, "visualStateCarArray")).getAsJsonArray();
                if (named("vehicles", "vin", required(in, "vin")) == null) {
                    return fail(701, "Unknown car");
                }
                state.getAsJsonArray("visualStateCars").addAll(reports);
                return ok();
            }
            case "POST /keys/user": {
                JsonObject key = new JsonObject();
                key.addProperty("modulus", required(in, "modulusKey"));
                key.addProperty("exponent", required(in, "exponentKey"));
                state.getAsJsonArray("userPublicKeys").add(key);
                return ok();
            }
            case "GET /keys/server": {
                if (state.getAsJsonArray("userPublicKeys").size() == 0) {
                    return fail(905, "User public key not found");
                }
                JsonObject key = new JsonObject();
                key.addProperty("modulus", publicKey.getModulus().toString(16));
                key.addProperty("exponent", publicKey.getPublicExponent().toString(16));
                return ok("serverPublicKey", key);
            }
            case "POST /keys/share": {
                String phoneNumber = required(in, "phoneNumber"), authorization = required(in, "authorization");
                if (!is(customer, "userCanShareKey")) {
                    return fail(901, "Sharing not allowed");
                }
                if (named("users", "phoneNumber", phoneNumber) == null) {
                    return fail(904, "Phone number not found");
                }
                JsonObject booking = null;
                for (JsonObject candidate : objects("bookings")) {
                    String key = candidate.has("key") ? candidate.get("key").getAsString() : null;
                    if (key != null && (key.equals(authorization) || authorization.endsWith(signature(key)))) {
                        booking = candidate;
                    }
                }
                if (booking == null || !open(booking) || !is(booking, "started")) {
                    return fail(903, "Authorization failed");
                }
                JsonObject key = new JsonObject();
                key.addProperty("phoneNumber", phoneNumber);
                key.addProperty("tempKey", hex(16));
                key.addProperty("dateLimit", in.get("dateLimit"));
                key.addProperty("mileageLimit", in.get("mileageLimit"));
                key.addProperty("ownerName", customer.get("firstname").getAsString() + " " + customer.get("lastname").getAsString());
                key.addProperty("ownerCellphone", customer.get("phoneNumber").getAsString());
                key.add("vin", booking.get("vin"));
                state.getAsJsonArray("sharedKeys").add(key);
                return ok();
            }
            case "GET /keys/temporary":
            case "GET /keys/jockey": {
                JsonArray keys = new JsonArray();
                for (JsonObject key : objects("sharedKeys")) {
                    if (key.get("phoneNumber").equals(customer.get("phoneNumber"))
                            && is(key, "jockey") == request.endsWith("jockey")) {
                        JsonObject answer = key.deepCopy();
                        answer.addProperty("tempKey", sealed(key.get("tempKey").getAsString()));
                        answer.add("vehicle", named("vehicles", "vin", key.get("vin").getAsString()));
                        keys.add(answer);
                    }
                }
                return ok("sharedKeys", keys);
            }
            default:
                return null;
        }
    }

    private static final class MissingValue extends Exception {
        MissingValue(String name) {
            super(name);
        }
    }

    private static String required(Map<String, String> in, String name) throws MissingValue {
        String value = in.get(name);
        if (value == null || value.isEmpty()) {
            throw new MissingValue(name);
        }
        return value;
    }

    private static void read(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("returnCode", 1);
        return answer;
    }

    private static JsonObject ok(String name, JsonElement data) {
        JsonObject answer = ok();
        answer.add(name, data);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("returnCode", code);
        answer.addProperty("errorCode", code);
        answer.addProperty("message", message);
        return answer;
    }

    private Iterable<JsonObject> objects(String list) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray(list)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private JsonObject named(String list, String field, String value) {
        for (JsonObject object : objects(list)) {
            if (object.has(field) && !object.get(field).isJsonNull() && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }

    private JsonObject booking(String idBookingExt) {
        return named("bookings", "idBookingExt", idBookingExt);
    }

    private JsonObject withVehicle(JsonObject booking) throws GeneralSecurityException {
        JsonObject answer = booking.deepCopy();
        if (booking.has("key")) {
            answer.addProperty("key", sealed(booking.get("key").getAsString()));
        }
        answer.add("vehicle", named("vehicles", "vin", booking.get("vin").getAsString()));
        return answer;
    }

    private static boolean is(JsonObject object, String flag) {
        return object.has(flag) && !object.get(flag).isJsonNull() && object.get(flag).getAsBoolean();
    }

    private static boolean open(JsonObject booking) {
        return !is(booking, "closed") && !is(booking, "deleted");
    }

    private boolean startedBooking(String vin) {
        for (JsonObject booking : objects("bookings")) {
            if (open(booking) && is(booking, "started") && vin.equals(booking.get("vin").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** No open booking of the vehicle overlaps the period. */
    private boolean free(String vin, Date start, Date end) throws MissingValue {
        for (JsonObject booking : objects("bookings")) {
            if (open(booking) && vin.equals(booking.get("vin").getAsString())
                    && !date(booking, "startTime").after(end) && date(booking, "endTime").after(start)) {
                return false;
            }
        }
        return true;
    }

    /** Within the request's range (km) of its position, when it gives them. */
    private static boolean near(JsonObject vehicle, Map<String, String> in) {
        if (!in.containsKey("gpsLat") || !in.containsKey("gpsLong") || !in.containsKey("range")) {
            return true;
        }
        double lat = Math.toRadians(Double.parseDouble(in.get("gpsLat")));
        double dLat = Math.toRadians(vehicle.get("gpsLat").getAsDouble()) - lat;
        double dLong = Math.toRadians(vehicle.get("gpsLong").getAsDouble() - Double.parseDouble(in.get("gpsLong"))) * Math.cos(lat);
        return 6371 * Math.hypot(dLat, dLong) <= Double.parseDouble(in.get("range"));
    }

    private static Date date(JsonObject object, String field) throws MissingValue {
        return parse(object.get(field).getAsString());
    }

    private static Date parse(String date) throws MissingValue {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            throw new MissingValue("date as " + DATE_FORMAT + ": " + date);
        }
    }

    /**
     * A key as the phone's cardlet takes it: the 16 bytes encrypted (RSA/ECB/PKCS1Padding) for the phone
     * key that came last, then the server's signature over them; the plain hex before any phone key came.
     */
    private String sealed(String key) throws GeneralSecurityException {
        JsonArray phones = state.getAsJsonArray("userPublicKeys");
        if (phones.size() == 0) {
            return key;
        }
        JsonObject phone = phones.get(phones.size() - 1).getAsJsonObject();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(phone.get("modulus").getAsString(), 16), new BigInteger(phone.get("exponent").getAsString(), 16))));
        return HexFormat.of().formatHex(rsa.doFinal(HexFormat.of().parseHex(key))) + signature(key);
    }

    /** The server's SHA1withRSA signature over a key's bytes, in hex. */
    private String signature(String key) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        signer.update(HexFormat.of().parseHex(key));
        return HexFormat.of().formatHex(signer.sign());
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, value));
    }
}
