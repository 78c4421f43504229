/*
 * Gathers the backend endpoint strings, preference key names and the mutable static fields that
 * screens use to pass data to each other. Static initializers run once, in declaration order, when
 * the class is first used. Each URL is concatenated from BASE_URL at that moment, so assigning
 * BASE_URL later leaves every endpoint unchanged. All fields are public and non-final, so one
 * screen sets a value before opening the next, and that single copy lasts for the process until it
 * is overwritten.
 */
package com.daltatix.VFitCi.utility;

import android.graphics.Bitmap;

import com.daltatix.VFitCi.fragments.hbapp.model.MyAddMenuModel;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
import com.daltatix.VFitCi.fragments.hbapp.model.PostCommentModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SelectModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel;
import com.daltatix.VFitCi.model.ComputedModel;
import com.daltatix.VFitCi.model.Queans_model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide settings, endpoint URLs, preference keys and the state that screens hand to each other
 * through static fields. The URLs are built from BASE_URL when the class is first loaded.
 */
public class Constant {
    /**
     * The backend address, without a trailing slash. It is a setting: the system property
     * vfitci.base_url, else this machine.
     */
    public static String BASE_URL = System.getProperty("vfitci.base_url", "http://localhost:8080");
    /**
     * The web root of the challenge pages (login, challenge and leaderboard pages), without a
     * trailing slash. The system property vfitci.challenges_url, else BASE_URL.
     */
    public static String DYNAMIC_CHALLENGES_URL = System.getProperty("vfitci.challenges_url", BASE_URL);

    /**
     * The app's API key pair. Callers put them unquoted into lenient JSON text, so they must stay
     * plain tokens: no spaces and none of , : } ] / \ " ; = #.
     */
    public static String Apik = "vfitciapik";
    /**
     * PC_SearchFragment puts this pair into its request JSON under "apik" and "apip", followed by
     * the user id from preferences.
     */
    public static String Apip = "vfitciapip";

    /*
     * Endpoints. Every path ends with a slash, and callers append the request JSON to it.
     */

    // Surveys
    public static String SURVEY_DETAILS = BASE_URL + "/apiv1/surveys/survey_details/";
    public static String SAVE_SURVEY = BASE_URL + "/apiv1/surveys/save_survey/";
    public static String DATEWISE_SURVEY_RESPONSE = BASE_URL + "/apiv1/surveys/datewise_survey_response/";
    public static String MY_SURVEYS_NEW = BASE_URL + "/apiv1/surveys/my_surveys/";

    // Menu hubs and their articles
    public static String WORK_READY_NEW = BASE_URL + "/apiv1/companies/work_ready/";
    public static String MY_WORK_NEW = BASE_URL + "/apiv1/companies/my_work/";
    public static String MY_FEATURES_NEW = BASE_URL + "/apiv1/companies/my_features/";
    public static String MONTHLY_THEME_NEW = BASE_URL + "/apiv1/companies/monthly_theme/";
    public static String POST_VIEW = BASE_URL + "/apiv1/posts/post_view/";

    // Profile
    public static String UPDATE_PROFILE = BASE_URL + "/apiv1/users/update_profile/";
    public static String CHANGE_PASSWORD = BASE_URL + "/apiv1/users/change_password/";
    public static String USER_PHOTO_UPLOAD = BASE_URL + "/apiv1/users/user_photo_upload/";
    public static String PROFILE_UPLOAD_IMAGES = BASE_URL + "/apiv1/users/profile_upload_images/";

    // Assessment tools
    public static String ASSESS_COMPANY_NAME = BASE_URL + "/apiv1/assessments/company_names/";
    public static String ASSESS_COMPANY_USER = BASE_URL + "/apiv1/assessments/company_users/";

