/*
 * Lists events from a local database cache and refreshes that cache from a JSON feed in the
 * background. onCreate paints the cached rows first, then starts JSONParse, whose onPostExecute
 * runs on the UI thread. It empties the table, inserts each feed event, records the day of the
 * refresh in the "eventInfo" preferences and calls paintEvent again. paintEvent rebuilds oslist
 * from the database rows and binds it to the list, whose clicks open EventDetailActivity with the
 * chosen row's fields. The db helper and oslist are shared by the painting code and the task.
 */
package ca.belvalix.myuwindsormobile.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.fragment.util.JSONParser;
import ca.belvalix.myuwindsormobile.android.utils.DbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends Activity
{
    /**
     * Feed address fetched by JSONParse in the background; the response must hold an "events"
     * array.
     */
    private static String url = "http://www.belvalix.ca/event-calendar/all-events.json";

    ListView list;
    ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();
    /**
     * Row count read from the database at the start of each paintEvent and used as that method's
     * loop bound.
     */
    int row = 0;
    JSONArray eventArray = null;

    private final String title = "stitle";
    private final String date_start = "date_start";
    private final String location = "location";
    private final String date_end = "date_end";
    private String today = "";
    /**
     * Used as JSON key names when reading each feed event's formatted start and end dates.
     */
    private String date_start_formatted = "date_start_formatted";
    private String date_end_formatted = "date_end_formatted";

    /**
     * Chooses the progress dialog text; onCreate sets it to false before starting the task, so the
     * load shows Load_message.
     */
    boolean parsedBefore = true;
    private String Update_message = "Updating events.....";
    private String Load_message = "Loading events for the first time....";

    /**
     * One map per displayed event with keys stitle, location, date_start and date_end; it backs
     * the list adapter, and the click listener looks entries up by list position.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    DbHelper db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Events");
        db = new DbHelper(getApplicationContext());

        // Painting from the cache before the fetch shows the last stored events at once while the
        // feed loads.
        paintEvent();

        Calendar cal = Calendar.getInstance() ;
        // Calendar.MONTH is zero-based, so 5 March 2015 gives "5/2/2015"; this text is saved as
        // eventLastParsed after a successful refresh.
        today = ( cal.get(Calendar.DAY_OF_MONTH))+"/"+ cal.get(Calendar.MONTH) +"/"+ cal.get(Calendar.YEAR );

        getSharedPreferences("eventInfo", MODE_PRIVATE);


        parsedBefore = false;

        new JSONParse().execute();

    }

    /**
     * Rebuilds the whole screen from the database: it reinflates the layout, clears oslist and
     * fills it with one map per row, then attaches a new adapter and click listener. It is called
     * from onCreate and after every refresh attempt, so the list mirrors the table as it stands at
     * that moment.
     */
    public void paintEvent()
    {
        Date date = new Date();

        row = db.numberOfRows();
        ArrayList<String[]> arrayList = db.getAllEvents();
        setContentView(R.layout.events);

        // rebuild the list from the database contents
        oslist.clear();

        // Bounded by numberOfRows while indexing the getAllEvents list, so the two calls must
        // agree on the row count.
        for(int i=0;i<row;i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            String []eventRow = arrayList.get(i);
            String dstart = eventRow[2];
            String dstartorg = eventRow[2];
            String dend = eventRow[4];

            String[] enddate = eventRow[2].split("@");

            if(enddate.length > 1)
            {
                String startDate = enddate[0];
                String endDate = enddate[1];

                if(startDate.equals(endDate))
                {
                    enddate = null;
                }
            }
            // Column 4 is expected to hold the "start@end" text that onPostExecute stores; "A@B"
            // gives dateFrom "A" and dateTo "B", while text without "@" leaves both empty.
            enddate = eventRow[4].split("@");

            String dateFrom,dateTo;
            dateFrom=dateTo ="";
            if(enddate.length > 1)
            {
                dateFrom = enddate[0];
                dateTo = enddate[1];
            }

            String name = "";
            // The cleanup runs only when the first ">" of the trimmed name comes after its first
            // character, and then drops every ">" in the name, so "Talk > Hall" becomes "Talk
            // Hall"; a name whose first ">" leads keeps them all.
            if(eventRow[0].trim().indexOf(">") > 0 )
            {
                name = eventRow[0].replace(">","");
            }
            else
            {
                name = eventRow[0];
            }

            map.put("stitle", name);
            map.put("location",eventRow[1]);
            map.put("date_start", dateFrom);
            map.put("date_end", dateTo);

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
            Date today = null;
            try
            {
                today = formatter.parse(eventRow[3]);
            }
            catch (ParseException e)
            {
            }

            // adding HashList to ArrayList
            oslist.add(map);

            // Getting items of the listview
            list=(ListView)findViewById(R.id.list);

            // Getting adapter by passing xml data ArrayList
            ListAdapter adapter=new SimpleAdapter(this, oslist, R.layout.list_event,
                    new String[]{ "stitle", "location","date_start"},
                    new int[]{R.id.name, R.id.location,R.id.startDate});

            // The adapter and listener are replaced on every pass, so the ones set in the last
            // pass, which see the full oslist, remain; with zero rows the freshly inflated list
            // gets no adapter.
            list.setAdapter(adapter);

            // Click event for single list row
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter displays oslist directly, so position indexes the same map that
                    // was shown.
                    Intent eventDetail = new Intent(EventActivity.this, EventDetailActivity.class);
                    eventDetail.putExtra("eventName", oslist.get(position).get("stitle"));
                    eventDetail.putExtra("eventLocation", oslist.get(position).get("location"));
                    // This passes dateFrom, the first half of the stored "start@end" text, which
                    // EventDetailActivity parses when adding to the calendar.
                    eventDetail.putExtra("eventDate", oslist.get(position).get("date_start"));
                    eventDetail.putExtra("eventEndDate", oslist.get(position).get("date_end"));
                    startActivity(eventDetail);

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /** Returns the difference between two dates in the given time unit */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit)
    {
        // Positive when date2 is later; TimeUnit.convert truncates, so 90 minutes requested in
        // HOURS gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }


    /**
     * Async task class to get json by making HTTP call
     * */
    private class JSONParse extends AsyncTask<String, String, JSONObject>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A new dialog is made on each run; it is dismissed first thing in onPostExecute,
            // whether parsing then succeeds or fails.
            pDialog = new ProgressDialog(EventActivity.this);
            if(parsedBefore){
                pDialog.setMessage(Update_message);
            }
            else{
                pDialog.setMessage(Load_message);
            }

            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

		@Override
		protected JSONObject doInBackground(String... args)
        {
            JSONObject json = null;
            if(2>1){
                JSONParser jParser = new JSONParser();
                // Getting JSON from URL
                json = jParser.getJSONFromUrl(url);
            }
            return json;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
            pDialog.setMessage("Reading events...please wait."+progress[0]);
        }

		@Override
        protected void onPostExecute(JSONObject json)
        {
            pDialog.dismiss();

            try {

                // Getting JSON Array
                eventArray = json.getJSONArray("events");
                // The table is emptied before inserting so the feed fully replaces the cached
                // events, with no duplicates left from the last run. Without a feed the line
                // above throws first and the cache stays.
                db.deleteAll();
                for(int i = 0; i < eventArray.length(); i++)
                {
                    JSONObject c = eventArray.getJSONObject(i);

                    // Storing events in variables
                    String titler = c.getString("stitle");
                    String locationer = c.getString("location");
                    String dateStart = c.getString("date_start");
                    String endDate = c.getString("date_end");
                    String startDateFormat = c.getString(date_start_formatted);
                    String endDateFormat = c.getString(date_end_formatted);

                    // Updating parsed items into hashmap
                    HashMap<String, String> map = new HashMap<String, String>();
                    // org.json returns the text "null" for a JSON null value, which is replaced
                    // here with a default location.
                    if(locationer.equals("null"))
                        locationer="University Of Windsor";

                    // adding each child node to HashMap key => value
                    map.put("stitle", titler);
                    map.put("location", "Location: " + locationer);
                    map.put("date_start", "Date: " + dateStart);
                    map.put(startDateFormat, startDateFormat);
                    map.put(endDateFormat, endDateFormat);

                    // The formatted start and end are joined with "@", so "A" and "B" are stored
                    // as "A@B" for paintEvent to split back.
                    db.insertEvents(titler,locationer,dateStart,endDate,startDateFormat+"@"+endDateFormat);

                }

                SharedPreferences sp = getSharedPreferences("eventInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Written only when every event was read and stored; a failure jumps to the catch
                // and leaves the previous value.
                editor.putString("eventLastParsed",today);
                editor.commit();


                // Repaints from the database rather than from the feed, so the list shows exactly
                // what was stored.
                paintEvent();

            } catch (Exception e) {
                // The list is repainted from whatever the database now holds, and the user is told
                // that the events could not be updated.
                paintEvent();
                Toast.makeText(EventActivity.this, "Events could not be updated.", Toast.LENGTH_LONG).show();
            }
        }
    }


}
