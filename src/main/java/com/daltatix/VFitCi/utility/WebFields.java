/*
 * Holds the server endpoint URLs and the request parameter names used with them, all as static
 * fields. Each URL is built once from Constant.BASE_URL when the class first loads, so a later
 * change to BASE_URL doesn't reach these values. The fields aren't final, so code elsewhere can
 * reassign them at run time.
 */
package com.daltatix.VFitCi.utility;

public class WebFields {
    public static String login_url = Constant.BASE_URL+"/apiv1/users/login/";
    /**
     * Plain values from here on are the parameter names the server receives, and they can differ
     * from the field name, as type and menu_id show.
     */
    public static String email="email";
    public static String device_type="device_type";
    public static String DeviceToken="DeviceToken";
     public static String password="password";
    public static String apik="apik";
    public static String apip="apip";
    public static String forgotPass_url=Constant.BASE_URL+"/apiv1/users/forgot/";
    public static String isNew="isNew";
    public static String register_url=Constant.BASE_URL+"/apiv1/users/new/";
    public static String fname="fname";
    public static String lname="lname";
    public static String dob="dob";
    public static String phone="phone";
    public static String mobile="mobile";
    public static String gender="gender";
    public static String get_company_url=Constant.BASE_URL+"/apiv1/surveys/companies_list/";
    public static String get_site_url=Constant.BASE_URL+"/apiv1/surveys/sites_list/";
    public static String company_id="company_id";
    public static String get_workupdate_url=Constant.BASE_URL+"/apiv1/users/update_work_details/";
    public static String user_id="user_id";
    public static String site_id="site_id";
    public static String department="department";
    public static String job_title="job_title";
    public static String get_survey_graph=Constant.BASE_URL+"/apiv1/surveys/display_graph/";
    public static String metric_id ="metric_id";

    /**
     * Fixed identifiers kept as strings so they can go straight into request parameters.
     */
    public static String base_lifestyle_habits ="251";
    public static String mental_wellbeing_id ="252";
    public static String musculoskeletal_comfort ="253";
    public static String sleep_fatigue_id= "254";

    public static String get_work_ready=Constant.BASE_URL+"/apiv1/companies/get_health_wellbeing/";
    public static String display_post_view=Constant.BASE_URL+"/apiv1/surveys/post_view/";
    /**
     * The key sent is id, not menu_id.
     */
    public static String menu_id="id";
    public static String mental_wellbeing_type= "19";
    public static String general_health_type = "18";
    public static String sleep_fatigue_type = "17";
    public static String physical_health_type = "16";

    /**
     * The key sent is page_id, not type.
     */
    public static String type="page_id";
    public static String msg_sendbox=Constant.BASE_URL+"/apiv1/surveys/message_sent/";
    public static String msg_delete=Constant.BASE_URL+"/apiv1/surveys/message_delete/";
    public static String msg_read=Constant.BASE_URL + "/apiv1/surveys/message_read/";
    public static String msg_details=Constant.BASE_URL + "/apiv1/surveys/message_detail/";
    public static String msg_replynew=Constant.BASE_URL+"/apiv1/surveys/message_replynew/";
    public static String msg_compose=Constant.BASE_URL+"/apiv1/surveys/message_composenew/";
    public static String msg_manager=Constant.BASE_URL+"/apiv1/surveys/managers_list/";
    public static String SAVE_SURVEY=Constant.BASE_URL+"/apiv1/surveys/savesurveynew/";
    /**
     * Ends with an open email= parameter, so the caller appends the value directly to the query.
     */
    public static String support_link=Constant.BASE_URL+"/users/login?ul2=true&email=";
    public static String get_menu=Constant.BASE_URL+"/apiv1/companies/get_ci_menus/";
    public static String version_id="version_id";
    /**
     * The value sent under the version_id key.
     */
    public static String version_id_value="3";

}