    // Dashboard and tracking
    public static String DASHBOARD_SUMMARY = BASE_URL + "/apiv1/dashboard/summary/";
    public static String DASHBOARD_ACHEIV = BASE_URL + "/apiv1/dashboard/achievements/";
    public static String DASHBOARD_FILTER_TEXT = BASE_URL + "/apiv1/dashboard/filter_text/";
    public static String DASHBOARD_METRIC_RESULT = BASE_URL + "/apiv1/dashboard/metric_result/";
    public static String TRACKING_LIST = BASE_URL + "/apiv1/tracking/tracking_list/";
    public static String TRACKING_SAVECURRENTVALUE = BASE_URL + "/apiv1/tracking/save_current_value/";
    public static String SELECTED_GOAL_LIST = BASE_URL + "/apiv1/tracking/selected_goal_list/";

    // Gutless Club
    public static String GUTLESS_CLUB = BASE_URL + "/apiv1/gutlessclub/club/";
    public static String GUTLESS_CLUB_NEW = BASE_URL + "/apiv1/gutlessclub/club_new/";
    public static String GUTLESS_CLUB_PROGRESS = BASE_URL + "/apiv1/gutlessclub/progress/";
    public static String GUTLESS_NOTES = BASE_URL + "/apiv1/gutlessclub/notes/";
    public static String GUTLESS_CREATE_NOTES = BASE_URL + "/apiv1/gutlessclub/create_note/";
    public static String GUTLESS_DELETE_NOTE_REMINDER = BASE_URL + "/apiv1/gutlessclub/delete_note_reminder/";
    public static String GUTLESS_TRACKER_SCORE = BASE_URL + "/apiv1/gutlessclub/tracker_score/";
    public static String GUTLESS_USER_STEPS = BASE_URL + "/apiv1/gutlessclub/user_steps/";
    public static String GET_DIET_PLAN = BASE_URL + "/apiv1/gutlessclub/get_diet_plan/";
    public static String SAVE_DIET_PLAN = BASE_URL + "/apiv1/gutlessclub/save_diet_plan/";
    public static String GUTLESS_GET_MEAL_ITEMS = BASE_URL + "/apiv1/gutlessclub/meal_items/";
    public static String GUTLESS_GET_SHOPPING_LIST = BASE_URL + "/apiv1/gutlessclub/shopping_list/";
    public static String GUTLESS_GET_SHOPPING_EMAIL = BASE_URL + "/apiv1/gutlessclub/shopping_email/";
    public static String MENU_PLANNER_LIST_NEW = BASE_URL + "/apiv1/gutlessclub/menu_list/";
    public static String MENU_PLANNER_LIST_DETAILS = BASE_URL + "/apiv1/gutlessclub/menu_details/";
    public static String MENU_PLANNER_LIST_POSTCOMMENT = BASE_URL + "/apiv1/gutlessclub/menu_post_comment/";
    public static String MY_MENU_IMAGE_UPLOAD = BASE_URL + "/apiv1/gutlessclub/menu_image_upload/";

    // Challenge steps
    public static String CHALLENGE_ACTIVITY = BASE_URL + "/apiv1/challenges/challenge_activity/";
    public static String DATE_WISE_HYDRAWALK_CHALLENGES = BASE_URL + "/apiv1/challenges/date_wise_steps/";
    public static String SUBMITE_CHALLENGE_ACTIVITY = BASE_URL + "/apiv1/challenges/submit_challenge_activity/";

