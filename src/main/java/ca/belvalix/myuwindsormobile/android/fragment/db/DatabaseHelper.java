package ca.belvalix.myuwindsormobile.android.fragment.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Copies a prebuilt "fap" database from assets into the app's databases folder and reads its
 * "directory" table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DB_PATH = "/data/";
    private static String DB_NAME = "fap";
    private final Context myContext;
    private SQLiteDatabase myDataBase;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DatabaseHelper(Context context) {
        // Version 1. onCreate and onUpgrade are empty, so the schema comes only from the copied
        // asset.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        Log.e("+++++++++++++++++", myContext == null ? "true" : "false");

    }

    /**
     * Constructor without a context.
     */
    public DatabaseHelper() {
        // copyDataBase reads assets through myContext, so an instance built here cannot copy the
        // database.
        super(null, DB_NAME, null, 1);
        this.myContext = null;
    }

    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (dbExist) {
            Log.e("do nothing", "- database already exist");
        } else {

            //By calling this method an empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();

            try {

                copyDataBase();

            } catch (IOException e) {

                // Wrapped as an Error, which catch (Exception) blocks do not catch.
                throw new Error("Error copying database");

            }
        }

    }


    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        // Any SQLiteException counts as "no database". An unreadable existing file is then
        // overwritten by the copy.
        try {
            // open database in read only mode
            checkDB = SQLiteDatabase.
                    openDatabase(myContext.getDatabasePath(DB_NAME).getPath(),
                            null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database
     * in the system folder, from where it can be accessed and handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = myContext.getDatabasePath(DB_NAME).getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream. It returns 0 only for an empty buffer.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }


    public String[] getDetails(String name) {
        String[] result;
        SQLiteDatabase db = this.getReadableDatabase();
        String table = "directory";
        // The name must equal first_name, one space, last_name, e.g. "Jane Doe". A NULL in either
        // column makes the concatenation NULL, so that row never matches.
        String selection = "first_name ||' '|| last_name=?";

        String query = "Select * from " + table + " where " + selection;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});

        try {
            // Only the first matching row is returned, in column order. No match gives an empty
            // array.
            if (cursor.moveToFirst()) {


                result = new String[cursor.getColumnCount()];
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    result[i] = cursor.getString(i);

            } else
                result = new String[0];

        } catch (Exception e) {
            e.printStackTrace();

            result = new String[0];
        } finally {
            cursor.close();
        }
        return result;
    }

    public String[] getNames() {
        String[] result;
        try {

            SQLiteDatabase db = this.getReadableDatabase();

            String table = "directory";

            String query = "Select * from " + table;
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                // One entry per row. Columns 1 and 2 are joined with one space, the same format
                // getDetails matches on first_name and last_name.
                result = new String[cursor.getCount()];
                for (int i = 0; ; i++) {
                    result[i] = cursor.getString(1) + " " + cursor.getString(2);
                    if (!(cursor.moveToNext())) break;
                }

            } else
                result = new String[0];
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            result = new String[0];
        }
        return result;
    }

    /** Returns whether the update ran; the database handle is closed either way. */
    public boolean update() {

        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String strFilter = "_id='jdoe'";
            Log.e("Database===>", "updating....");
            ContentValues args = new ContentValues();
            args.put("formalName", "Jane");
            db.update("directory", args, strFilter, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void openDataBase() throws SQLException {

        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        // This read-only handle is kept in myDataBase and released by close().
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {

        // Closes the handle from openDataBase as well as the helper's own connection.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
