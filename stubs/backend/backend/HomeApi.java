// Part of the stand-in backend (see Backend): the endpoints of the home jobs (messages, reminders, inventory survey, results chart, menu tiles).
package backend;

import java.util.Map;

class HomeApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
