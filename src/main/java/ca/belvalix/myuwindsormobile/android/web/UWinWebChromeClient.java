/*
 * Forwards WebView loading progress to a listener as a percentage plus a message naming the page
 * URL, such as "Page <url> loading: 40%".
 */
package ca.belvalix.myuwindsormobile.android.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ca.belvalix.myuwindsormobile.android.task.ProgressListener;

import java.lang.ref.WeakReference;

public class UWinWebChromeClient extends WebChromeClient {
	WeakReference<ProgressListener> progressListener;
	
	public UWinWebChromeClient(ProgressListener progressListener) {
		super();
		// Held weakly so this client does not keep the listener alive; once it is collected,
		// updates are dropped by the null check below.
		this.progressListener = new WeakReference<ProgressListener>(progressListener);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		ProgressListener listener = progressListener.get();
		if(listener != null){
			listener.onProgress(newProgress, new StringBuilder().append("Page ").append(view.getUrl())
			.append(" loading: ").append(newProgress).append('%').toString());
		}
		
	}
}
