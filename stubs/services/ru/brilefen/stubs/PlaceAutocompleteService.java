package ru.brilefen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Stand-in for the Google Places autocomplete web service
 * (https://maps.googleapis.com/maps/api/place/autocomplete/json), which these machines can't reach
 * and no served package replaces: answers up to five predictions whose descriptions are places,
 * a word of which starts with the typed input. The places are the cities named in the JVM's time
 * zone IDs, "Europe/Tallinn" read as "Tallinn, Europe".
 */
final class PlaceAutocompleteService implements HttpHandler {

    private static final Set<String> REGIONS = Set.of("Africa", "America", "Antarctica", "Asia",
            "Atlantic", "Australia", "Europe", "Indian", "Pacific");
    private static final int MAX_PREDICTIONS = 5;

    private final SortedSet<String> places = new TreeSet<>();

    PlaceAutocompleteService() {
        for (String id : ZoneId.getAvailableZoneIds()) {
            List<String> parts = new ArrayList<>(Arrays.asList(id.split("/")));
            if (parts.size() > 1 && REGIONS.contains(parts.get(0))) {
                Collections.reverse(parts);
                places.add(String.join(", ", parts).replace('_', ' '));
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String input = StubServices.query(exchange).getOrDefault("input", "").trim()
                .toLowerCase(Locale.ROOT);
        StringBuilder predictions = new StringBuilder();
        int count = 0;
        for (String place : places) {
            if (count == MAX_PREDICTIONS || input.isEmpty()) {
                break;
            }
            if ((" " + place.toLowerCase(Locale.ROOT)).contains(" " + input)) {
                // Zone IDs hold no characters that JSON needs escaped.
                predictions.append(count++ == 0 ? "" : ",")
                        .append("{\"description\":\"").append(place).append("\"}");
            }
        }
        StubServices.answer(exchange, 200, "{\"predictions\":[" + predictions + "],\"status\":\""
                + (count > 0 ? "OK" : "ZERO_RESULTS") + "\"}");
    }
}
