/*
 * Shows the user's textbooks as a list next to a web view of the bookstore course page, and
 * reloads that page for whichever entry is tapped. onCreate splits each string of the "books"
 * extra into a link part and a description, and fills two lists in the same order. The list view
 * displays the descriptions, while the click listener reads the link at the same position. The
 * cancel button finishes the activity through dismiss.
 */
package ca.belvalix.myuwindsormobile.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class BookstoreActivity extends Activity {
    private static final String WEB_TAB_FRAGMENT_TAG = "WEB_TAG_FRAGMENT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webViewer;
        setTitle("Your Textbooks");
        setContentView(R.layout.bookstorelist);

        //parse the data
        Bundle extra = getIntent().getExtras();
        // The intent must carry extras with a "books" string list; a missing bundle or list makes
        // the code below throw.
        List<String> bookList = extra.getStringArrayList("books");
        final List<String> bookstoreLinks = new ArrayList<String>();
        final List<String> booksDescr = new ArrayList<String>();
        String[] bookWithTerms;
        // i always equals the current size of both lists, so add(i, ...) appends and the two lists
        // stay aligned.
        int i = 0;
        for(Object a : bookList){
            // each entry is "<link>~<description>"
            bookWithTerms = a.toString().split("~");
            bookstoreLinks.add(i, bookWithTerms[0]);
            booksDescr.add(i, bookWithTerms[1]);
            i++;
        }
        ListView listView = (ListView) findViewById(R.id.listview);
        // Define a new Adapter
        // First parameter - Context
        // Second parameter - Layout for the row
        // Third parameter - the Array of data
        ArrayAdapter<String> bookstoreListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, booksDescr);
        // Assign adapter to ListView
        listView.setAdapter(bookstoreListAdapter);

        Button cancelBtn = (Button)findViewById(R.id.button2);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Kept in a final local so the anonymous click listener below can use it.
        webViewer = (WebView) findViewById(R.id.webView);
        webViewer.setWebViewClient(new WebViewClient());
        // Starts on the base course page, with an empty query after the "?".
        webViewer.loadUrl("http://www.bookstore.belvalix.ca/ecommerce/course.php3?");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows booksDescr, which was built in the same order as
                // bookstoreLinks, so position selects the matching link.
                String  itemValue    = bookstoreLinks.get(position);
                // The link text becomes the query string, so link "abc" loads the base address
                // followed directly by "abc".
                webViewer.loadUrl("http://www.bookstore.belvalix.ca/ecommerce/course.php3?" + itemValue);
                Toast.makeText(parent.getContext(),
                        "Loading : bookstore " + itemValue,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    public void dismiss()
    {
        finish();
    }

    public void onClick(View v)
    {
        TextView textView = (TextView) v;
        textView.setText("SOmething else");
    }
}