    // Social club
    public static String SOCIAL_GET_USER_POST = BASE_URL + "/apiv1/social/user_posts/";
    public static String SOCIAL_GET_USER_POST_DETAILS = BASE_URL + "/apiv1/social/post_details/";
    public static String SOCIAL_ADD_POST = BASE_URL + "/apiv1/social/add_post/";
    public static String SOCIAL_LIKECOMMENT_POST = BASE_URL + "/apiv1/social/like_comment_post/";
    public static String SOCIAL_DELETE_POST = BASE_URL + "/apiv1/social/delete_post/";
    public static String SOCIAL_ACTIVITY = BASE_URL + "/apiv1/social/activity/";
    public static String READ_ACTIVITY = BASE_URL + "/apiv1/social/read_activity/";
    public static String SOCIAL_ADD_TO_FRIENDS = BASE_URL + "/apiv1/social/add_to_friends/";
    public static String SOCIAL_SEARCH_FRIENDS = BASE_URL + "/apiv1/social/search_friends/";
    public static String SOCIAL_CLUB_USER_FRIEND_GROUP = BASE_URL + "/apiv1/social/friends_groups/";
    public static String SOCIAL_CLUB_CREATE_GROUP = BASE_URL + "/apiv1/social/create_group/";
    public static String SOCIAL_CLUB_GET_MESSAGE = BASE_URL + "/apiv1/social/get_messages/";
    public static String SOCIAL_CLUB_SEND_MESSAGE = BASE_URL + "/apiv1/social/send_message/";

    // HydraWalk
    public static String HYDRA_TRACKER_SCORE = BASE_URL + "/apiv1/hydrawalk/tracker_score/";
    public static String HYDRAWALK_TODAYS_FOCUS = BASE_URL + "/apiv1/hydrawalk/todays_focus/";
    public static String HYDRAWALK_TROPHY_ROOM = BASE_URL + "/apiv1/hydrawalk/trophy_room/";
    public static String HYDRAWALK_EXERCISE_HISTORY = BASE_URL + "/apiv1/hydrawalk/exercise_history/";
    public static String HYDRAWALK_EXERCISE_LOG = BASE_URL + "/apiv1/hydrawalk/exercise_log/";
    public static String HYDRAWALK_EXERCISE_DETAILS = BASE_URL + "/apiv1/hydrawalk/exercise_details/";
    public static String HYDRAWALK_SEARCH_EXERCISE = BASE_URL + "/apiv1/hydrawalk/search_exercise/";
    public static String HYDRAWALK_GET_FILTEROPTION = BASE_URL + "/apiv1/hydrawalk/filter_options/";
    public static String HYDRAWALK_MY_PROGRAM = BASE_URL + "/apiv1/hydrawalk/my_programs/";
    public static String HYDRAWALK_SEARCH_PROGRAM = BASE_URL + "/apiv1/hydrawalk/search_program/";
    public static String HYDRAWALK_PROGRAM_DETAILS = BASE_URL + "/apiv1/hydrawalk/program_details/";
    public static String HYDRAWALK_PROGRAM_EXERCISE = BASE_URL + "/apiv1/hydrawalk/program_exercises/";
    public static String HYDRAWALK_CREATE_PROGRAM = BASE_URL + "/apiv1/hydrawalk/create_program/";
    public static String HYDRAWALK_USE_PROGRAM = BASE_URL + "/apiv1/hydrawalk/use_program/";
    public static String HYDRAWALK_FAVORITE_PROGRAM = BASE_URL + "/apiv1/hydrawalk/favorite_program/";
    public static String HYDRAWALK_DELETE_PROGRAM = BASE_URL + "/apiv1/hydrawalk/delete_program/";
    public static String HYDRAWALK_MY_SCHEDULE = BASE_URL + "/apiv1/hydrawalk/my_schedule/";
    public static String HYDRAWALK_CREATE_SCHEDULE = BASE_URL + "/apiv1/hydrawalk/create_schedule/";
    public static String HYDRAWALK_DELETE_SCHEDULE = BASE_URL + "/apiv1/hydrawalk/delete_schedule/";
    public static String HYDRAWALK_TEAM_LEADERBOARD = BASE_URL + "/apiv1/hydrawalk/team_leaderboard/";
    public static String HYDRAWALK_INDIVIDUAL_LEADERBOARD = BASE_URL + "/apiv1/hydrawalk/individual_leaderboard/";
    public static String HYDRAWALK_TRAVEL_BLOG = BASE_URL + "/apiv1/hydrawalk/travel_blog/";

