/*
 * Looks up one person in a directory web service by user id and shows the result as an HTML
 * summary in a web view, with a button to save the person as a phone contact. onCreate strips the
 * mail domain from the "UWinId" extra and starts UWDirectoryParser. That task downloads the
 * response on a background thread and, back on the UI thread, copies the contact's fields into the
 * activity and renders them. addContact reads those same fields, so saving before the download
 * finishes uses their empty defaults.
 */
package ca.belvalix.myuwindsormobile.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.application.AddToContact;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindAPersonActivity extends Activity
{


    /**
     * The trimmed user id is appended to this query without encoding.
     */
    private static String FAP_URL = "http://apps.belvalix.ca/uwincpb/uiwebjson_name?uid=";


    TextView uwinFormalNameText = null;
    WebView webView = null;
    /**
     * These person fields start empty, are filled by UWDirectoryParser.onPostExecute and are read
     * by both the summary page and addContact.
     */
    String formalName = "";
    String title = "";
    String email = "";
    String ext = "";
    String phone = "";
    String PhoneExt = "";
    String address = "";
    String department = "";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Search by name");

        context = this;
        setContentView(R.layout.findaperson);

        uwinFormalNameText = (TextView) findViewById(R.id.formalName);
        webView = (WebView) findViewById(R.id.fapweb);

        uwinFormalNameText.setTextSize(30.0f);
        uwinFormalNameText.setText("Loading....");

        uwinFormalNameText.setTextSize(18.0f);

        Button cancelBtn = (Button) findViewById(R.id.button);
        Button addToPhoneBook = (Button) findViewById(R.id.addcontact);
        addToPhoneBook.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    // Any exception from addContact is swallowed here and the screen stays open.
                    addContact();
                }
                catch (Exception ex)
                {
                }
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        //get the uid from the intent extras
        try
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                String uid = extras.getString("UWinId");
                uid = uid.replaceAll("@belvalix.ca", "");
                Log.e("Findaaperons", FAP_URL + uid);
                // A missing UWinId makes uid null, so the calls above throw and the catch only
                // logs, leaving the screen on "Loading....".
                new UWDirectoryParser().execute(FAP_URL + uid.trim());
            }
        }
        catch (Exception ex)
        {
            Log.e("FINDAPERSON==>", ex.getMessage());
        }

    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    public void dismiss()
    {
        finish();
    }

    @SuppressWarnings("deprecation")
    public void addContact()
    {
        // The phone number saved is PhoneExt, the same value the summary page links to.
        Boolean result = new AddToContact().addContact(this, formalName, PhoneExt, email, department, title);
        if (result)
        {
            try
            {
                CharSequence toastText = formalName + " is saved in your contacts";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, toastText, duration);
                toast.show();
                // After a successful save the activity closes; if showing the toast throws, it
                // stays open and a fallback toast appears instead.
                dismiss();
            }
            catch (Exception ex)
            {
                Toast.makeText(this, "Error while toasting..", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            CharSequence toastText = "Error while attempting to add " + formalName + " in your contacts";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, toastText, duration);
            toast.show();
            dismiss();
        }
    }

    private class UWDirectoryParser extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... urls)
        {
            // Starts empty so any network or read failure returns "", which onPostExecute cannot
            // parse as a JSON array.
            String result = "";
            InputStream is = null;
            DefaultHttpClient httpclient = null;
            HttpGet httpget = null;
            HttpResponse response = null;
            HttpEntity entity = null;
            StringBuilder sb = null;
            try
            {

                httpclient = new DefaultHttpClient(new BasicHttpParams());
                httpget = new HttpGet(urls[0]);
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                is = entity.getContent();
                // The body is read as UTF-8 line by line, and each line gets a "\n" appended.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            finally
            {
                // Shutting the client down closes its connection and the stream, whether the
                // reading ended or failed.
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String param)
        {
            try
            {
                JSONArray jArray = new JSONArray(param);

                if (jArray == null)
                {
                    return;
                }
                // The response must be an array whose first object holds a "Contacts" array.
                JSONObject json_data = jArray.getJSONObject(0);
                JSONArray Jarray = json_data.getJSONArray("Contacts");

                for (int i = 0; i < Jarray.length(); i++)
                {
                    JSONObject object = Jarray.getJSONObject(0);
                    // getString throws on any missing key, so fields read before it are updated
                    // and the rest keep their previous values.
                    formalName = object.getString("UwinFormalName");
                    title = object.getString("Title");
                    ext = object.getString("Ext");
                    phone = object.getString("Phone");
                    PhoneExt = object.getString("PhoneExt");
                    email = object.getString("Email");
                    address = object.getString("Address");
                    department = object.getString("Department");
                }
                Log.i("log_tag", " name: " + json_data.getString("Contacts"));
            }
            catch (Exception e)
            {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
            // Cleared whether or not parsing worked, so a failed lookup shows a page built from
            // the empty defaults.
            uwinFormalNameText.setText("");

            // Every value goes through htmlText before entering the markup, and the tel: link lets
            // the number be dialed by tapping it.
            String summary = "<html><head><meta name=\"format-detection\" content=\"telephone=yes\" />\n" +
                    "<meta name=\"format-detection\" content=\"address=yes\" />" +
                    "</head><body>" +
                    "<p><strong>" + htmlText(formalName) + "</strong><br/>" + htmlText(title) + "<br/><br>" + htmlText(email)
                    + "<br/><br/><a href='tel:" + htmlText(PhoneExt) + "'>" + htmlText(PhoneExt) + "</a><br/>\n\n" + htmlText(address) + "<br/>" + htmlText(department) + "<br/></p>";

            webView.loadData(summary, "text/html", null);
        }

        private String htmlText(String value)
        {
            // Null becomes an empty string. Other text is HTML-escaped, so "A&B" becomes
            // "A&amp;B".
            return value == null ? "" : TextUtils.htmlEncode(value);
        }
    }
}
