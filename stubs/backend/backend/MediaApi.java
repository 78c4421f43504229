// Part of the stand-in backend (see Backend): the endpoints of the podcast, events and health matters jobs.
package backend;

import java.util.Map;

class MediaApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