    // Podcasts
    public static String GET_VIEMO_DASHBOARD = BASE_URL + "/apiv1/podcasts/dashboard/";
    /**
     * PC_SearchFragment sends its search here with category_id "0", type "all", page "1" and the
     * encoded words, and reads the "video" array of the answer.
     */
    public static String GET_VIEMO_CATEGORY = BASE_URL + "/apiv1/podcasts/category/";
    public static String PODCAST_ADD_FAVOURITE = BASE_URL + "/apiv1/podcasts/add_favourite/";
    public static String PODCAST_FAVOURITE_LIST = BASE_URL + "/apiv1/podcasts/favourite_list/";
    public static String PODCAST_PLAY_LIST = BASE_URL + "/apiv1/podcasts/play_lists/";
    public static String PODCAST_CREATE_PLAY_LIST = BASE_URL + "/apiv1/podcasts/create_play_list/";
    public static String PODCAST_DELETE_PLAY_LIST = BASE_URL + "/apiv1/podcasts/delete_play_list/";
    public static String PODCAST_ADD_TO_PLAYLIST = BASE_URL + "/apiv1/podcasts/add_to_play_list/";
    public static String PODCAST_PLAYLIST_TRACK = BASE_URL + "/apiv1/podcasts/play_list_tracks/";

    // Health summary
    public static String HEALTH_SUMMARY_LIST = BASE_URL + "/apiv1/healthsummary/summary_list/";
    public static String HEALTH_SUMMARY_METRIC_LIST = BASE_URL + "/apiv1/healthsummary/metric_list/";
    public static String HEALTH_SUMMARY_METRIC_SAVE = BASE_URL + "/apiv1/healthsummary/metric_save/";
    public static String SUMMARY_CHART = BASE_URL + "/apiv1/healthsummary/summary_chart/";

    // Food diary and stress diary
    public static String FOOD_MEAL = BASE_URL + "/apiv1/fooddiary/meals/";
    public static String FOOD_RATING_CHART = BASE_URL + "/apiv1/fooddiary/rating_chart/";
    public static String FOOD_SATISFATION_CHART = BASE_URL + "/apiv1/fooddiary/satisfaction_chart/";
    public static String STRESS_EVENT = BASE_URL + "/apiv1/stressdiary/stress_event/";
    public static String STRESS_TRACK = BASE_URL + "/apiv1/stressdiary/stress_track/";
    public static String STRESS_MOOD_MAP = BASE_URL + "/apiv1/stressdiary/mood_map/";

    // Events and health matters
    public static String EVENTS_LIST = BASE_URL + "/apiv1/events/events_list/";
    public static String MY_EVENTS_LIST = BASE_URL + "/apiv1/events/my_events_list/";
    public static String EVENTS_DETAILS = BASE_URL + "/apiv1/events/event_details/";
    public static String EVENTS_JOIN = BASE_URL + "/apiv1/events/join_event/";
    public static String HEALTHMATTERS_CATEGORY = BASE_URL + "/apiv1/healthmatters/categories/";
    public static String HEALTHMATTERS_CATEGORY_ARTICLE = BASE_URL + "/apiv1/healthmatters/category_articles/";

    /**
     * The name of the preferences file that Pref reads and writes.
     */
    public static String APP_NAME = "VFitCi";
    /**
     * A boolean key in the default SharedPreferences; logOut sets it to false.
     */
    public static String HAVE_AUTHORIZATION = "have_authorization";

