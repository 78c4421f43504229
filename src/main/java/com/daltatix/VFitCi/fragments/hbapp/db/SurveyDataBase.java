/*
 * Keeps survey content in a local SQLite database named Surveys: a grid of listed entries, two
 * question tables, a table of answer options with scores, and a list of sync URLs with their
 * origin. Callers store GridItems, SurveyModel and SelectModel objects through add methods and
 * read them back as lists of the same models. Every reader maps columns by position, in the order
 * the CREATE statements in onCreate define them. Adds use replace-on-conflict, so a repeated
 * unique id overwrites its row in TableData, TableData1 and TableData2, while SurveysData and
 * SyncTable have no unique column and gain a new row on every add. Clearing works per origin, per
 * group of tables or across all five tables, and a version change drops and rebuilds everything.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.GridItems;
import com.daltatix.VFitCi.fragments.hbapp.model.SelectModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SurveyModel;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate the first time the database file is made and onUpgrade when
 * VERSION rises. Each method fetches the writable handle itself, so the constructor is the only
 * setup a caller needs.
 */
public class SurveyDataBase extends SQLiteOpenHelper {

	/**
	 * Raising this makes onUpgrade run on existing installs, which drops all five tables together
	 * with their data.
	 */
	private static final int VERSION = 1;
	private static final String DB_NAME = "Surveys";
	/**
	 * Grid entries, one row per listed item with an origin tag in From_Where; there is no unique
	 * column.
	 */
	private static final String TABLE_NAME = "SurveysData";
	/**
	 * Question rows with a unique survey_id, read by getAllSurveyQuestion, getSurvey, getSurveyID
	 * and getAllSurveyId.
	 */
	private static final String TABLE = "TableData";
	/**
	 * Second question table with the same fields plus a JsonArray column, read by getSurvey1
	 * filtered on survey and parent.
	 */
	private static final String TABLE1 = "TableData1";
	/**
	 * Answer options with name, score and real value for each question, unique on id.
	 */
	private static final String TABLE2 = "TableData2";
	private static final String SYNCTABLE = "SyncTable";

	// sync table
	private static final String SyncUrl = "SyncUrl";
	/**
	 * SyncTable holds only these two columns and no key, so its readers use index 0 for the URL
	 * and index 1 for the origin.
	 */
	private static final String SyncFrom = "SyncFrom";

	private static final String id = "id";
	private static final String survey_id = "survey_id";
	/**
	 * Each constant ending in 1 from here through reasonable_limit_max1 holds the same column text
	 * as its partner without the suffix, so TableData and TableData1 share those column names.
	 */
	private static final String survey_id1 = "survey_id";

	private static final String question_contain = "question_contain";
	private static final String question_contain1 = "question_contain";
	private static final String question_type = "question_type";
	private static final String question_type1 = "question_type";
	private static final String question_srcurl = "question_srcurl";
	private static final String question_srcurl1 = "question_srcurl";
	private static final String question_type_id = "question_type_id";
	private static final String question_type_id1 = "question_type_id";
	private static final String question_count = "question_count";
	private static final String question_count1 = "question_count";

