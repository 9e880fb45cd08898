/*
 * Shows one event's name, location, start and end, received as intent extras, and offers a button
 * that opens a calendar editor filled in with that event. The click handler parses the start and
 * end texts with a fixed pattern into epoch milliseconds. It passes them to addIntoCalendar, which
 * builds an ACTION_EDIT intent of the calendar event type carrying title, location and times. The
 * Up button simply finishes the activity.
 */
package ca.belvalix.myuwindsormobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventDetailActivity extends Activity
{

    String eventIdDate = "";
    String eventIdName = "";
    String eventIdEndDate = "";
    /**
     * Start time in epoch milliseconds; kept across clicks, so a later unreadable start reuses the
     * last parsed value.
     */
    long timeinMilliSec = 0;
    /**
     * This default stays only when the intent has no extras; with extras, a missing eventLocation
     * key replaces it with null.
     */
    String eventIdLocation = "University of Windsor";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Events");

        setContentView(R.layout.eventdetail);
        findViewById(R.id.event_detail).getBackground().setAlpha(300);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            eventIdName = extras.getString("eventName");
            eventIdLocation = extras.getString("eventLocation");
            eventIdDate = extras.getString("eventDate");
            eventIdEndDate = extras.getString("eventEndDate");

            TextView eventName = (TextView) findViewById(R.id.eventName);
            TextView eventBody = (TextView) findViewById(R.id.eventBody);
            TextView eventDate = (TextView) findViewById(R.id.eventDate);
            TextView eventEndDate = (TextView) findViewById(R.id.eventEndDate);

            eventName.setText(eventIdName);
            eventBody.setText(eventIdLocation);
            eventDate.setText(eventIdDate);
            eventEndDate.setText(eventIdEndDate);
        }

        Button addcalendar = (Button) findViewById(R.id.addcalendar);
        addcalendar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = eventIdDate;
                // The pattern expects text such as "yyyy-MM-dd HH:mm:ss", with the 0-23 hour field.
                SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH );
                Date date;
                Date endDate = null;
                try
                {
                    date= formatter.parse(s);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    timeinMilliSec=c.getTimeInMillis();
                    // Parsed only after the start succeeded, so an unreadable start also leaves
                    // endDate null.
                    endDate = formatter.parse(eventIdEndDate);

                }
                catch(Exception e)
                {
                }
                // If parsing fails, timeinMilliSec keeps its previous value, which is 0 on the
                // first click. Without a readable end date, begin and end are the same instant.
                addIntoCalendar(timeinMilliSec, endDate == null ? timeinMilliSec : endDate.getTime(), eventIdName, eventIdLocation);
            }
        });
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
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * The extras use the calendar provider's intent keys; begin and end are epoch milliseconds,
     * and allDay false makes the editor use the exact times.
     */
    public void addIntoCalendar (long beginTime,long endTime, String title,String location){

        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("eventLocation", location);
        intent.putExtra("allDay", false);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("title", title);

        // If no installed app handles this intent, startActivity throws ActivityNotFoundException,
        // which nothing here catches.
        startActivity(intent);

    }
}