    // Preference keys of the logged-in user's profile
    public static String PREF_USERID = "pref_user_id";
    /**
     * The same key as PREF_USERID: ComposeMessageScreen reads the user's id under this name, and
     * nothing else writes it.
     */
    public static String USER_ID = PREF_USERID;
    /**
     * These strings are the names values are saved under in preferences. Changing one leaves
     * values already saved under the old name unread. PREF_USERID is declared before USER_ID, so
     * USER_ID copies its text; reversing that order would make USER_ID null.
     */
    public static String PREF_EMAIL = "pref_email";
    public static String PREF_PASSWORD = "pref_password";
    public static String PREF_FIRST_NAME = "pref_first_name";
    public static String PREF_LAST_NAME = "pref_last_name";
    public static String PREF_USER_NAME = "pref_user_name";
    public static String PREF_DOB = "pref_dob";
    public static String PREF_GENDER = "pref_gender";
    public static String PREF_MOBILE = "pref_mobile";
    public static String PREF_PHONE = "pref_phone";
    public static String PREF_COMPANY_ID = "pref_company_id";
    public static String PREF_COMPANY_NAME = "pref_company_name";
    public static String PREF_SITE_ID = "pref_site_id";
    public static String PREF_SITE_NAME = "pref_site_name";
    public static String PREF_DEPARTMENT = "pref_department";
    public static String PREF_JOB_TITLE = "pref_job_title";
    /**
     * The profile photo as base64 text (see Pref.setValue for a Bitmap).
     */
    public static String PREF_USER_PROFILE_IMAGE = "pref_user_profile_image";
    public static String PREF_USER_PROFILE_IMAGE_URL = "pref_user_profile_image_url";

    // Preference keys of the menu hubs' banner and background image URLs
    public static String PREF_COLUMN = "pref_column";
    public static String PREF_HOME_BACKIMAGES = "pref_home_backimages";
    public static String PREF_MONTHLY_BANNER = "pref_monthly_banner";
    public static String PREF_MONTHLY_BACKIMAGES = "pref_monthly_backimages";
    public static String PREF_MYFEATURES_BANNER = "pref_myfeatures_banner";
    public static String PREF_MYFEATURES_BACKIMAGES = "pref_myfeatures_backimages";
    public static String PREF_MYSURVEYS_BANNER = "pref_mysurveys_banner";
    public static String PREF_MYSURVEY_BACKIMAGES = "pref_mysurvey_backimages";
    public static String PREF_MYWORK_BANNER = "pref_mywork_banner";
    public static String PREF_MYWORK_BACKIMAGES = "pref_mywork_backimages";
    public static String PREF_WORKREADY_BANNER = "pref_workready_banner";
    public static String PREF_WORKREADY_BACKIMAGES = "pref_workready_backimages";

    // Other preference keys
    /**
     * The step input mode of the movement screen, as the spinner index "0".."3".
     */
    public static String PREF_PEDOMETER = "pref_pedometer";
    public static String PREF_PEDOMETER_STEPS = "pref_pedometer_steps";
    /**
     * "1" once the Gutless Club offer screen has been shown.
     */
    public static String OFFER_SCREEN = "offer_screen";
    /**
     * The five loading texts that Utils.randomMessageForWebview picks from.
     */
    public static String DASHBOARD_LOADING_TEXT1 = "dashboard_loading_text1";
    public static String DASHBOARD_LOADING_TEXT2 = "dashboard_loading_text2";
    public static String DASHBOARD_LOADING_TEXT3 = "dashboard_loading_text3";
    public static String DASHBOARD_LOADING_TEXT4 = "dashboard_loading_text4";
    public static String DASHBOARD_LOADING_TEXT5 = "dashboard_loading_text5";

    /**
     * The question id of the HydraWalk tracker's first row, the previous day's step points.
     */
    public static String HYDRAWALK_PREVIOUD_ID = "1256";

