// Part of the stand-in backend (see Backend): the endpoints of the walking challenge and exercise planner jobs.
package backend;

import java.util.Map;

class WalkApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