	private static final String condition = "condition";
	private static final String survey_question_type_id = "survey_question_type_id";
	private static final String survey_question_type_id1 = "survey_question_type_id";
	private static final String survey_question_id = "survey_question_id";
	private static final String survey_question_formate = "survey_question_formate";
	private static final String survey_question_formate1 = "survey_question_formate";
	private static final String label = "label";
	private static final String label1 = "label";
	private static final String variable_name = "variable_name";
	private static final String variable_name1 = "variable_name";
	private static final String section = "section";
	private static final String section1 = "section";
	private static final String parent_id = "parent_id";
	private static final String parent_id1 = "parent_id";
	private static final String scoring_rule = "scoring_rule";
	private static final String scoring_rule1 = "scoring_rule";
	private static final String max_score = "max_score";
	private static final String max_score1 = "max_score";
	private static final String computation_rule = "computation_rule";
	private static final String computation_rule1 = "computation_rule";
	private static final String likert_min = "likert_min";
	private static final String likert_min1 = "likert_min";
	private static final String likert_max = "likert_max";
	private static final String likert_max1 = "likert_max";
	private static final String orderData = "orderData";
	private static final String order1 = "orderData";
	private static final String reasonable_limit_min = "reasonable_limit_min";
	private static final String reasonable_limit_min1 = "reasonable_limit_min";
	private static final String reasonable_limit_max = "reasonable_limit_max";
	private static final String reasonable_limit_max1 = "reasonable_limit_max";
	private static final String JsonArray = "JsonArray";
	/**
	 * Column that holds the owning survey's id on each question row; TableData1 is created with
	 * this constant but queried with my_survey_id11, which has the same text.
	 */
	private static final String my_survey_id1 = "my_survey_id1";
	private static final String my_survey_id11 = "my_survey_id1";
	/**
	 * Survey id column of TableData2, used with survey_question_id to select one question's
	 * options.
	 */
	private static final String my_survey_id2 = "my_survey_id2";

	private static final String surveyarticle_id = "surveyarticle_id";
	private static final String title = "title";
	private static final String image_name = "image_name";
	private static final String is_suevey = "is_suevey";
	private static final String sueveyDetails = "sueveyDetails";
	/**
	 * Origin tag of a grid row; getAllGridSurveys and deleteMy_Work filter on it, and
	 * deleteHomeData matches it against a literal.
	 */
	private static final String From_Where = "From_Where";
	private static final String Mobile_Descr = "Mobile_Descr";
	private static final String link = "link";
	private static final String Hydrawalk_Id = "Hydrawalk_Id";
	private static final String ViewType = "ViewType";
	private static final String Menu_Url = "Menu_Url";
	private static final String columnType = "columnType";

	private static final String description = "description";

	// score table

	private static final String name = "name";
	private static final String score = "score";
	private static final String real_value = "real_value";

	private static final String icon = "icon";
	private static final String icon1 = "icon1";

	private static final String mobile_vimeo = "mobile_vimeo";
	private static final String mobile_vimeo1 = "mobile_vimeo1";

	private static final String vimeo_id = "vimeo_id";
	/**
	 * The text here is not the constant's own name, so SQL against TableData1 must use this
	 * constant rather than writing the column name out by hand.
	 */
	private static final String vimeo_id1 = "vimeo_id1x";