    /**
     * State that one screen sets before it opens another. Strings start as "" because callers call
     * equals on them.
     */
    public static String Selected_ID = "";
    /**
     * A screen that reads one of these without the opener setting it first sees the value left by
     * an earlier visit, or "" after a fresh start.
     */
    public static String Survey_From_Where = "";
    /**
     * The page that WebviewFragment and the settings pages show.
     */
    public static String GUTLESS_URL = "";
    /**
     * Link and name are stored separately, so a screen that sets one should set the other, or the
     * two may describe different challenges.
     */
    public static String DYNAMIC_CHALLENGE_LINK = "";
    public static String DYNAMIC_CHALLENGE_NAME = "";
    public static String HYDROWALK_CHALLENGE_ID = "";
    public static String HYDROWALK_CHALLENGE_LINK = "";
    public static String HYDROWALK_CHALLENGE_NAME = "";
    /**
     * The Gutless Club answer: registered_user ("0" = not yet registered) and challenge_name.
     */
    public static String Gutless_registered_user = "";
    public static String Gutless_challenge_name = "";
    public static String SELECTED_LOADING_TEXT = "";
    /**
     * "1" when Tracking is opened from the dashboard, else "0".
     */
    public static String FROMDASHBOARD = "0";
    public static String SelectedDateMealPlanner = "";
    public static String Social_challenge_id = "";
    /**
     * The health summary metric that the details page shows.
     */
    public static String SELECT_SUMMARY = "";
    public static String SELECT_SUMMARY_METRICID = "";
    public static String HEALTH_SUMMARY_METRIC_Text = "";
    public static String HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = "";
    /**
     * Unlike the string fields, this starts null, so readers must check it. The bitmap stays in
     * memory while this field refers to it.
     */
    public static Bitmap HEALTH_SUMMARY_METRIC_Image;
    /**
     * The media of the post being written: a picked or captured image, its path or URI, and the
     * bytes of an image or video.
     */
    public static Bitmap POSTPUBLISH_BITMAP;
    public static String POSTPUBLISH_STRING = "";
    /**
     * Both arrays start null and hold the whole media in memory until they are replaced or set to
     * null.
     */
    public static byte[] imageByte;
    public static byte[] videoByte;
    /**
     * The last index that Utils.randomMessageForWebview used; -1 before the first.
     */
    public static int PreviousIndex = -1;
    /**
     * The tab the social club opens on.
     */
    public static int SOCIAL_POSITION = 0;
    /**
     * The position in postArrayList of the post that is open in SocialPostDetails.
     */
    public static int singlePostArray = 0;
    /**
     * false while survey answers wait to be posted after registering; HomeActivity then posts them
     * when it starts. true at start, so a fresh start posts nothing.
     */
    public static boolean RegisterFromLogin = true;

    /**
     * The survey answers kept for HomeActivity to post after registering.
     */
    public static ArrayList<Queans_model> questionAnswerList1 = new ArrayList<>();
    public static ArrayList<Queans_model> luacodeQuestionAnswer1 = new ArrayList<>();
    /**
     * The survey options picked and the computed results of a menu grid's survey.
     */
    public static ArrayList<SelectModel> selectData = new ArrayList<>();
    /**
     * These lists are created once at load. Callers clear and refill them in place, so every
     * reference to a list sees the same current contents.
     */
    public static ArrayList<ComputedModel> ComputedData = new ArrayList<>();
    public static ArrayList<SocialPostDataModel> postArrayList = new ArrayList<>();
    public static ArrayList<PostCommentModel> followersId = new ArrayList<>();
    public static ArrayList<PostCommentModel> followingId = new ArrayList<>();
    /**
     * PC_SearchFragment.play clears this list and copies its results in before opening
     * PC_AudioVideoFragment with the tapped index. The list therefore always holds the results the
     * last play call used.
     */
    public static ArrayList<PodCastCategoryModel> parseDataVideoPodcast = new ArrayList<>();
    /**
     * The meal planner's day: the items added to it, its meal slot names, the slots with their
     * "id" and "name", and the dates that have a quick plan.
     */
    public static ArrayList<MyAddMenuModel> newAddedDataforMealPlanner = new ArrayList<>();
    public static ArrayList<String> listOfOptions = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> listOfOptionswithIds = new ArrayList<>();
    public static ArrayList<String> quickMealDateList = new ArrayList<>();
}
