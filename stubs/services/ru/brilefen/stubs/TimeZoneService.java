package ru.brilefen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.time.ZoneId;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Replacement for the geonames time-zone web service (http://api.geonames.org/timezoneJSON), which
 * these machines can't reach: answers {"timezoneId": ...} for the lat and lng it is given, looked up
 * by the timeshape package. Its engine takes seconds and a few hundred MB to load, so it loads once,
 * in the background, from the start; a request that comes earlier waits for it.
 */
final class TimeZoneService implements HttpHandler {

    private final FutureTask<TimeZoneEngine> engine = new FutureTask<>(TimeZoneEngine::initialize);

    TimeZoneService() {
        Thread loader = new Thread(engine, "stub-timeshape-load");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServices.query(exchange);
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            StubServices.answer(exchange, 400, "{\"status\":{\"message\":\"invalid lat/lng\"}}");
            return;
        }
        Optional<ZoneId> zone;
        try {
            zone = engine.get().query(lat, lng);
        } catch (InterruptedException | ExecutionException e) {
            StubServices.answer(exchange, 500, "{\"status\":{\"message\":\"time zones not loaded\"}}");
            return;
        }
        // Zone IDs hold no characters that JSON needs escaped.
        StubServices.answer(exchange, 200, zone.map(id -> "{\"timezoneId\":\"" + id.getId() + "\"}")
                .orElse("{}"));
    }
}