	/**
	 * No table exists until the first getWritableDatabase call, which runs onCreate on a new
	 * install.
	 */
	public SurveyDataBase(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No primary key or unique column, so the same URL and origin can be stored more than
		// once.
		String SyncTable = "CREATE TABLE " + SYNCTABLE + "(" + SyncUrl
				+ " TEXT," + SyncFrom + " TEXT)";

		// The unique id is what lets addSurvey2 replace an option row instead of adding a second
		// one.
		String CREATE_ANSWER_TABLE = "CREATE TABLE " + TABLE2 + "(" + id
				+ " TEXT unique," + survey_question_id + " TEXT,"

				+ name + " TEXT," + score + " TEXT," + real_value + " TEXT,"
				+ description + " TEXT," + my_survey_id2 + " TEXT,"
				+ condition + " TEXT)";

		// With no unique column, CONFLICT_REPLACE in addGridSurvey never replaces anything. Index
		// order here is what getAllGridSurveys, getSurveyUnique and getSurveyTitle read: 0
		// surveyarticle_id, 1 title, 5 From_Where, 11 columnType.
		String CREATE_TABLE_NAME = "CREATE TABLE " + TABLE_NAME + "("
				+ surveyarticle_id + " TEXT," + title + " TEXT," + image_name
				+ " TEXT," + is_suevey + " TEXT," + sueveyDetails + " TEXT,"
				+ From_Where + " TEXT," + Mobile_Descr + " TEXT," + link
				+ " TEXT," + Hydrawalk_Id + " TEXT," + ViewType + " TEXT,"
				+ Menu_Url + " TEXT," + columnType + " TEXT)";

		// Readers of TableData use these positions: 0 survey_id, 12 orderData, 20 my_survey_id1,
		// 21 icon, 23 vimeo_id. A column added anywhere but the end shifts every later index in
		// getAllSurveyQuestion, getSurvey and getSurveyID.
		String CREATE_SURVEY_TABLE = "CREATE TABLE " + TABLE + "(" + survey_id
				+ " TEXT unique," + survey_question_type_id + " TEXT,"
				+ survey_question_formate + " TEXT," + label + " TEXT,"
				+ variable_name + " TEXT," + section + " TEXT," + parent_id
				+ " TEXT," + scoring_rule + " TEXT," + max_score + " TEXT,"
				+ computation_rule + " TEXT," + likert_min + " TEXT,"
				+ likert_max + " TEXT," + orderData + " TEXT,"
				+ reasonable_limit_min + " TEXT," + reasonable_limit_max
				+ " TEXT," + question_type + " TEXT," + question_type_id
				+ " TEXT," + question_count + " TEXT," + question_contain
				+ " TEXT," + question_srcurl + " TEXT," + my_survey_id1
				+ " TEXT," + icon + " TEXT," + mobile_vimeo + " TEXT,"
				+ vimeo_id + " TEXT)";

		// Matches TableData through index 20, then JsonArray at 21 pushes icon, mobile_vimeo and
		// the video id to 22, 23 and 24, which is the layout getSurvey1 reads.
		String CREATE_SURVEY_TABLE1 = "CREATE TABLE " + TABLE1 + "("
				+ survey_id1 + " TEXT unique," + survey_question_type_id1
				+ " TEXT," + survey_question_formate1 + " TEXT," + label1
				+ " TEXT," + variable_name1 + " TEXT," + section1 + " TEXT,"
				+ parent_id1 + " TEXT," + scoring_rule1 + " TEXT," + max_score1
				+ " TEXT," + computation_rule1 + " TEXT," + likert_min1
				+ " TEXT," + likert_max1 + " TEXT," + order1 + " TEXT,"
				+ reasonable_limit_min1 + " TEXT," + reasonable_limit_max1
				+ " TEXT," + question_type1 + " TEXT," + question_type_id1
				+ " TEXT," + question_count1 + " TEXT," + question_contain1
				+ " TEXT," + question_srcurl1 + " TEXT," + my_survey_id1
				+ " TEXT," + JsonArray + " TEXT," + icon1 + " TEXT,"
				+ mobile_vimeo1 + " TEXT," + vimeo_id1 + " TEXT)";

		db.execSQL(SyncTable);

		db.execSQL(CREATE_ANSWER_TABLE);

		db.execSQL(CREATE_TABLE_NAME);

		db.execSQL(CREATE_SURVEY_TABLE);

		db.execSQL(CREATE_SURVEY_TABLE1);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops rather than migrates, so every stored row is lost; IF EXISTS keeps a missing table
		// from making the statement fail.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE2);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE1);
		db.execSQL("DROP TABLE IF EXISTS " + SYNCTABLE);
		
		// Rebuilds all five tables with the current schema after the drops above.
		onCreate(db);

	}
	
	//Sync Methods
	
		// add to sync table
		public void addToSync(String url, String from) {

			// Appends one URL with its origin. The table has no unique column, so a repeated pair
			// becomes a second row, and any insert error is swallowed without telling the caller.
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(SyncUrl, url);
			values.put(SyncFrom, from);

			try {

				db.insertWithOnConflict(SYNCTABLE, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);

			} catch (Exception en) {
			}
			// After close, the helper opens a fresh handle on the next getWritableDatabase call.
			db.close();

		}

		// get sync url

