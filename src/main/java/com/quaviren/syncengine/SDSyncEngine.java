/*
 * Keeps a local greenDAO SQLite store in step with a remote API for a list of registered entity
 * classes. A sync runs as a chain. downloadDataForRegisteredObjects requests every class and
 * caches each reply as a serialized map in the app cache, and the last reply triggers
 * processJSONDataRecordsIntoSQLite to merge the cached records. After the last class is merged,
 * postLocalObjectsToServer sends rows with sync status 1, and when it finishes
 * deleteObjectsOnServer handles rows with status 2 and completes the sync. Classes must be
 * registered before startSync, since every step walks registeredClassesToSync in registration
 * order, and the stored initial-sync preference switches merging between inserting every record
 * and matching records to stored rows.
 */
package com.quaviren.syncengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviren.MyApplication;
import com.quaviren.entities.BaseEntity;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.JsonUtils;
import com.quaviren.utility.ListUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class SDSyncEngine {

    /**
     * Created eagerly when the class loads, so every caller shares one engine and the registered
     * classes, the in-progress flag and the formatter live on it for the whole process.
     */
    private static SDSyncEngine ourInstance = new SDSyncEngine();
    /**
     * Guards against starting a second sync chain; it is set in startSyncWithTimeout and cleared
     * only by executeSyncCompletedOperations at the end of the chain or by an exception while
     * starting.
     */
    private boolean _syncInProgress;
    /**
     * Shared by parsing and formatting of API dates; SimpleDateFormat keeps internal state, so all
     * calls share one instance.
     */
    private SimpleDateFormat dateFormatter;
    String TAG = "SDSyncEngine";
    /**
     * Taken from the application when the singleton is built; JSONCacheFile uses it to find the
     * cache directory.
     */
    Context context = MyApplication.getInstance().getAppContext();

    /**
     * Holds simple class names, not classes. It stays null until the first registration, and the
     * sync tasks and the merge read it without a null check.
     */
    List<String> registeredClassesToSync;

    private SDSyncEngine() {
        // The HH field is the 24-hour clock (00 to 23), as the API's dates have no AM/PM marker.
        // Parsing and formatting both depend on this same pattern.
        dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
    }

    public static SDSyncEngine getInstance() {
        return ourInstance;
    }

    /**
     * Classes are stored by simple name, as the server and the entities name them, and duplicates
     * are ignored. Registration order is processing order, and the last registered class triggers
     * the upload.
     */
    public void registerClassToSync(Class aClass) {
        // Created lazily on the first registration.
        if (registeredClassesToSync == null) {
            registeredClassesToSync = new ArrayList<>();
        }

        if (!registeredClassesToSync.contains(aClass.getSimpleName())) {
            registeredClassesToSync.add(aClass.getSimpleName());
        } else {
            // Logged with an empty tag, so filtering on TAG will not show it.
            Log.d("", String.format("Unable to register %s as it is already registered", aClass.getName()));
        }
    }

    public void startSync() {
        // A timeout of 0 selects the plain reachability check without a timeout.
        startSyncWithTimeout(0);
    }

    public void startSyncWithTimeout(int timeout) {
        try {
            if (timeout == 0) {
                // When the network is unreachable, listeners get kInternetTimingOut and the call
                // returns before touching _syncInProgress, so a later call can still start a sync.
                if (!MyApplication.getInstance().checkReachability()) {
                    MyApplication.getInstance().sendBroadcast("com.quaviren.numbercrunch.kInternetTimingOut");
                    return;
                }
            } else {
                if (!MyApplication.getInstance().checkReachabilityWithTimeout(timeout)) {
                    MyApplication.getInstance().sendBroadcast("com.quaviren.numbercrunch.kInternetTimingOut");
                    return;
                }
            }
            // A call made while a chain is running does nothing; the running chain finishes on its
            // own.
            if (!_syncInProgress) {
                _syncInProgress = true;
                // The first argument becomes withRelatedObjects in doInBackground.
                new downloadDataForRegisteredObjects().execute(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // Clears the flag so a failure while starting does not block every later sync.
            _syncInProgress = false;
        }
    }

    /**
     * Maps each class name to one file under cacheDir/JSONRecords, creating that folder on first
     * use. Writing and reading both go through here, so they meet on the same path. Any exception
     * leaves the result null.
     */
    protected File JSONCacheFile(String className) {
        File file = null;
        try {
            File cacheDir = new File(context.getCacheDir(), "JSONRecords");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            file = new File(cacheDir, className);
        } catch (Exception e) {
        }

        return file;
    }

    /**
     * Synchronized on the engine, so two replies never write at once. The whole map is written
     * with Java serialization and replaces any earlier file for that class;
     * JSONDictionaryForClassWithName later reads it back as a HashMap.
     */
    protected synchronized void writeJSONResponse(Map responseJSONDict, String className) {
        File cacheFile = JSONCacheFile(className);

        try {
            FileOutputStream fs = new FileOutputStream(cacheFile);
            ObjectOutputStream out = new ObjectOutputStream(fs);
            out.writeObject(responseJSONDict);
            out.close();
            fs.flush();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishedWriting() {

        // Runs on the thread that delivered the last download reply, so the merge and the start of
        // the upload happen inside that callback.
        processJSONDataRecordsIntoSQLite();
    }

    private boolean initialSyncComplete() {
        // False until setInitialSyncCompleted runs at the end of a full chain; it decides whether
        // the merge inserts every record or matches records to stored rows.
        return MyApplication.getInstance().preferences.getBoolean("SDSyncEngineInitialSyncCompleted", false);
    }

    /**
     * Reads back the map written by writeJSONResponse. Any failure, such as a class whose replies
     * so far were only errors and so has no cache file, returns null; callers then dereference it,
     * and the merge catches the exception and rolls back that class only.
     */
    private Map JSONDictionaryForClassWithName(String className) {
        File file = JSONCacheFile(className);

        Map JSONDict = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fis);
            JSONDict = (HashMap) in.readObject();
            in.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return JSONDict;
    }

    /**
     * MemberStats goes through DBHelper. For other classes, the record is inserted when the member
     * has no row of its level; otherwise a LevelStat row of that level is updated, and any other
     * class is left as stored.
     */
    private void newManagedObjectWithClassName(DaoSession session, String className, Map record) {

        try {
            if (className.equals("MemberStats")) {
                DBHelper.updateMemberStatsFromServer(session, (HashMap) record);
            } else {
                // The row is looked up by the record's Level value, scoped to the signed-in member
                // or shared rows.
                List<BaseEntity> array = managedObjectsForClassForMember(session, className, record.get("Level"));
                if (array == null || array.size() == 0) {
                    // No stored row for that level means the record becomes a new row; with
                    // several, only the first is considered.
                    BaseEntity.insert(session, record, className);
                } else {
                    BaseEntity managedObject = null;
                    if (array.size() > 0) {
                        managedObject = array.get(0);
                    }

                    if (managedObject instanceof LevelStat) {
                        LevelStat levelStat = (LevelStat) managedObject;
                        levelStat.setWithDictionary(record);
                        session.update(levelStat);
                    }
                }
            }

            record.put("syncStatus", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the cached data.class records sorted in place by the given key, highest first. The
     * comparator casts values to int, so each record must hold an Integer under that key.
     */
    private List JSONDataRecordsForClass(String className, final String key) {
        Map jsonResponseDict = JSONDictionaryForClassWithName(className);
        Map classJson = (Map) jsonResponseDict.get("data");
        List<HashMap> records = (List<HashMap>) classJson.get("class");
        if (className.equals("Play")) {
            String.format("play.%s", key);
        }
        Collections.sort(records, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap e1, HashMap e2) {

                // With ids 3, 7 and 5 the order becomes 7, 5, 3. Equal ids compare as 1, never 0.
                int id1 = (int) e1.get(key);
                int id2 = (int) e2.get(key);
                return id1 > id2 ? -1 : 1;
            }
        });

        return records;
    }


    /**
     * Formats a list as a parenthesised comma list: [4, 9, 0] gives "(4,9,0)" and an empty list
     * gives "()".
     */
    String argsArrayToString(List<Integer> args) {
        StringBuilder text = new StringBuilder();
        text.append("(");
        int argsCount = args.size();
        for (int i = 0; i < argsCount; i++) {
            text.append(args.get(i));
            if (i < argsCount - 1)
                text.append(",");
        }
        text.append(")");

        return text.toString();
    }

    /**
     * Matches the level's rows owned by the signed-in member plus shared rows stored with MEMBERID 0.
     */
    List managedObjectsForClassForMember(DaoSession daoSession, String className, Object level) {
        WhereCondition.StringCondition stringCondition = new WhereCondition.StringCondition("(MEMBERID = 0 or MEMBERID = ?) and LEVEL = ?", SessionHelper.getMyNumberId(), level);
        return BaseEntity.fetch(daoSession, stringCondition, className);
    }


    /**
     * Appends 0 to the caller's list before formatting, so the list passed in is changed and grows
     * by one on each call. For ids [12, 15] the bound argument is the single text "(12,15,0)";
     * containedIn chooses the IN or NOT IN form of the condition.
     */
    List managedObjectsForClass(DaoSession daoSession, String className, String key, List idArray, boolean containedIn) {
        idArray.add(0);
        WhereCondition.StringCondition stringCondition;
        if (containedIn) {
            stringCondition = new WhereCondition.StringCondition("_id IN (?)",
                    argsArrayToString(idArray));
        } else {
            stringCondition = new WhereCondition.StringCondition("_id NOT IN (?)",
                    argsArrayToString(idArray));
        }

        return BaseEntity.fetch(daoSession, stringCondition, className);
    }

    /**
     * Copies every dictionary value onto the entity. Only MemberStats and LevelStat are written
     * back through their DAOs here; for any other class the change stays on the in-memory object
     * unless the caller saves it.
     */
    private void updateManagedObject(DaoSession daoSession, BaseEntity managedObject, Map record) {
        managedObject.setWithDictionary(record);
        if (managedObject instanceof MemberStats) {
            AbstractDao memberStatsDao = daoSession.getMemberStatsDao();
            memberStatsDao.update((MemberStats) managedObject);
        }
        if (managedObject instanceof LevelStat) {
            AbstractDao levelStatDao = daoSession.getLevelStatDao();
            levelStatDao.update((LevelStat) managedObject);
        }

    }

    /**
     * Each registered class gets its own transaction. An exception skips setTransactionSuccessful,
     * so only that class's changes are rolled back, and the loop goes on with the next class.
     */
    private void processJSONDataRecordsIntoSQLite() {
        final DaoSession session = MyApplication.getInstance().getDaoSession();
        Database db = session.getDatabase();
        for (int i = 0, registeredClassesToSyncSize = registeredClassesToSync.size(); i < registeredClassesToSyncSize; i++) {

            String className = registeredClassesToSync.get(i);
            try {
                db.beginTransaction();

                if (!initialSyncComplete()) {
                    // On the first sync every cached record goes through
                    // newManagedObjectWithClassName, which inserts or updates by level.
                    Map jsonResponseDict = JSONDictionaryForClassWithName(className);
                    Map classJson = (Map) jsonResponseDict.get("data");
                    List<HashMap> records = (List<HashMap>) classJson.get("class");

                    for (HashMap record : records) {
                        newManagedObjectWithClassName(session, className, record);
                    }
                } else {
                    // Later syncs read the records sorted by Id, highest first, so the newest
                    // server rows are handled first.
                    List<Map> downloadedRecords = JSONDataRecordsForClass(className, "Id");

                    if (downloadedRecords.size() > 0) {

                        // Stored rows are matched on Memberid, or on play.Id for Play; every
                        // record must hold an Integer under that key for the cast below.
                        String key = "Memberid";

                        if (className.equals("Play")) {
                            key = "play.Id";
                        }
                        final List<Object> ids = ListUtility.valueHashKeys(downloadedRecords, key);
                        List<BaseEntity> storedManagedObjects = managedObjectsForClass(session, className, "objectId", ids, true);

                        for (Map record : downloadedRecords) {
                            if (className.equals("Play")) {

                            }

                            List<BaseEntity> array = ListUtility.filterMatch(storedManagedObjects, (int) record.get(key));
                            if (array.size() > 0) {
                                // When several stored rows match, the last one in the fetched list
                                // is updated.
                                BaseEntity storedManagedObject = array.get(array.size() - 1);
                                // Stored PowerStat rows are left as they are; only PowerStat
                                // records with no stored match are added.
                                if (!className.equals("PowerStat")) {
                                    updateManagedObject(session, storedManagedObject, record);
                                }
                            } else {
                                newManagedObjectWithClassName(session, className, record);
                            }
                        }
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(TAG, String.format("Unable to save context for class %s", className));
            } finally {
                db.endTransaction();

                // after the last registered class, push local changes to the server
                if (i == registeredClassesToSync.size() - 1) {

                    new postLocalObjectsToServer().execute();
                }
            }
        }
    }

    private void initializeDateFormatter() {
        // The constructor already sets the formatter; this rebuilds it only if it has been
        // cleared.
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
        }
    }

    /**
     * Finds the signed-in member's newest row by UPDATED_AT and returns its updatedAt, or null
     * when the member has no rows of that entity.
     */
    public Date mostRecentUpdatedAtDateForEntityWithName(DaoSession session, Class<?> clazz) {
        Date date = null;
        AbstractDao dao = session.getDao(clazz);
        QueryBuilder<BaseEntity> queryBuilder = dao.queryBuilder().where(new WhereCondition.StringCondition("MEMBERID = ?", SessionHelper.getMyId())).orderRaw("UPDATED_AT DESC").limit(1);
        List<BaseEntity> list = queryBuilder.build().list();
        if (list.size() > 0) {
            BaseEntity entity = list.get(0);
            date = (Date) entity.retrieveValue("updatedAt");
        }

        return date;
    }

    /**
     * Returns null when the text does not parse. A key missing from a reply reaches here as the
     * text "null" through String.valueOf and also gives null.
     */
    public Date dateUsingStringFromAPI(String dateString) {
        initializeDateFormatter();
        Date date = null;

        try {
            date = dateFormatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public String dateStringForAPIUsingDate(Date date) {
        initializeDateFormatter();
        return dateFormatter.format(date);
    }

    /**
     * Selects rows with SYNC_STATUS 1 that are shared (MEMBERID 0) or the signed-in member's,
     * querying the entity's DAO directly instead of going through BaseEntity.fetch.
     */
    public List managedObjectsForClass(DaoSession session, Class<?> clazz, int syncStatus) {
        AbstractDao dao = session.getDao(clazz);
        QueryBuilder<BaseEntity> queryBuilder = dao.queryBuilder().where(new WhereCondition.StringCondition("(SYNC_STATUS = ?)  and ((MEMBERID = 0)  or (MEMBERID = ?))", 1, SessionHelper.getMyId()));
        return queryBuilder.build().list();
    }


    /**
     * Merges a server reply into a local entity. For LevelStat, butterfly, score and attempts only
     * ever rise: with a local score of 120, a server score of 90 keeps 120 and a server score of
     * 150 sets 150. Play gets only createdAt.
     */
    public void updateObjectFromServer(final DaoSession session, Map responseObject, final String className, BaseEntity objectToCreate) {
        // The reply's fields sit under data, using the server's capitalised names.
        HashMap responseDictionary = (HashMap) responseObject.get("data");


        Date createdDate = dateUsingStringFromAPI(String.valueOf(responseDictionary.get("CreatedAt")));
        objectToCreate.setValue("createdAt", createdDate);

        // For MemberStats the server's Id becomes the local memberid.
        if (className.equals("MemberStats")) {
            objectToCreate.setValue("memberid", responseDictionary.get("Id"));
            objectToCreate.setValue("euid", responseDictionary.get("Euid"));
        } else {
            if (!className.equals("Play")) {
                objectToCreate.setValue("memberid", responseDictionary.get("Memberid"));

                Date updatedDate = dateUsingStringFromAPI(String.valueOf(responseDictionary.get("UpdatedAt")));
                objectToCreate.setValue("updatedAt", updatedDate);
                // MemberMessage and UnlockStat keep their local euid.
                if (!className.equals("MemberMessage") && !className.equals("UnlockStat")) {
                    objectToCreate.setValue("euid", responseDictionary.get("Euid"));
                }

                if (className.equals("LevelStat")) {
                    if (responseDictionary.containsKey("Butterfly")) {
                        // Going through String.valueOf accepts the value whether the JSON parser
                        // produced a number or a string.
                        int butterfly = Integer.parseInt(String.valueOf(responseDictionary.get("Butterfly")));
                        // The local value is cast to int, so the entity must already hold a
                        // non-null value for this field.
                        int localbutterfly = (int) objectToCreate.retrieveValue("butterfly");
                        if (butterfly > localbutterfly) {
                            objectToCreate.setValue("butterfly", butterfly);
                        }
                    }
                    if (responseDictionary.containsKey("Score")) {
                        int score = Integer.parseInt(String.valueOf(responseDictionary.get("Score")));
                        int localscore = (int) objectToCreate.retrieveValue("score");
                        if (score > localscore) {
                            objectToCreate.setValue("score", responseDictionary.get("Score"));
                        }
                    }
                    if (responseDictionary.containsKey("Attempts")) {
                        int attempts = Integer.parseInt(String.valueOf(responseDictionary.get("Attempts")));
                        int localattempts = (int) objectToCreate.retrieveValue("attempts");
                        if (attempts > localattempts) {
                            objectToCreate.setValue("attempts", responseDictionary.get("Attempts"));
                        }
                    }
                } else
                    updateManagedObject(session, objectToCreate, responseDictionary);


            }
        }
        // The server has the row now: it is kept under its local key, marked sent and saved.
        objectToCreate.setValue("syncStatus", 0);
        session.update(objectToCreate);
    }


    /**
     * The sync tasks pass 1 for rows waiting to be created on the server and 2 for rows waiting to
     * be deleted; only shared rows (MEMBERID 0) and the signed-in member's rows are selected.
     */
    public List managedObjectsForClass(DaoSession session, String className, int syncStatus) {
        WhereCondition.StringCondition stringCondition = new WhereCondition.StringCondition("(SYNC_STATUS = ?)  and ((MEMBERID = 0)  or (MEMBERID = ?))", syncStatus, SessionHelper.getMyId());
        return BaseEntity.fetch(session, stringCondition, className);
    }

    /**
     * Reached from the delete task's onPostExecute, at the end of the chain. It stores the
     * initial-sync preference on every completed run, tells listeners, and clears the in-progress
     * flag so the next startSync can run.
     */
    private void executeSyncCompletedOperations() {
        if (!initialSyncComplete()) {

        }

        setInitialSyncCompleted();

        MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
        _syncInProgress = false;
    }

    /**
     * Same merge as processJSONDataRecordsIntoSQLite, with the records of data.class matched on
     * "Id".
     */
    public void processIntoSQLite(DaoSession session, String className, Map JSONDictionary) {
        // Unlike the cache-based merge, it takes the parsed reply directly, does not sort the
        // records and opens no transaction, so any transaction belongs to the caller.
        Map responseDictionary = (HashMap) JSONDictionary.get("data");

        if (!initialSyncComplete()) {
            List<Map> records = (List<Map>) responseDictionary.get("class");

            for (Map record : records) {
                newManagedObjectWithClassName(session, className, record);
            }
        } else {
            List<Map> downloadedRecords = (List<Map>) responseDictionary.get("class");
            if (downloadedRecords.size() > 0) {

                String key = "Id";

                // Stored rows are matched on Id here, not on Memberid.
                final List<Object> ids = ListUtility.valueHashKeys(downloadedRecords, key);
                List<BaseEntity> storedManagedObjects = managedObjectsForClass(session, className, "objectId", ids, true);

                for (Map record : downloadedRecords) {

                    List<BaseEntity> array = ListUtility.filterMatch(storedManagedObjects, (int) record.get(key));
                    if (array.size() > 0) {
                        BaseEntity storedManagedObject = array.get(array.size() - 1);
                        if (!className.equals("PowerStat")) {
                            updateManagedObject(session, storedManagedObject, record);
                        }
                    } else {
                        newManagedObjectWithClassName(session, className, record);
                    }
                }
            }
        }

    }

    /**
     * commit writes the preference synchronously, so initialSyncComplete reads true as soon as
     * this returns.
     */
    public void setInitialSyncCompleted() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SDSyncEngineInitialSyncCompleted", true);
        editor.commit();
    }

    /**
     * Issues a DELETE for each selected row and removes the local row only on a successful
     * response. isSuccess is set once the requests are queued, before any response arrives, and
     * the transaction ends on the thread that began it; then the sync is complete.
     */
    private class deleteObjectsOnServer extends AsyncTask<Boolean, Integer, String> {
        DaoSession session;
        Database db;
        boolean isSuccess = false;

        @Override
        protected void onPostExecute(String s) {
            executeSyncCompletedOperations();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            // The transaction spans only the queueing of the requests; the responses come later,
            // outside it.
            session = MyApplication.getInstance().getDaoSession();
            db = session.getDatabase();
            db.beginTransaction();
            for (final String className : registeredClassesToSync) {
                // Rows with sync status 2 are the ones queued for deletion on the server.
                List<BaseEntity> objectsToDelete = managedObjectsForClass(session, className, 2);
                // This local session replaces the field inside the loop and is the one the
                // response callback uses to delete the row.
                final DaoSession session = MyApplication.getInstance().getDaoSession();
                for (final BaseEntity objectToDelete : objectsToDelete) {
                    SDAFParseAPIClient.getInstance().DELETERequestForClass(className, String.valueOf(objectToDelete.getObjectId()), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            session.delete(objectToDelete);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }

            isSuccess = true;
            db.setTransactionSuccessful();
            db.endTransaction();
            return null;
        }
    }

    /**
     * Sends every pending local row as a create request. Once the requests are queued, the
     * transaction ends on the thread that began it, and onPostExecute starts the delete task,
     * which does not wait for the create responses to arrive.
     */
    private class postLocalObjectsToServer extends AsyncTask<Boolean, Integer, String> {
        DaoSession session;
        Database db;
        boolean isSuccess = false;

        @Override
        protected void onPostExecute(String s) {
            new deleteObjectsOnServer().execute();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            session = MyApplication.getInstance().getDaoSession();
            db = session.getDatabase();
            db.beginTransaction();

            for (final String className : registeredClassesToSync) {
                // Rows with sync status 1 are the ones waiting to be created on the server.
                List<BaseEntity> objectsToCreate = managedObjectsForClass(session, className, 1);
                for (final BaseEntity objectToCreate : objectsToCreate) {
                    // The request body is built from the row before the request is queued, so
                    // later edits to the row are not sent by this request.
                    final HashMap objectDict = objectToCreate.JSONToCreateObjectOnServer();
                    SDAFParseAPIClient.getInstance().CREATERequestForClass(className, objectDict, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                if (response.equals("")) {

                                }
                                // Backslashes and percent signs are stripped from the raw reply
                                // before parsing, as in the download.
                                Map responseObject = JsonUtils.dataFromJson(response.replace("\\", "").replace("%", ""));
                                // A reply without data changes nothing on the row.
                                if (!responseObject.containsKey("data")) {
                                    if (responseObject.containsKey("error")) {

                                    }
                                } else {
                                    HashMap responseDictionary = (HashMap) responseObject.get("data");
                                    Date createdDate = dateUsingStringFromAPI(String.valueOf(responseDictionary.get("CreatedAt")));
                                    objectToCreate.setValue("createdAt", createdDate);
                                    // The row keeps its local key, as in updateObjectFromServer.

                                    if (className.equals("MemberStats")) {
                                        objectToCreate.setValue("memberid", responseDictionary.get("Id"));
                                        objectToCreate.setValue("euid", responseDictionary.get("Euid"));
                                    } else if (!className.equals("Play")) {
                                        objectToCreate.setValue("memberid", responseDictionary.get("Memberid"));

                                        if (!className.equals("MemberMessage") && !className.equals("UnlockStat")) {
                                            objectToCreate.setValue("euid", responseDictionary.get("Euid"));
                                        }
                                        // The whole reply is then copied onto the row, and only
                                        // MemberStats and LevelStat rows are saved by that call.
                                        updateManagedObject(session, objectToCreate, responseDictionary);
                                    }
                                }
                            } catch (Exception e) {
                                // A reply that fails to parse is only logged; the row is left as
                                // it was.
                                Log.d(TAG, String.format("postLocalObjectsToServer Failed creation: %s %s", e.getMessage(), className));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is logged with the body that was sent.
                            Log.d(TAG, String.format("postLocalObjectsToServer Failed creation: %s %s", error.getMessage(), objectDict));
                        }
                    });
                }
            }
            isSuccess = true;
            db.setTransactionSuccessful();
            db.endTransaction();
            return null;
        }
    }

    /**
     * Issues one request per registered class and caches each reply with a "data" key to that
     * class's file. Error replies leave any earlier cache file in place. When every class has
     * answered, successfully or not, the cached replies are merged.
     */
    private class downloadDataForRegisteredObjects extends AsyncTask<Boolean, Void, Void> {
        /**
         * Counts replies of either kind; the merge starts only when it reaches the number of
         * registered classes, so every request must get a reply, success or error, for the chain
         * to go on.
         */
        int numReplies = 0;

        @Override
        protected void onPostExecute(Void aVoid) {
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // Read from the first argument given to execute.
            boolean withRelatedObjects = params[0];
            List<String> objectsToFetch = new ArrayList<>();
            for (int i = 0, registeredClassesToSyncSize = registeredClassesToSync.size(); i < registeredClassesToSyncSize; i++) {
                final String className = registeredClassesToSync.get(i);
                Date mostRecentUpdatedDate = null;

                // Every request is queued in this loop; the replies arrive later in the listeners,
                // after doInBackground has returned.
                SDAFParseAPIClient.getInstance().POSTRequestForAllRecordsOfClass(className, mostRecentUpdatedDate, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.equals("")) {

                            }
                            Map result = JsonUtils.dataFromJson(response.replace("\\", "").replace("%", ""));//strip backslashes and percent signs from the JSON response.
                            // A reply without data is not cached, so any earlier cache file for
                            // that class stays and is merged again.
                            if (!result.containsKey("data")) {
                                if (result.containsKey("error")) {

                                }
                            } else {
                                writeJSONResponse(result, className);
                            }
                        } catch (Exception ex) {

                        }
                        // Counted even after a parse failure, so one bad reply does not stall the
                        // chain; whichever reply arrives last starts the merge from inside its
                        // callback.
                        if (++numReplies == registeredClassesToSync.size())
                            finishedWriting();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors count as a reply too, so the merge still runs and reads
                        // whatever cache files exist.
                        if (++numReplies == registeredClassesToSync.size())
                            finishedWriting();
                    }
                });
            }

            return null;
        }
    }
}
