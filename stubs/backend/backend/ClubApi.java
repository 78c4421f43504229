// Part of the stand-in backend (see Backend): the endpoints of the gutless club jobs.
package backend;

import java.util.Map;

class ClubApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