		public ArrayList<String> getSyncUrl() {

			// Collects column 0, the URL, of every row; an empty table gives an empty list.
			ArrayList<String> upc = new ArrayList<String>();

			SQLiteDatabase sldb = this.getWritableDatabase();

			String selectQuery = "SELECT  * FROM " + SYNCTABLE;

			Cursor cursor = sldb.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						String upcs = cursor.getString(0);

						upc.add(upcs);
					} while (cursor.moveToNext());
				}
			return upc;
		}

		// get sync from

		public ArrayList<String> getSyncFrom() {

			// Same scan as getSyncUrl but takes column 1, the origin. The two lists come from
			// separate queries, neither with an ORDER BY.
			ArrayList<String> upc = new ArrayList<String>();

			SQLiteDatabase sldb = this.getWritableDatabase();

			String selectQuery = "SELECT  * FROM " + SYNCTABLE;

			Cursor cursor = sldb.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						String upcs = cursor.getString(1);

						upc.add(upcs);
					} while (cursor.moveToNext());
				}

			return upc;
		}

		// Deleting single sync url from database

	 public boolean deleteSyncUrl(String title) {
		 
			// Deletes every row whose URL equals title and returns true when at least one row
			// went. String.valueOf turns a null title into the text null, which only matches a URL
			// stored as that text.
			return getWritableDatabase().delete(SYNCTABLE,
					SyncUrl + "=?", new String[] { String.valueOf(title) }) > 0;

		}

			 //update sync url

	public void updateSyncUrl(String url, String from) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Rewrites the URL of every row whose origin equals from, not just one; when no origin
		// matches, nothing changes and no row is added.
		String aa = "UPDATE " + SYNCTABLE + " SET " + SyncUrl + "=?"
				+ " WHERE " + SyncFrom + "=?";
		// Failures in the update are swallowed, so the caller cannot tell a failed update from one
		// that matched nothing.
		try {
			db.execSQL(aa, new Object[] { String.valueOf(url), String.valueOf(from) });
		} catch (Exception e) {

		}
		db.close();
	}

	public void deleteHomeData() {

		SQLiteDatabase db = this.getWritableDatabase();

		// Matches only the literal origin Home; rows of other origins are cleared through
		// deleteMy_Work.
		String dat = "From_Where='Home'";

		db.delete(TABLE_NAME, dat, null);

		db.close(); // Closing database connection
	}

	/**
	 * Stores one grid entry with all twelve fields. Adding the same entry twice gives two rows, so
	 * clearing its origin with deleteMy_Work or deleteHomeData first is what keeps a reload from
	 * duplicating.
	 */
	public void addGridSurvey(GridItems item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(surveyarticle_id, item.getSurveyarticle_id());
		values.put(title, item.getTitle());
		values.put(image_name, item.getImage_name());
		values.put(is_suevey, item.getIs_suevey());
		values.put(sueveyDetails, item.getSueveyDetails());
		values.put(From_Where, item.getFrom_Where());
		values.put(Mobile_Descr, item.getMobile_sort_description());
		values.put(link, item.getLink());
		values.put(Hydrawalk_Id, item.getHydrawalk_Id());
		values.put(ViewType, item.getViewType());
		values.put(Menu_Url, item.getMenu_url());
		values.put(columnType, item.getColumnType());

		try {

			db.insertWithOnConflict(TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception en) {
		}
		db.close();
	}

	// delete the grid entries of the given origin

	public void deleteMy_Work(String faWh) {
		// Removes every grid row whose origin equals faWh; when none match, nothing happens.
		SQLiteDatabase db = this.getWritableDatabase();

		String dat = From_Where + "=?";

		db.delete(TABLE_NAME, dat, new String[] { String.valueOf(faWh) });
	}

	/**
	 * Returns the grid rows of one origin as GridItems. Column 4, sueveyDetails, is not copied
	 * into the items. Any exception, including one while opening the database, ends the read and
	 * returns what was gathered so far, possibly an empty list.
	 */
	public ArrayList<GridItems> getAllGridSurveys(String faWh) {
		ArrayList<GridItems> contactList = new ArrayList<GridItems>();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
				+ From_Where + "=?";

		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(faWh) });

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						GridItems item = new GridItems();
						item.setSurveyarticle_id(cursor.getString(0));
						item.setTitle(cursor.getString(1));
						item.setImage_name(cursor.getString(2));
						item.setIs_suevey(cursor.getString(3));
						item.setFrom_Where(cursor.getString(5));
						item.setMobile_sort_description(cursor.getString(6));
						item.setLink(cursor.getString(7));
						item.setHydrawalk_Id(cursor.getString(8));
						item.setViewType(cursor.getString(9));
						item.setMenu_url(cursor.getString(10));
						item.setColumnType(cursor.getString(11));
						contactList.add(item);
					} while (cursor.moveToNext());
				}

		} catch (Exception e) {

		}

		return contactList;
	}

	/**
	 * Clears all five tables, including pending sync URLs; the tables themselves stay.
	 */
	public void deleteAllData() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("delete from " + TABLE_NAME);
		db.execSQL("delete from " + TABLE);
		db.execSQL("delete from " + TABLE2);
		db.execSQL("delete from " + TABLE1);
		db.execSQL("delete from " + SYNCTABLE);
		db.close();
	}

	/**
	 * Clears the grid, both question tables and the answer table but keeps SyncTable rows.
	 */
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("delete from " + TABLE_NAME);
		db.execSQL("delete from " + TABLE);
		db.execSQL("delete from " + TABLE2);
		db.execSQL("delete from " + TABLE1);
		db.close();
	}

	/**
	 * Writes one question into TableData. A row with the same survey id is replaced whole, so a
	 * field left null in the model becomes null in the table rather than keeping the old value.
	 */
	public void addSurvey(SurveyModel survey) {

		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(survey_id, survey.getId());
		values.put(survey_question_type_id, survey.getSurvey_question_type_id());
		values.put(survey_question_formate, survey.getSurvey_question_formate());
		values.put(label, survey.getLabel());

		values.put(variable_name, survey.getVariable_name());

		values.put(section, survey.getSection());
		values.put(parent_id, survey.getParent_id());
		values.put(scoring_rule, survey.getScoring_rule());
		values.put(max_score, survey.getMax_score());
		values.put(computation_rule, survey.getComputation_rule());
		values.put(likert_min, survey.getLikert_min());
		values.put(likert_max, survey.getLikert_max());
		values.put(orderData, survey.getOrder());
		values.put(reasonable_limit_min, survey.getReasonable_limit_min());
		values.put(reasonable_limit_max, survey.getReasonable_limit_max());
		values.put(question_type, survey.getQuestion_type());
		values.put(question_type_id, survey.getQuestion_type_id());
		values.put(question_count, survey.getQuestion_count());
		values.put(question_contain, survey.getQuestion_contain());

		values.put(question_srcurl, survey.getQuestion_srcurl());

		values.put(my_survey_id1, survey.getMy_survey_id());
		values.put(icon, survey.getIcon());
		values.put(mobile_vimeo, survey.getMobile_vimeo());
		values.put(vimeo_id, survey.getVimeo_id());

		try {

			db.insertWithOnConflict(TABLE, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception en) {
		}

		db.close();
	}

	// Getting all survey questions

	public ArrayList<SurveyModel> getAllSurveyQuestion() {
		// Maps every TableData row to a SurveyModel by the fixed indexes from onCreate; every
		// value comes back as text because every column is TEXT. An empty table gives an empty
		// list.
		ArrayList<SurveyModel> contactList = new ArrayList<SurveyModel>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SurveyModel sur = new SurveyModel();

				sur.setId(cursor.getString(0));
				sur.setSurvey_question_type_id(cursor.getString(1));
				sur.setSurvey_question_formate(cursor.getString(2));
				sur.setLabel(cursor.getString(3));

				sur.setVariable_name(cursor.getString(4));

				sur.setSection(cursor.getString(5));
				sur.setParent_id(cursor.getString(6));
				sur.setScoring_rule(cursor.getString(7));
				sur.setMax_score(cursor.getString(8));
				sur.setComputation_rule(cursor.getString(9));

				sur.setLikert_min(cursor.getString(10));
				sur.setLikert_max(cursor.getString(11));
				sur.setOrder(cursor.getString(12));
				sur.setReasonable_limit_min(cursor.getString(13));
				sur.setReasonable_limit_max(cursor.getString(14));

				sur.setQuestion_type(cursor.getString(15));
				sur.setQuestion_type_id(cursor.getString(16));
				sur.setQuestion_count(cursor.getString(17));
				sur.setQuestion_contain(cursor.getString(18));

				sur.setQuestion_srcurl(cursor.getString(19));
				sur.setMy_survey_id(cursor.getString(20));

				sur.setIcon(cursor.getString(21));
				sur.setMobile_vimeo(cursor.getString(22));
				sur.setVimeo_id(cursor.getString(23));

				contactList.add(sur);
			} while (cursor.moveToNext());
		}

		return contactList;
	}

	// get the article ids of all grid entries

	public ArrayList<String> getSurveyUnique() {
		// Returns column 0, surveyarticle_id, of every grid row across all origins, repeats
		// included.
		ArrayList<String> contactList = new ArrayList<String>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				String data = cursor.getString(0);

				contactList.add(data);

			} while (cursor.moveToNext());
		}

		return contactList;
	}

	// get the Title

	public String getSurveyTitle(String SURID) {
		// Starts as empty text, which is what the caller gets when no row matches or any error
		// occurs. If several grid rows share the id, the loop keeps overwriting, so the title of
		// the last row read is returned.
		String SensorIds = "";

		String sel = "SELECT  * FROM " + TABLE_NAME + " WHERE "
				+ surveyarticle_id + "=?";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(sel, new String[] { String.valueOf(SURID) });

			try {
				if (cursor.moveToFirst()) {
					do {
						SensorIds = cursor.getString(1);
					} while (cursor.moveToNext());

				}
			} finally {
				// Closes the cursor even when reading throws; the outer catch then discards the
				// error.
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {

		}

		return SensorIds;
	}

	// get the survey id of every question

	public ArrayList<String> getSurveyID() {

		// One entry per question row, taken from column 20: a survey with three questions
		// contributes its id three times. getAllSurveyId gives each id once.
		ArrayList<String> contactList = new ArrayList<String>();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE;

		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						contactList.add(cursor.getString(20));

					} while (cursor.moveToNext());
				}

		} catch (Exception e) {

		}

		return contactList;
	}

	// get each survey id only once

	public ArrayList<String> getAllSurveyId() {

		// Keeps first-seen order while skipping repeats: rows with survey ids A, B, A give [A, B].
		// The contains check scans the list each time, so work grows with rows times distinct ids.
		ArrayList<String> contactList = new ArrayList<String>();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE;

		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						if (!contactList.contains(cursor.getString(20))) {
							contactList.add(cursor.getString(20));
						}

					} while (cursor.moveToNext());
				}

		} catch (Exception e) {

		}

		return contactList;
	}

	/**
	 * Selects the TableData questions whose my_survey_id1 equals sens and maps them with the same
	 * indexes as getAllSurveyQuestion.
	 */
	public ArrayList<SurveyModel> getSurvey(String sens) {
		ArrayList<SurveyModel> contactList = new ArrayList<SurveyModel>();

		String selectQuery = "SELECT  * FROM " + TABLE + " WHERE "
				+ my_survey_id1 + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(sens) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SurveyModel sur = new SurveyModel();

				sur.setId(cursor.getString(0));
				sur.setSurvey_question_type_id(cursor.getString(1));
				sur.setSurvey_question_formate(cursor.getString(2));
				sur.setLabel(cursor.getString(3));
				sur.setVariable_name(cursor.getString(4));
				sur.setSection(cursor.getString(5));
				sur.setParent_id(cursor.getString(6));
				sur.setScoring_rule(cursor.getString(7));
				sur.setMax_score(cursor.getString(8));
				sur.setComputation_rule(cursor.getString(9));
				sur.setLikert_min(cursor.getString(10));
				sur.setLikert_max(cursor.getString(11));
				sur.setOrder(cursor.getString(12));
				sur.setReasonable_limit_min(cursor.getString(13));
				sur.setReasonable_limit_max(cursor.getString(14));
				sur.setQuestion_type(cursor.getString(15));
				sur.setQuestion_type_id(cursor.getString(16));
				sur.setQuestion_count(cursor.getString(17));
				sur.setQuestion_contain(cursor.getString(18));

				sur.setQuestion_srcurl(cursor.getString(19));

				sur.setMy_survey_id(cursor.getString(20));

				sur.setIcon(cursor.getString(21));

				sur.setMobile_vimeo(cursor.getString(22));
				sur.setVimeo_id(cursor.getString(23));

				contactList.add(sur);

			} while (cursor.moveToNext());
		}

		return contactList;
	}

	/**
	 * Same fields as addSurvey plus JsonArray, written to TableData1. A repeated survey id
	 * replaces the earlier row, and insert errors are swallowed.
	 */
	public void addSurvey1(SurveyModel t1) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(survey_id1, t1.getId());

		values.put(survey_question_type_id1, t1.getSurvey_question_type_id());
		values.put(survey_question_formate1, t1.getSurvey_question_formate());
		values.put(label1, t1.getLabel());

		values.put(variable_name1, t1.getVariable_name());

		values.put(section1, t1.getSection());

		values.put(parent_id1, t1.getParent_id());
		values.put(scoring_rule1, t1.getScoring_rule());
		values.put(max_score1, t1.getMax_score());
		values.put(computation_rule1, t1.getComputation_rule());
		values.put(likert_min1, t1.getLikert_min());
		values.put(likert_max1, t1.getLikert_max());

		values.put(order1, t1.getOrder());
		values.put(reasonable_limit_min1, t1.getReasonable_limit_min());
		values.put(reasonable_limit_max1, t1.getReasonable_limit_max());
		values.put(question_type1, t1.getQuestion_type());
		values.put(question_type_id1, t1.getQuestion_type_id());
		values.put(question_count1, t1.getQuestion_count());
		values.put(question_contain1, t1.getQuestion_contain());

		values.put(question_srcurl1, t1.getQuestion_srcurl());

		values.put(my_survey_id11, t1.getMy_survey_id());

		values.put(JsonArray, t1.getJsonArray());
		values.put(icon1, t1.getIcon());
		values.put(mobile_vimeo1, t1.getMobile_vimeo());
		values.put(vimeo_id1, t1.getVimeo_id());

		try {
			db.insertWithOnConflict(TABLE1, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception en) {
		}

		db.close();
	}

	/**
	 * Puzid is compared with my_survey_id1 and unique with parent_id, and both must match. Indexes
	 * 21 to 24 follow TableData1's layout, where JsonArray sits at 21, not TableData's.
	 */
	public ArrayList<SurveyModel> getSurvey1(String Puzid, String unique) {
		ArrayList<SurveyModel> contactList = new ArrayList<SurveyModel>();

		String selectQuery = "SELECT  * FROM " + TABLE1 + " WHERE "
				+ my_survey_id11 + "=?" + " and " + parent_id1
				+ "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(Puzid), String.valueOf(unique) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SurveyModel sur = new SurveyModel();

				sur.setId(cursor.getString(0));

				sur.setSurvey_question_type_id(cursor.getString(1));
				sur.setSurvey_question_formate(cursor.getString(2));
				sur.setLabel(cursor.getString(3));

				sur.setVariable_name(cursor.getString(4));

				sur.setSection(cursor.getString(5));
				sur.setParent_id(cursor.getString(6));
				sur.setScoring_rule(cursor.getString(7));
				sur.setMax_score(cursor.getString(8));
				sur.setComputation_rule(cursor.getString(9));

				sur.setLikert_min(cursor.getString(10));
				sur.setLikert_max(cursor.getString(11));
				sur.setOrder(cursor.getString(12));
				sur.setReasonable_limit_min(cursor.getString(13));
				sur.setReasonable_limit_max(cursor.getString(14));

				sur.setQuestion_type(cursor.getString(15));
				sur.setQuestion_type_id(cursor.getString(16));

				sur.setQuestion_count(cursor.getString(17));
				sur.setQuestion_contain(cursor.getString(18));
				sur.setQuestion_srcurl(cursor.getString(19));
				sur.setMy_survey_id(cursor.getString(20));

				sur.setJsonArray(cursor.getString(21));

				sur.setIcon(cursor.getString(22));
				sur.setMobile_vimeo(cursor.getString(23));
				sur.setVimeo_id(cursor.getString(24));

				contactList.add(sur);
			} while (cursor.moveToNext());

		}

		return contactList;
	}

	// Score table add

	public void addSurvey2(SelectModel sc) {

		// Writes one answer option to TableData2. An existing row with the same id is replaced,
		// even when it was stored under a different question or survey.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(id, sc.getId());
		values.put(survey_question_id, sc.getSurvey_question_id());

		values.put(name, sc.getName());
		values.put(score, sc.getScore());
		values.put(real_value, sc.getReal_value());
		values.put(description, sc.getDescription());
		values.put(my_survey_id2, sc.getMy_survey_id());
		values.put(condition, sc.getCondition());

		try {

			db.insertWithOnConflict(TABLE2, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception en) {
		}

		db.close();
	}

	// Getting All score

	public ArrayList<SelectModel> getSurvey2(String Puzid, String unique) {
		// Puzid is compared with my_survey_id2 and unique with survey_question_id. Score and real
		// value come back as text, and errors while reading are swallowed, leaving the rows read
		// so far.
		ArrayList<SelectModel> contactList = new ArrayList<SelectModel>();

		String selectQuery = "SELECT  * FROM " + TABLE2 + " WHERE "
				+ my_survey_id2 + "=?" + " and "
				+ survey_question_id + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(Puzid), String.valueOf(unique) });

		try {

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SelectModel sc = new SelectModel();

						sc.setId(cursor.getString(0));
						sc.setSurvey_question_id(cursor.getString(1));

						sc.setName(cursor.getString(2));
						sc.setScore(cursor.getString(3));
						sc.setReal_value(cursor.getString(4));
						sc.setDescription(cursor.getString(5));
						sc.setMy_survey_id(cursor.getString(6));
						sc.setCondition(cursor.getString(7));

						contactList.add(sc);
					} while (cursor.moveToNext());
				}
		} catch (Exception e) {

		}

		return contactList;
	}

	// delete old question and answer data

	public void deleteSurveyArticleOldData() {

		// Clears both question tables and the answer table but keeps grid entries and sync URLs.
		SQLiteDatabase db = this.getWritableDatabase();

		// These locals hold the same text as the static fields they shadow, so the statements
		// below target the same tables.
		String TABLE=SurveyDataBase.TABLE;
		String TABLE1=SurveyDataBase.TABLE1;
		String TABLE2=SurveyDataBase.TABLE2;
		
		db.execSQL("delete from " + TABLE1);
		db.execSQL("delete from " + TABLE);
		db.execSQL("delete from " + TABLE2);
		db.close();
		// Closing database connection
	}

}
