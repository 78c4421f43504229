// Part of the stand-in backend (see Backend): the endpoints of the social club jobs.
package backend;

import java.util.Map;

class SocialApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
