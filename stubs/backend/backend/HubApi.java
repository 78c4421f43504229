// Part of the stand-in backend (see Backend): the endpoints of the hub jobs (content hubs, surveys, goals, tracking, profile, assessment tools, posts, chat, web pages).
package backend;

import java.util.Map;

class HubApi {
    static void register(State state, Map<String, Backend.Handler> routes) {
    }
}
