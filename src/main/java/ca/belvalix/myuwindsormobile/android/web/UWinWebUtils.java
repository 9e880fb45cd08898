/*
 * Decides whether back navigation in a WebView should be offered, ignoring a previous history
 * entry that is a blank page.
 */
package ca.belvalix.myuwindsormobile.android.web;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

public class UWinWebUtils {
	
	public static boolean canGoBack(WebView webView){
		boolean result = false;
		if(webView.canGoBack()){
			WebBackForwardList history = webView.copyBackForwardList();
			int previousIndex = history.getCurrentIndex()-1;

			// For example, history [about:blank, page] at index 1 gives a previous entry
			// containing "about:blank", so the result stays false.
			if(history.getSize() > 1 && !(history.getItemAtIndex(previousIndex).getUrl().contains("about:blank")))
				result=true;
		}
		return result;
	}
}
