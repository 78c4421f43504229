// Part of the stand-in backend (see Backend): the endpoints of the health summary, food diary and stress diary jobs.
package backend;

import java.util.Map;

class DiaryApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
